// Stand-in for Umeng's share settings (no registry serves the SDK): the fields the app sets. They
// are kept and not used (the stand-in shows no toast and no progress dialog).
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
	public static boolean IsToastTip;
	public static Dialog dialog;
}
