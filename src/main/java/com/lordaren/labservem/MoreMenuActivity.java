/*
 * Menu screen whose buttons open the glossary, the pocket guide and the lab location list. It
 * closes itself once the application has no username. When it is embedded in a parent activity,
 * Back is handed to the parent.
 */
package com.lordaren.labservem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MoreMenuActivity extends LabServeMobileActivity {

	static {
		TAG = "AboutActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_menu);
		
	}

	@Override
	public void onBackPressed() {
		// When hosted in a parent, Back goes to the parent so the whole container reacts. On its
		// own, the screen just finishes.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.finish();
		}
		
	}
    @Override
    public void onResume() {
        super.onResume();
        // A null username means the session was cleared, so this check closes the screen whenever
        // it returns to the foreground.
        if (((LabServeMobile)getApplication()).getUsername() == null) {
            super.finish();
        }
    }


	public void glossaryHandler(View v) {
		startActivityForResult(new Intent(v.getContext(), GlossaryActivity.class), 0);
	}

	public void pocketHandler(View v) {
		startActivityForResult(new Intent(v.getContext(), PocketGuideActivity.class), 0);
	}
	public void locationHandler(View v) {
		startActivityForResult(new Intent(v.getContext(), LabLocationListActivity.class), 0);
	}


}
