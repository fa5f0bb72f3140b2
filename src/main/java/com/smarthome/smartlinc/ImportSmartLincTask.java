/*
 * Imports one SmartLinc on a background thread for the import screen. onPreExecute takes a wake
 * lock and shows a progress dialog. importFromDevice picks a reachable address, optionally
 * registers the account, then downloads and parses the device's pages into a SmartLinc.
 * onPostExecute routes on the returned ErrorCode. Progress strings pass through publishProgress to
 * the dialog, while the SmartLinc being built and any caught exception are kept in fields for
 * onPostExecute; an Unauthorized result opens a login dialog whose ImportLoginCallback starts a
 * fresh task without probing or registration.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.ThermostatState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imports a SmartLinc's rooms, scenes, thermostat and network settings, optionally registering an
 * account first, and reports an ErrorCode.
 */
final class ImportSmartLincTask extends AsyncTask
{
    final WizardImportSmartLinc wizard;
    /**
     * Created from the ConnectionInfo at the start of importFromDevice and filled in by the
     * parsers; onPostExecute uses it for routing and for the login dialog's username.
     */
    private SmartLinc config = null;
    private ProgressDialog progressDialog;
    /**
     * Set only when the main import block catches an exception; early returns leave it null, and
     * onPostExecute uses that to choose how the error is worded.
     */
    private SmartLincException failure = null;
    private String host;
    private int port;
    /**
     * When true, importFromDevice tries the local address and then the remote one before any page
     * is fetched.
     */
    private boolean probeAddresses;
    /**
     * When true, an account is registered before the configuration is fetched.
     */
    private boolean registerAccount;
    private PowerManager.WakeLock wakeLock = null;

    public ImportSmartLincTask(WizardImportSmartLinc wizard, boolean probeAddresses, boolean registerAccount)
    {
        super();
        this.wizard = wizard;
        this.probeAddresses = probeAddresses;
        this.registerAccount = registerAccount;
    }

