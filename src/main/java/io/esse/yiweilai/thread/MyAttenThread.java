/*
 * Loads the organizations followed by the current user and unfollows one. Both requests take the
 * user id from Family.getInstance(), which loginHttp fills on a successful login. Each request
 * runs on MyApplication.executorService, posts to Constants.HTTPURLV1 and either messages the
 * handler or passes the parsed reply, possibly null, to ErrorCode.judge. Futures are kept for
 * stopRunnable.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Family;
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

/**
 * 我的关注页面
 */
public class MyAttenThread {
	public List<Future<?>> futureList = new ArrayList<Future<?>>();
	/**
	 * 获取用户关注的所有组织
	 * @param handler
	 * @param what
	 */
	public void getMyOrganzationHttp(final Handler handler, final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The id is read when the task runs on the worker thread, not when this method is
				// called.
				JSONObject jsonObject = DataSplice.myAttenSplice(Family.getInstance().getId());
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					JSONArray array = jsonObject.optJSONArray("retbody");
					// Success sends a List<Organization> resolved from the retbody array under the
					// caller's what.
					List<Organization> organizationList = DataResolve.resolveMyOrganzationList(array);
					handler.sendMessage(handler.obtainMessage(what,organizationList));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * Declares no what parameter. position is not used in the request and is only echoed back in
	 * the reply message.
	 */
	public void cancelFollowOrganHttp(final Handler handler, final int position,final String organization_id) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.cancelFollowOrganSplice(organization_id,
						Family.getInstance().getId());
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					Message msg = handler.obtainMessage();
					// what is fixed at 0. arg1 returns the list position the caller passed in, and the
					// data the organization's id.
					msg.what = 0;
					msg.obj = jsonObject;
					msg.arg1 = position;
					// Message.getData creates the Bundle on first access, so this put lands in the
					// message's own data.
					msg.getData().putString("organization_id", organization_id);
					handler.sendMessage(msg);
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
		// cancel(true) interrupts running tasks and keeps queued ones from starting.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
