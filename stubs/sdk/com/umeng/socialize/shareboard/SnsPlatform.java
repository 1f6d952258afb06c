// Stand-in for Umeng's share board entry (no registry serves the SDK): passed to the board callback,
// which the app ignores, so it holds nothing.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
