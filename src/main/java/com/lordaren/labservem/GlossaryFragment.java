/*
 * Builds the same lettered glossary list and search row as GlossaryActivity, but inside a
 * GlossaryFragmentActivity, and onAttach casts its host to that type. Setup waits for
 * onActivityCreated so the ListView can be found through the activity. It stops early when no
 * logged-in session exists. A tap first offers the name to the activity's setSelectedFungi, and
 * only when that returns false is FungiActivity started with the name.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.Map;

public class GlossaryFragment extends Fragment 
{
    GlossaryFragmentActivity activity;
    
    final String TAG = "GlossaryFragment";
    
   public static Activity instance;
    
    /**
     * Static, so the last tapped name is shared by every instance of this fragment.
     */
    protected static String selectedFungi;
    
    
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;
	
    LinearLayout layout;
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	// Any other host activity makes this cast throw ClassCastException.
    	this.activity = (GlossaryFragmentActivity) activity;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	instance = null;
    	this.inflater = inflater;
    	this.container =  container;
    	this.savedInstanceState = savedInstanceState;
    	layout = (LinearLayout) inflater.inflate(R.layout.glossary, container, false);
		return layout;
    }
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
    	super.onActivityCreated (savedInstanceState);
    	setup(savedInstanceState);
    }

	
	private void setup(Bundle savedInstanceState) {
		// Session data from a saved bundle is pushed into the Application before the check, so a
		// recreated screen stays logged in.
		if (savedInstanceState != null){
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null){
				((LabServeMobile) super.getActivity().getApplication()).setData(data);
				Log.w(TAG, "savedInstanceState");
			}
		}
		DataClass data  = ((LabServeMobile) activity.getApplication()).getData();
		// A whitespace-only username also counts as logged out here, and setup returns so no list
		// is built for a finishing activity.
		if (data == null  ||  null == data.username || data.username.trim().length() == 0){
			Log.w(TAG, "no saved data, logging out");
			
			if  (activity.getParent() != null)
				activity.getParent().finish();
			else
				activity.finish ();
			return;
		}

		Log.w(TAG, "username=" + data.username);
		Map<String, String> fungiMap = Glossary.getFungiMap(activity);
		final ListView lv = (ListView) activity.findViewById(R.id.gListView);
        
        ///////////////// search ///////////////////
        View searchRow = inflater.inflate(R.layout.search_row, null );
        EditText  searchField = (EditText) searchRow.findViewById(R.id.searchField);
        searchField.setHint("Search Fungal Glossary");
		// Added before setAdapter, so the search row sits at position 0 and tapping it yields no
		// item.
		lv.addHeaderView(searchRow, null, true);
		
		lv.setAdapter(new GlossaryAdapter(activity, fungiMap));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
			    public void onItemClick(AdapterView<?> parent, final View view,
			        int position, long id) {
			        final Object item = lv.getItemAtPosition(position);
			        if (item != null){
    					selectedFungi = item.toString();
    					// When the activity has a fungi fragment in its layout, the fungus is
    					// shown there and true is returned; otherwise a new screen is opened.
    					if  (!activity.setSelectedFungi(selectedFungi))
    					{
    						Intent intent = new Intent(view.getContext(), FungiActivity.class);
    						intent.putExtra("fungi", selectedFungi);
    						startActivityForResult(intent, 0);
    						
    					}
			        }
			    }
				
		});
	}
}
