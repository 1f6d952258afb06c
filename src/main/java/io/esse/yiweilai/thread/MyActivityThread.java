/*
 * Fetches the family activity list and sends two kinds of per-activity cancellation request, each
 * as a task on MyApplication.executorService that posts to Constants.HTTPURLV1. A reply with
 * retcode 0 becomes a handler message; anything else, including an unparsable reply passed as
 * null, goes to ErrorCode.judge. The cancellation replies also carry the list position the caller
 * passed in. Futures collect in futureList for stopRunnable.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.MyActivityInfo;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivityThread {
	public List<Future<?>> futureList = new ArrayList<Future<?>>();
	/**
	 * 获取活动列表线程
	 */
	public void getActivityHttp(final Handler handler, final int what) {

		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Uses the same list helper as the member list, selected by the name
				// family_activity_list.
				JSONObject jsonObject = DataSplice.getMCAList("family_activity_list");
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					JSONArray array = jsonObject.optJSONArray("retbody");
					List<MyActivityInfo> myActivityInfos = DataResolve.resolveMyActivityInfoList(array);
					handler.sendMessage(handler.obtainMessage(what, myActivityInfos));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}
	/**
	 * 取消报名的线程
	 * @param handler
	 * @param what
	 * @param activityId
	 * @param clickPosition
	 */
	public void cancelSign(final Handler handler,final int what,final String activityId,final int clickPosition){
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject json = DataSplice.cancelSignSplice(activityId);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,json);
				json = Utils.string2JsonObject(data);
				// The success message holds the caller's what, the parsed reply as obj, and
				// clickPosition in arg1. For example, cancelling from row 3 comes back with arg1 =
				// 3, so the handler knows which row the reply belongs to.
				if (json != null && json.optInt("retcode") == 0) {
					Message message = handler.obtainMessage();
					message.what = what;
					message.obj = json;
					message.arg1 = clickPosition;
					handler.sendMessage(message);
				} else {
					ErrorCode.judge(handler,json);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 取消志愿者的线程
	 * @param handler
	 * @param what
	 * @param activityId
	 * @param clickPosition
	 */
	public void cancelVol(final Handler handler,final int what,final String activityId,final int clickPosition){
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject json = DataSplice.cancelVolSplice(activityId);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,json);
				json = Utils.string2JsonObject(data);
				// Uses the same message layout as cancelSign; only the request built by
				// cancelVolSplice differs.
				if (json != null && json.optInt("retcode") == 0) {
					Message message = handler.obtainMessage();
					message.what = what;
					message.obj = json;
					message.arg1 = clickPosition;
					handler.sendMessage(message);
				} else {
					ErrorCode.judge(handler,json);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 结束所有的线程
	 */
	public void stopRunnable() {
		// cancel(true) interrupts running tasks and stops queued ones; finished tasks stay
		// unaffected in the list.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
