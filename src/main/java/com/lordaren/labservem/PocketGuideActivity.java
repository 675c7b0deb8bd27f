/*
 * Lists the pocket guide chapters through PocketGuideAdapter and opens PocketGuideChapterActivity
 * with the tapped chapter name in the "chapter" extra. It restores the shared DataClass from a
 * saved bundle. When no logged-in data exists, it closes itself or its parent.
 */
package com.lordaren.labservem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PocketGuideActivity extends LabServeMobileActivity {
	private static final String TAG = "PocketGuideActivity";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_pocket_guide, menu);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			DataClass dc = (DataClass)savedInstanceState.get("data");
			if (dc != null) {
				((LabServeMobile)getApplication()).setData(dc);
			}
		}
		
		DataClass dc = ((LabServeMobile)getApplication()).getData();
		// finish() only schedules the close, so the layout and list below are still set up.
		if (dc == null || dc.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
		}

		setContentView(R.layout.activity_pocket_guide);

		chooseChapter();
	}

	private void chooseChapter() {

		final ListView lv = (ListView)findViewById(R.id.gListView);
		final PocketGuideAdapter adapter = new PocketGuideAdapter(this);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's toString() becomes the chapter name. selectedItem and activityTabName
				// record the choice before the chapter opens.
				Object value = lv.getItemAtPosition(position);
				if (value != null) {
					selectedItem = value.toString();
					activityTabName = "PocketGuide";
					String chapter = value.toString();
					Intent iChapter = new Intent(view.getContext(), PocketGuideChapterActivity.class);
					iChapter.putExtra("chapter", chapter);
					startActivityForResult(iChapter, 0);
				}
			}

		});

	}

	@Override
	public void onBackPressed() {
		// When hosted in a parent, Back goes to the parent. On its own, the screen just finishes.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.finish();
		}
		
	}
    @Override
    public void onResume() {
        super.onResume();
        // A null username means the session was cleared, so the screen closes whenever it returns
        // to the foreground.
        if (((LabServeMobile)getApplication()).getUsername() == null) {
            super.finish();
        }
    }
}
