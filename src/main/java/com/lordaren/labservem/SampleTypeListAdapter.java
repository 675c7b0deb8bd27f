/*
 * Lays out a categorised list of sample types in which each row lets the user set a count, and
 * collects the types that end up with a positive count. addSampleTypes builds every header and row
 * view up front. Each row gets a SampleTypeHandler that binds its buttons and text field directly
 * to the row's SampleType, so edits change those objects in place. getSampleTypes then reads the
 * counts back through the same handlers.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SampleTypeListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
    List<View> viewList;
    List<SampleTypeHandler> sampleTypeHandlers;
    Context context;
 
    public SampleTypeListAdapter(Context context) {
    	this.context = context;
		mInflater = LayoutInflater.from(context);
    }
    
    public void addSampleTypes(List<SampleType> sampleTypes) {
    	String lastCategory = "";
    	
    	// A null list returns early and leaves any earlier rows in place.
    	if (sampleTypes == null) return;
    	
    	viewList = new ArrayList<View>(sampleTypes.size() + 10); // add in a rough estimate of potential headers
    	sampleTypeHandlers = new ArrayList<SampleTypeHandler>(sampleTypes.size());
    	for(SampleType sampleType: sampleTypes) {
    		// A header is added whenever the category differs from the previous item's, so input
    		// must be grouped by category: categories A, A, B, A give headers A, B, A.
    		if (!lastCategory.equals(sampleType.getCategory())) {
    			viewList.add(makeHeader(sampleType.getCategory()));
    			lastCategory = sampleType.getCategory();
    		}
    		viewList.add(makeSampleTypeRow(sampleType));
    	}
    }
    
    public SampleType[] getSampleTypes() {
    	// Returns the same SampleType instances that were passed in, filtered to those whose count
    	// is positive.
    	List<SampleType> selectedTypes = new ArrayList<SampleType>(sampleTypeHandlers.size());
    	for (SampleTypeHandler handler : sampleTypeHandlers) {
    		if (handler.sampleType.hasCount()) { selectedTypes.add(handler.sampleType); }
    	}
    	
    	return selectedTypes.toArray(new SampleType[selectedTypes.size()]);
    }
    
    protected View makeHeader(String category) {
    	View view = mInflater.inflate(R.layout.project_list_header, null);
		((TextView)view.findViewById(R.id.header)).setTextColor(Color.BLACK);
		((TextView)view.findViewById(R.id.header)).setText(category);
		
		return view;
    }
    
    protected View makeSampleTypeRow(SampleType sampleType) {
    	View view = mInflater.inflate(R.layout.coc_sample_type, null);
    	
    	// The handler list and the view list grow together here, but headers appear only in
    	// viewList.
    	SampleTypeHandler handler = new SampleTypeHandler(sampleType, view);
    	sampleTypeHandlers.add(handler);
    	
    	return view;
    }

    public int getCount() {
    	return viewList.size();
    }

    /**
     * Rows are not exposed as items; every position returns null.
     */
    public Object getItem(int arg0) {
    	return null;
    }

    public long getItemId(int position) {
    	return position;
    }

    /**
     * Ignores convertView and returns the view built in addSampleTypes for that position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	return viewList.get(position);
    }
    
    /**
     * Keeps one row's count field and its SampleType in sync in both directions.
     */
    class SampleTypeHandler {
    	SampleType sampleType;
    	EditText countEditText;
    	
    	SampleTypeHandler(SampleType sampleType, View view) {
    		this.sampleType = sampleType;
    		((TextView)view.findViewById(R.id.name)).setText(sampleType.getName());
    		countEditText = (EditText)view.findViewById(R.id.count);
    		countEditText.setText(sampleType.countString());
    		// Selecting all on focus lets typing replace the current count instead of appending to
    		// it.
    		countEditText.setSelectAllOnFocus(true);
    		ImageView iv = (ImageView)view.findViewById(R.id.imageView1);
    		// Image id 0 leaves the image view as the layout defines it. On API 21 and later the
    		// drawable is loaded with the application theme.
    		if (0 != sampleType.getImageFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iv.setImageDrawable(context.getResources().getDrawable(sampleType.getImageFile(), context.getApplicationContext().getTheme()));
                }
                else {
                    iv.setImageDrawable(context.getResources().getDrawable(sampleType.getImageFile()));
                }
            }
            view.findViewById(R.id.increment).setOnClickListener(incrementClickListener());
    		view.findViewById(R.id.decrement).setOnClickListener(decrementClickListener());
    		countEditText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					Integer count;
					
					try {
						// Any parse failure, including an empty field, stores 0; a typed negative
						// number is kept, but hasCount treats it as unselected.
						count = Integer.valueOf(s.toString());
						SampleTypeHandler.this.sampleType.setCount(count);
					} catch (Exception e) {
						SampleTypeHandler.this.sampleType.setCount(0);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
    		});
    	}
    	
    	protected View.OnClickListener incrementClickListener() { 
    		return new View.OnClickListener() {
    			public void onClick(View v) {
    				try {
    	    			sampleType.increment();
    	    			// Writing the new count into the field also triggers the watcher, which
    	    			// parses it back to the same value.
    	    			countEditText.setText(sampleType.countString());
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		};
    	}
    	
    	protected View.OnClickListener decrementClickListener() {
    		return new View.OnClickListener() {
    			public void onClick(View v) {
    				sampleType.decrement();
    				countEditText.setText(sampleType.countString());
    			}
    		};
    	}
    }
}
