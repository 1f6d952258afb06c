/*
 * Submits a list of answered topics in the background and delivers the graded results to the
 * handler. The request body comes from DataSplice.answerSplice. On retcode 0, the reply's retbody
 * object is resolved into a list of AnswerResult; otherwise the reply goes to ErrorCode.judge.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.Topic;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class AnswerThread {
	
	// 提交作业
	public static void assignmentHttp(final Handler handler, final int what,
			final List<Topic> list) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The topic list is read when the task runs, so the caller must leave it unchanged
				// until then.
				JSONObject jsonObject = DataSplice.answerSplice(list);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// This local list shadows the captured Topic list, and retbody is read as an
					// object here, not as an array.
					List<AnswerResult> list = DataResolve
							.resolveAnswerResultList(object
									.optJSONObject("retbody"));
					handler.sendMessage(handler.obtainMessage(what, list));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}
}
