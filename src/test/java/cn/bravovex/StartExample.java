package cn.bravovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.bravovex.activity.LoadingActivity;
import cn.bravovex.activity.NavigationActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start: launches the app as a user's tap on its icon would, against the stand-in shop server, follows what
 * opens (the guide on a first launch, then the main screen), prints the texts on the screen and saves a PNG of it
 * under target/screenshots. Kept out of the plain test run; README gives its command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends ShopTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
		Activity screen = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		show("splash", screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextStarted();
		if (next != null && NavigationActivity2.class.getName().equals(next.getComponent().getClassName())) {
			screen = Robolectric.buildActivity(NavigationActivity2.class, next).setup().get();
			show("guide", screen);
			ViewPager pages = find(screen.getWindow().getDecorView(), ViewPager.class);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			show("guide_last_page", screen);
			screen.findViewById(R.id.start_btn).performClick();
			next = nextStarted();
		}
		screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next).setup().get();
		settle();
		show("main", screen);
	}

	private static void show(String name, Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		System.out.println("== " + name + ": " + screen.getClass().getSimpleName());
		System.out.println(String.join(" | ", texts(decor, new ArrayList<String>())));
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		File png = new File(dir, "start_" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png);
	}
}
