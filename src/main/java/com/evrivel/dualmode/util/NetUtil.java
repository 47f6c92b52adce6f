/*
 * Writes a multipart/form-data request body in pieces onto a caller-owned DataOutputStream, and
 * reads a response back as text. The caller writes text fields with writeStringParams and files
 * with writeFileParams, and must finish with paramsEnd. Each part opens with "--" plus BOUNDARY,
 * so the request's Content-Type must name the same boundary. readString is independent of the
 * upload steps.
 */
package com.evrivel.dualmode.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类：网络状态和multipart表单上传
 */
public class NetUtil {

	/** 与请求头Content-Type中的boundary一致 */
	private static final String BOUNDARY = "--my_boundary--";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 写入文本参数
	 */
	public static void writeStringParams(Map<String, String> params, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			StringBuilder sb = new StringBuilder();
			// Example: key "user_id" with value "7" writes "----my_boundary--", CRLF, the
			// Content-Disposition line, an empty line, then "7" and CRLF. Entries go out in the
			// map's iteration order.
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
			sb.append(LINE_END);
			sb.append(entry.getValue()).append(LINE_END);
			ds.write(sb.toString().getBytes("UTF-8"));
		}
	}

	/**
	 * 写入文件参数
	 */
	public static void writeFileParams(Map<String, File> params, DataOutputStream ds) throws IOException {
		for (Map.Entry<String, File> entry : params.entrySet()) {
			File file = entry.getValue();
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			ds.write(sb.toString().getBytes("UTF-8"));
			// The file is copied in 4096-byte chunks, and the finally block closes it even when a
			// write throws.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					ds.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			ds.write(LINE_END.getBytes("UTF-8"));
		}
	}

	/**
	 * 写入结束分隔符
	 */
	public static void paramsEnd(DataOutputStream ds) throws IOException {
		// The closing delimiter adds "--" after the boundary; the stream is flushed but left open
		// for the caller.
		ds.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
		ds.flush();
	}

	/**
	 * 读取输入流为字符串（UTF-8）
	 */
	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		// Bytes are collected first and decoded once, so a UTF-8 character split across two reads
		// is not broken.
		return bos.toString("UTF-8");
	}
}
