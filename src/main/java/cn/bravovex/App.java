/*
 * Sets up the services the screens share, once per process start in onCreate: a private
 * preferences store, the xUtils runtime, an image loader with a disc cache in an images folder
 * under the app cache directory, a local database opened through xUtils, and push messaging.
 * getInstance, cachePath and getDbManager hold nothing useful until the framework has run
 * onCreate.
 */
package cn.bravovex;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;
import org.xutils.ex.DbException;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

	/**
	 * Assigned in onCreate; the framework creates one Application per process, so this is the
	 * process-wide instance.
	 */
	private static App instance;

	/** 图片缓存目录（图片加载器的磁盘缓存，文件名为url的hashCode） */
	public static String cachePath;

	public SharedPreferences sp;

	private DbManager mDbManager;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getSharedPreferences("app", Context.MODE_PRIVATE);
		// xUtils is initialised here, before x.getDb is called further down.
		x.Ext.init(this);

		File cacheDir = new File(getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Cached file names are the hashCode of the image URL, so one URL always maps to the same
		// file here.
		cachePath = cacheDir.getAbsolutePath();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(cacheDir, new HashCodeFileNameGenerator()))
				.build();
		ImageLoader.getInstance().init(config);

		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
				.setDbName("dualmode.db")
				.setDbVersion(1);
		try {
			// If opening fails the exception is only printed and mDbManager stays null, so
			// getDbManager then returns null.
			mDbManager = x.getDb(daoConfig);
		} catch (DbException e) {
			e.printStackTrace();
		}

		JPushInterface.init(this);
	}

	public DbManager getDbManager() {
		return mDbManager;
	}
}
