/*
 * Pushes a thermostat screen's pending edits to the device and then reads its state back.
 * AsyncTask runs onPreExecute first on the UI thread: it blanks each value that is stale or
 * differs from the thermostat record and raises the matching stale flag. doInBackground then sends
 * mode, fan and set-point commands for values the screen changed, and runs the queries those flags
 * call for, publishing each reply message. onProgressUpdate, back on the UI thread, stores each
 * acknowledged reply in both the record and the screen's fields and restores the display. The
 * flags are the state those three steps share.
 */
package com.smarthome.smartlinc;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.Command;
import com.smarthome.core.FanMode;
import com.smarthome.core.Message;
import com.smarthome.core.ThermostatMode;

import java.util.HashMap;

final class ThermostatRefreshTask extends AsyncTask<Object, Message, Boolean> {
	/**
	 * The screen whose mode, fanMode and set-point fields hold the wanted values; doInBackground
	 * compares them with the screen's thermostat record.
	 */
	final ThermostatActivity activity;
	/**
	 * Forces the ambient temperature query; onPreExecute also raises it when the stored
	 * temperature is stale.
	 */
	boolean refreshRequested = false;
	/**
	 * Triggers the mode query, plus the humidity query on screens that show humidity.
	 */
	boolean modeStale = false;
	/**
	 * Triggers the fan-mode query unless the Off/Fan branch of the mode query already reported the
	 * fan mode.
	 */
	boolean fanStale = false;
	/**
	 * Triggers one query for both set points; onPreExecute raises it after a mode change, since
	 * the reply layout depends on the mode.
	 */
	boolean setPointsStale = false;
	
	/**
	 * An explicit refresh marks every value stale so that all queries run; otherwise onPreExecute
	 * decides from pending changes and the record's stale checks. Only explicit refreshes are
	 * logged as an analytics event.
	 */
	public ThermostatRefreshTask(ThermostatActivity activity, boolean refreshRequested) {
		this.activity = activity;
		if (refreshRequested) {
			FlurryAgent.logEvent("SmartLinc - Thermostat Refresh");
		}
		this.refreshRequested = refreshRequested;
		this.modeStale = refreshRequested;
		this.fanStale = refreshRequested;
		this.setPointsStale = refreshRequested;
	}
	
