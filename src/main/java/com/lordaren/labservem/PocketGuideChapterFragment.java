/*
 * Chapter pane of the two-pane guide layout. After the host activity is created, it checks for
 * logged-in data and finds the WebView. setSelectedChapter then clears the WebView's cache and
 * history and loads the chosen entry, either as an https URL or as an asset HTML file. It also
 * reports the title through ValidationClient. The host must be a PocketGuideFragmentActivity,
 * which calls setSelectedChapter when a chapter is picked.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class PocketGuideChapterFragment extends Fragment {
	private static final String TAG = "PocketGuideChapterFragment";
	
	private WebView chapterView;

	PocketGuideFragmentActivity activity;
	LayoutInflater inflater;
	ViewGroup container;
	Bundle savedInstanceState;
	LinearLayout layout;
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		activity = (PocketGuideFragmentActivity) a;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		this.savedInstanceState = savedInstanceState;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layout = (LinearLayout) inflater.inflate(R.layout.pocket_guide_chapter, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs here because both the activity and this fragment's view must exist for the
		// WebView lookup through the activity.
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
		// Unlike the standalone chapter activity, a username of only spaces also counts as logged
		// out.
		if (labServeData == null || labServeData.username == null || labServeData.username.trim().length() == 0) {
			Log.w(TAG, "no saved data, logging out");
			if (activity.getParent() != null) {
				activity.getParent().finish();
			} else {
				activity.finish();
			}
		} else {
			Log.w(TAG, "username=" + labServeData.username);
			// chapterView stays null when the user is logged out, so setSelectedChapter must only
			// run after a successful setup.
			chapterView = (WebView) activity.findViewById(R.id.chapterView);
		}
	}

	/**
	 * Same split as in the chapter activity: the file part comes before the first '|' and the
	 * title after it.
	 */
	private String[] parseChapterFileAndTitle(String f) {
		String [] chapter = new String[2];
		int pos = f.indexOf('|');
		if (pos > 0) {
			chapter[0] = f.substring(0, pos);
			chapter[1] = f.substring(pos+1);
		} else {
			chapter[0] = f;
			chapter[1] = f;
		}
		return chapter;
	}
	
	public void setSelectedChapter(String chapterSource) {
		// Clearing the cache and history keeps the previous chapter's pages out of the new
		// chapter's back stack.
		chapterView.clearCache(true);
		chapterView.clearHistory();
		String[] chapter = parseChapterFileAndTitle(chapterSource);
		if (chapter[0].startsWith("https://")) {
			chapterView.loadUrl(chapter[0]);			
		} else {
			chapterView.loadUrl("file:///android_asset/" + chapter[0] + ".html");
		}
		ValidationClient v = new ValidationClient();
		v.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
		v.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
		v.asyncValidation("PocketGuide:"+chapter[1]);
	};
}
