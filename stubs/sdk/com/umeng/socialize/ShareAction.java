// Stand-in for Umeng's share action (no registry serves the SDK, and no social app is here).
// open() shows no board: it keeps itself in ShareAction.board, and a test picks a platform as a
// user would with ShareAction.board.pick(SHARE_MEDIA.X), which calls the app's ShareBoardlistener.
// share() reaches no platform: it keeps itself in ShareAction.lastShared (read getPlatform(),
// getText(), getTitle(), getTargetUrl(), getMedia()) and answers the app's UMShareListener with
// onResult(platform) on the main thread after share() has returned. Tests may reset both to null.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;

public class ShareAction {
	/** The board opened last (null before any open()). */
	public static ShareAction board;
	/** The share made last (null before any share()). */
	public static ShareAction lastShared;

	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text, title, targetUrl;
	private UMImage media;

	/**
	 * The activity is ignored here; Umeng's ShareAction keeps it to open the board and the
	 * platform apps.
	 */
	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list.clone();
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA media) {
		platform = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	public ShareAction withText(String s) {
		text = s;
		return this;
	}

	public ShareAction withTitle(String s) {
		title = s;
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media = image;
		return this;
	}

	/** Opens the board: kept in {@link #board} until a platform is picked with {@link #pick}. */
	public void open() {
		board = this;
	}

	/** A user's pick on this board: one of its display list, passed to the app's board listener. */
	public void pick(SHARE_MEDIA media) {
		// Umeng's ShareAction has no pick; there a user's tap on the board reaches the board
		// listener.
		if (!Arrays.asList(displayList).contains(media)) {
			throw new IllegalArgumentException(media + " is not on the board " + Arrays.toString(displayList));
		}
		if (boardListener != null) {
			boardListener.onclick(new SnsPlatform(), media);
		}
	}

	/** Shares: kept in {@link #lastShared}; the callback then hears onResult on the main thread. */
	public void share() {
		lastShared = this;
		final UMShareListener listener = callback;
		final SHARE_MEDIA media = platform;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(media);
				}
			});
		}
	}

	public SHARE_MEDIA[] getDisplayList() {
		return displayList.clone();
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getMedia() {
		return media;
	}
}
