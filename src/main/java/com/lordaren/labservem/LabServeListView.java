/*
 * A ListView that swallows any IndexOutOfBoundsException thrown while drawing its children, so the
 * frame is left partly drawn instead of crashing. The three constructors only forward to ListView
 * for code and XML inflation.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class LabServeListView extends ListView {

	public LabServeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LabServeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabServeListView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {  
		    super.dispatchDraw(canvas);  
		} catch (java.lang.IndexOutOfBoundsException e) {  
			 //suppress the exception
		}  		
	}
	
}
