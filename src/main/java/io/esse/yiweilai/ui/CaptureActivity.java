/*
 * Scans QR codes from the camera preview and, once one holds an activity link, fetches the
 * family's sign record and opens the matching check-in screen. Two fields gate the work: camera is
 * null while paused and activityId is non-null while a lookup runs; requestFrame asks for a frame
 * in neither case, so at most one frame is decoded at a time and lookups never overlap. The
 * preview starts when both camera and surface exist, whichever arrives last.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.thread.ActivityRegistationThread;
import io.esse.yiweilai.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫一扫: reads an activity's QR code (its share link, Constants.HTTP2 + "activities/" + id + "/")
 * from the camera's preview frames, asks the family's sign history for that activity and opens the
 * check-in: ActivityRegistrationActivity when the family has a sign record, ActivityNoSignUPActivity
 * (walk-in) when it has none.
 * <p>
 * The camera hands one frame at a time (setOneShotPreviewCallback with this activity as the
 * callback); each frame is decoded on a worker thread and the next frame is asked for when no code
 * was found.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private ImageView back_none;
	private TextView name_none;
	private SurfaceView preview_view;

	/** The open camera; null while paused or when the device has none. */
	Camera camera;
	/**
	 * Recorded when the camera opens; each frame task copies them, since the NV21 byte layout
	 * depends on the preview size.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * startPreview needs both this flag and an open camera, because surfaceCreated and onResume
	 * can come in either order.
	 */
	private boolean hasSurface;
	/** The activity whose sign history has been asked for; null while scanning. */
	private String activityId;

	/**
	 * what 0 is the sign history reply, 1 a decoded text, 2 a frame without a QR code; -1, 101 and
	 * 1005 (a failed request, shown by BaseHandler) scan again.
	 */
	Handler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Utils.disPop(loadPop);
				openCheckIn((JSONObject) msg.obj);
			} else if (msg.what == 1) {
				// a frame decoded after onPause is dropped (onResume asks for new ones), and so is
				// one decoded while a code is already being looked up
				if (camera == null || activityId != null) {
					return;
				}
				String id = activityId((String) msg.obj);
				if (id == null) {
					Utils.showToast(CaptureActivity.this, "不是活动二维码");
					// the code is likely still in front of the camera: wait before the next frame
					handler.postDelayed(scanAgain, 2000);
				} else {
					// Setting activityId before the request stops requestFrame from asking for
					// frames until the reply or a failure arrives.
					activityId = id;
					loadPop.showAtLocation(preview_view, Gravity.CENTER, 0, 0);
					// Passes 0 as the reply's what, so a successful reply lands in the first
					// branch above, while openCheckIn still finds activityId set.
					ActivityRegistationThread.getSignDataHttp(handler, 0, id);
				}
			} else if (msg.what == 2) {
				// Asks at once; requestFrame does nothing if the screen paused or a lookup started
				// meanwhile.
				requestFrame();
			} else if (msg.what == -1 || msg.what == 101 || msg.what == 1005) {
				activityId = null;
				handler.postDelayed(scanAgain, 2000);
			}
		}
	};

	private final Runnable scanAgain = new Runnable() {
		@Override
		public void run() {
			requestFrame();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("扫一扫");
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		back_none.setOnClickListener(this);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
		// Drops a pending delayed scanAgain so it cannot run once the screen is destroyed.
		handler.removeCallbacks(scanAgain);
	}

	/** Opens the back camera and asks for a frame; without a camera only a toast is shown. */
	private void openCamera() {
		try {
			// Camera.open returns null on a device without a back-facing camera and throws when
			// the camera cannot be opened; both end in the toast below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			// in use, not allowed, or no camera service
			camera = null;
		}
		if (camera == null) {
			Utils.showToast(this, "无法打开摄像头");
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Back cameras are mounted at 90 degrees to the natural orientation of a phone.
		int degrees = 90 * getWindowManager().getDefaultDisplay().getRotation();
		// getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270: portrait (0)
		// turns the display 90, landscape at 90 turns it 0, and 270 gives (90 - 270 + 360) % 360 =
		// 180.
		camera.setDisplayOrientation((90 - degrees + 360) % 360);
		startPreview();
		requestFrame();
	}

	/** Starts the preview once both the camera and the surface are there. */
	private void startPreview() {
		if (camera == null || !hasSurface) {
			return;
		}
		try {
			camera.setPreviewDisplay(preview_view.getHolder());
			camera.startPreview();
		} catch (IOException e) {
			Utils.showToast(this, "无法打开摄像头");
		}
	}

	/** Asks the camera for the next preview frame, unless paused or a code is being looked up. */
	private void requestFrame() {
		if (camera != null && activityId == null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first so a pending one-shot request is not delivered to a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** A preview frame (NV21, previewWidth x previewHeight): decoded on a worker thread. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final int width = previewWidth;
		final int height = previewHeight;
		// Decoding runs on the shared executor off the main thread; results return through
		// handler, so camera and activityId are touched only on the main thread.
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				if (text != null) {
					handler.sendMessage(handler.obtainMessage(1, text));
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/** The text of the QR code in an NV21 frame (its Y plane is the luminance), or null. */
	static String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** The id in an activity's share link Constants.HTTP2 + "activities/" + id + "/", or null. */
	static String activityId(String text) {
		String prefix = Constants.HTTP2 + Constants.ACTIVITY_SHARE;
		// The length test needs at least one character between prefix and the closing slash:
		// prefix + "/" fails it, while prefix + "42/" passes and yields "42".
		if (!text.startsWith(prefix) || !text.endsWith("/") || text.length() <= prefix.length() + 1) {
			return null;
		}
		String id = text.substring(prefix.length(), text.length() - 1);
		// An inner slash means a deeper path, such as prefix + "7/sign/", which is rejected.
		return id.contains("/") ? null : id;
	}

	/**
	 * The reply's retbody is the family's sign record for the activity (an array of at most one).
	 * With a record the registration screen shows and edits it; without one the walk-in screen
	 * opens. Both fetch what they need from the activity id.
	 */
	private void openCheckIn(JSONObject reply) {
		// optJSONArray gives null when retbody is missing or not an array, which leads to the
		// walk-in screen.
		JSONArray history = reply.optJSONArray(Constants.RETBODY);
		ActivityInfo activity = new ActivityInfo();
		activity.setId(activityId);
		Intent intent;
		// optJSONObject(0) is null for an empty array or a non-object first entry, and an empty
		// object also counts as no record.
		if (history != null && history.optJSONObject(0) != null && history.optJSONObject(0).length() > 0) {
			intent = new Intent(this, ActivityRegistrationActivity.class);
			intent.putExtra("object", history.toString());
		} else {
			intent = new Intent(this, ActivityNoSignUPActivity.class);
		}
		intent.putExtra("activity", activity);
		startActivity(intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		}
	}
}
