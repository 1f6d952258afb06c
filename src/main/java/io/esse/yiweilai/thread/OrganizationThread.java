/*
 * Fetches one organization's detail and the activities belonging to that organization. Each
 * request runs on MyApplication.executorService and posts a DataSplice-built request to
 * Constants.HTTPURLV1. A reply with retcode 0 is resolved by DataResolve and sent under the
 * caller's what; any other reply, including an unparsable one passed as null, goes to
 * ErrorCode.judge. Futures accumulate in futureList until stopRunnable cancels them.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Organization;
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

public class OrganizationThread {
	public List<Future<?>> futureList = new ArrayList<Future<?>>();
	/**
	 * 获取组织详情
	 * @param handler
	 * @param what
	 * @param orgnization_id
	 */
	public void getOrganizationDetailHttp(final Handler handler, final int what, final String orgnization_id) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getOrganizationDetail(orgnization_id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					// retbody is read as an object and resolved into a single Organization.
					Organization organization = DataResolve.resolveOrganization(jsonObject.optJSONObject("retbody"));
					handler.sendMessage(handler.obtainMessage(what, organization));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}
	/**
	 * 获取组织内的活动列表
	 * @param handler
	 * @param what
	 * @param orgnization_id
	 */
	public void getActivityHttp(final Handler handler, final int what, final String orgnization_id) {

		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The organization id selects the activities; the reply's retbody array becomes a
				// List<ActivityInfo>.
				JSONObject jsonObject = DataSplice.getOrganActivity(orgnization_id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					JSONArray array = jsonObject.optJSONArray("retbody");
					List<ActivityInfo> activities = DataResolve.resolveActivityList(array);
					handler.sendMessage(handler.obtainMessage(what,activities));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 结束所有的线程
	 */
	public void stopRunnable() {
		// cancel(true) interrupts running tasks and keeps queued ones from starting; finished
		// tasks are unaffected.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
