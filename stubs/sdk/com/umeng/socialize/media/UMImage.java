// Stand-in for Umeng's shared image (no registry serves the SDK): the image URL given, kept for
// tests to read (null or blank is allowed, as the app passes posters that may be empty).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
