package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

/**
 * Sends the setup command for the current scene in the background. It then reads the returned
 * timer settings back into the scene.
 */
final class LoadSceneTask extends AsyncTask<Object, Object, SmartLincException> {
	private ProgressDialog progressDialog;
	final WizardConfigScene editor;

	LoadSceneTask(WizardConfigScene editor) {
		this.editor = editor;
	}

	private SmartLincException sendSetup() {
		SmartLincException e = null;
		try {
			Room room = this.editor.installation.findRoom(this.editor.roomIndex);
			// If there is no room at this index, nothing is sent, and the task reports success.
			if (room != null) {
				SmartLincManager manager = SmartLincApplication
						.getManager();
				manager.saveSmartLinc(this.editor.installation.getInsteonId(), true);
				int group = this.editor.scene.getType();
				// Room number example: room type 1 and scene id 3 give "setup.htm?03=02=F".
				int roomNumber = this.editor.room.getType() + 1;
				String cmd = String.format("setup.htm?%02d=%02d=F", group,
						roomNumber);
				// This uses twice the 30000 timeout that the link polling uses.
				String htm = SmartLincManager.getPage(
						this.editor.installation.address,
						this.editor.installation.port,
						this.editor.installation.getToken(), cmd, 30000 * 2);
				// An empty page leaves the scene and the room unchanged.
				if (htm.length() > 0) {
					SceneParser.applyTimerSettings(this.editor.scene, htm);
					// A new scene joins the room only when it is saved
					if (room.findScene(group) != null)
						room.addOrUpdateScene(this.editor.scene);
				}
			}
		} catch (SmartLincException x) {
			e = x;
		}
		return e;
	}

	protected SmartLincException doInBackground(Object... params) {
		return sendSetup();
	}

	protected void onPostExecute(SmartLincException e) {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		// A null exception or ErrorCode.None counts as success. markGotLatest runs in both
		// cases.
		if ((e != null) && (e.getErrorType() != ErrorCode.None)) {
			this.editor.showError(e.getErrorType());
		} else {
			// The status device read from the hub is the one the screen shows
			this.editor.deviceId = this.editor.scene.getAddress();
			this.editor.refreshUi();
		}
		this.editor.markGotLatest();
	}

	protected void onPreExecute() {
		// show() comes before findViewById, because the dialog builds its views when it is shown.
		// The message view lookup can still return null.
		this.progressDialog = new ProgressDialog(this.editor);
		this.progressDialog.show();
		this.progressDialog.setTitle(this.editor.getText(R.string.connectTitle));
		this.progressDialog.setMessage(this.editor
				.getText(R.string.connectMessage));
		TextView msg = (TextView) this.progressDialog
				.findViewById(android.R.id.message);
		if (msg != null)
			msg.setTextSize(18.0F);
	}
}
