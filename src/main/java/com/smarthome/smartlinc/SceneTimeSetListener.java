package com.smarthome.smartlinc;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Handles the time picked for a scene. pickingOnTime on the editor chooses whether the on time or
 * the off time is set.
 */
final class SceneTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final WizardConfigScene editor;

	SceneTimeSetListener(WizardConfigScene editor) {
		this.editor = editor;
	}

	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String tm;

		// Builds the label in 12-hour form: 13:05 shows as "01:05 PM", and 12:30 stays "12:30 PM".
		if (hourOfDay < 12)
			tm = String.format("%02d:%02d AM", hourOfDay, minute);
		else if (hourOfDay == 12)
			tm = String.format("%02d:%02d PM", hourOfDay, minute);
		else
			tm = String.format("%02d:%02d PM", hourOfDay - 12, minute);

		if (this.editor.pickingOnTime) {
			// The scene stores the 24-hour "HH:mm" form, and the label shows the AM/PM form.
			this.editor.scene.setOnTime(String.format(
					"%02d:%02d", hourOfDay, minute));
			this.editor.onTimeText.setText(tm);
			this.editor.onTimerMode = 2;
		} else {
			this.editor.scene.setOffTime(String.format(
					"%02d:%02d", hourOfDay, minute));
			this.editor.offTimeText.setText(tm);
			this.editor.offTimerMode = 6;
		}
	}
}
