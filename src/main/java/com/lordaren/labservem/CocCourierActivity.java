/*
 * Edits a courier name and a company name, shows a signature image, and returns the names to the
 * caller as an activity result. onCreate checks for a logged-in session, pre-fills both fields
 * from the intent extras, and shows whatever signature SignatureHolder holds. addSignature opens
 * CocSignatureActivity; on RESULT_OK the image is reloaded from SignatureHolder, so the signature
 * travels through that holder rather than through the result intent. save returns the names with
 * signatureMode 2 under RESULT_OK.
 */
package com.lordaren.labservem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class CocCourierActivity extends LabServeMobileActivity 
{
	DataClass data;	
	ProgressDialog dlProgress;
	/**
	 * Extra keys used both for the incoming pre-fill values and for the outgoing result.
	 */
	static public String COURIER_NAME = "courierName"; 
	static public String COMPANY_NAME = "companyName"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if(savedInstanceState != null)
		{
			data=(DataClass) savedInstanceState.get("data");
			if(data !=null )
			{
				((LabServeMobile) this.getApplication()) .setData(data);
				Log.w(TAG,"savedInstanceState");
			}
		}	       
        data = ((LabServeMobile) this.getApplication()) .getData();
		if (((data == null || data.username == null)  ))
		{
	        Log.w(TAG,"no saved data, logging out");
	        if(getParent() != null)
				getParent().finish();
	        else
				finish();
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.coc_courier, null);		
		setContentView(view);

		Intent intent = getIntent();

		String courierName = intent.getStringExtra(CocCourierActivity.COURIER_NAME);
		// A missing extra leaves the field as the layout defines it.
		if(courierName != null)
			((EditText)findViewById(R.id.courierName)).setText(courierName);
		
		String companyName = intent.getStringExtra(CocCourierActivity.COMPANY_NAME);
		if(companyName != null)
			((EditText)findViewById(R.id.companyName)).setText(companyName);
				
		String sig = SignatureHolder.getSignature();
		setSignatureImage(sig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// requestCode is not checked, so any OK result reloads the signature from the holder.
		if(resultCode == RESULT_OK)
		{
			setSignatureImage(SignatureHolder.getSignature());
		}
	}
	private void setSignatureImage(String encodedImage)
	{
		// A null signature leaves the image view unchanged.
		if(encodedImage != null)
		{
			Bitmap image = CocProjectInfoFieldsManager.decode(encodedImage);
	        ImageView imageView = (ImageView) findViewById(R.id.signatureView);
	        imageView.setImageBitmap(image);
		}
	}

	public void cancel(View view)
	{
		// Finishes without calling setResult, so the caller gets RESULT_CANCELED and no names.
		finish();
	}
	public void save(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("signatureMode", 2);

		String courierName = ((EditText)findViewById(R.id.courierName)).getText().toString();
		intent.putExtra(CocCourierActivity.COURIER_NAME,courierName);
		
		String companyName = ((EditText)findViewById(R.id.companyName)).getText().toString();
		intent.putExtra(CocCourierActivity.COMPANY_NAME,companyName);
		
		setResult(RESULT_OK, intent);
		 
		finish();
	}
	public void addSignature(View view)
	{
        Intent intent = new Intent(view.getContext(), CocSignatureActivity.class);
        startActivityForResult(intent, 0);
	}
}
