/*
 * Hosts a project list fragment and a project details fragment in one layout, and forwards button
 * callbacks declared on the activity to the list fragment. Choosing a project stores its id in the
 * session data under "Projects" and, when the details fragment is in this layout, shows it there.
 * onSaveInstanceState stores the application's DataClass in the bundle. onRestoreInstanceState
 * puts it back and re-selects the stored project, so the details pane comes back after the
 * activity is recreated.
 */
package com.lordaren.labservem;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class CocFragmentActivity extends FragmentActivity implements ProjectStartedInterface {
	
	/**
	 * Log lines from this class appear under this tag string.
	 */
	private final String TAG = "ProjectFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coc_fragment);
	}


	@Override
	public boolean setSelectedProject(CocProvisional aProject) {
		// Delegates by id, so getCocProvisionalId must not be null.
		return setSelectedProject(aProject.getCocProvisionalId().toString());
	}
	public boolean setSelectedProject(String aProjectId) {
		ProjectDetailsFragment fragment = (ProjectDetailsFragment) 
			getSupportFragmentManager().findFragmentById(R.id.project_details_fragment);    
        // Any failure while recording the selection is ignored, so the details pane can still
        // update.
        try
        {
        	((LabServeMobile) this.getApplication()).getData().setItemSelection("Projects",aProjectId);
        }
        catch(Exception e){}
		// Returns false when no in-layout details fragment exists; the id has then only been
		// recorded, not shown.
		if (fragment != null && fragment.isInLayout()) 
		{
			fragment.setLordaRenId(aProjectId);
			return true;

		}
		else
		{
			return false;
		}

	}
		
	/**
	 * Layout onClick handlers reach the activity, so each one forwards to the list fragment when
	 * it is present.
	 */
	public void onSearchButton(View aView) 
	{
				
	    ProjectsStartedFragment f = (ProjectsStartedFragment) 
	    		getSupportFragmentManager().findFragmentById(R.id.project_list_fragment);    
	    if(f != null)
	    	f.onSearchButton(aView);
	}
	public void onRefresh(View aView) 
	{
	    ProjectsStartedFragment f = (ProjectsStartedFragment) 
	    		getSupportFragmentManager().findFragmentById(R.id.project_list_fragment);    
	    if(f != null)
	    	f.onRefresh(aView);
	}
	public void onFetchMore(View aView) 
	{
	    ProjectsStartedFragment f = (ProjectsStartedFragment) 
	    		getSupportFragmentManager().findFragmentById(R.id.project_list_fragment);    
	    if(f != null)
	    	f.onFetchMore(aView);
	}
	public void refreshAll()
	{
	    ProjectsStartedFragment f = (ProjectsStartedFragment) 
	    		getSupportFragmentManager().findFragmentById(R.id.project_list_fragment);    
	    if(f != null)
	    	f.refreshAll();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.w(TAG,"onSaveInstanceState");
		super.onSaveInstanceState(outState);
		DataClass data = ((LabServeMobile) this.getApplication()).getData();
		outState.putSerializable("data", data);
	}
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.w(TAG,"onSaveInstanceState");
		if(savedInstanceState != null)
		{
			DataClass retData = (DataClass) savedInstanceState.getSerializable("data");
			if(retData != null)
			{
		        Log.w(TAG,"onSaveInstanceState:data restored");
				((LabServeMobile) this.getApplication()) .setData(retData);
				// The id recorded by setSelectedProject before the save is used to show the same
				// project again.
				String selectedId = retData.getItemSelection("Projects");
		        if(selectedId != null)
		        {
					setSelectedProject(selectedId);
		        }
			}
		}	       
	}
}
