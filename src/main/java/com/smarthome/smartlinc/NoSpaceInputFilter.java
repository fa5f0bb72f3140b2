/*
 * Rejects a whole insertion, by returning an empty string, if any inserted character is a Unicode
 * space per Character.isSpaceChar; null keeps it.
 */
package com.smarthome.smartlinc;

import android.text.InputFilter;
import android.text.Spanned;

final class NoSpaceInputFilter implements InputFilter {
	
	@Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        for (int i = start; i < end; i++)
        	if (Character.isSpaceChar(source.charAt(i)))
        		return "";
        return null;
    }
	
}
