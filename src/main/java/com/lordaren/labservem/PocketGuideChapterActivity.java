/*
 * Shows one guide chapter in a WebView. The "file|title" entry comes from the "chapter" intent
 * extra. Its file part is loaded directly when it is an https URL, and otherwise as an HTML file
 * from the app's assets. The title is then reported through ValidationClient with the stored
 * username and password. Before any of this, saved DataClass state is put back into the
 * application, and the activity or its parent is finished when no user data is present. onResume
 * does the same when the username has since been cleared.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URLDecoder;

public class PocketGuideChapterActivity extends LabServeMobileActivity {
	private WebView chapterView;

	static {
		// Assigns the inherited static TAG when the class loads, so log lines from this screen
		// carry its name.
		TAG = "PocketGuideChapterActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A DataClass stored under "data" is pushed back into the application before the login
		// check below reads it.
		if (savedInstanceState != null) {
			DataClass data = (DataClass) savedInstanceState.get("data");
			if (data != null) {
				((LabServeMobile) getApplication()).setData(data);
			}
		}
		DataClass labServeData = ((LabServeMobile) getApplication()).getData();
		// Missing data or a missing username counts as logged out. When this screen is hosted
		// inside a parent activity, the parent is finished so the whole container closes.
		if (labServeData == null || labServeData.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
		}
		// check for any incoming parameters
		Intent intent = getIntent();
		String chapter = intent.getStringExtra("chapter");

		setContentView(R.layout.pocket_guide_chapter);
		chapterView = (WebView) findViewById(R.id.chapterView);
		String[] fileAndTitle = parseChapterFileAndTitle(chapter);
		if (fileAndTitle[0].startsWith("https://")) {
			chapterView.loadUrl(fileAndTitle[0]);			
		} else {
			chapterView.loadUrl("file:///android_asset/" + fileAndTitle[0] + ".html");
		}
		ValidationClient v = new ValidationClient();
		v.setUsername(((LabServeMobile) getApplication()).getUsername());
		v.setPassword(((LabServeMobile) getApplication()).getPassword());
		// The display title, not the file part, is sent, prefixed with "PocketGuide:".
		v.asyncValidation("PocketGuide:" + fileAndTitle[1]);
	}

	/**
	 * Splits at the first '|' into file and title; with no '|', or one at index 0, both parts are
	 * the whole string. A null argument throws, so the "chapter" extra must be present.
	 */
	private String[] parseChapterFileAndTitle(String f) {
		String [] chapter = new String[2];
		int pos = f.indexOf('|');
		if (pos > 0) {
			chapter[0] = f.substring(0, pos);
			chapter[1] = f.substring(pos+1);
		} else {
			chapter[0] = f;
			chapter[1] = f;
		}
		return chapter;
	}
	
    @Override
    public void onResume() {
        super.onResume();

        if (((LabServeMobile) getApplication()).getUsername() == null) {
        	finish();
        }
    }

    /**
     * Resolves image sources against the asset folder "<name>.rtfd/", where <name> is the part of
     * the given directory before '|'.
     */
    class ImageGetter implements Html.ImageGetter {

    	Context context;
    	String directory;

    	public ImageGetter(Context context, String directory) {
    		this.context = context;
    		int pos = directory.indexOf('|');
    		if (pos > 0) {
    			this.directory = directory.substring(0, pos);
    		} else {
        		this.directory = directory;
    		}
    	}

    	@Override
    	public Drawable getDrawable(String source) {
    		System.err.println(source);
    		if (source.startsWith("file:///")) {
        		source = source.substring(8);
    		}

    		source = URLDecoder.decode(source);
    		source = directory + ".rtfd/" + source;
    		System.err.println(source);

    		try {
    			InputStream istr = getAssets().open(source);
    			Drawable drawable = Drawable.createFromStream(istr, null);
    			// Bounds are set to the image's intrinsic size so it draws at natural size. Any
    			// exception, such as a missing asset, ends in a null return.
    			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    			return drawable;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return null;
    	}
    };
}