	// Builds the extended payload: two command bytes, zero padding and a two's-complement checksum.
	private static String encodeSetPointPayload(int commandCode, int temp) {
		final byte tempByte = (byte)(temp & 0xFF);
		// Sums to zero mod 256 with the two data bytes. Example: commandCode 109, setpoint 72
		// gives temp 144, tempByte 0x90 and 0x6D + 0x90 = 0xFD, so checksum is 0x03. The signed
		// tempByte still leaves the low byte right.
		final byte checksum = (byte) (((commandCode + tempByte) ^ 0x0FF) + 1);			
		final byte commandByte = (byte) (commandCode & 0x0FF);
		// Formatter prints a negative Byte as its unsigned value, so each field stays two hex
		// digits; tempByte 0x90 prints as "90".
		return String.format("%02X%02X00000000000000000000000000%02X", commandByte, tempByte, checksum);
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		// First pass: a command for each value the screen changed relative to the record. These
		// sends pass false as applyCommand's last argument, while the queries further down pass
		// true.
		if (this.activity.mode != this.activity.thermostat.getMode()) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("command", this.activity.mode.getLabel());
			FlurryAgent.logEvent("SmartLinc - Thermostat Mode Changed", eventParams);
			// Any mode other than Cool, Heat or Off falls back to the auto-mode command.
			Command command = Command.SetThermostatAutoModeEx;
			if (this.activity.mode == ThermostatMode.Cool)
				command = Command.SetThermostatCoolModeEx;
			else if (this.activity.mode == ThermostatMode.Heat)
				command = Command.SetThermostatHeatModeEx;
			else if (this.activity.mode == ThermostatMode.Off)
				command = Command.SetThermostatOffModeEx;
			final Message cmd = new Message(command, this.activity.thermostat.getDeviceId(), "");
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), cmd, false);
			try {
				// Pauses one second after each command before the next step; an interrupt only
				// ends the wait early and is swallowed.
				Thread.sleep(1000);
			}
			catch (InterruptedException ex) {				
			}
		}
		if (this.activity.fanMode != this.activity.thermostat.getFanMode()) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("command", this.activity.fanMode.toString());
			FlurryAgent.logEvent("SmartLinc - Thermostat Fan Changed", eventParams);
			// Any fan mode other than Auto sends the fan-on command.
			Command command = (this.activity.fanMode == FanMode.Auto) ? Command.SetThermostatFanAutoEx : Command.SetThermostatFanOnEx;
			final Message cmd = new Message(command, this.activity.thermostat.getDeviceId(), "");			
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), cmd, false);
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException ex) {				
			}
		}
		if (this.activity.heatSetPoint != this.activity.thermostat.getHeatSetPoint()) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("temperature", "" + this.activity.heatSetPoint);
			FlurryAgent.logEvent("SmartLinc - Thermostat Set Heat Point", eventParams);
			// The setpoint is sent doubled; 109 is the command byte for heat and 108 for cool.
			final Message cmd = new Message(Command.SetThermostatHeatPoint, this.activity.thermostat.getDeviceId(), encodeSetPointPayload(109, activity.heatSetPoint * 2));
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), cmd, false);
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException ex) {				
			}
		}
		if (this.activity.coolSetPoint != this.activity.thermostat.getCoolSetPoint()) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("temperature", "" + this.activity.coolSetPoint);
			FlurryAgent.logEvent("SmartLinc - Thermostat Set Cool Point", eventParams);
			final Message cmd = new Message(Command.SetThermostatCoolPoint, this.activity.thermostat.getDeviceId(), encodeSetPointPayload(108, activity.coolSetPoint * 2));
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), cmd, false);
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException ex) {				
			}
		}
		// Second pass: queries. Each query message goes to publishProgress after applyCommand, and
		// onProgressUpdate reads its reply fields on the UI thread in the order published.
		if (this.refreshRequested) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("query", "Ambient Temperature");
			FlurryAgent.logEvent("SmartLinc - Thermostat Query", eventParams);
			final Message query = new Message(Command.GetTemperature, this.activity.thermostat.getDeviceId(), "");
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), query, true);
			this.publishProgress(query);
		}
		// Humidity is reread together with the mode, and only on screens that show it.
		if (this.activity.hasHumidity && this.modeStale) {
			final Message query = new Message(Command.GetHumidity, this.activity.thermostat.getDeviceId(), "");
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), query, true);
			this.publishProgress(query);
		}
		if (this.modeStale) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("query", "Mode");
			FlurryAgent.logEvent("SmartLinc - Thermostat Query", eventParams);				
			final Message query = new Message(Command.GetMode, this.activity.thermostat.getDeviceId(), "");
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), query, true);
            // The reply value is read from query.responseValue right after the send, so this
            // depends on applyCommand filling in the message before it returns.
            final ThermostatMode mode = ThermostatMode.fromCode(query.responseValue);
			this.publishProgress(query);
			// In Off and Fan modes, fan mode and set points are reported locally instead of queried.
			if (mode == ThermostatMode.Off || mode == ThermostatMode.Fan) {
				// Clearing the flag here keeps the real fan query below from running.
				if (this.fanStale) {
					this.fanStale = false;
					final Message query2 = new Message(Command.GetFanMode, this.activity.thermostat.getDeviceId(), "");
					// Off reports fan Auto, with bit 0x10 clear, and Fan reports fan On, with it
					// set, matching how onProgressUpdate decodes GetFanMode.
					if (mode == ThermostatMode.Off) {
						query2.responseValue = 0;
						query2.response = "Fan Auto";
					}
					else {
						query2.responseValue = 0x10;
						query2.response = "Fan On";
					}
					query2.acknowledged = true;
					this.publishProgress(query2);
				}
				if (this.setPointsStale) {
					this.setPointsStale = false;
					final Message query2 = new Message(Command.GetSetPoints, this.activity.thermostat.getDeviceId(), "");
					// The GetMode reply was published first, so onProgressUpdate sees Off or Fan
					// as the record's mode; neither matches a set-point branch, so this reply only
					// hides the set-point spinners.
					query2.responseValue = 0;
					query2.secondResponseValue = 0;
					query2.acknowledged = true;
					this.publishProgress(query2);
				}
			}
		}
		// Runs unless the Off/Fan branch above already cleared the flag.
		if (this.fanStale) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("query", "Fan");
			FlurryAgent.logEvent("SmartLinc - Thermostat Query", eventParams);
			final Message query = new Message(Command.GetFanMode, this.activity.thermostat.getDeviceId(), "");
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), query, true);
			this.publishProgress(query);
		}
		if (this.setPointsStale) {
			final HashMap<String, String> eventParams = new HashMap<String, String>();
        	eventParams.put("query", "Set Points");
			FlurryAgent.logEvent("SmartLinc - Thermostat Query", eventParams);
			final Message query = new Message(Command.GetSetPoints, this.activity.thermostat.getDeviceId(), "");
			this.activity.appManager.applyCommand(this.activity.smartLinc.getInsteonId(), query, true);
			this.publishProgress(query);
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
        if (!result.booleanValue())
        	Log.w("ThermostatActivity", "Unable to get thermostat information.");
	}

	@Override
	protected final void onPreExecute() {
		// Each value to be refreshed shows "--" with its spinner, and its flag is raised so the
		// background pass queries it.
		if (this.refreshRequested || this.activity.thermostat.isTemperatureStale()) {
            ((TextView) activity.findViewById(R.id.temperature)).setText("--");
            this.activity.temperatureProgress.setVisibility(View.VISIBLE);
            // Raising the flag here makes a stale stored temperature trigger the temperature query
            // even without an explicit refresh.
            this.refreshRequested = true;
		}
		else
            ((TextView) activity.findViewById(R.id.temperature)).setText(this.activity.thermostat.getTemperatureText());
		if (this.activity.hasHumidity) {
			// Humidity follows the mode's staleness, because its query runs alongside the mode
			// query.
			if (this.modeStale || this.activity.thermostat.isModeStale()) {
	            ((TextView) activity.findViewById(R.id.humidity)).setText("--");
	            this.activity.humidProgress.setVisibility(View.VISIBLE);
			}
			else
	            ((TextView) activity.findViewById(R.id.humidity)).setText(this.activity.thermostat.getHumidityText());
		}
		if (this.modeStale || this.activity.mode != this.activity.thermostat.getMode() || this.activity.thermostat.isModeStale()) {
            ((TextView) activity.findViewById(R.id.thermoMode)).setText("--");
            this.activity.thermoModeRefresh.setVisibility(View.GONE);
            this.activity.thermoModeProgress.setVisibility(View.VISIBLE);
            this.modeStale = true;
            // A pending mode change or a stale mode also forces a set-point reread, because which
            // points the reply holds depends on the mode; an explicit refresh already set this
            // flag in the constructor.
            this.setPointsStale |= (this.activity.mode != this.activity.thermostat.getMode() || this.activity.thermostat.isModeStale());
		}
		// A pending fan change raises the flag, so the fan mode is read back after the command is
		// sent.
		if (this.fanStale || this.activity.fanMode != this.activity.thermostat.getFanMode() || this.activity.thermostat.isFanModeStale()) {
            ((TextView) activity.findViewById(R.id.fanMode)).setText("--");
            this.activity.fanModeRefresh.setVisibility(View.GONE);
            this.activity.fanModeProgress.setVisibility(View.VISIBLE);
			this.fanStale = true;
		}
		// Cool is checked first, so a pending cool change also blanks heat below, but a pending
		// heat change alone leaves cool on display; either way the one flag drives a single query
		// for both points.
		if (this.setPointsStale || this.activity.coolSetPoint != this.activity.thermostat.getCoolSetPoint()) {
            ((TextView) activity.findViewById(R.id.coolPoint)).setText("--");
            this.activity.coolPointRefresh.setVisibility(View.GONE);
            this.activity.coolPointProgress.setVisibility(View.VISIBLE);
            this.setPointsStale = true;
		}
		if (this.setPointsStale || this.activity.heatSetPoint != this.activity.thermostat.getHeatSetPoint()) {
            ((TextView) activity.findViewById(R.id.heatPoint)).setText("--");
            this.activity.heatPointRefresh.setVisibility(View.GONE);
            this.activity.heatPointProgress.setVisibility(View.VISIBLE);
            this.setPointsStale = true;
		}
		
	}

	@Override
	protected final void onProgressUpdate(Message... values) {
		// Only the first element is read; doInBackground publishes one message per call.
		final Message data = values[0];
		// An unacknowledged reply is only logged, so that value keeps its "--" and its spinner.
		if (data.acknowledged) {
			switch (data.command) {
			case GetTemperature:				
				// For every query, responseValue carries the value the device reported.
				this.activity.thermostat.setTemperature(data.responseValue);
	            ((TextView) activity.findViewById(R.id.temperature)).setText(data.response);
	            this.activity.temperatureProgress.setVisibility(View.GONE);
				break;
			case GetHumidity:
				this.activity.thermostat.setHumidity(data.responseValue);
	            ((TextView) this.activity.findViewById(R.id.humidity)).setText(this.activity.thermostat.getHumidityText());
	            this.activity.humidProgress.setVisibility(View.GONE);				
				break;
			case GetMode:
                this.activity.thermostat.setMode(ThermostatMode.fromCode(data.responseValue));
                ((TextView) this.activity.findViewById(R.id.thermoMode)).setText(data.response);
                this.activity.thermoModeProgress.setVisibility(View.GONE);
                this.activity.thermoModeRefresh.setVisibility(View.VISIBLE);
                // Only codes 0 to 3 are copied into the screen's mode, which doInBackground
                // compares with the record when deciding whether to send a mode command.
                if (data.responseValue >= 0 && data.responseValue < 4)
                	this.activity.mode = this.activity.thermostat.getMode();
				break;
			case GetFanMode:
				// Bit 0x10 picks the fan mode: 0x10 gives On and 0 gives Auto. Setting both the
				// record and the screen field keeps the next run from resending a fan command.
				if ((data.responseValue & 0x10) == 0) {
					this.activity.thermostat.setFanMode(FanMode.Auto);
					this.activity.fanMode = FanMode.Auto;
				}
				else {
					this.activity.thermostat.setFanMode(FanMode.On);
					this.activity.fanMode = FanMode.On;
				}
				((TextView) activity.findViewById(R.id.fanMode)).setText(data.response);
	            this.activity.fanModeProgress.setVisibility(View.GONE);
	            this.activity.fanModeRefresh.setVisibility(View.VISIBLE);
				break;
			case GetSetPoints:
		        // The reply fields to read depend on the record's mode; when the mode was also
		        // queried in this run, its reply was published first and is already applied.
		        final ThermostatMode mode = this.activity.thermostat.getMode();
		        if (mode == ThermostatMode.Auto || mode == ThermostatMode.Program) {
    				// In Auto and Program modes the reply carries both points: secondResponseValue
    				// and secondResponse for cool, responseValue and response for heat.
    				this.activity.thermostat.setCoolSetPoint(data.secondResponseValue);
    				this.activity.thermostat.setHeatSetPoint(data.responseValue);
					this.activity.coolSetPoint = data.secondResponseValue;
					this.activity.heatSetPoint = data.responseValue;
					((TextView) activity.findViewById(R.id.coolPoint)).setText(data.secondResponse);
					((TextView) activity.findViewById(R.id.heatPoint)).setText(data.response);		        	
		        }
		        else if (mode == ThermostatMode.Cool || mode == ThermostatMode.ProgramCool) {
    				// In single-point modes responseValue and response hold the one active set point.
    				this.activity.thermostat.setCoolSetPoint(data.responseValue);
					this.activity.coolSetPoint = data.responseValue;
					((TextView) activity.findViewById(R.id.coolPoint)).setText(data.response);		        	
		        }
		        else if (mode == ThermostatMode.Heat || mode == ThermostatMode.ProgramHeat) {
    				this.activity.thermostat.setHeatSetPoint(data.responseValue);
					this.activity.heatSetPoint = data.responseValue;
					((TextView) activity.findViewById(R.id.heatPoint)).setText(data.response);			        	
		        }				
				// Both spinners are cleared whatever the mode, including modes that match no
				// branch above, such as Off or Fan.
				this.activity.heatPointProgress.setVisibility(View.GONE);
				this.activity.heatPointRefresh.setVisibility(View.VISIBLE);					
				this.activity.coolPointProgress.setVisibility(View.GONE);
				this.activity.coolPointRefresh.setVisibility(View.VISIBLE);					
				break;
			default:
				break;
			}
		}
		else
        	Log.d("ThermostatActivity", data.response);
	}
	

}
