/*
 * Starts the real MyApplication as though an earlier session had saved its login. The phone and
 * password are written into the loginShare prefs, with isLogin true, before the parent's onCreate
 * reads them.
 */
package io.esse.yiweilai;

import android.content.SharedPreferences;

import io.esse.yiweilai.myApplication.MyApplication;

/**
 * The real MyApplication, started as after an earlier session that saved its login in the prefs
 * "loginShare". The phone and password come from the settings saved.phone and saved.pass, by
 * default one of the replacement server's seeded families.
 */
public class SavedLoginApplication extends MyApplication {
	private final String phone, pass;

	public SavedLoginApplication() {
		this(System.getProperty("saved.phone", "13800000001"), System.getProperty("saved.pass", "123456"));
	}

	protected SavedLoginApplication(String phone, String pass) {
		this.phone = phone;
		this.pass = pass;
	}

	@Override
	public void onCreate() {
		// The editor must be committed before super.onCreate runs, because that is where the saved
		// login is read. commit writes synchronously, unlike apply.
		SharedPreferences.Editor editor = getSharedPreferences("loginShare", MODE_PRIVATE).edit();
		editor.putString("phone", phone);
		editor.putString("pass", pass);
		editor.putBoolean("isLogin", true);
		editor.commit();
		super.onCreate();
	}
}