    /**
     * Returns ErrorCode.None on success; every failure comes back as a code, either returned early
     * or taken from a caught SmartLincException. Only the first element of infos is used.
     */
    private ErrorCode importFromDevice(ConnectionInfo[] infos)
    {
        ErrorCode connectResult = ErrorCode.None;
        ConnectionInfo connectionInfo = infos[0];
        this.config = new SmartLinc(connectionInfo);
        // Address probing runs only when requested; otherwise connectionInfo's useLocalAddress flag
        // alone picks the address below.
        if (this.probeAddresses)
        {
            publishProgress(new String[] { this.wizard.getString(R.string.connectMessage) });
            // An empty host skips the local try, so connectResult stays None, the remote fallback
            // is skipped and the useLocalAddress flag already in connectionInfo decides the
            // address.
            if (connectionInfo.host.length() > 0)
            {
            	try {
					// Checks the local address with a 10000 ms timeout; on success the local
					// address is recorded and useLocalAddress is set so the choice below uses it.
					this.wizard.manager.verifyConnection(connectionInfo.host, connectionInfo.port, connectionInfo.token, 10000);
					this.config.address = connectionInfo.host;
	                this.config.port = connectionInfo.port;
	                connectionInfo.useLocalAddress = true;
	                connectionInfo.connectResult = ErrorCode.None;
				} catch (SmartLincException smartLincException) {
					String errorMessage = smartLincException.getMessageText();
					Log.d("ImportSmartLinc", "failed to connect via localIP: " + errorMessage);
					connectResult = smartLincException.getErrorType();
					// Unauthorized and NoConnectivity stop the import at once; any other failure
					// falls through to the remote attempt.
					if ((connectResult == ErrorCode.Unauthorized) || (connectResult == ErrorCode.NoConnectivity))
						return connectResult;
				}
            }
            if (connectResult != ErrorCode.None)
            {
            	// With manualSetup, the remote address is verified directly. Otherwise
            	// fetchConnectionInfo must yield None, or the import stops with its result.
            	if(connectionInfo.manualSetup)
            	{
            		try {
						// The remote check gets a longer 30000 ms timeout, and any failure here
						// ends the import with its code.
						this.wizard.manager.verifyConnection(connectionInfo.remoteHost, connectionInfo.remotePort, connectionInfo.token, 30000);
						this.config.address = connectionInfo.remoteHost;
					    this.config.port = connectionInfo.remotePort;
					    connectionInfo.useLocalAddress = false;
					    connectionInfo.connectResult = ErrorCode.None;
                        connectResult = ErrorCode.None;
					} catch (SmartLincException smartLincException) {
						String errorMessage = smartLincException.getMessageText();
						Log.d("SmartLincHelper", "failed to connect via manualIP: " + errorMessage);
						connectResult = smartLincException.getErrorType();
						return connectResult;
					}
            	}
            	else
            	{
            		// The outcome of fetchConnectionInfo is read back from
            		// connectionInfo.connectResult.
            		this.wizard.manager.fetchConnectionInfo(connectionInfo);
            		connectResult = connectionInfo.connectResult;
            		if (connectResult != ErrorCode.None)
            			return connectResult;
            	}
            }
        }
        if(connectionInfo.useLocalAddress)
        {
        	this.host = connectionInfo.host.replace("http://", "");
        	this.port = connectionInfo.port;
        }
        else
        {
        	this.host = connectionInfo.remoteHost.replace("http://", "");
        	this.port = connectionInfo.remotePort;
        }
        // One map is reused for every analytics event and cleared before each use.
        HashMap eventParams = new HashMap();
        try
        {
        	SceneParser sceneParser = new SceneParser();
        	boolean retrieveConfig = true;
        	if(this.registerAccount)
        	{
				publishProgress(new String[] {"Registering new account"});
				String response = WebClient.registerUser(connectionInfo.accountUsername, connectionInfo.accountPassword, connectionInfo.insteonId);
				// A reply containing this phrase means the username is taken; the import returns
				// AccountTaken without fetching any device page.
				if(response.contains("Please choose a different username"))
				{
					connectResult = ErrorCode.AccountTaken;
					return connectResult;
				}
				// A fresh registration may already return the configuration
				if(response.contains("var HA = new Array;"))
					if(sceneParser.parseItems(this.config, response))
						retrieveConfig = false;
        	}
        	if(retrieveConfig)
        	{
        		publishProgress(new String[] {"Getting configuration..."});
        		// index.htm is fetched with a 60000 ms timeout, like every device page below, and
        		// a page that fails to parse is reported as NoSmartLinc.
        		String response = SmartLincManager.getPage(this.host, this.port, connectionInfo.token, "index.htm", 60000);
        		if(!sceneParser.parseItems(this.config, response))
        			return ErrorCode.NoSmartLinc;
        	}
        	// Cancellation is checked between page fetches; a cancelled task returns TaskCanceled,
        	// and AsyncTask then calls onCancelled instead of onPostExecute.
        	if(this.isCancelled())
        		return ErrorCode.TaskCanceled;
        	Room thermostatRoom = null;
        	Iterator iterator = this.config.getRooms().iterator();
        	int sceneCount = 0;
        	// sceneCount counts every scene in non-thermostat rooms, while deviceCount counts only
        	// those with isCheckStatus set; both are logged after the loop.
        	int deviceCount = 0;
        	while(iterator.hasNext())
        	{
        		Room room = (Room)iterator.next();
        		// The thermostat room is held back and handled after the loop via r16.htm; if several
        		// exist, only the last is handled.
        		if(room.isThermostatRoom())
        		{
        			thermostatRoom = room;
        		}
        		else
        		{
        			publishProgress(new String[] {"Processing " + room.getName()});
        			eventParams.clear();
        			eventParams.put("name", room.getName());
        			FlurryAgent.logEvent("SmartLinc Import - Room Name", eventParams);
        			// Room pages are numbered from 1, so a room of type 0 is fetched from r01.htm
        			// and type 9 from r10.htm.
        			String roomIndex = String.format("r%02d.htm", room.getType() + 1);
        			String response = SmartLincManager.getPage(this.host, this.port, connectionInfo.token, roomIndex, 60000);
        			sceneParser.applySceneConfig(this.config, response, room.getType());
        			if(this.isCancelled())
        				return ErrorCode.TaskCanceled;
        			List sceneList = room.scenes;
        			if(sceneList.size() > 0)
        			{
        				Iterator sceneIterator = sceneList.iterator();
        				while(sceneIterator.hasNext())
        				{
        					Scene scene = (Scene)sceneIterator.next();
        					publishProgress(new String[] {"Processing " + scene.getName()});
        					eventParams.clear();
        					eventParams.put("name", scene.getName());
                            FlurryAgent.logEvent("SmartLinc Import - Scene Name", eventParams);
                            sceneCount++;
                            // The query carries the scene type and room number, both as two
                            // digits, so scene type 3 in a room of type 0 gives setup.htm?03=01=F.
                            String scenePage = String.format("setup.htm?%02d=%02d=F", scene.getType(), room.getType() + 1);
        					String sceneConfig = SmartLincManager.getPage(this.host, this.port, connectionInfo.token, scenePage, 60000);
        					sceneParser.applyTimerSettings(scene, sceneConfig);
        					if(scene.isCheckStatus())
        						deviceCount++;
        				}
        			}
        		}
        	}
        	eventParams.clear();
        	eventParams.put("count", deviceCount + "");
        	FlurryAgent.logEvent("SmartLinc Import - Scenes with Status", eventParams);
        	eventParams.clear();
        	eventParams.put("count", sceneCount + "");
        	FlurryAgent.logEvent("SmartLinc Import - Total Scenes", eventParams);
        	if(thermostatRoom != null)
        	{
        		publishProgress(new String[] {"Processing " + thermostatRoom.getName()});
				eventParams.clear();
				eventParams.put("name", thermostatRoom.getName());
                FlurryAgent.logEvent("SmartLinc Import - Room Name", eventParams);
				// parseThermostatId returns "" when no usable id is found; that "" then becomes the
				// thermostat's device id and the room's INSTEON id.
				String thermostatId = parseThermostatId(SmartLincManager.getPage(this.host, this.port, connectionInfo.token, "r16.htm", 60000));
				thermostatRoom.setInsteonId(thermostatId);
				ThermostatState thermostat = new ThermostatState();
				thermostat.setDeviceId(thermostatId);
				// The new thermostat starts with flags 0 and is stored both as the room's
				// controller and in the SmartLinc's thermostat list.
				thermostat.setFlags(0);
				thermostatRoom.setController(thermostat);
				this.config.addThermostat(thermostat);
        	}
        	// Runs after all room and thermostat pages are parsed and before the network page is
        	// read.
        	SceneParser.mergeWithCatalog(this.config);
        	if(this.isCancelled())
        		return ErrorCode.TaskCanceled;
        	publishProgress(new String[] {"Processing network configuration"});
        	String networkPage = SmartLincManager.getPage(this.host, this.port, connectionInfo.token, "network.htm", 60000);
        	SmartLinc config = this.config;
        	ConnectionInfo connectInfo = config.getConnectionInfo();
        	// Each value is the text after a short marker such as PV"> up to the next </, and it
        	// overwrites the ConnectionInfo's id and host with the device's own values.
        	config.plm = SceneParser.extractBetween(networkPage, "PV\">", "</");
        	config.firmware = SceneParser.extractBetween(networkPage, "EV\">", "</");
        	connectInfo.insteonId = SceneParser.extractBetween(networkPage, "II\">", "</");
        	connectInfo.host = SceneParser.extractBetween(networkPage, "IP\">", "</");
        	try {
        		// A missing or non-numeric port is ignored and the port already stored is kept.
        		connectInfo.port = Integer.parseInt(SceneParser.extractBetween(networkPage, "PT\">", "</"));
        	} catch (Exception exception) {}
        	config.binVersion = SceneParser.extractBetween(networkPage, "spans\">Version: ", "</");
        	publishProgress(new String[] {"Saving " + this.config.getName() + " data"});
        	// The launching intent's portMapped extra, false by default, can only turn
        	// keep-logged-in on here; false leaves the config's setting unchanged.
        	boolean keepLoggedIn = this.wizard.getIntent().getBooleanExtra("portMapped", false);
        	if(keepLoggedIn)
        		this.config.setKeepLoggedIn(keepLoggedIn);
        	// activate and setConnected are repeated in onPostExecute when rooms exist.
        	this.wizard.manager.addSmartLinc(this.config);
        	this.config.activate();
        	this.config.setConnected(true);
        	FlurryAgent.logEvent("SmartLinc Import - Success");
        	connectResult = ErrorCode.None;
        }
        catch (SmartLincException smartLincException)
        {
        	// Kept for onPostExecute, which builds the error text from the exception when one is
        	// present.
        	this.failure = smartLincException;
        	String errorMessage = smartLincException.toString();
        	Log.e("ImportSmartLinc", errorMessage);
        	eventParams.clear();
        	eventParams.put("error_message", errorMessage);
        	FlurryAgent.logEvent("SmartLinc Import Failed", eventParams);
        	connectResult = smartLincException.getErrorType();
        }
        return connectResult;
    }

