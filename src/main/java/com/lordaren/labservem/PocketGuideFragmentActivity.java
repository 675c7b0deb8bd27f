/*
 * Hosts the guide's list and chapter fragments from one layout and routes chapter choices between
 * them. setSelectedChapter records the chosen entry in the shared DataClass under "PocketGuide".
 * It forwards the entry to the chapter fragment when that fragment is part of the current layout.
 * Otherwise it returns false, and the caller opens a separate activity. Saved state carries the
 * DataClass under "data", and on restore the last selected chapter is shown again.
 */
package com.lordaren.labservem;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class PocketGuideFragmentActivity extends FragmentActivity {
	private static final String TAG = "PocketGuideFragmentActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pocket_guide_fragment);
	}

	public boolean setSelectedChapter(String chapterTitle) {
		PocketGuideChapterFragment chapterFragment = (PocketGuideChapterFragment) getSupportFragmentManager()
				.findFragmentById(R.id.pocket_guide_chapter_fragment);
		try {
			((LabServeMobile) getApplication()).getData().setItemSelection("PocketGuide", chapterTitle);
		} catch (Exception e) {}
		// isInLayout is true only for a fragment declared in the layout XML, so a layout without
		// the chapter pane returns false.
		if (chapterFragment != null && chapterFragment.isInLayout()) {
			chapterFragment.setSelectedChapter(chapterTitle);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// When embedded in a parent activity, Back is handed to the parent so the container
		// handles it.
		if (this.getParent() != null) {
			this.getParent().onBackPressed();
		} else {
			finish();
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();

        if (((LabServeMobile) getApplication()).getUsername() == null) {
        	finish();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       Log.w(TAG, "onSaveInstanceState");
       super.onSaveInstanceState(outState);
       // The application's DataClass is saved under "data" so it can be put back after recreation;
       // putSerializable requires it to be Serializable.
       outState.putSerializable("data", ((LabServeMobile) getApplication()).getData());
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       Log.w(TAG, "onSaveInstanceState");
       if (savedInstanceState != null) {
    	   DataClass data = (DataClass) savedInstanceState.getSerializable("data");
    	   if (data != null) {
        	   Log.w(TAG, "onSaveInstanceState:data restored");
    		   ((LabServeMobile) getApplication()).setData(data);
    		   // Re-shows the saved chapter. In a single-pane layout setSelectedChapter only
    		   // records it and returns false.
    		   String selectedChapter = data.getItemSelection("PocketGuide");
    		   if (selectedChapter != null) {
    			   setSelectedChapter(selectedChapter);
    		   }
    	   }
       }
    }
}
