/*
 * List pane of the guide. After the activity is created, it restores saved DataClass data and
 * finishes the host (or its parent) when no non-blank username is stored. Otherwise it fills the
 * ListView with a PocketGuideAdapter. Clicking a chapter row passes its raw "file|title" entry to
 * the host activity, which shows it in the chapter pane if the layout has one. If not, a
 * PocketGuideChapterActivity is started with the entry as the "chapter" extra.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class PocketGuideFragment extends Fragment {
	private static final String TAG = "PocketGuideFragment";
	
	PocketGuideFragmentActivity activity;
	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	LinearLayout layout;
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = (PocketGuideFragmentActivity) a;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		layout = (LinearLayout) inflater.inflate(R.layout.activity_pocket_guide, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setup(savedInstanceState);
	}
	
	private void setup(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null) {
				((LabServeMobile) super.getActivity().getApplication()).setData(data);
				Log.w(TAG, "savedInstanceState");
			}
		}
		DataClass labServeData = ((LabServeMobile) activity.getApplication()).getData();
		if (labServeData == null || labServeData.username == null || labServeData.username.trim().length() == 0) {
			Log.w(TAG, "no saved data, logging out");
			if (activity.getParent() != null) {
				activity.getParent().finish();
			} else {
				activity.finish();
			}
			// Returning here keeps the list from being built for a logged-out session.
			return;
		}
		Log.w(TAG, "username=" + labServeData.username);
		
		// The ListView is found through the activity, which works because this fragment's view is
		// attached by onActivityCreated.
		final ListView lv = (ListView)activity.findViewById(R.id.gListView);
		lv.setAdapter(new PocketGuideAdapter(activity));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object o = lv.getItemAtPosition(position);
				// Header rows and out-of-range positions give null from the adapter and open
				// nothing.
				if (o != null) {
					String chapterTitle = o.toString();
					// without a chapter pane in the layout, open the chapter in its own activity
					if (!activity.setSelectedChapter(chapterTitle)) {
        				Intent intent = new Intent(v.getContext(), PocketGuideChapterActivity.class);
						intent.putExtra("chapter", chapterTitle);
        				startActivityForResult(intent, 0);
					}
				}
			}
        });
	}

}