	protected final Object doInBackground(Object[] args)
    {
        // The ErrorCode becomes the task result handed to onPostExecute.
        return importFromDevice((ConnectionInfo[])args);
    }

	/**
	 * Runs instead of onPostExecute once the screen has closed, so only the wake lock is left to
	 * release.
	 */
	protected final void onCancelled()
    {
        super.onCancelled();
        this.wakeLock.release();
    }

	protected final void onPostExecute(Object result)
    {
        ErrorCode connectResult = (ErrorCode)result;
    	if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            this.progressDialog.dismiss();
        // On success the application's wizard result becomes 2, and for AccountTaken it becomes 3;
        // other outcomes leave it unchanged.
        if (connectResult == ErrorCode.None)
        {
            ((SmartLincApplication)this.wizard.getApplication()).setWizardResult(2);
            // With rooms, the home screen opens for this SmartLinc unless the wizard is a
            // reimport; without rooms, the house-configuration screen opens for a new config. The
            // import screen finishes in both cases.
            if(this.config.getRooms().size() > 0)
            {
            	this.config.activate();
            	this.config.setConnected(true);
            	if(!this.wizard.reimport)
            	{
            		Intent intent = new Intent(this.wizard, HomeActivity.class);
            		intent.putExtra("iid", this.config.getInsteonId());
            		intent.putExtra("parent", this.config.getName());
            		this.wizard.startActivityForResult(intent, 0);
            	}
            }
            else
            {
            	Intent intent = new Intent(this.wizard, WizardConfigHouse.class);
            	intent.putExtra("connectInfo", this.config.getConnectionInfo());
            	intent.putExtra("newcfg", true);
            	intent.putExtra("url", String.format("%s:%d", this.wizard.info.host, this.wizard.info.port));
            	this.wizard.startActivityForResult(intent, 0);
            }
            this.wizard.finish();
        }
        else if(connectResult == ErrorCode.AccountTaken)
        {
        	((SmartLincApplication)this.wizard.getApplication()).setWizardResult(3);
        	// The message is formatted with accountUsername.
        	WizardImportSmartLinc.showErrorDialog(this.wizard, String.format(this.wizard.getString(R.string.errAccountTaken), this.wizard.info.accountUsername));
        }
        else if(connectResult == ErrorCode.Unauthorized)
        {
        	String username;
        	// Pre-fills the login dialog with the config's username, or with an empty name when no
        	// config exists.
        	if(this.config != null)
        		username = this.config.getUsername();
        	else
        		username = "";
        	LoginDialog loginDialog = new LoginDialog(this.wizard, R.string.loginMessage, true, username, null, new ImportLoginCallback(this.wizard));
        	loginDialog.show();
        }
        else
        {
        	// Results returned before the main import carry no exception, only their code.
        	String errorDetail = this.failure != null ? UiHelper.getErrorDetail(this.wizard, this.failure)
        			: UiHelper.getErrorString(this.wizard, connectResult);
        	WizardImportSmartLinc.showErrorDialog(this.wizard, errorDetail);
        }
        // Released on every outcome that reaches this method; onCancelled releases it when this
        // method is skipped.
        this.wakeLock.release();
    }

