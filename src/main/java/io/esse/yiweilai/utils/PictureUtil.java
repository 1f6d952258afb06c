/*
 * Starts the system camera or gallery for a result, sharing the camera target through static
 * fields. A page sets IMAGE_LOCATION, calls initImageUri to build imageUri, and then calls
 * getImageFromCamera. The calling activity tells the two results apart by request codes 2 and 4.
 */
package io.esse.yiweilai.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图
 */
public class PictureUtil {
	/**
	 * 拍照图片保存的文件夹
	 */
	public static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().toString()
			+ "/yiweilai/camera";
	/**
	 * 拍照图片的保存路径，各页面在 initImageUri 之前设置
	 */
	public static String IMAGE_LOCATION;
	/**
	 * 拍照图片的 Uri，由 initImageUri 按 IMAGE_LOCATION 生成
	 */
	public static Uri imageUri;

	/**
	 * 按 IMAGE_LOCATION 设置拍照图片的保存地址
	 */
	public static void initImageUri() {
		File file = new File(IMAGE_FILE_LOCATION);
		if (!file.exists()) {
			// Creates only the camera folder. The file in IMAGE_LOCATION is left for the camera
			// app to write.
			file.mkdirs();
		}
		// IMAGE_LOCATION must already be set, because a null path makes the File constructor throw
		// NullPointerException.
		imageUri = Uri.fromFile(new File(IMAGE_LOCATION));
	}

	/**
	 * 拍照，requestCode 为 2，照片存到 imageUri
	 */
	public static void getImageFromCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full-size photo to imageUri, so the caller reads
		// the file there rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 从相册选图，requestCode 为 4，结果的 getData() 是所选图片的 Uri
	 */
	public static void getImageFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 4);
	}
}
