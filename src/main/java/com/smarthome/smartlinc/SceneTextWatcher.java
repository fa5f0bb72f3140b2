package com.smarthome.smartlinc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Only afterTextChanged forwards the edit, so the editor is notified once for each change.
 */
final class SceneTextWatcher implements TextWatcher {
	final WizardConfigScene editor;

	SceneTextWatcher(WizardConfigScene editor) {
		this.editor = editor;
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void afterTextChanged(Editable s) {
		this.editor.updateDirtyState();
	}
}