	protected final void onPreExecute()
    {
        PowerManager powerManager = (PowerManager)this.wizard.getSystemService("power");
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ImportSmartLinc");
        this.wakeLock.acquire();
        this.progressDialog = new ProgressDialog(this.wizard);
        // The dialog starts without a message, and the first publishProgress call supplies one.
        this.progressDialog.show();
        TextView textView = (TextView)this.progressDialog.findViewById(android.R.id.message);
        if (textView != null)
            textView.setTextSize(18.0F);
    }

	protected final void onProgressUpdate(Object[] values)
    {
		// Only the first string of each progress update is shown.
		String[] message = (String[])values;
        this.progressDialog.setMessage(message[0]);
    }
	
    /**
     * Returns the last id-shaped match on the page with its dots removed, so 1A.2B.3C becomes
     * 1A2B3C; no match gives the empty string.
     */
    private static String parseThermostatId(String data)
    {
    	Pattern idPattern = Pattern.compile("[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}", Pattern.CASE_INSENSITIVE);
		Matcher idMatcher = idPattern.matcher(data);
		String lastId = "";
		// Only the last match is kept, so a placeholder that appears last hides any earlier real
		// id.
		while (idMatcher.find())
			lastId = idMatcher.group();
		// Placeholder ids count as no id
		if(lastId.equals("00.00.00"))
			return ("");
		else
			if(lastId.equals("01.02.03"))
				return ("");
			else
				return (lastId.replace(".", ""));
    }
}
