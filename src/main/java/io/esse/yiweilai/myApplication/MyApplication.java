/*
 * Sets up app-wide services at process start: a crash handler, the map SDK, the image loader with
 * its disk cache directory, and the share platforms. It also loads region address data in the
 * background and silently logs in again with saved credentials. Background work runs on a shared
 * pool and reports back through one Handler keyed by message codes. Location is started only after
 * the address tree arrives (code 1001), because the listener matches the device's province and
 * district against that tree. It then fills Constants.MYADDRESS and Constants.cityList, broadcasts
 * Constants.LOCATION and stops.
 */
package io.esse.yiweilai.myApplication;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MyApplication extends Application {
	private LoginThread loginThread;
	/**
	 * Static so that the static loginHttp can use it; the address fetch and every login share
	 * these five threads.
	 */
	public static ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	/**
	 * Filled from preferences in onCreate; the handler reads them for code 1005 and saves them
	 * back on code 0.
	 */
	public static String phone, pass;
	private SharedPreferences preferences;

	public LocationClient mLocationClient; // 定位SDK核心类
	public MyLocationListener mMyLocationListener;

	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	/**
	 * Scan interval in milliseconds, but the listener stops the client after its first usable fix.
	 */
	private int span = 5000;

	// 分享平台
	public static final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
	};

	/**
	 * Relative path, appended to external storage in onCreate and also passed to StorageUtils for
	 * the image cache.
	 */
	private static String path = "/yiweilai/image/cache/";
	/**
	 * Bound to the thread that constructs the application, so every branch below runs there, even
	 * when a pool thread sends the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -1) {
				// Every server error is toasted except the wrong-user-or-password text.
				if (!msg.obj.toString().equals("不正确的用户或密码")) {
					Utils.showToast(MyApplication.this, msg.obj.toString());
				}
			} else if (msg.what == 1005) { // 登录
				if (Utils.isNotBlank(phone) && Utils.isNotBlank(pass)) {
					JSONObject message = DataSplice.loginSplice(phone, pass);
					// Using 102 instead of 0 means a successful retry matches no branch here, so
					// credentials are not saved again and family data is not fetched again.
					LoginThread.loginHttp(handler, 102, // 102：重新登录成功，不必提示
							message);
				}
			} else if (msg.what == 101) {
				Utils.showToast(getApplicationContext(), "请检查您的网络");
			} else if (msg.what == 0) { // 登录成功

				loginThread.getFamilyDataHttp(handler, 1);// 登录成功后获取用户信息

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("phone", phone);
				editor.putString("pass", pass);
				// The only place isLogin becomes true, which is what makes the next onCreate log
				// in automatically.
				editor.putBoolean("isLogin", true);
				editor.commit();

			} else if (msg.what == 1001) {
				if (msg.obj != null) {
					// obj must be a List<AddressData>; the entries are appended, not replacing
					// earlier ones.
					Constants.addressDatas.addAll((List<AddressData>) msg.obj);
					initLoca();
				}

			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 设置Debug异常拦截
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		SDKInitializer.initialize(getApplicationContext());

		loginThread = new LoginThread();

		// Runs off the main thread; the result returns to handler as code 1001, which then starts
		// location.
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				Utils.getAddressData(MyApplication.this, "address/location.py",
						handler);
			}
		});

		preferences = getSharedPreferences("loginShare", Context.MODE_PRIVATE);
		boolean isLogin = preferences.getBoolean("isLogin", false);

		if (isLogin) {
			phone = preferences.getString("phone", "");
			pass = preferences.getString("pass", "");
			if (Utils.isNotBlank(phone) && Utils.isNotBlank(pass)) {
				JSONObject message = DataSplice.loginSplice(phone, pass);
				// Code 0 sends success to the branch that stores credentials and fetches family
				// data.
				loginHttp(handler, 0, message);
			}
		}
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + path);
		if (!file.exists()) {
			// Creates any missing parent directories too.
			file.mkdirs();
		}

		initImageLoader(this);
		setUMkey();
	}

	/**
	 * Posts jsonObject to Constants.HTTPURLV1 on the pool and returns at once. On retcode 0 it
	 * stores uid and sid in the Family singleton and sends the raw response string to handler as
	 * obj with the given what. Any other retcode, or a response that does not parse, sends no
	 * message. optInt returns 0 when retcode is absent, so such a response counts as success.
	 */
	public static void loginHttp(final Handler handler, final int what,
			final JSONObject jsonObject) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);

				if (object != null) {
					int retcode = 0;
					if (object != null) {
						retcode = object.optInt("retcode");
					}

					if (retcode == 0) {
						object = object.optJSONObject("retbody");
						Family family = Family.getInstance();
						family.setId(object.optString("uid"));
						family.setSid(object.optString("sid"));
						family.setLogin(true);
						handler.sendMessage(handler.obtainMessage(what, data));
					}

				}
			}
		});
	}

	/**
	 * Registers app keys for the platforms named in displaylist.
	 */
	private void setUMkey() {
		// 微信 appId appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// 新浪微博 appkey appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
				"YOUR_SINA_APP_SECRET");
		// QQ和Qzone appid appkey
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	/** 初始化ImageLoader **/

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Thread.NORM_PRIORITY is 5, so image loading threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MB
		// LIFO loads the most recently requested image first, so rows that have just scrolled into
		// view win over ones already gone.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app

		File cacheDir = StorageUtils.getOwnCacheDirectory(context, path);
		config.discCache(new UnlimitedDiskCache(cacheDir));

		// Must run before any ImageLoader display call, which is why onCreate calls it.
		ImageLoader.getInstance().init(config.build());
	}

	// 定位
	private void initLoca() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is registered before start so the first fix is not missed.
		mLocationClient.registerLocationListener(mMyLocationListener);

		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(locationMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType(coorType);// 可选，默认gcj02，设置返回的定位结果坐标系

		option.setScanSpan(span);
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();// 主动请求定位
		mLocationClient.start();
	}

	/**
	 * 首页 定位
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stays 0 for a null location, so the type check below fails and no field of a null
			// location is read.
			int locationType = 0;

			if (location != null) {
				locationType = location.getLocType();
			}

			if (locationType == BDLocation.TypeGpsLocation
					|| locationType == BDLocation.TypeNetWorkLocation
					|| locationType == BDLocation.TypeCacheLocation
					|| locationType == BDLocation.TypeOffLineLocation) {
				Constants.lo = String.valueOf(location.getLongitude()); // 经度
				Constants.la = String.valueOf(location.getLatitude()); // 纬度
				// Cleared before the scan so it holds only the counties of the province that
				// matches.
				Constants.cityList.clear();
				// Default city name; the municipality branch overwrites it with the province's own
				// name.
				Constants.MYADDRESS.setCity_name(location.getCity()); // 市
				for (int i = 0; i < Constants.addressDatas.size(); i++) {

					if (Constants.addressDatas.get(i).getName()
							.equals(location.getProvince())) {

						List<AddressData> cities = Constants.addressDatas.get(i)
								.getList();
						Constants.MYADDRESS.setProvince_name(Constants.addressDatas.get(i).getName());
						Constants.MYADDRESS.setProvince_code(Constants.addressDatas.get(i).getCode());
						// 直辖市：省级即市级
						if (location.getProvince().equals("北京市")
								|| location.getProvince().equals("天津市")
								|| location.getProvince().equals("重庆市")
								|| location.getProvince().equals("上海市")) { 
							// For a municipality, only the first two city-level entries are
							// scanned, and all of their counties go into cityList.
							for (int j = 0; j < 2; j++) {
								List<AddressData> counties = cities.get(j)
										.getList();
								Constants.cityList.addAll(counties);
								for (int k = 0; k < counties.size(); k++) {
									if (counties.get(k).getName()
											.equals(location.getDistrict())) {
										// A municipality uses its province-level code and name as
										// the city.
										Constants.MYADDRESS
												.setCity_code(Constants.addressDatas
														.get(i).getCode());
										Constants.MYADDRESS.setCity_name(Constants.addressDatas.
												get(i).getName());
										Constants.MYADDRESS.setCounty_code(counties.get(k).getCode());
										Constants.MYADDRESS.setCounty_name(counties.get(k).getName());

									}

								}

							}

						} else {
							// Every city's counties are appended, so cityList ends up covering the
							// whole matched province.
							for (int j = 0; j < cities.size(); j++) {
								List<AddressData> counties = cities.get(j)
										.getList();
								Constants.cityList.addAll(counties);
								for (int k = 0; k < counties.size(); k++) {
									if (counties.get(k).getName()
											.equals(location.getDistrict())
											|| (counties.get(k).getCode()
													.equals(location
															.getDirection()))) {
										// City code comes from the enclosing city entry, while the
										// city name stays as set from location.getCity().
										Constants.MYADDRESS
												.setCity_code(cities.get(j)
														.getCode());
										Constants.MYADDRESS.setCounty_code(counties.get(k)
												.getCode());
										Constants.MYADDRESS.setCounty_name(counties.get(k)
												.getName());

									}

								}

							}
						}

					}

				}
				location.getCityCode();
				
				Intent intent=new Intent(Constants.LOCATION);
				// Sent after any usable fix, even when no province matched and MYADDRESS holds
				// only the city name and coordinates.
				MyApplication.this.sendBroadcast(intent);
				// Stops after the first usable fix, ending the 5000 ms periodic scan.
				mLocationClient.stop();
			}

		}
	}
}
