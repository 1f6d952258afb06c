/*
 * Handles registration: sending a verification code to a phone, checking that code, and submitting
 * the registration. The two code requests post to Constants.HTTPURLV1 plus Constants.SENDCODE,
 * while registration posts the caller's JSON to Constants.HTTPURLV1 alone. All three run on
 * MyApplication.executorService and report to a handler, and their futures go into futureList for
 * stopRunnable.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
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
 * 有关注册方面线程
 *
 */
public class RegisterThread {
	public List<Future<?>> futureList = new ArrayList<Future<?>>();
	/**
	 * 发送验证码线程
	 * @param handler
	 * @param what
	 * @param phone
	 */
	public void sendCodeHttp(final Handler handler, final int what,final String phone) {

		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getCode(phone);
				// On success the parsed reply is sent under the caller's what; on failure only
				// ErrorCode.judge is called.
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1+Constants.SENDCODE,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject == null || jsonObject.optInt("retcode")!=0) {
					ErrorCode.judge(handler,jsonObject);
				} else {
					handler.sendMessage(handler.obtainMessage(what,jsonObject));
				}
			}
		});
		futureList.add(future);
	}
	
	/**
	 * 发送验证码确认线程
	 * @param handler
	 * @param what
	 * @param phone
	 * @param code
	 */
	public void veriCodeHttp(final Handler handler, final int what,final String phone,final String code) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.veriCode(phone,code);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1+Constants.SENDCODE,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject == null || jsonObject.optInt("retcode")!=0) {
					ErrorCode.judge(handler,jsonObject);
				}
				handler.sendMessage(handler.obtainMessage(what,jsonObject));
			}
		});
		futureList.add(future);
	}
	/**
	 * 注册线程
	 */
	public void registerHttp(final Handler handler, final JSONObject jsonObject) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				JSONObject json = Utils.string2JsonObject(data);
				// On retcode 0, retbody replaces json, is resolved into the Family data, and is
				// sent under a fixed what 0.
				if (json != null && json.optInt("retcode") == 0) {
					json = json.optJSONObject("retbody");
					DataResolve.resolveFamily(json);
					handler.sendMessage(handler.obtainMessage(0, json));
				} else if(json != null && (json.optInt("retcode") == 1100 || json.optInt("retcode") == 1201)){//当手机号已注册时,下面操作
					handler.sendMessage(handler.obtainMessage(-1,"手机号已经注册"));
				} else {
					ErrorCode.judge(handler,json);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 结束所有注册线程
	 */
	public void stopRunnable() {
		// cancel(true) interrupts running tasks and stops queued ones; entries stay in the list.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}

}
