/*
 * Runs the family-member requests: fetching one member or the whole list, adding, updating and
 * deleting a member. Each call submits a task to MyApplication.executorService. The task builds
 * its request with a DataSplice helper, posts it to Constants.HTTPURLV1 and parses the reply. When
 * retcode is 0 the handler gets a message; otherwise the parsed object, possibly null, goes to
 * ErrorCode.judge. Every Future is appended to futureList so stopRunnable can cancel all of them
 * together.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Member;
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

public class MemberThread {
	/**
	 * Grows by one entry per call and is never trimmed in this class.
	 */
	public List<Future<?>> futureList = new ArrayList<Future<?>>();

	/**
	 * 获取成员详情
	 * @param handler
	 * @param what
	 * @param member_id
	 */
	public void getMemberDetailHttp(final Handler handler, final int what, final String member_id) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getMemberDetail(member_id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				// Success sends a Member built from retbody by DataResolve, not raw JSON, under
				// the caller's what.
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					Member member = DataResolve.resolveMember(jsonObject.optJSONObject("retbody"));
					handler.sendMessage(handler.obtainMessage(what, member));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 获取成员列表
	 * @param handler
	 * @param what
	 */
	public void getMemberHttp(final Handler handler, final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The list is chosen by the name family_member_list. MyActivityThread calls the
				// same helper with family_activity_list.
				JSONObject jsonObject = DataSplice.getMCAList("family_member_list");
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					// optJSONArray yields null when retbody is missing or not an array, and that
					// null is passed on to resolveMemberList.
					JSONArray array = jsonObject.optJSONArray("retbody");
					List<Member> members = DataResolve.resolveMemberList(array);
					handler.sendMessage(handler.obtainMessage(what, members));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 添加成员信息
	 * @param handler
	 * @param name
	 * @param nickName
	 * @param sex
	 * @param phone
	 * @param email
	 * @param wechat
	 * @param birthday
	 * @param qq
	 * @param job
	 * @param role
	 * @param description
	 * @param avatar
	 */
	public void perfectMemberInfoHttp(final Handler handler, final String name, final String nickName, final String sex,
			final String phone, final String email, final String wechat, final String birthday, final String qq,
			final String job, final String role, final String description, final String avatar) {

		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.memberSplice(name, nickName, sex, phone, email, wechat, birthday, qq,
						job, role, description, avatar);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);

				// Success uses a fixed what 0 with the whole parsed reply as obj, not a
				// caller-chosen code.
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					handler.sendMessage(handler.obtainMessage(0, jsonObject));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 更新成员信息
	 * @param handler
	 * @param memberId
	 * @param name
	 * @param nickName
	 * @param sex
	 * @param phone
	 * @param email
	 * @param wechat
	 * @param birthday
	 * @param qq
	 * @param job
	 * @param role
	 * @param description
	 * @param avatar
	 */
	public void updateMemberInfoHttp(final Handler handler, final String memberId, final String name, final String nickName,
			final String sex, final String phone, final String email, final String wechat, final String birthday,
			final String qq, final String job, final String role, final String description, final String avatar) {

		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.updateMemberSplice(memberId, name, nickName, sex, phone, email, wechat,
						birthday, qq, job, role, description, avatar);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					// Success uses a fixed what 1, unlike the 0 used by perfectMemberInfoHttp, so
					// one handler can tell an update reply from an add reply.
					handler.sendMessage(handler.obtainMessage(1, jsonObject));
				} else {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	/**
	 * 删除成员
	 * @param handler
	 * @param member_id
	 * @param what
	 */
	public void deleteMemberHttp(final Handler handler, final String member_id, final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Here the caller's what comes after member_id in the parameter list, unlike the
				// other methods of this class.
				JSONObject jsonObject = DataSplice.deleteMemberSplice(member_id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					handler.sendMessage(handler.obtainMessage(what, jsonObject));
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
		// cancel(true) interrupts running tasks and prevents queued ones from starting; completed
		// ones are unaffected.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
