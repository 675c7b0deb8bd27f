/*
 * Turns a list of lab locations into ready-made rows, sorted by state and city, with a header row
 * before each state. Rows and their location ids are kept in two parallel lists, where a header's
 * id is null. getView returns the prebuilt view and does not recycle convertView.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabLocationListAdapter extends BaseAdapter {
	/**
	 * Parallel lists: position i holds a row view and its location id, or null for a header. Both
	 * stay null until addLocations runs, so it must be called before the adapter is shown.
	 */
	List<View> viewList;
	List<String> locationIds;
	private LayoutInflater mInflater;
	
	
	public LabLocationListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
    /**
     * Replaces all contents, and the passed list itself is sorted in place. Example: locations in
     * CA, CA and NY give five rows: CA header, two CA rows, NY header, NY row.
     */
    public void addLocations(List<LabLocation> labLocations) {

		this.viewList = new ArrayList<View>(labLocations.size() + 10);  //items plus header lines
		this.locationIds = new ArrayList<String>(labLocations.size() + 10);
    	
    	//sort
    	Collections.sort(labLocations, new LabLocationComparator());
    	
     	// Starts empty, so the first location gets a header unless its state is an empty string;
     	// the header text is looked up in DataClass.stateMap by state.
     	String lastState = "";
     	for (LabLocation ll: labLocations) {
     		if (!lastState.equals(ll.getState())) {
     			View dataView = makeHeader(DataClass.stateMap.get(ll.getState()));
     			viewList.add(dataView);
     			locationIds.add(null);
     			lastState = ll.getState();
     		}
     		
    		View dataView = makeLocationRow(ll.getDescription());
    		viewList.add(dataView);
    		locationIds.add(ll.getLocationId());
     	}
     	
    }

    class LabLocationComparator implements Comparator<LabLocation>{
        public LabLocationComparator(){ }
        //Overriden method
        public int compare(LabLocation ll1, LabLocation ll2)
        {
        	// Orders by state, then city, by comparing "state city" strings, e.g. "CA Fresno"
        	// comes before "CA Oakland", which comes before "NY Albany".
        	String s1 = ll1.getState() + " " + ll1.getCity();
        	String s2 = ll2.getState() + " " + ll2.getCity();
            return s1.compareTo(s2);
        }
    }
	
    protected View makeHeader(String label) {
    	View dataView = mInflater.inflate(R.layout.project_list_header, null);
    	TextView tv = ((TextView)dataView.findViewById(R.id.header));
    	tv.setText(label);
		return dataView;
	}
    
    protected View makeLocationRow(String description) {
    	View dataView = mInflater.inflate(R.layout.lab_location_row, null);
    	((TextView)dataView.findViewById(R.id.labName)).setText(description);
		return dataView;
	}

    public int getCount() {
        return viewList.size();
    }

    public Object getItem(int position) {
        return locationIds.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
  		return viewList.get(position);
    }
}
