/*
 * Runs the login-related HTTP requests on the shared MyApplication.executorService and reports
 * each outcome to an Android Handler, whose thread receives the message. Each task posts a JSON
 * request to Constants.HTTPURLV1 and parses the reply. When retcode is 0 it sends a message;
 * otherwise the parsed object, which may be null, goes to ErrorCode.judge. The instance methods
 * record their Future in futureList so stopRunnable can cancel them, but the static loginHttp
 * keeps no Future, so stopRunnable cannot reach a login in progress.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 有关登录的所有线程
 */
public class LoginThread {
	/**
	 * Holds one Future per task started by this instance; only stopRunnable reads it.
	 */
	public List<Future<?>> futureList = new ArrayList<Future<?>>();

	/**
	 * 登录线程
	 */
	public static void loginHttp(final Handler handler, final int what, final JSONObject jsonObject) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				JSONObject jsonObject = Utils.string2JsonObject(data);
				// Success is the response parsed and retcode 0. optInt yields 0 for a
				// missing retcode, so a body without one also counts as success.
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					// The uid and sid from retbody are stored in the Family singleton and the
					// login flag is set before sendMessage, so that state is already in place when
					// the handler runs. The message carries the raw response string, not the
					// parsed object.
					jsonObject = jsonObject.optJSONObject("retbody");
					Family family = Family.getInstance();
					family.setId(jsonObject.optString("uid"));
					family.setSid(jsonObject.optString("sid"));
					family.setLogin(true);
					handler.sendMessage(handler.obtainMessage(what, data));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
	}

	/**
	 * 获取登录者自己的详细信息的线程
	 * @param handler
	 * @param what
	 */
	public void getFamilyDataHttp(final Handler handler, final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getFamilyDetailSplice();
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				// The failure path returns early. On success, retbody is fed to
				// DataResolve.resolveFamily and the handler gets the raw response string.
				if (jsonObject == null || jsonObject.optInt("retcode") != 0) {
					ErrorCode.judge(handler,jsonObject);
					return;
				}
				DataResolve.resolveFamily(jsonObject.optJSONObject("retbody"));
				handler.sendMessage(handler.obtainMessage(what, data));
			}
		});
		futureList.add(future);
	}

	/**
	 * 完善用户信息的线程
	 */
	public void perfectUserInfoHttp(final Handler handler, final String phone,final String nickName,final String qq,final String wechat,final String email
			,final String areaCode,final String address,final String description,final String avatar) {

		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.myDataSplice(phone, nickName, qq, wechat, email, areaCode, address,
						description, avatar);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				// A blank reply is caught before any retcode test and gets what -1 with a
				// network-error text. Success uses a fixed what 0 whose obj is the boxed retcode,
				// so the caller chooses no message code here.
				if (Utils.isBlank(data)) {
					handler.sendMessage(handler.obtainMessage(-1,"网络连接出错，请重试。"));
					return;
				}
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					handler.sendMessage(handler.obtainMessage(0, jsonObject.optInt("retcode")));
				} else {
					ErrorCode.judge(handler, jsonObject);
				}
			}
		});
		futureList.add(future);
	}
	/**
	 * 结束所有登录线程
	 */
	public void stopRunnable() {
		// cancel(true) interrupts a running task and keeps a queued one from starting; finished
		// tasks are unaffected. Entries remain in the list afterwards.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
