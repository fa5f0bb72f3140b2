package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import java.net.URLEncoder;

/**
 * Creates a Tiny URL for the webcam address and, if requested, saves the webcam info
 * to local data store and SmartLinc
 */
final class TinyUrlTask extends AsyncTask {

	/**
	 * Constructs a new task for the webcam config screen
	 */
	TinyUrlTask(WizardConfigRoomWebcam webcam) {
		super();
		this.webcam = webcam;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected final Object doInBackground(Object... params) {
		return createTinyUrl((String[]) params);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	protected final void onPostExecute(Object inResult) {
		SmartLincException error = (SmartLincException) inResult;

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// An exception whose type is ErrorCode.None counts as success.
		if (error != null && error.getErrorType() != ErrorCode.None) {
			WizardConfigRoomWebcam.showError(webcam, error.getErrorType());
		} else {
			webcam.returnResult();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected final void onPreExecute() {
		// The dialog appears only when the background step also saves.
		if (webcam.save) {
			progressDialog = new ProgressDialog(webcam);
			progressDialog.show();
			TextView messageText = (TextView) progressDialog.findViewById(android.R.id.message);
			if (messageText != null) {
				messageText.setTextSize(18.0f);
			}
			progressDialog.setMessage("Saving data");
		}
	}

	/**
	 * Creates the Tiny URL and saves the webcam info of the room if requested
	 * @return SmartLincException if error
	 */
	private SmartLincException createTinyUrl(String ... params) {
		SmartLincException inError = null;
		
		try {
			String tinyUrl = WebClient.getHtml(
					String.format("http://tinyurl.com/api-create.php?url=%s", URLEncoder.encode(params[0])), 60000);
			if (tinyUrl == null || tinyUrl.length() == 0 || !WebClient.isValidUrl(tinyUrl)) {
				throw new SmartLincException("Unable to create Tiny URL", ErrorCode.NoResponse);
			}
			webcam.urlShort = tinyUrl;

			// Stores the original address, the short URL and the typed credentials on the room. If
			// the room is missing, the save is skipped without an error.
			if (webcam.save) {
				SmartLincManager smartManager = SmartLincApplication.getManager();
				SmartLinc sl = smartManager.getSmartLinc(webcam.smartLincId);
				Room rm = sl.findRoom(webcam.roomIndex);
				if (rm != null) {
					rm.setInfo(params[0], webcam.urlShort, webcam.urlUser.getText().toString(), webcam.urlPass.getText().toString());
					smartManager.saveSmartLinc(webcam.smartLincId, true);
					SmartLincManager.setRoomUrl(sl, webcam.roomIndex);
				}
			}
		} catch (SmartLincException ex) {
			inError = ex;
		}

		return inError;
	}

	private ProgressDialog progressDialog;
	final WizardConfigRoomWebcam webcam;

}
