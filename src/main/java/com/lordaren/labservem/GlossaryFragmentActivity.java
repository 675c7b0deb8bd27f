/*
 * Hosts the glossary fragments and sends a chosen fungus to a FungiFragment in the same layout, or
 * returns false so the caller opens a new screen. Session data travels through the saved state. It
 * is written under "data" when state is saved, and on restore it goes back into the Application
 * and the last "Glossary" selection is applied again.
 */
package com.lordaren.labservem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class GlossaryFragmentActivity extends FragmentActivity implements GlossaryInterface
{
	
	private static  final String TAG = "GlossaryFragmentActivity";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glossary_fragment);
   }
	
	public boolean setSelectedFungi(String fungi){
		FungiFragment fungiFragment = (FungiFragment) getSupportFragmentManager().findFragmentById(R.id.fungi_fragment);
		// Recording the selection is best-effort: any exception, such as getData() returning null,
		// is swallowed so the fragment check still runs.
		try
	    {
	      ((LabServeMobile)this.getApplication()).getData().setItemSelection("Glossary", fungi);
	    }
		catch(Exception ex){    		
		}
		// isInLayout is true only for fragments declared in the layout XML, so a fragment added
		// any other way does not count and false is returned.
		if  (fungiFragment != null  &&  fungiFragment.isInLayout()){
			fungiFragment.setSelectedFungi(fungi);
		}
		else {
			return false;
		}
		return true;
	}
	
	
	 public void onSearchButton(View v)
    {
    	TextView text = (TextView) findViewById(R.id.searchField);
    	String search = text.getText().toString();
    	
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
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.w(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Saved under "data", the key that each setup method here reads back.
		outState.putSerializable("data", ((LabServeMobile) getApplication()).getData());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.w(TAG, "onSaveInstanceState");
		if (savedInstanceState != null){
			DataClass data = (DataClass) savedInstanceState.getSerializable("data");
			if (data != null){
				Log.w(TAG, "onSaveInstanceState:data restored");
				((LabServeMobile) this.getApplication()).setData(data);
				
				String itemSelection = data.getItemSelection("Glossary");
				
				// Reapplies the last glossary selection after a restore so a fungi fragment shows
				// it again.
				if  (itemSelection != null)
					this.setSelectedFungi(itemSelection);
			}
		}
	}
	
}
