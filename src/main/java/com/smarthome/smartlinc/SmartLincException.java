/*
 * Checked exception for controller operations, carrying an ErrorCode category, a numeric code that
 * defaults to 200 with empty detail until setDetails is called, and the original message returned
 * by getMessageText.
 */
package com.smarthome.smartlinc;

public final class SmartLincException extends Exception
{
    private ErrorCode errorType;
    private int code;
    private String detail;

    public SmartLincException(String message, ErrorCode errorType)
    {
        super(message);
        code = 200;
        detail = "";
        this.errorType = errorType;
        origMessage = message;
    }

    public final ErrorCode getErrorType()
    {
        return errorType;
    }

    public final void setDetails(int code, String detail)
    {
        this.code = code;
        this.detail = detail;
    }

    public final String getMessageText()
    {
        return origMessage;
    }

    private String origMessage;
}
