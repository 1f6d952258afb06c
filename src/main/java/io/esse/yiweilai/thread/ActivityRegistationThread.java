/*
 * Runs the activity sign-up requests: fetching QR check-in data for the current family, listing
 * the family's children, and submitting a registration. Each static method submits a task to
 * MyApplication.executorService that posts a DataSplice body to Constants.HTTPURLV1. On retcode 0
 * it sends the result to the handler under what; otherwise it passes the reply to ErrorCode.judge.
 * The Futures returned by submit are discarded, so these tasks cannot be cancelled through this
 * class.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动报名
 * 
 */
public class ActivityRegistationThread {

	// 获取二维码签到数据
	public static void getSignDataHttp(final Handler handler, final int what,
			final String activity_id) {
		MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// Family.getInstance().getId() is read inside run, so the family id used is the
				// one current when the task executes, not when the method was called.
				JSONObject jsonObject = DataSplice
						.activityRegisatationZxingSplice(activity_id, Family
								.getInstance().getId());

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);

				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {

					// The whole reply object is sent, so the handler extracts the check-in fields
					// itself.
					handler.sendMessage(handler.obtainMessage(what, object));

				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 获取学生列表
	public static void getChildrenHttp(final Handler handler, final int what) {
		MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = DataSplice
						.getMCAList("family_child_list");

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					JSONArray jsonArray = object.optJSONArray("retbody");

					List<Children> list = DataResolve
							.resolveChildrenList(jsonArray);

					handler.sendMessage(handler.obtainMessage(what, list));

				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 活动报名
	public static void registationActivityHttp(final Handler handler,
			final int what, final String activity_id, final String family_id,
			final String is_volunteer, final String contact_name,
			final String contact_phone, final List<Children> list) {

		MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {

				// The children list is captured by reference and read only when the task runs, so
				// the caller must not change it after calling this method.
				JSONObject jsonObject = DataSplice.registationSplice(
						activity_id, family_id, is_volunteer, contact_name,
						contact_phone, list);

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);

				JSONObject object = Utils.string2JsonObject(data);

				if (object != null && object.optInt("retcode") == 0) {

					// On success the handler gets the whole reply object, not a resolved entity.
					handler.sendMessage(handler.obtainMessage(what, object));

				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}
}
