package com.lordaren.labservem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GraphicsUtils 
{
	/**
	 *  Attempt to scale an image in iv to fit within a box of size (size x size).
	 */
	public static void scaleImage(ImageView iv, int size){
		Drawable drawing = iv.getDrawable();
		if (drawing == null) { // Check if image is loaded
		    return;
		}
		// Throws for any drawable that is not a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();
		int w  = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		float scaleW = (float) size / (float) w;
		float scaleH = (float) size / (float) h;
	
		// Scaling should be uniform, choose the smallest of the two scale values to stay in scale.
	
		float scale = scaleW;
		// Example: a 200x100 bitmap in a 50 box gives scales 0.25 and 0.5; 0.25 keeps both sides
		// within 50, giving 50x25.
		if  (scaleW > scaleH)
				scale = scaleH;

		
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		Drawable d = new BitmapDrawable(bitmap);
		
		w  = bitmap.getWidth();
		h = bitmap.getHeight();

		iv.setImageDrawable(d);
		// The view must sit in a LinearLayout, or this cast fails.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lp.width = w;
		lp.height = h;
		iv.setLayoutParams(lp);
	}
   
	/**
	 * Converts a dpi value to pixel based upon the display density of the Android device's screen.
	 */
	public static int dpToPx(int dp, Context context) {  
	    float density = context.getResources().getDisplayMetrics().density;  
	    // Example: 10 dp at density 1.5 gives 15 px.
	    return Math.round((float)dp * density);  
	} 
}
