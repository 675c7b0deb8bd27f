/*
 * Builds every row view up front from a name list, sorting it and inserting a letter header before
 * each run of names with a new first character. viewList and fungiNames stay index-aligned, with
 * null names marking header rows, while positionList and sectionList record each header's position
 * and letter for SectionIndexer fast scrolling. getView returns the prebuilt views and ignores
 * convertView.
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

public class SearchAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater mInflater;
	List<String> fungiNames;
	List<Object> sectionList; 
	List<Integer> positionList; 
	List<View> viewList; 

	public SearchAdapter(Context context, List<String> aList) {
		mInflater = LayoutInflater.from(context);
		load(aList);
	}

	private void load(List<String> aList){
		sectionList = new ArrayList<Object>(26); 
		positionList = new ArrayList<Integer>(26); 
		// An empty list yields a single "No fungi found" header row and no sections.
		if(aList.size() == 0){
			viewList = new ArrayList<View>(1);
			fungiNames = new ArrayList<String>(1);
			viewList.add(makeHeader("No fungi found"));
			fungiNames.add(null);
			return;
		}
		// Sorts the caller's list in place.
		Collections.sort(aList);			
		// A capacity of 1.2 times the name count leaves room for header rows.
		fungiNames = new ArrayList<String>((int)(aList.size()*1.2));
		viewList = new ArrayList<View>((int)(aList.size()*1.2));
		// A space starts the scan so the first name always opens a section; for example, sorted
		// [Alternaria, Aspergillus, Botrytis] gives rows A, Alternaria, Aspergillus, B, Botrytis
		// with positionList [0, 3].
		char last = ' ';
		for(String fungi : aList){
			// The first character is compared exactly, so upper and lower case start separate
			// sections.
			if(last != fungi.charAt(0)){
				last = fungi.charAt(0);
				viewList.add(makeHeader(String.valueOf(last)));
				fungiNames.add(null);
				sectionList.add(String.valueOf(last)); 
				positionList.add(viewList.size()-1); 
			}
			viewList.add(makeFungiRow(fungi));
			fungiNames.add(fungi);
		}		
	}
	
	protected View makeSearchRow(){
		View view = mInflater.inflate(R.layout.search_row, null);
		return view;
	}
	
	protected View makeHeader(String text){
		View view = mInflater.inflate(R.layout.project_list_header, null);
		TextView v = (TextView)view.findViewById(R.id.header);
		v.setText(text);
		return view;
	}
	
	protected View makeFungiRow(String fungi){
		View view = mInflater.inflate(R.layout.generic_row, null);
		TextView holder = (TextView) view.findViewById(R.id.data);
		holder.setText(fungi);
		return view;		
	}
		
	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		if(position >= fungiNames.size())
			return null;
		return fungiNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewList.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return position > 0 && position < fungiNames.size() && fungiNames.get(position) != null;
	}

	public int getPositionForSection(int section) { 
		return positionList.get(section); 
	} 

	public int getSectionForPosition(int position) { 
		// The last section whose header is at or above the position.
		for(int i=positionList.size()-1; i>0; --i) {
			if(positionList.get(i) <= position) return i;
		}
		return 0; 
	}

	public Object[] getSections() { 
		return sectionList.toArray(); 
	}

}
