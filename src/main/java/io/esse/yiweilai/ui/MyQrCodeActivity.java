/*
 * Builds a QR code image on the device and shows it in place of a loading view, behind a title bar
 * whose back icon closes the page. onCreate works out a pixel size from the screen density, asks
 * encode for a bitmap of that size and swaps the loader for the image. encode turns ZXing's module
 * matrix into an ARGB bitmap pixel by pixel. Nothing is fetched from the network, so the whole job
 * finishes inside onCreate.
 */
package io.esse.yiweilai.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码: the logged-in family's QR code, made on the device. It holds "family_id:" followed by
 * the family's id (family_id is the name the backend gives that id).
 */
public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_none;
	private TextView name_none;
	private LinearLayout qrcode_load;
	private ImageView myqrcode_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqrcode);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("我的二维码");
		qrcode_load = (LinearLayout) findViewById(R.id.qrcode_load);
		myqrcode_img = (ImageView) findViewById(R.id.myqrcode_img);
		back_none.setOnClickListener(this);

		// The image view is 240dp with 12dp padding, so the code is drawn at 216dp.
		int size = (int) (216 * getResources().getDisplayMetrics().density);
		try {
			// Encoding runs on the main thread during onCreate, and the image is made visible only
			// after a bitmap exists. For example, at density 2.0 the bitmap is 432 x 432 pixels.
			myqrcode_img.setImageBitmap(encode("family_id:" + Family.getInstance().getId(), size));
			myqrcode_img.setVisibility(View.VISIBLE);
		} catch (WriterException e) {
			Utils.showToast(this, "二维码生成失败");
		}
		// Hidden on both the success and the failure path, because encoding has already finished
		// by this point.
		qrcode_load.setVisibility(View.GONE);
	}

	/** Draws text as a QR code of size x size pixels, black on white. */
	private static Bitmap encode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A one-module quiet zone instead of ZXing's default of four, so the code itself fills
		// more of the image.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// Read back from the matrix rather than reusing size, because QRCodeWriter returns a
		// larger matrix when the requested size is too small for the code's modules plus margin.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: row y starts at y * width. This matches the stride of width
				// passed to setPixels below.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		}
	}
}
