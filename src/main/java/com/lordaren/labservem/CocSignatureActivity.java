/*
 * Shows a signature pad and, on save, hands the drawing back as a base64 PNG through
 * SignatureHolder. onCreate restores the shared DataClass from saved state into the application,
 * finishes the parent (or this activity) when no logged-in data exists, then sets up the ink view
 * with black strokes 1.5 to 6 wide. save rotates the bitmap a quarter turn counter-clockwise,
 * encodes it, stores it and returns RESULT_OK with signatureMode 1.
 */
package com.lordaren.labservem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.simplify.ink.InkView;

import java.io.ByteArrayOutputStream;

public class CocSignatureActivity extends LabServeMobileActivity {
	ProgressDialog dlProgress;
	DataClass data;
	InkView ink;

	static {
		// TAG is static and not declared here, so this assignment sets the inherited field.
		TAG = "CocServicesActivity";
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the activity is recreated, the saved DataClass is put back into the application
		// before being read below.
		if (savedInstanceState != null) {
			data = (DataClass)savedInstanceState.get("data");
			if (data != null) {
				((LabServeMobile)getApplication()).setData(data);
				Log.w(TAG, "savedInstanceState");
			}
		}
		data = ((LabServeMobile)getApplication()).getData();
		// Missing data or a missing username counts as logged out; when hosted in a parent
		// activity, the parent is finished.
		if (data == null || data.username == null) {
			Log.w(TAG, "no saved data, logging out");
			if (getParent() != null) {
				getParent().finish();
			}
			else {
				finish();
			}
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.coc_signature, null));
		
		getIntent();

		createProgressDialog();

		ink = (InkView) findViewById(R.id.ink);
		ink.setColor(getResources().getColor(android.R.color.black));
		ink.setMinStrokeWidth(1.5f);
		ink.setMaxStrokeWidth(6.0f);

	}

	private void createProgressDialog() {
		dlProgress = new ProgressDialog(this);
		dlProgress.setMessage("Downloading");
		dlProgress.setIndeterminate(false);
		dlProgress.setMax(100);
		dlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

    public void cancel(View view) {
		finish();
    }

    /**
     * The signature is stored before finishing, so the caller can read it from SignatureHolder
     * when the result arrives.
     */
    public void save(View view) {
    	SignatureHolder.setSignature(encode64(rotate(ink.getBitmap())));
    	Intent intent = new Intent();
    	intent.putExtra("signatureMode", 1);
		setResult(RESULT_OK, intent);
		finish();
    }

    public void clear(View view) {
    	ink.clear();
    }
    
    //Rotates the signature 90 degrees counter-clockwise
    public static Bitmap rotate(Bitmap bitmapOrg)
    {
    	// create a matrix object
    	Matrix matrix = new Matrix();

    	// rotate the Bitmap
    	matrix.postRotate(-90);

    	// recreate the new Bitmap
    	return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
    }

    /**
     * Encodes the bitmap as PNG into a base64 string
     *
     * @param imageBitmap - the bitmap to encode
     * @return String the base64 encoded PNG data
     */
    public static String encode64(Bitmap imageBitmap) {
    	// PNG is lossless, so the quality argument 100 does not change the output; NO_WRAP keeps
    	// the base64 text on one line.
    	ByteArrayOutputStream b= new ByteArrayOutputStream();
    	imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
    	byte[] bytes = b.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
