/*
 * Builds Universal Image Loader display options, turns an image URL into a sized thumbnail URL,
 * and downloads a bitmap synchronously over a URLConnection. The option overloads funnel into the
 * two builders: the no-argument form uses R.drawable.image_loading with RGB_565, and the int form
 * uses RGB_565 with the given placeholder.
 */
package com.evrivel.dualmode.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import cn.bravovex.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoaderUtils {

	/**
	 * 配置默认属性
	 * @param defaultimage 显示默认加载图片
	 * @param bitmapConfig 选择像素编码格式
	 */
	public static DisplayImageOptions getDefaultOptions(int defaultimage,Config bitmapConfig){
		// The same drawable serves as the placeholder while loading, for an empty URI and on
		// failure; images are scaled to the exact target size and kept in both the memory and disc
		// caches.
		return new DisplayImageOptions.Builder()
		.showStubImage(defaultimage)
		.showImageForEmptyUri(defaultimage)
		.showImageOnFail(defaultimage)
		.bitmapConfig(bitmapConfig)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	/**
	 * 不使用默认图片
	 * @param bitmapConfig 选择像素编码格式
	 */
	public static DisplayImageOptions getDefaultOptions(Config bitmapConfig){
		// Same scaling and caching as above, but no placeholder images are set.
		return new DisplayImageOptions.Builder()
		.bitmapConfig(bitmapConfig)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	/**
	 * 有默认图片，像素编码格式为RGB565
	 * @param defaultimage 默认加载图片
	 */
	public static DisplayImageOptions getDefaultOptions(int defaultimage){
		return getDefaultOptions(defaultimage, Config.RGB_565);
	}
	
	/**
	 * 使用默认加载图片，像素编码格式为RGB565
	 */
	public static DisplayImageOptions getDefaultOptions(){
		return getDefaultOptions(R.drawable.image_loading, Config.RGB_565);
	}
	
	/**
	 * 返回加工之后的缩略图url
	 * @param w 宽
	 * @param h 高
	 */
	public static String formatImageUrl(String url,int w,int h){
		// Null or empty input gives "", never null. A url whose last part has no extension is
		// left as it is.
		if(StringUtils.isEmpty(url)){
			url="";
		}else if(url.lastIndexOf(".")>url.lastIndexOf("/")){
			String type=url.substring(url.lastIndexOf("."), url.length());
			url=url+"@"+w+"w_"+h+"h_4e"+type;
		}
		return url;
	}
	
	
	/**
	 * 通过url下载图片，失败时返回null
	 */
	public static Bitmap downLoadImage(String url){
		Bitmap mBitmap=null;
		InputStream in=null;
		try {   
			URL aURL=new URL(url);
			URLConnection conn=aURL.openConnection();
			conn.connect();
			conn.setReadTimeout(5000);
			in=conn.getInputStream();
			BufferedInputStream bufferedInputStream=new BufferedInputStream(in);
			// decodeStream yields null when the bytes are not a decodable image, so a null result
			// covers bad data as well as the malformed URLs and I/O errors swallowed below.
			mBitmap=BitmapFactory.decodeStream(bufferedInputStream);
		} catch (MalformedURLException e) {
		}catch (IOException e) {
		} finally {
			
			// Closing the raw stream also ends the read through the buffered wrapper around it.
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
		}
		return mBitmap;
	}
	
}
