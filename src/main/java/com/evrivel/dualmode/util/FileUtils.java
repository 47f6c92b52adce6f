/*
 * Measures and empties the app's internal and external cache directories by walking them
 * recursively, and compresses bitmaps to JPEG bytes. Sizes are summed in bytes and formatted once,
 * as K, M or G.
 */
package com.evrivel.dualmode.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 文件工具类：缓存大小、清除缓存、图片转字节
 */
public class FileUtils {

	/**
	 * 内部和外部缓存的总大小
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// The external cache directory can be null, so it is only added when present.
		if (context.getExternalCacheDir() != null) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清除内部和外部缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 图片压缩为JPEG字节
	 */
	public static byte[] getByteFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}

	/** 删除目录下的所有文件，目录保留（图片缓存目录仍可使用） */
	private static void deleteDir(File dir) {
		// Only files are deleted; directories, dir included, are kept. A null from listFiles ends
		// that branch, and a failed delete is ignored.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDir(file);
			} else {
				file.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** 格式化大小：0K、12.5K、3.2M、1.1G */
	private static String getFormatSize(double size) {
		// Sizes under 1024 bytes print as "0K". Otherwise two decimals are always kept, so 1536
		// bytes give "1.50K" and 5242880 bytes give "5.00M".
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
	}
}
