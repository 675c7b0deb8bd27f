/*
 * Searches the fungi glossary for a term passed in the launching intent, lists matching names and
 * opens FungiActivity for a tapped entry. onCreate restores the application DataClass and checks
 * for a logged-in user, then starts SearchTask only when the "search" extra is present. SearchTask
 * scans the map from getFungiMap off the UI thread and hands the matches to SearchAdapter.
 * onSaveInstanceState and onRestoreInstanceState carry the DataClass under the "data" key, and
 * onResume closes the screen once the username is gone.
 */
package com.lordaren.labservem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends AbstractFungiGlossaryActivity {

	private static final String TAG = "SearchActivity";
	
	private String searchFungi;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(savedInstanceState != null){
			DataClass dataClass = (DataClass) savedInstanceState.get("data");
			if(dataClass != null){
				((LabServeMobile)getApplication()).setData(dataClass);
			}
		}
		DataClass dataClass = ((LabServeMobile)getApplication()).getData();
		if(dataClass == null || dataClass.username == null){
			Log.w(TAG, "no saved data, logging out");
			if(getParent() != null) getParent().finish();
			else finish();
		}
		
        setContentView(R.layout.search);

        String search = getIntent().getStringExtra("search");
        if (search != null) {
        	searchFungi = search;
        	// The cast passes a null varargs array; doInBackground reads the searchFungi field
        	// instead.
        	new SearchTask().execute((Object[]) null);
        }        
    }
    
	@Override
    public void onResume(){
    	super.onResume();
    	// Catches a logout that happened while this screen was in the background.
    	if(((LabServeMobile)getApplication()).getUsername() == null){
    		finish();
    	}
    	
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Log.w(TAG, "onSaveInstanceState");
    	super.onSaveInstanceState(outState);
    	// The application DataClass is stored as a Serializable and read back in onCreate and
    	// onRestoreInstanceState.
    	outState.putSerializable("data",((LabServeMobile)getApplication()).getData());
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.w(TAG, "onSaveInstanceState");
    	if(savedInstanceState != null){
    		DataClass dataClass = (DataClass) savedInstanceState.getSerializable("data");
    		if(dataClass != null){
    			Log.w(TAG, "onSaveInstanceState:data restored");
    			((LabServeMobile)getApplication()).setData(dataClass);
    		}
    	}
	}

    private class SearchTask extends AsyncTask<Object, Object, List<String>>{
    	private final ProgressDialog dialog = new ProgressDialog(SearchActivity.this);
    	
    	@Override
    	protected void onPreExecute() {
    		dialog.setMessage( "Searching");
    		dialog.show();
    	}
    	
		@Override
		protected List<String> doInBackground(Object... params) {
			// Case-insensitive substring match on the key or its mapped value; for example "asp"
			// matches a key "Aspergillus". A key is added at most once because the value test sits
			// in the else branch.
			String lowerCaseSearch = searchFungi.toLowerCase();
			Map<String,String> fungiMap = getFungiMap(SearchActivity.this);
			List<String> list = new ArrayList<String>();
            for(String fungi : fungiMap.keySet()){
            	if(fungi.toLowerCase().indexOf(lowerCaseSearch) != -1){
            		list.add(fungi);
            	}
            	else if((fungiMap.get(fungi)).toLowerCase().indexOf(lowerCaseSearch) != -1){
            		list.add(fungi);
            	}
            }
            return list;
		}
    	
		@Override
		protected void onPostExecute(final List<String> fungiList) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();		
			}

			final ListView lv = ((ListView)findViewById(R.id.searchResultsListView));
            lv.setAdapter(new SearchAdapter(SearchActivity.this, fungiList));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header rows return null from SearchAdapter.getItem and are skipped here.
					Object o = lv.getItemAtPosition(position);
					if (o != null) {
						String fungi = o.toString();
						Context context = view.getContext();
						Intent fungiIntent = new Intent(context, FungiActivity.class);
						fungiIntent.putExtra("fungi", fungi);
						startActivityForResult(fungiIntent, 0);
					}
				}
			});
		}
    }
}
