/*
 * Text watcher that asks the house wizard to refresh its done item after every edit. The two
 * earlier callbacks are empty, so the refresh runs once per change, after the text is final.
 */
package com.smarthome.smartlinc;

import android.text.Editable;
import android.text.TextWatcher;

final class HouseTextWatcher implements TextWatcher {

		public final void beforeTextChanged(CharSequence buffer, int start, int beforeText, int after) {
		}
		
		public final void onTextChanged(CharSequence buffer, int start, int before, int afterText) {
		}
		
	    public final void afterTextChanged(Editable buffer) {
	    	WizardConfigHouse.updateDoneItem(wizardHouse);
	    }		
	    
	    // Constructor
	    HouseTextWatcher(WizardConfigHouse wizardHouse )
	    {
	    	this.wizardHouse = wizardHouse;
	    }
	    
		// Members
	    final WizardConfigHouse wizardHouse;

	}
