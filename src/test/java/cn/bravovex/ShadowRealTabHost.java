package cn.bravovex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host support, not app code: Robolectric's own shadows of TabActivity and TabHost hand out a detached TabHost
 * that only records tabs and never starts their content, so MainActivity's five tab activities would never run.
 * These shadows let the platform's real TabActivity, TabHost and TabSpec run instead (the constructor is passed
 * through, since the inherited View shadow would skip TabHost's own). Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@RealObject
	private TabHost realTabHost;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		reflector(TabHostReflector.class, realTabHost).__constructor__(context, attrs, defStyleAttr, defStyleRes);
	}

	@ForType(TabHost.class)
	interface TabHostReflector {

		@Direct
		void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);
	}

	/** Lets the platform's real TabActivity run (its own layout's TabHost, LocalActivityManager). */
	@Implements(TabActivity.class)
	public static class ShadowRealTabActivity extends ShadowActivityGroup {

		@RealObject
		private TabActivity realTabActivity;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return realTabActivity.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Lets the platform's real TabSpec run too. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
