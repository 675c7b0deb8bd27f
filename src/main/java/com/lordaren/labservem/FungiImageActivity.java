/*
 * Shows one fungus image at full size in a zoomable WebView, after checking that a logged-in
 * session exists. The image name comes from the "imageName" extra and is resolved against a fixed
 * base URL, so a relative name such as "x.jpg" loads from that folder.
 */
package com.lordaren.labservem;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class FungiImageActivity extends LabServeMobileActivity 
{
    static {
        TAG = "FungiImageActivity";
    }

    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);


    	// Session data from a saved bundle is restored before the login check, as in the other
    	// glossary screens.
    	if (savedInstanceState != null){
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null){
				((LabServeMobile) getApplication()).setData(data);
				Log.w(TAG, "savedInstanceState");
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
    	
    	
        setContentView(R.layout.fungi_image);
        String imageName = this.getIntent().getStringExtra("imageName");
        // The name is HTML-escaped before it goes into the src attribute; a missing extra makes %s
        // print the text "null".
        String html = String.format("<img src=\"%s\">", imageName == null ? null : TextUtils.htmlEncode(imageName));
		WebView wv  = (WebView) findViewById(R.id.webView);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    wv.getSettings().setBuiltInZoomControls(true);
        wv.loadDataWithBaseURL("https://www.example-lab.example/m/fungi/full/", html,
                    "text/html", "UTF-8", null);

    }
    
    
	@Override
	public void onResume() 
	{
		super.onResume();

		// Closes the screen whenever it resumes with no username set.
		if (((LabServeMobile) getApplication()).getUsername() == null){
			finish();
		}
	}
};
