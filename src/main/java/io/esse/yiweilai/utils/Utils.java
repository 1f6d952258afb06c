package io.esse.yiweilai.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import io.esse.yiweilai.entity.AddressData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class Utils {
	/**
	 * The backend's signing key is not part of this source; requests are signed with this one.
	 */
	private static final String SIGNATURE_KEY = "ROPEMTLLREXHKHAVOPTM";

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * 解析服务器返回的文本，无法解析时返回 null
	 */
	public static JSONObject string2JsonObject(String s) {
		if (isBlank(s)) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 请求签名：HmacSHA1，Base64
	 */
	public static String hashMac(String text) throws SignatureException {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new SignatureException(e.getMessage());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new SignatureException(e.getMessage());
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 周岁，生日无法解析时为 0
	 */
	public static int getAge(String birthday, String pattern) {
		Date date;
		try {
			date = new SimpleDateFormat(pattern).parse(birthday);
		} catch (Exception e) {
			return 0;
		}
		Calendar born = Calendar.getInstance();
		born.setTime(date);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return Math.max(age, 0);
	}

	/**
	 * 读取省市县数据（assets 里的 JSON 树），以 what=1001 发给 handler，obj 为 List<AddressData>，读取失败时为 null
	 */
	public static void getAddressData(Context context, String assetPath, Handler handler) {
		List<AddressData> list = null;
		try {
			InputStream in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			list = resolveAddress(new JSONArray(out.toString("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(handler.obtainMessage(1001, list));
	}

	private static List<AddressData> resolveAddress(JSONArray array) {
		List<AddressData> list = new ArrayList<AddressData>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			AddressData data = new AddressData();
			data.setName(object.optString("name"));
			data.setCode(object.optString("code"));
			JSONArray children = object.optJSONArray("list");
			data.setList(children == null ? new ArrayList<AddressData>() : resolveAddress(children));
			list.add(data);
		}
		return list;
	}
}
