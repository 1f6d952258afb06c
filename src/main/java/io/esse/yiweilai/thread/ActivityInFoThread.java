/*
 * Runs activity-related server requests in the background and hands each result to a
 * caller-supplied Handler. Every method follows the same path: build a JSON body with DataSplice,
 * post it to Constants.HTTPURLV1, and parse the reply. A reply with retcode 0 is resolved into
 * entities and sent as a message under the caller's what code. Any other reply, including a null
 * parse result, goes to ErrorCode.judge. Each method stores its task's Future in futureList, so
 * stopRunnable can cancel every request this instance has started.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.SignUpChild;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.entity.Type;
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
 * 活动相关请求
 * 
 */
public class ActivityInFoThread {
	// 存放已提交任务的集合
	public List<Future<?>> futureList = new ArrayList<Future<?>>();

	// 活动详情
	public void getActivityDetailHttp(final Handler handler, final int what,
			final String id) {
		// submit returns at once, so the caller never blocks on the network; the outcome reaches
		// the caller only through the handler.
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getActivityInfoData(id);

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);

				JSONObject object = Utils.string2JsonObject(data);
				// optInt returns 0 when retcode is absent, so a parsed reply with no retcode also
				// takes the success branch; the null check routes an unparseable reply to the
				// error branch.
				if (object != null && object.optInt("retcode") == 0) {

					ActivityInfo activityInfo = DataResolve
							.resolveActivity(object.optJSONObject("retbody"));

					// The message obj is the resolved ActivityInfo, so the handler must cast
					// msg.obj to that type for this what code.
					handler.sendMessage(handler.obtainMessage(what,
							activityInfo));
				} else {
					// judge gets the raw reply, which may be null here, and reports the failure
					// through the same handler.
					ErrorCode.judge(handler, object);
				}
			}
		});
		// The Future is added on the calling thread, after submit; stopRunnable can only reach
		// tasks whose Futures were added this way.
		futureList.add(future);
	}

	// 活动列表
	public void getActivityHttp(final Handler handler, final int what,
			final String pageSize, final String pageNo, final int charge,
			final String addrcode, final String daterange, final String name,
			final String longitude, final String latitude,final String tagName) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The nine paging, filter and location arguments pass through unchanged; the
				// charge filter is the only int.
				JSONObject param = DataSplice.activity_get_list(pageSize,
						pageNo, charge, addrcode, daterange, name, longitude,
						latitude,tagName);

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						param);

				JSONObject object = Utils.string2JsonObject(data);

				if (object != null && object.optInt("retcode") == 0) {

					JSONArray optJSONArray = object.optJSONArray("retbody");

					// The list is resolved with the same resolver as getRecommendActivity, so both
					// deliver List<ActivityInfo> to the handler.
					List<ActivityInfo> list = DataResolve
							.resolveRecomActivityList(optJSONArray);

					Message msg = handler.obtainMessage(what, list);

					handler.sendMessage(msg);
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
		futureList.add(future);
	}

	// 推荐活动
	public void getRecommendActivity(final Handler handler, final int what,
			final String pageSize, final String pageNo) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {

				JSONObject param = DataSplice.activity_get_recommend(pageSize,
						pageNo);

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						param);

				JSONObject object = Utils.string2JsonObject(data);

				if (object != null && object.optInt("retcode") == 0) {

					JSONArray optJSONArray = object.optJSONArray("retbody");

					List<ActivityInfo> list = DataResolve
							.resolveRecomActivityList(optJSONArray);

					Message msg = handler.obtainMessage(what, list);

					handler.sendMessage(msg);

				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
		futureList.add(future);
	}

	// 活动分类
	public void getActivityCategory(final Handler handler, final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = DataSplice
						.getCategoryListSplice("activity_type");

				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);

				if (object != null && object.optInt("retcode") == 0) {
					JSONArray jsonArray = object.optJSONArray("retbody");

					List<Type> list = DataResolve.resolveTypeList(jsonArray);

					handler.sendMessage(handler.obtainMessage(what, list));

				} else {
					ErrorCode.judge(handler, object);
				}

			}
		});
		futureList.add(future);

	}
	
	//活动报名人数
	public void getActivityNumP(final Handler handler, final int what,final String id){
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getActivityNumP(id);
				
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				
				if (object != null && object.optInt("retcode") == 0){
					// Sends the whole reply rather than retbody, so the handler reads the sign-up
					// count fields from the top-level object itself.
					handler.sendMessage(handler.obtainMessage(what, object));
				}else{
					ErrorCode.judge(handler, object);
				}
			}
		});
		futureList.add(future);
	}
 //根据活动获取所有报名的孩子
	
	public void getSignUpChild(final Handler handler,final int what,final String id){
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getSignChildList(id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0){
					JSONArray jsonArray = object.optJSONArray("retbody");
					// retbody is read as an array and resolved into SignUpChild entries for the
					// given activity id.
					List<SignUpChild> list = DataResolve.resolveSignupChildList(jsonArray);
					handler.sendMessage(handler.obtainMessage(what,list));
					
				}else{
					ErrorCode.judge(handler, object);
				}
			}
		});
		futureList.add(future);
	}
	
	//获取活动标签
		public void getActTag(final Handler handler, final int what){
			Future<?> future =MyApplication.executorService.submit(new Runnable() {
				@Override
				public void run() {
					// "activity" picks the tag set; the result is delivered as List<TagEntity>.
					JSONObject param = DataSplice.getTagList("activity");
					
			        String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, param);
			        JSONObject object = Utils.string2JsonObject(data);
			        
			  		if (object != null && object.optInt("retcode") == 0) {
			  			
			  			JSONArray jsonArray = object.optJSONArray("retbody");
			  			List<TagEntity> list = DataResolve.resolveActTagList(jsonArray);
			  			
			  			Message msg =handler.obtainMessage(what, list);
			  			handler.sendMessage(msg);
			  		}else{
			  			ErrorCode.judge(handler, object);
			  		}
				}
			} );
			futureList.add(future);
		}

	// 取消所有已提交的任务
	public void stopRunnable() {
		// cancel(true) stops tasks that have not started and interrupts running ones. The run
		// bodies here do not check the interrupt flag themselves, so a task that already holds its
		// reply can still send to the handler. Calling cancel on a finished Future has no effect.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
