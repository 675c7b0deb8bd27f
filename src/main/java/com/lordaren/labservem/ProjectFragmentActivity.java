/*
 * Keeps the project list and project details fragments of one layout in step, and keeps the shared
 * app data across restarts. A selection is first stored in the app data under "Projects" and then
 * handed to the details fragment when that fragment is present. Button handlers from the layout
 * are passed on to the list fragment. The app data goes into the state bundle under "data"; on
 * restore it is put back and the stored selection is applied again.
 */
package com.lordaren.labservem;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class ProjectFragmentActivity extends FragmentActivity implements ProjectInterface {

	private final String TAG = "ProjectFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.project_fragment);

	}

	public boolean setSelectedProject(Project p) {

		return setSelectedProject( p.getLordarenId() );
	}

	public boolean setSelectedProject(String lordarenId) {

		// Stays false unless the details fragment is part of this layout, so a false result means
		// no details pane could show the project.
		boolean status = false;

		ProjectDetailsFragment fragment =
			(ProjectDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.project_details_fragment);

		//  save the selection
		{
			// The selection is stored before the fragment check, so it is kept even when no
			// details pane is shown; any failure here is dropped and does not stop the fragment
			// update.
			try {
				((LabServeMobile) getApplication()).getData().setItemSelection(
				    "Projects", lordarenId);
			} catch (Exception e) {
				;
			}
		}

		if (fragment != null && fragment.isInLayout()) {
			fragment.setLordaRenId( lordarenId );
			status = true;
		}

		return status;
	}

	public void onSearchButton(View view) {

		// Each of these handlers looks the list fragment up again on every call and does nothing
		// when that fragment is not in the layout.
		ProjectListFragment fragment =
			(ProjectListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.project_list_fragment);

		if( fragment != null ) fragment.onSearchButton(view);
	}

	public void onRefresh(View view) {

		ProjectListFragment fragment =
			(ProjectListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.project_list_fragment);

		if( fragment != null ) fragment.onRefresh(view);
	}

	public void onFetchMore(View view) {

		ProjectListFragment fragment =
			(ProjectListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.project_list_fragment);

		if( fragment != null ) fragment.onFetchMore(view);
	}

	public void refreshAll() {

		ProjectListFragment fragment =
			(ProjectListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.project_list_fragment);

		if( fragment != null ) fragment.refreshAll();
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.w( TAG, "onSaveInstanceState" );

		super.onSaveInstanceState(outState);

		outState.putSerializable("data",
		                         ((LabServeMobile) getApplication()).getData());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.w( TAG, "onSaveInstanceState" );

		if (savedInstanceState != null) {

			DataClass d =
			    (DataClass) savedInstanceState.getSerializable("data");

			if( d != null ) {

				Log.w( TAG, "onSaveInstanceState:data restored" );

				((LabServeMobile) getApplication()).setData(d);

				// Applying the stored selection again refills the details pane after the activity
				// is recreated.
				String selectedId = d.getItemSelection( "Projects" );

				if( selectedId != null ) {
					setSelectedProject( selectedId );
				}

			}

		}
	}

}
