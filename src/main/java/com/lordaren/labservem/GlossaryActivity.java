/*
 * Lists every glossary fungus alphabetically under letter headers, with a search row at the top,
 * and opens FungiActivity for the tapped name. onCreate first restores session data from a saved
 * bundle and checks that a username exists. It then builds the list from Glossary.getFungiMap
 * through GlossaryAdapter. The search button handler starts SearchActivity with the typed text.
 * onResume closes the screen once logged out, and onBackPressed defers to a parent activity when
 * this one is nested.
 */
package com.lordaren.labservem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 *   Lists all fungi in the glossary.
 *   Allows navigation to a single fungi.
 */
public class GlossaryActivity extends AbstractFungiGlossaryActivity  
{
	static {
		TAG = "GlossaryActivity";
	}
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null){
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null){
				((LabServeMobile) getApplication()).setData(data);
			}
		}
		DataClass data  = ((LabServeMobile) getApplication()).getData();
		if (data == null  ||  null == data.username){
			Log.w(TAG, "no saved data, logging out");
			
			if  (this.getParent() != null)
				this.getParent().finish();
			else
				finish();
		}
        
        setContentView(R.layout.glossary);

        // Only the map's keys are used; GlossaryAdapter sorts them and groups them by first
        // letter.
        Map<String, String> fungiMap = Glossary.getFungiMap(this);
        

        
        final ListView lv = (ListView) findViewById(R.id.gListView);
        
        ///////////////// search ///////////////////
        View searchRow = LayoutInflater.from(this).inflate(R.layout.search_row, null );
        EditText  searchField = (EditText) searchRow.findViewById(R.id.searchField);
        searchField.setHint("Search Fungal Glossary");
		// Header is selectable with no data, so tapping it opens nothing.
		lv.addHeaderView(searchRow, null, true);
		
		// The header is added before setAdapter because ListView wraps the adapter to account for
		// headers, so the search row takes position 0 in the click handler.
		lv.setAdapter(new GlossaryAdapter(this, fungiMap));
        
        
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
			    public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {

			        final Object item = lv.getItemAtPosition(position);
			        if (item != null){
			        	// The tapped name and the tab label "Glossary" are stored in inherited
			        	// fields before the next screen starts.
			        	selectedItem = item.toString();
			        	activityTabName = "Glossary";
			        	
			        	String fungi = item.toString();
						Intent intent = new Intent(view.getContext(), FungiActivity.class);
						intent.putExtra("fungi", fungi);
						
						startActivityForResult(intent, 0);
			        }	
			    }

			});
    }



	 public void onSearchButton(View v)
    {
    	// The search row was inflated into this activity's list, so findViewById on the activity
    	// reaches its field.
    	TextView text = (TextView) findViewById(R.id.searchField);
    	String search = text.getText().toString();
    	
    	// Blank or whitespace-only input starts nothing; when a search does start, the untrimmed
    	// text is passed on.
    	if  (search.trim().length() > 0){
    	
    		//start new activity
    		Intent intent = new Intent(v.getContext(), SearchActivity.class);
			intent.putExtra("search", search);
			
			startActivityForResult(intent, 0);
    	}
    	
    }
    
    @Override
	public void onBackPressed() 
	{
	   	//pressing back is handed to the parent activity, if any
	   	if  (this.getParent() != null)
			this.getParent().onBackPressed();
		else
			finish();
		
    }
    
	@Override
	public void onResume() 
	{
		super.onResume();

		if (((LabServeMobile) getApplication()).getUsername() == null){
			finish();
		}
	}
	
	
	
};
