// Stand-in for Umeng's share log switch (no registry serves the SDK): the flag the app sets, kept
// and not used.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG;
}
