package com.smarthome.smartlinc;

public final class SmartLincException extends Exception
{
    private ErrorCode errorType;
    private int code;
    private String detail;

    public SmartLincException(String _message, ErrorCode _errorType)
    {
        super(_message);
        errorType = ErrorCode.Unknown;
        // Defaults are code 200 and an empty detail until setDetails is called.
        code = 200;
        detail = "";
        origMessage = "";
        errorType = _errorType;
        origMessage = _message;
    }

    public final ErrorCode getErrorType()
    {
        return errorType;
    }

    public final void setDetails(int i, String s)
    {
        code = i;
        detail = s;
    }

    /**
     * Returns the message given to the constructor, the same text as getMessage().
     */
    public final String getMessageText()
    {
        return origMessage;
    }

    private String origMessage;
}
