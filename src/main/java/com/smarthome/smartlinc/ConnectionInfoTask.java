/*
 * Fetches connection details for one ConnectionInfo through SmartLincManager.fetchConnectionInfo
 * on a background thread, while a screen-dim wake lock and a non-cancellable progress dialog are
 * held. onPreExecute sets up both, doInBackground does the fetch, and onPostExecute passes the
 * result to the optional callback before it dismisses the dialog and releases the lock.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.TextView;

public final class ConnectionInfoTask extends AsyncTask {
	private Context context;
	private SmartLincManager connector;
	private ConnectionInfoCallback callback = null;
	private ProgressDialog progressDialog = null;
	private PowerManager.WakeLock wakeLock = null;

	public ConnectionInfoTask(Context context, SmartLincManager connector, ConnectionInfoCallback callback) {
		this.context = context;
		this.connector = connector;
		this.callback = callback;
	}

	protected final Object doInBackground(Object... arguments) {
		// execute must receive a ConnectionInfo[], such as new ConnectionInfo[] { info }, or this
		// cast fails. Only element 0 is used.
		ConnectionInfo[] infos = (ConnectionInfo[]) arguments;
		return this.connector.fetchConnectionInfo(infos[0]);
	}

	protected final void onPostExecute(Object obj) {
		ConnectionInfo info = (ConnectionInfo) obj;
		if (this.callback != null) {
			this.callback.onConnectionInfo(info);
		}
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		// The lock acquired in onPreExecute is released only here.
		this.wakeLock.release();
	}

	protected final void onPreExecute() {
		PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);

		this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"GetConnectionInfo");
		this.wakeLock.acquire();
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setTitle("Connecting");
		this.progressDialog.setMessage("Searching for hub.example");
		this.progressDialog.show();
		TextView progressText = (TextView) this.progressDialog
				.findViewById(android.R.id.message);
		if (progressText != null)
			progressText.setTextSize(18);
	}
}
