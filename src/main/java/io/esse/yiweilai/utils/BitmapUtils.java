/*
 * Static helpers that decode images at a reduced size, scale them, clip them to rounded or
 * circular shapes, and encode them as Base64 JPEG. Both sampled decoders make two passes: the
 * first reads only the image bounds into the options, calculateInSampleSize picks a power-of-two
 * divisor from those bounds, and the second pass decodes for real. decode is shared by the
 * Uri-based paths and chooses between a direct file read and a ContentResolver stream.
 */
package io.esse.yiweilai.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtils {

	/**
	 * 按需要的大小采样解码图片资源
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: no pixels are allocated, but outWidth and outHeight are filled in for
		// calculateInSampleSize.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 按需要的大小采样解码图片文件（文件路径，或 file:/content: 的 Uri 文本），失败时返回 null
	 */
	public static Bitmap decodeSampledBitmapFromResource(ContentResolver cr, String path, int reqWidth, int reqHeight) {
		try {
			Uri uri = Uri.parse(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream branch of decode opens a new stream for each pass, because a stream
			// consumed by the bounds pass cannot be rewound.
			decode(cr, uri, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return decode(cr, uri, options);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取 Uri 指向的图片；没有 scheme 的 Uri 当作文件路径。失败时返回 null
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			// Null options means full-size decoding, with no sampling.
			return decode(context.getContentResolver(), uri, null);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decode(ContentResolver cr, Uri uri, BitmapFactory.Options options) throws IOException {
		// A Uri parsed from a bare path such as /sdcard/a.jpg has no scheme, so it is read as a
		// file just like file: Uris. Anything else goes through the ContentResolver.
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return BitmapFactory.decodeFile(uri.getPath(), options);
		}
		InputStream in = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		// Doubles the divisor while both halved sides still reach the requested size, so the
		// result never drops below it. For example, 4000x3000 with request 1000x750 gives 2, then
		// 4 (1000x750), and stops before 8 (500x375).
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 把图片缩放成模板图片的宽高
	 */
	public static Bitmap compressBit(Bitmap bitmap, Bitmap template) {
		// Uses only the template's width and height, so the aspect ratio changes whenever the two
		// bitmaps' shapes differ.
		return Bitmap.createScaledBitmap(bitmap, template.getWidth(), template.getHeight(), true);
	}

	/**
	 * 把图片缩放成指定的宽高
	 */
	public static Bitmap bitmapCompress(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 圆角图片，pixels 为圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as an opaque mask. SRC_IN then keeps the image's
		// pixels only where the mask is, so these two steps must stay in this order.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 圆形图片：取中间的正方形裁成圆
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// Offsets centre the square crop. For example, 300x200 gives size 200, left 50 and top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source rect is the centred square and destination is the whole output, so only that
		// square is kept inside the circle mask.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 图片转成 JPEG 的 Base64 文本（不带 data:image 前缀）
	 */
	public static String bitmap2base64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP keeps the text on one line, with no newline every 76 characters.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
