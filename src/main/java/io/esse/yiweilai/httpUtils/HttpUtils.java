/*
 * Runs blocking HTTP calls over HttpURLConnection. Both text methods go through request, which
 * gets a connection with the shared timeouts from open, writes a JSON body only for POST, and
 * turns a 200 reply into a UTF-8 string via read; loadImageFromInternet decodes a 200 reply into a
 * Bitmap instead. Each connection is disconnected in finally, and any exception or non-200 status
 * yields null.
 */
package io.esse.yiweilai.httpUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求，全部在工作线程调用；失败时返回 null
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;

	/**
	 * POST 请求体 JSON，返回服务器的应答文本
	 */
	public static String getDataForPost(String url, JSONObject body) {
		// Returning early matters: passing a null body on to request would send a GET instead.
		if (body == null) {
			return null;
		}
		return request(url, body);
	}

	/**
	 * GET 一个页面，返回其文本
	 */
	public static String getDataForGet(String url) {
		return request(url, null);
	}

	/** body 不为空时 POST 它，否则 GET；返回应答文本，失败时为 null */
	private static String request(String url, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (body != null) {
				conn.setRequestMethod("POST");
				// setDoOutput must come before getOutputStream, which would otherwise throw.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Bitmap loadImageFromInternet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream returns null for bytes that are not an image, so null here covers both
			// a failed request and undecodable data.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws java.io.IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoding once at the end keeps a UTF-8 character split across two 4096-byte reads
		// intact.
		return out.toString("UTF-8");
	}
}
