/*
 * Shows the forgot layout; call dials the number on the tapped button through MobileServices, and
 * close finishes the activity.
 */
package com.lordaren.labservem;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ForgotActivity extends LabServeMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
	}
	
	public void call(View label) {
		MobileServices.callNumberOnButton((Button) label);
	}
	
	public void close(View label) {
		finish();
	}

}
