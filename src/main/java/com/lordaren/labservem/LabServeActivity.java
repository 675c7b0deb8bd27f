/*
 * Hosts the main tabbed screen. onCreate puts a saved DataClass back into the application and
 * finishes if no user is set. It records the app version in WebserviceClient.agentVersion, then
 * adds four tabs (Projects, Contact PM, Chain of Custody, More), each running its own activity. It
 * scales the tab titles to the screen width and reselects the tab stored in data.currentTabNumber.
 * onSaveInstanceState writes the current tab into that DataClass and serializes it under "data",
 * which onCreate and onRestoreInstanceState read back. Back press offers account switching, logout
 * or cancel when proxies exist, and logs out otherwise.
 */
package com.lordaren.labservem;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Map;

public class LabServeActivity extends TabActivity { 

	private static final String TAG = "LabServeActivity";
	public static final boolean ABOUT_PAGE = false;
	
	DataClass data;
	TabHost tabHost;
 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring comes first so that the data read below is the saved one.
		if (savedInstanceState != null) {
			DataClass restoredData = (DataClass) savedInstanceState.get("data");
			if (restoredData != null) {
				((LabServeMobile) getApplication()).setData(restoredData);
			}
		}		

		data = ((LabServeMobile) getApplication()).getData();
		// Only a null DataClass or a null user name counts as logged out here; an empty name
		// passes.
		if (data == null || data.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
		} // if data!= null
		
		try {
			// The version is looked up once per process. If the lookup fails it stays null, so a
			// later activity tries again.
			if (WebserviceClient.agentVersion==null) {
				WebserviceClient.agentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
		} catch (Exception e) { // Name not found
		}
		
		setContentView(R.layout.labserve);

		Resources res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// The order of the addTab calls fixes the child indexes 0 to 3, which the background calls
		// and the factor array below rely on.
		intent = new Intent().setClass(this, ProjectFragmentActivity.class);
		spec = tabHost.newTabSpec("projects")
				.setIndicator("Projects", res.getDrawable(R.drawable.projecttab))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ContactActivity.class);
		spec = tabHost.newTabSpec("contact")
				.setIndicator("Contact PM", res.getDrawable(R.drawable.contacttab))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, CocFragmentActivity.class);
		spec = tabHost.newTabSpec("Chain of Custody").setIndicator("Chain of Custody", res.getDrawable(R.drawable.coctab)).setContent(intent);
		tabHost.addTab(spec);
				
		intent = new Intent().setClass(this, MoreMenuActivity.class);
		spec = tabHost.newTabSpec("More").setIndicator("More", res.getDrawable(R.drawable.moretab))
				.setContent(intent);
		tabHost.addTab(spec);
	
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_background_1);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_background_2);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_background_3);
		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_background_4);

		// Each title's text size is width/60, capped at 18, times its tab's factor. For example,
		// 720 px gives 12, and the third tab gets (int)(12*0.65) = 7. At 1200 px, 20 is capped to
		// 18.
		double[] factor = {1.0,0.85,0.65,1.0};
		int size = screenWidth()/60;
		if (size>18) {
			size = 18;
		}

		TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
		// factor has one entry per tab, so this loop relies on there being exactly four tabs.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextSize((int) (size * factor[i]));
            tv.setTextColor(Color.WHITE);
        }
		// Reopens the tab that onSaveInstanceState stored in the DataClass.
		int curTab = data.currentTabNumber;
		tabHost.setCurrentTab(curTab);
	}	

	/**
	 * When the given tab is clicked, this sends the event through ValidationClient.asyncValidation
	 * with the application's credentials, then switches to that tab.
	 */
	private void setTabListener(final int tabNumber, final String event) {
		getTabWidget().getChildAt(tabNumber).setOnClickListener(new View.OnClickListener() {	
			public void onClick(View view) {
				ValidationClient v = new ValidationClient();
				v.setUsername(((LabServeMobile) getApplication())
						.getUsername());
				v.setPassword(((LabServeMobile) getApplication())
						.getPassword());
				v.asyncValidation(event);
				tabHost.setCurrentTab(tabNumber);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The map's keys are the names shown after '#', and its values are the proxy principals
		// they select.
		Map<String,String> proxyMap = ((LabServeMobile) getApplication()).getData().getContextProxyMap();
		if (proxyMap != null && proxyMap.size() > 0) {
			// The menu is the proxy entries, then Logout, then Cancel. With two proxies, items 0
			// and 1 switch account, 2 logs out, 3 cancels, and the array length is 4.
			final int logoutOption = proxyMap.size();
			final int cancelOption = logoutOption + 1;
			final CharSequence accountItems[] = new CharSequence[cancelOption + 1];
			// add the list of proxy options
			int i = 0;
			for (String proxyName: proxyMap.keySet()) {
				accountItems[i++] = "Switch to account #" + proxyName;
			} // for each proxy
			// add the log options
			accountItems[logoutOption] = "Logout";
			accountItems[cancelOption] = "Cancel";
	
			final Map<String,String> proxyPrincipalMap = proxyMap;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setItems(accountItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item < proxyPrincipalMap.size()) {
						String accountString = accountItems[item].toString();
						// The key is taken from the text after the first '#'. Since the prefix
						// holds the only '#' before the name, a name that itself contains '#' is
						// still read whole.
						int start = accountString.indexOf('#');
						String proxyPrincipal = proxyPrincipalMap.get(accountString.substring(start+1));
						((LabServeMobile) getApplication()).getData().setProxyPrincipal(proxyPrincipal);
						dialog.cancel();
						// Restarts LabServeActivity with CLEAR_TOP and NEW_TASK, so the screens
						// reload under the proxy principal just set.
						LabServeMobileActivity.restartApplication(LabServeActivity.this);												
					} else if (item == logoutOption) {
						// Logout turns off autologin, drops the proxy principal, then closes this
						// screen.
						dialog.cancel();
						((LabServeMobile) getApplication()).setAutologin(false);
						((LabServeMobile) getApplication()).getData().invalidateProxyPrincipal();
						finish();
					} else if (item == cancelOption) {
						dialog.cancel();
					}
				} // onClick
			});
			AlertDialog alert = builder.create();
			alert.show();			
		} else {
			((LabServeMobile) getApplication()).setAutologin(false);
			// With no proxies, back press logs out directly: autologin is cleared and the activity
			// finishes.
			finish();			
		}
	} // onBackPressed

	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen if the user name was cleared while this activity was in the
		// background.
		if (((LabServeMobile) getApplication()).getUsername() == null) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		Log.w(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// save the data
		DataClass data = ((LabServeMobile) getApplication()).getData();
		// The tab is stored in the shared DataClass so onCreate can reselect it after recreation.
		data.currentTabNumber = tabHost.getCurrentTab();
		outState.putSerializable("data", data);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		Log.w(TAG, "onSaveInstanceState");
		if (savedInstanceState != null) {
			// Puts the restored DataClass into the application in place of the current one.
			DataClass restoredData = (DataClass) savedInstanceState.getSerializable("data");
			if (restoredData != null) {
				Log.w(TAG, "onSaveInstanceState:data restored");
				((LabServeMobile) getApplication()).setData(restoredData);
			}
		}		
	}	

	public void setCurrentTab(int tabNum) {
		tabHost.setCurrentTab(tabNum);
	}
	
	private int screenWidth(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is in pixels for the current orientation.
        int width = metrics.widthPixels;
        return width;
	}
		
}
