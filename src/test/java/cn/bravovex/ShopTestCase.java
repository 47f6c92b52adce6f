package cn.bravovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bravovex.stub.ShopServer;

import com.evrivel.dualmode.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Runs each test against a fresh stand-in shop server that the JVM reaches through its proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer().start().useAsProxy();
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId("");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		App.getInstance().getDbManager().close();
		ImageLoader.getInstance().destroy();
	}

	/** Runs the paused main looper until the condition holds (the app's HTTP replies arrive on it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(10);
		}
	}

	/** Lets the app's requests in flight come back, then runs what they posted. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Logs the user in as LoginActivity leaves it: the "userinfo" prefs and the UserInfo singleton. */
	protected void loginAs(String userId, String name, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putBoolean("isLogin", true)
				.putString("userName", name).putString("user_id", userId).commit();
		UserInfo.getInstance().setLogin(true);
		UserInfo.getInstance().setUserId(userId);
		UserInfo.getInstance().setUserName(name);
		UserInfo.getInstance().setPassword(password);
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app asked to start, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next screen the app starts, once its reply is in. */
	protected static Intent started() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Waits for the app to start an activity of this class and returns its intent. */
	protected static Intent started(final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i = nextStarted();
			if (i != null && i.getComponent().getClassName().equals(type.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A finger's tap at this point of the view (down, then up). */
	protected static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drawn from one height of the view to another at this x, and lifted. */
	protected static void drag(View v, float x, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, toY, 0));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first view of this type in the tree, depth first, or null. */
	protected static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the shown, non-empty text views in the tree, depth first. */
	protected static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
			into.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
