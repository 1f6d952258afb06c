/*
 * A grab bag of static helpers used across the pages: text checks and JSON parsing, request
 * signing, toasts and popups, date, age and countdown text, file sizes and deletion, reading JSON
 * data from assets, and sizing list or grid views to their full content. Most helpers keep no
 * state. The exceptions are the popups, which expect an Activity context, and loadImg, which
 * relies on the shared ImageLoader instance and on BitmapUtils for scaling and clipping. Parsing
 * and reading helpers report failure by returning null, an empty string or 0 instead of throwing,
 * so callers check those values.
 */
package io.esse.yiweilai.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Topic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.text.ParseException;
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
		// Whitespace-only text counts as blank, so "  " behaves like null or "".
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
			// The key and the text are both taken as UTF-8 bytes. Both checked exceptions are
			// turned into SignatureException, so callers handle a single type.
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
	 * 中国大陆手机号：1 开头的 11 位数字
	 */
	public static boolean isMobile(String phone) {
		// matches needs the whole string to fit, so a country prefix, spaces or dashes make it
		// fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 邮箱格式
	 */
	public static boolean isEmail(String email) {
		// The domain needs at least one dot-separated part after the first label, so a host with
		// no dot is rejected.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 各页面的“加载中”弹窗
	 */
	public static PopupWindow getLoadPop(Context activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.loadpop2, null);
		return new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 指定大小（像素）的弹窗，点击外部或返回键关闭
	 */
	public static PopupWindow getPopupWindow5(View view, Context context, int width, int height) {
		// The final true makes the popup focusable, so it takes the back key and key input from
		// the page below it.
		PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		// A transparent background is set because a PopupWindow closes on an outside touch or the
		// back key only when it has a background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * 与屏幕同宽、高度随内容的弹窗
	 */
	public static PopupWindow getPopupWindow2(View view, Context context) {
		return getPopupWindow5(view, context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 宽高都随内容的弹窗
	 */
	public static PopupWindow getPopupWindow4(View view, Context context) {
		return getPopupWindow5(view, context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 以所在页面的布局为父视图居中显示弹窗，并调暗页面；关闭时由各页面恢复亮度
	 */
	public static void showPop(PopupWindow popupWindow, Context context, int layout) {
		popupWindow.showAtLocation(LayoutInflater.from(context).inflate(layout, null), Gravity.CENTER, 0, 0);
		// context is cast to Activity, so it must be one. Dimming to 0.6 is left in place until
		// the page restores alpha itself.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = 0.6f;
		((Activity) context).getWindow().setAttributes(lp);
	}

	public static void disPop(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 日期选择框：选定后把 yyyy-MM-dd 写进 time，不能选今天以后的日期；mMonth 从 0 开始
	 */
	public static Dialog onCreateDialog(Context context, int mYear, int mMonth, int mDay, final TextView time) {
		DatePickerDialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						String mm = "";
						String dd = "";
						// month is 0-based, so months 0 to 8 are shown as 1 to 9 and need a
						// leading zero. For example, 8 gives "09" and 9 gives "10".
						if (month < 9) {
							mm = "0" + (month + 1);
						} else {
							mm = String.valueOf(month + 1);
						}
						if (dayOfMonth <= 9) {
							dd = "0" + dayOfMonth;
						} else {
							dd = String.valueOf(dayOfMonth);
						}
						time.setText(year + "-" + mm + "-" + dd);
					}
				}, mYear, mMonth, mDay);
		// Dates after the current moment cannot be picked, which limits choices to today and
		// earlier.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		return dialog;
	}

	/**
	 * 加载头像：地址为空或加载失败时显示 bitmap（默认头像），加载成功时按默认头像的大小缩放后裁成圆形
	 */
	public static void loadImg(final ImageView imageView, String url, final Bitmap bitmap) {
		if (isBlank(url)) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Falls back to the default bitmap, so the view is never left blank.
				if (loadedImage == null) {
					imageView.setImageBitmap(bitmap);
				} else {
					// The loaded image is first scaled to the default avatar's width and height,
					// then toRoundBitmap centre-crops it to a circle, so the result is no larger
					// than the placeholder.
					imageView.setImageBitmap(BitmapUtils.toRoundBitmap(BitmapUtils.compressBit(loadedImage, bitmap)));
				}
			}
		});
	}

	/**
	 * 文件或整个文件夹的大小，单位 MB，保留两位小数
	 */
	public static double getFileOrFilesSize(String path) {
		long size = sizeOf(new File(path));
		// Rounded to two decimal places. For example, 1,572,864 bytes gives 150 / 100 = 1.5. A
		// missing path counts as 0 bytes, because File.length returns 0.
		return Math.round(size * 100.0 / (1024 * 1024)) / 100.0;
	}

	private static long sizeOf(File file) {
		// Plain files and missing paths return their length directly. Folders add up their
		// contents recursively.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += sizeOf(f);
			}
		}
		return size;
	}

	/**
	 * 删除文件或文件夹（连同其本身）
	 */
	public static void delete(File file) {
		// listFiles returns null for a plain file, so the loop only runs for folders.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		// Deleted after its children, because File.delete fails on a folder that is not empty.
		file.delete();
	}

	public static String getVersionName(Context context) {
		try {
			// An empty string is returned when the package is not found, so callers never receive
			// null from here.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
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
		// Subtracts one when this year's birthday has not yet come, either because of an earlier
		// month or the same month with an earlier day.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		// A birthday in the future gives a negative difference, so the result is clamped to 0.
		return Math.max(age, 0);
	}

	/**
	 * 读取省市县数据（assets 里的 JSON 树），以 what=1001 发给 handler，obj 为 List<AddressData>，读取失败时为 null
	 */
	public static void getAddressData(Context context, String assetPath, Handler handler) {
		List<AddressData> list = null;
		try {
			// Reads and parses on the calling thread. A null asset text or a malformed tree throws
			// here and is only logged.
			list = resolveAddress(new JSONArray(getAssetText(context, assetPath)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always sent, even on failure, so the handler always hears back once and must expect a
		// null obj.
		handler.sendMessage(handler.obtainMessage(1001, list));
	}

	private static List<AddressData> resolveAddress(JSONArray array) {
		List<AddressData> list = new ArrayList<AddressData>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element gives null here, and the following line then throws.
			// getAddressData catches that and sends null for the whole tree.
			JSONObject object = array.optJSONObject(i);
			AddressData data = new AddressData();
			data.setName(object.optString("name"));
			data.setCode(object.optString("code"));
			JSONArray children = object.optJSONArray("list");
			// A node without a "list" array gets an empty list rather than null, so walking the
			// tree needs no null checks.
			data.setList(children == null ? new ArrayList<AddressData>() : resolveAddress(children));
			list.add(data);
		}
		return list;
	}

	/**
	 * 读取 assets 里的整个文本文件（UTF-8），读取失败时返回 null
	 */
	public static String getAssetText(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Read in 4 KB chunks into memory, then decoded as UTF-8 once at the end, so no
			// multi-byte character is split across chunks.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取题库（assets 里的 JSON 数组 [{qid, name, ...}]），按题目顺序返回，每题 reply 为 -1（未作答）；读取或解析失败时返回 null
	 */
	public static List<Topic> getTopic(Context context, String assetPath) {
		String text = getAssetText(context, assetPath);
		if (text == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(text);
			List<Topic> list = new ArrayList<Topic>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Topic topic = new Topic();
				// getString throws when qid or name is missing, and that makes the whole result
				// null rather than skipping the bad entry.
				topic.setQid(object.getString("qid"));
				topic.setName(object.getString("name"));
				topic.setReply(-1);
				list.add(topic);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 放在滚动容器里的 ListView：按所有行的高度（加分隔线）设定它的高度，使其完整显示
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row each time. measure(0, 0) is
			// UNSPECIFIED on both axes, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 1) {
			// Dividers only sit between rows. For example, 3 rows of 100 px with a 2 px divider
			// give 304 px plus padding.
			height += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 放在滚动容器里的 GridView：行数为 项数 / 列数 向上取整，按每行最高的一项（加行间距）设定它的高度
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int numColumns = gridView.getNumColumns();
		if (numColumns <= 0) {
			// 还没测量过的 GridView 列数为 -1，先按屏幕宽度测量一次得出列数
			gridView.measure(View.MeasureSpec.makeMeasureSpec(gridView.getResources().getDisplayMetrics().widthPixels,
					View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			numColumns = gridView.getNumColumns();
		}
		// Integer ceiling division. For example, 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		int rows = (adapter.getCount() + numColumns - 1) / numColumns;
		int height = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			// Covers one row's items and stops early on a last row that is not full.
			for (int i = row * numColumns; i < (row + 1) * numColumns && i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(0, 0);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			height += rowHeight;
		}
		if (rows > 1) {
			// Vertical spacing only goes between rows, the same way dividers do in the ListView
			// version.
			height += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/**
	 * 按 pattern 解析时间，text 为空或无法解析时返回 null
	 */
	public static Date ParseDate(String text, String pattern) {
		if (isBlank(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 到 start 的倒计时，如“距开始还有2天3小时4分5秒”（不足一秒按一秒）；到了 start 为“已经开始”；start 为 null 时为空串
	 */
	public static String DateToChineseString(Date start) {
		if (start == null) {
			return "";
		}
		long millis = start.getTime() - System.currentTimeMillis();
		if (millis <= 0) {
			return "已经开始";
		}
		// Adding 999 rounds up, so 1,500 ms left still shows 2 seconds rather than 1.
		long seconds = (millis + 999) / 1000;
		// For example, 93,784 seconds give 1 day, 7,384 s gives 2 hours, 184 s gives 3 minutes and
		// 4 seconds remain.
		return "距开始还有" + seconds / 86400 + "天" + seconds % 86400 / 3600 + "小时" + seconds % 3600 / 60 + "分"
				+ seconds % 60 + "秒";
	}

	/**
	 * 结束时间已到时为“已经结束”，否则（包括无法解析）为“未结束”
	 */
	public static String isEnd(String end, String pattern) {
		Date date = ParseDate(end, pattern);
		if (date != null && date.getTime() <= System.currentTimeMillis()) {
			return "已经结束";
		}
		return "未结束";
	}

	/**
	 * 时长（秒）写成“1小时20分钟”“8分钟”，不足一分钟的部分按一分钟算
	 */
	public static String DateToStringM(int seconds) {
		// Rounds up to whole minutes. For example, 61 s gives 2 minutes, and 4,800 s gives 80
		// minutes, shown as 1小时20分钟.
		int minutes = (seconds + 59) / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}

	/**
	 * 收起 view 所在窗口的软键盘
	 */
	public static void collapseSoftInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * dp 换成像素，四舍五入
	 */
	public static int Dp2Px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
