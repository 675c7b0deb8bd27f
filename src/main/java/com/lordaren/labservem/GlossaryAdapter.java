/*
 * Feeds a ListView a fixed, prebuilt set of rows: one letter header before each run of names
 * sharing a first character, then the names in sorted order. viewList and fungiNames stay
 * index-aligned, with null in fungiNames marking a header row. sectionList and positionList give
 * the SectionIndexer its letters and header positions for fast scrolling. All rows are inflated
 * once in load, and getView returns them as they are.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlossaryAdapter extends BaseAdapter implements SectionIndexer
{
	private LayoutInflater mInflater;
	
	/**
	 * Index-aligned with fungiNames: entry i is the row view for position i.
	 */
	List<View> 		viewList;
	List<String>	fungiNames;
	
	List<Object>	sectionList;
	List<Integer> 	positionList;
	
	protected GlossaryAdapter (){}
	
	public GlossaryAdapter(Context context, Map<String, String> fungiMap) 
	{
        mInflater = LayoutInflater.from(context);
		load(fungiMap);
	}
	
	
	private void load(Map<String, String> fungiMap){
		Set<String> set = fungiMap.keySet();
		List<String>  list =  new ArrayList<String>(set);
		
		Collections.sort(list);
		
		fungiNames 	 = new ArrayList<String>((int)(set.size() * 1.2));
		viewList 	 = new ArrayList<View>(fungiNames.size());
		sectionList  = new ArrayList<Object>(26);
		positionList = new ArrayList<Integer>(26);
		
		char firstLetter =  ' ';
		for (String fungi : list){
			// Sorting puts names with the same first character together, so a header starts only
			// when that character changes; e.g. Agaricus, Amanita, Boletus give rows [A, Agaricus,
			// Amanita, B, Boletus] and positionList [0, 3]. Each key needs at least one character
			// because charAt(0) is read.
			if  (firstLetter != fungi.charAt(0)){
				firstLetter = fungi.charAt(0);
				final String text = String.valueOf(firstLetter);
				
				viewList.add(makeHeader(text));
				fungiNames.add(null);
				sectionList.add(text);
				positionList.add(viewList.size() - 1);
			}
			viewList.add(makeFungiRow(fungi));
			fungiNames.add(fungi);
		}
	}

	protected View makeHeader(String text){
		View v = mInflater.inflate(R.layout.project_list_header, null);
		TextView hdr = (TextView) v.findViewById(R.id.header);
		hdr.setText(text);
		return v;
	}
	
	protected View makeFungiRow(String text){
		View view = mInflater.inflate(R.layout.generic_row, null);
		TextView v = (TextView) view.findViewById(R.id.data);
  
		v.setText(text);
		return view;
	}
		
	@Override
	public int getCount() {
		return  viewList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Positions past the end give null instead of an exception; header rows also give null.
		if  (position >= fungiNames.size())
			return null;
		
		return fungiNames.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is ignored because each position owns its own prebuilt view.
		return viewList.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		{
			// null would indicate a section header.
			return (position > 0) && (position < fungiNames.size())  && (fungiNames.get(position) !=  null);
			
		}
	}
	
	@Override
	public int getPositionForSection(int section) {
		return positionList.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// The last section whose header is at or above the position.
		for  (int i = positionList.size() - 1; i > 0; i--){
			if  (positionList.get(i)  <= position){
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sectionList.toArray();
	}

	
};
