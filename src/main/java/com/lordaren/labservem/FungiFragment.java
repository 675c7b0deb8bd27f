/*
 * Shows the fungi list inside a host activity and lets one entry be marked as selected. Views are
 * inflated in onCreateView, but the list is wired up only in onActivityCreated, because setup
 * finds the ListView through the activity. setSelectedFungi, called by GlossaryFragmentActivity,
 * stores the choice in a static field shared by all instances, sends an async validation with the
 * app's stored credentials, and makes the adapter redraw. Tapping a row opens FungiImageActivity
 * with the row's text as the image name.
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

public class FungiFragment extends Fragment {
	
	static String TAG = "FungiActivity";
	
	public static Activity instance;
	
    Activity activity;
    
    /**
     * Static, so the last selection outlives a fragment instance and is handed to each new
     * FungiAdapter in setup.
     */
    protected static String selectedFungi;
    
    
    FungiAdapter adapter;
    
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;
	
    LinearLayout layout;
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	this.activity = activity;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	instance = null;
    	this.inflater = inflater;
    	this.container =  container;
    	this.savedInstanceState = savedInstanceState;
    	// attachToRoot is false because the framework adds the returned view to container itself.
    	layout = (LinearLayout) inflater.inflate(R.layout.fungi, container, false);
		return layout;
    }
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
    	super.onActivityCreated (savedInstanceState);
    	// Runs here rather than in onCreateView because setup looks the ListView up with
    	// activity.findViewById, which needs the fragment's view to be in the activity already.
    	setup(savedInstanceState);
    }

	
	private void setup(Bundle savedInstanceState) {
		// A saved bundle may carry the session data; putting it back into the Application first
		// lets the login check below pass on a recreated screen.
		if (savedInstanceState != null){
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null){
				((LabServeMobile) activity.getApplication()).setData(data);
			}
		}
		DataClass data  = ((LabServeMobile) activity.getApplication()).getData();
		// A missing session or username counts as logged out, and the top-level activity (the
		// parent, if this one is nested) is asked to finish.
		if (data == null  ||  null == data.username){
			Log.w(TAG, "no saved data, logging out");
			
			if  (activity.getParent() != null)
				activity.getParent().finish();
			else
				activity.finish ();
		}
		
		// The static selection is passed in so a choice made before this view existed still
		// reaches the adapter.
		adapter = new FungiAdapter(activity, Glossary.getFungiMap(activity), selectedFungi);
		
		final ListView lv = (ListView) activity.findViewById(R.id.fungiListView);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
			    public void onItemClick(AdapterView<?> parent, final View view,
			        int position, long id) {
			        final Object item = lv.getItemAtPosition(position);
			        if (item != null){
			        	Intent intent = new Intent(view.getContext(), FungiImageActivity.class);
						intent.putExtra("imageName", item.toString());
						startActivityForResult(intent, 0);
			        }
			    }

			});
	}
	
	
	public void setSelectedFungi(String fungi){
		this.selectedFungi = fungi;
		
		// Credentials are read from the Application on each call; the validation gets the tag
		// "FungiView:" plus the name, e.g. "FungiView:Amanita".
		ValidationClient val = new ValidationClient();
	 	val.setUsername(((LabServeMobile) activity.getApplication()).getUsername());
	  	val.setPassword(((LabServeMobile) activity.getApplication()).getPassword());
	   	val.asyncValidation("FungiView:" + selectedFungi);
	   	
	   	// adapter is created in setup, so this must not be called before onActivityCreated has
	   	// run.
	   	adapter.update(selectedFungi);
	   	adapter.notifyDataSetChanged();
	}
}
