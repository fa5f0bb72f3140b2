/*
 * Keeps a field to six uppercase hex digits laid out as dot-separated pairs like AA.BB.CC. An
 * empty string drops the whole edit, null keeps it, and any other return replaces the inserted
 * text.
 */
package com.smarthome.smartlinc;

import android.text.InputFilter;
import android.text.Spanned;

final class MacAddressInputFilter implements InputFilter {
	
	@Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		// Digits are counted without the dots, so once six are present every insertion is dropped.
		if (dest.toString().replaceAll("\\.", "").length() >= 6)
			return "";
        for (int i = start; i < end; i++) {
            final char c = source.charAt(i);
            if (Character.isDigit(c) || (c >= 'A' && c <= 'F'))
            	continue;
            return "";
        }
        
        final int srcLen = source.length();
        
        // A full pasted address gets its dot separators inserted.
        if (srcLen == 6) {
        	return new StringBuffer(source).insert(2, '.').insert(5, '.').toString();
        }
        
        // Single characters: add a dot after each pair of hex digits.
        if (srcLen == 1) {
        	// Only dest's length is checked, so the typed character is assumed to go at the end;
        	// for example dest "AB" plus "C" gives "AB.C", and dest "A" plus "B" gives "AB.".
        	final int destLen = dest.length();
        	if (source.charAt(0) == '.' && (destLen == 0 || dest.charAt(destLen - 1) == '.'))
        		return "";
        	if (destLen == 1 || destLen == 4)
	        	return source + ".";
        	if (destLen == 2 && dest.charAt(1) != '.')
        		return "." + source;
        	if (destLen == 5 && dest.charAt(4) != '.')
        		return "." + source;
        }
        
        return null;
    }    	
	
}
