/*
 * Lists the SmartLincs passed in the result extra and hands taps to ListItemClickListener. When a
 * child screen returns, the application's wizard result is forwarded and codes 1 to 3 close this
 * screen.
 */
package com.smarthome.smartlinc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class WizardListSmartLincs extends ChildActivity
{
	ArrayList results = null;
	private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		int wizardResult = ((SmartLincApplication)this.getApplication()).getWizardResult();
		this.setResult(wizardResult);
		
		if (wizardResult == 1 || wizardResult == 2 || wizardResult == 3)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupScreen(savedInstanceState, R.layout.wizard_list_result);
		
		Intent intent = this.getIntent();
		// The same list object is kept in results and given to the adapter.
		results = (ArrayList)intent.getParcelableArrayListExtra("result");
		SmartLincListAdapter adapter = new SmartLincListAdapter(this, this, results);
		ListView list = (ListView)findViewById(R.id.resultView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
	}
}
