/*
 * Lets the user frame a fixed-shape part of a picture and saves that part scaled to a given size.
 * onCreate decodes the picture in two passes, bounds then sampled pixels, into bitmap; CropView
 * shows it and keeps the frame in bitmap pixels, and save copies that frame out of the same
 * bitmap, so view and output share one coordinate system. CropView refits the bitmap to its own
 * size on every draw and touch-down, so size changes need no extra code.
 */
package io.esse.yiweilai.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片. Extras in: "image-path" (a file: or content: Uri string, or a plain path), "aspectX" and
 * "aspectY" (the frame's shape), "outputX" and "outputY" (the size of the saved picture). The user
 * drags the frame over the picture; 确定 saves the framed part, scaled to outputX x outputY, as a JPEG
 * file and returns RESULT_OK with its path in "savepath". Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	/** The source is decoded at most this many pixels on its longer side. */
	private static final int MAX_SIDE = 2048;

	private ImageView back_none;
	private TextView name_none;
	private CropView image;
	private Button crop_ok;

	private Bitmap bitmap;
	private int outputX, outputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("裁剪图片");
		image = (CropView) findViewById(R.id.image);
		crop_ok = (Button) findViewById(R.id.crop_ok);
		back_none.setOnClickListener(this);
		crop_ok.setOnClickListener(this);

		Intent intent = getIntent();
		// Missing size extras give a 300 by 300 picture, and missing aspect extras below give a
		// square frame.
		outputX = intent.getIntExtra("outputX", 300);
		outputY = intent.getIntExtra("outputY", 300);
		bitmap = decode(Uri.parse(intent.getStringExtra("image-path")));
		if (bitmap == null) {
			Utils.showToast(this, "图片读取失败");
			finish();
			return;
		}
		image.setImage(bitmap, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == crop_ok) {
			save();
		}
	}

	private void save() {
		Bitmap out = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		// The frame is stretched onto the whole output, so a frame of another shape is distorted:
		// a 400x400 frame saved at 300x150 is scaled 0.75 across but 0.375 down.
		new Canvas(out).drawBitmap(bitmap, image.getCropRect(), new Rect(0, 0, outputX, outputY),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		// getExternalFilesDir returns null when shared storage is unavailable; the app's cache
		// directory is used then.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		File file = new File(dir, Constants.CROP_CACHE_FOLDER);
		try (FileOutputStream stream = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (IOException e) {
			Utils.showToast(this, "保存失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("savepath", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** Reads the picture, sampled down so its longer side is at most MAX_SIDE; null if unreadable. */
	private Bitmap decode(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass fills only outWidth and outHeight and returns no bitmap, so its result is
		// ignored.
		decode(uri, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: a 5000x3000 picture tries 1 (5000), 2 (2500), then 4 (1250, within 2048) and
		// decodes at about 1250x750. If the bounds pass failed, the sizes are not positive and the
		// loop is skipped.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		return decode(uri, options);
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) {
		String scheme = uri.getScheme();
		// No scheme (a plain path) or file: opens the path directly; any other scheme, such as
		// content:, goes through the ContentResolver.
		try (InputStream in = scheme == null || "file".equals(scheme) ? new FileInputStream(uri.getPath())
				: getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Shows a picture fitted into the view, darkened outside a frame of a fixed aspect ratio that
	 * the user drags over it. The frame starts as the largest of that ratio, centred.
	 */
	public static class CropView extends View {
		private Bitmap bitmap;
		/** The frame, in the bitmap's pixels. */
		private final RectF crop = new RectF();
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shadePaint = new Paint();
		private final Paint framePaint = new Paint();
		/** Where the bitmap is drawn: its scale and top-left corner in the view. */
		private float scale, left, top;
		private float lastX, lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			shadePaint.setColor(0x99000000);
			framePaint.setColor(Color.parseColor("#FF8A3D"));
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
			this.bitmap = bitmap;
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			float cw = w;
			// Example: a 1000x600 bitmap at 1:1 first tries 1000x1000, too tall, so the frame
			// becomes 600x600 and is centred at (200,0)-(800,600).
			float ch = w * aspectY / aspectX;
			if (ch > h) {
				ch = h;
				cw = h * aspectX / aspectY;
			}
			crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
			invalidate();
		}

		/** The framed part of the bitmap, in its pixels. */
		public Rect getCropRect() {
			return new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right),
					Math.round(crop.bottom));
		}

		private void fit() {
			// Example: a 1000x600 bitmap in a 500x500 view gets scale min(0.5, 0.83) = 0.5, left 0
			// and top (500 - 300) / 2 = 100.
			scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			left = (getWidth() - bitmap.getWidth() * scale) / 2;
			top = (getHeight() - bitmap.getHeight() * scale) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			fit();
			RectF picture = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
			RectF frame = new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale,
					top + crop.bottom * scale);
			canvas.drawBitmap(bitmap, null, picture, bitmapPaint);
			// Four bands shade the picture outside the frame without overlapping: full-width ones
			// above and below, and side ones only as tall as the frame.
			canvas.drawRect(picture.left, picture.top, picture.right, frame.top, shadePaint);
			canvas.drawRect(picture.left, frame.bottom, picture.right, picture.bottom, shadePaint);
			canvas.drawRect(picture.left, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, picture.right, frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				fit();
				// Only a touch inside the frame starts a drag.
				if (!crop.contains((event.getX() - left) / scale, (event.getY() - top) / scale)) {
					// Returning false from ACTION_DOWN declines the gesture, so no MOVE events for
					// it reach this view.
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Dividing by scale turns the finger's movement in view pixels into bitmap pixels,
				// the units of crop.
				float dx = (event.getX() - lastX) / scale;
				float dy = (event.getY() - lastY) / scale;
				// The frame stays on the picture.
				dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
				dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
				crop.offset(dx, dy);
				invalidate();
				break;
			}
			// Updated for every handled event, including ACTION_DOWN, so the first move is
			// measured from the touch-down point.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
