/*
 * Shows the details for one fungus named by the "fungi" intent extra, after putting any saved data
 * back into the application and checking that a user is logged in. It sends an asynchronous
 * validation event tagged with the fungus name and builds a FungiAdapter from the shared fungi
 * map. Tapping a row that has an image name opens FungiImageActivity with that name. onResume
 * finishes the activity once the application no longer has a username.
 */
package com.lordaren.labservem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class FungiActivity extends AbstractFungiGlossaryActivity {    
    
    static {
    	// Static initializer, so the shared TAG is set when the class loads, before any instance
    	// logs.
    	TAG = "FungiActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            DataClass data = (DataClass) savedInstanceState.get("data");
            if (data != null)
                ((LabServeMobile) getApplication()).setData(data);
        }
        DataClass data = ((LabServeMobile) getApplication()).getData();
        if (data == null || data.username == null) {
            Log.w(TAG, "no saved data, logging out");
            if (getParent() != null) {
                getParent().finish();
            } else {
                finish();
            }
        }

        Intent intent = getIntent();
        final String fungi = intent.getStringExtra("fungi");

        ValidationClient validationClient = new ValidationClient();
        validationClient.setUsername(((LabServeMobile) getApplication()).getUsername());
        validationClient.setPassword(((LabServeMobile) getApplication()).getPassword());
        // The event string joins "FungiView:" with the extra's value, including "null" when the
        // extra is missing.
        validationClient.asyncValidation("FungiView:" + fungi);
            
        setContentView(R.layout.fungi);
        final ListView lv = (ListView) findViewById(R.id.fungiListView);
        FungiAdapter fungiAdapter = new FungiAdapter(this, getFungiMap(this), fungi);
        lv.setAdapter(fungiAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are image names from FungiAdapter.getItem; headers and text rows give null
                // and are ignored.
                final Object item = lv.getItemAtPosition(position);
                if (item != null) {
                    Intent newActivity = new Intent(view.getContext(), FungiImageActivity.class);
                    newActivity.putExtra("imageName", item.toString());
                    startActivityForResult(newActivity, 0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so a username cleared while this screen
        // was in the background closes it.
        if (((LabServeMobile) getApplication()).getUsername() == null) {
            finish();
        }
    }

}
