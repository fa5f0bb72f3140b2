/*
 * Saves the edited scene in the background behind a progress dialog. It adds or updates the scene
 * in its room, saves the hub record, then sends the scene to the hub under group roomIndex*16 +
 * scene type. With no exception, or one carrying ErrorCode.None, the editor finishes with result
 * 1; otherwise the error is shown and the editor stays open.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

final class SaveDataTask extends AsyncTask<Object, Object, SmartLincException> {
	private ProgressDialog progressDialog;
	final WizardConfigScene editor;

	SaveDataTask(WizardConfigScene editor) {
		this.editor = editor;
	}

	private SmartLincException saveData() {
		SmartLincException e = null;
		try {
			Room room = this.editor.installation.findRoom(this.editor.roomIndex);
			// If no room exists at the index, nothing is saved and null is returned, which
			// onPostExecute treats as success.
			if (room != null) {
				room.addOrUpdateScene(this.editor.scene);
				SmartLincManager manager = SmartLincApplication
						.getManager();
				manager.saveSmartLinc(this.editor.installation.getInsteonId(), true);

				// Example: roomIndex 1 and scene type 4 give group 20.
				int group = this.editor.roomIndex * 16 + this.editor.scene.getType();
				SmartLincManager.saveScene(this.editor.installation,
						this.editor.scene, group);
			}
		} catch (SmartLincException x) {
			e = x;
		}
		return e;
	}

	protected SmartLincException doInBackground(Object... params) {
		return saveData();
	}

	protected void onPostExecute(SmartLincException e) {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		if ((e != null) && (e.getErrorType() != ErrorCode.None))
			this.editor.showError(e.getErrorType());
		else {
			this.editor.setResult(1);
			this.editor.finish();
		}
	}

	protected void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.editor);
		this.progressDialog.show();
		TextView msg = (TextView) this.progressDialog
				.findViewById(android.R.id.message);
		if (msg != null)
			msg.setTextSize(18.0F);
		this.progressDialog.setMessage("Saving data");
	}
}
