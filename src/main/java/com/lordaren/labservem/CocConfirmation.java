package com.lordaren.labservem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CocConfirmation extends LabServeMobileActivity
{
	static public String LORDAREN_ID = "lordaren_id";

	static
	{
		TAG = "CocServicesActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// if there's something in savedInstanceState, then we set the current data, which should be logged in state
		if(savedInstanceState != null)
		{
			DataClass dc = (DataClass)savedInstanceState.get("data");
			if(dc != null)
			{
				((LabServeMobile)getApplication()).setData(dc);
				Log.w(TAG, "savedInstanceState");
			}
		}

		// we check to make sure we have logged in instance, otherwise close window
		// this is to prevent people from launching this activity externally
		DataClass data = ((LabServeMobile)getApplication()).getData();
		if(data == null || data.username == null)
		{
			Log.w(TAG,"no saved data, logging out");
			if(this.getParent() != null)
			{
				this.getParent().finish();
			}
			else
			{
				this.finish();
			}
			return;
		}

		//Display intent information
		View view = LayoutInflater.from(this).inflate(R.layout.coc_confirm, null);
		setContentView(view);
        String lordarenIdText = getIntent().getStringExtra(LORDAREN_ID);
        // Throws NumberFormatException when the extra is missing or not a plain integer, so
        // callers must always pass a numeric id as a string.
        int lordarenIdInt = Integer.valueOf(lordarenIdText);
        // For example, an extra of "0042" becomes "Contoso 42", since leading zeros are lost in
        // the integer round trip.
        String lordarenId = String.format("Contoso %d", lordarenIdInt);
		TextView lordarenText = (TextView)view.findViewById(R.id.lordarenId);
		lordarenText.setText(lordarenId);
	}

	/**
	 * Returns jumpToProjects = 1 with RESULT_OK so the calling activity can switch to the projects
	 * view.
	 */
	public void showProjects(View view)
	{
		Intent data = new Intent();
		data.putExtra("jumpToProjects", 1);
		setResult(RESULT_OK, data);
		finish();
	}
}
