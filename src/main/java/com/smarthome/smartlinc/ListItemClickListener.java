package com.smarthome.smartlinc;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final WizardListSmartLincs wizard;
	
	ListItemClickListener(WizardListSmartLincs wizardlistsmartlincs)
	{
		wizard = wizardlistsmartlincs;
	}

	/**
	 * The tapped position indexes wizard.results directly. A null entry is ignored; otherwise
	 * its details screen opens with registration requested.
	 */
	public final void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		ConnectionInfo result = (ConnectionInfo)wizard.results.get(i);
		if(result != null)
		{
			Intent intent = new Intent(wizard, WizardShowSmartLinc.class);
			intent.putExtra("connectInfo", result);
			intent.putExtra("regAcct", true);
			wizard.startActivityForResult(intent, 0);
		}
	}
}
