package com.lordaren.labservem;

import android.app.TabActivity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.TabHost;

import com.android.internal.policy.PhoneWindow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Takes the place of Robolectric's TabHost shadow, which keeps tab specs aside without adding
 * their indicators, so that the framework's own TabHost builds LabServeActivity's tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * The TabHost behind this shadow, into which the framework constructor is run.
	 */
	@RealObject
	private TabHost realTabHost;

	/** Runs TabHost's own constructor, which the inherited View shadow would skip. */
	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// Passes all four arguments through, so TabHost sets itself up as it would on a device.
		Shadow.invokeConstructor(TabHost.class, realTabHost, ClassParameter.from(Context.class, context),
				ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
				ClassParameter.from(int.class, defStyleRes));
	}

	/** Likewise for TabActivity, whose shadow makes a TabHost of its own outside the layout. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * Robolectric can't launch embedded activities, so a tab's content is an empty window; the tab
	 * activities are started on their own in the tests.
	 */
	@Implements(LocalActivityManager.class)
	public static class EmptyTabContent {
		@RealObject
		private LocalActivityManager realManager;

		/**
		 * Every tab start gives a fresh empty window; the intent is never launched, so no tab
		 * activity is created here.
		 */
		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// The window's context is the manager's parent activity, read from its private mParent
			// field.
			return new PhoneWindow((Context) ReflectionHelpers.getField(realManager, "mParent"));
		}
	}

	/** Likewise for the tab specs, so that their indicators are made. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
