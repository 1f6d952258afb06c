/*
 * Runs the news requests: one article's detail, a paged and filtered article list, the article
 * categories and the article tags. Each runs as a task on MyApplication.executorService and posts
 * a DataSplice-built request to Constants.HTTPURLV1. If the parsed reply has retcode 0, the
 * resolved entity or list goes to the handler under the caller's what; otherwise the parsed
 * object, which may be null, goes to ErrorCode.judge. Each Future is added to futureList for
 * stopRunnable.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Article;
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

public class NewsThread {
	public List<Future<?>> futureList = new ArrayList<Future<?>>();
	/**
	 * 获取新闻详情
	 * @param hanlder
	 * @param what
	 * @param articleID
	 */
	public void getNewsDetailHttp(final Handler hanlder,final int what,final String articleID) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getArticleDetail(articleID);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				Article article;
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					 // article is assigned only on the success path, where DataResolve.resolveNew
					 // builds it from retbody.
					 article = DataResolve.resolveNew(jsonObject.optJSONObject("retbody"));
					hanlder.sendMessage(hanlder.obtainMessage(what,article));
				} else {
					ErrorCode.judge(hanlder,jsonObject);
				}
			}
		});
		futureList.add(future);

	}

	/**
	 * 获取新闻资讯列表
	 * @param hanlder
	 * @param what
	 */
	public void getNewHttp(final Handler hanlder,final int what,final String pageSize,final String pageNo,final String article_type,final String keyword) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Page size, page number, type and keyword are passed as strings straight to
				// DataSplice.getNewList, with no parsing or range check here.
				JSONObject jsonObject = DataSplice.getNewList(pageSize,pageNo,article_type,keyword);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				List<Article> lists;
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					JSONArray array = jsonObject.optJSONArray("retbody");
					lists = DataResolve.resolveNewList(array);
					Message message = hanlder.obtainMessage(what,lists);
					hanlder.sendMessage(message);
				} else {
					ErrorCode.judge(hanlder,jsonObject);
				}
			}
		});
		futureList.add(future);

	}
	public void getArticleCategory(final Handler handler,final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Categories are requested under the key article_type and sent as a List<Type>.
				JSONObject jsonObject = DataSplice.getCategoryListSplice("article_type");
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					JSONArray array = jsonObject.optJSONArray("retbody");
					List<Type> types = DataResolve.resolveTypeList(array);
					handler.sendMessage(handler.obtainMessage(what,types));
				} else  {
					ErrorCode.judge(handler,jsonObject);
				}
			}
		});
		futureList.add(future);
	}

	public void getActTag(final Handler handler, final int what) {
		Future<?> future = MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Tags are requested for the article kind and resolved with resolveActTagList into
				// a List<TagEntity>.
				JSONObject jsonObject = DataSplice.getTagList("article");
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				jsonObject = Utils.string2JsonObject(data);
				List<TagEntity> tags;
				if (jsonObject != null && jsonObject.optInt("retcode") == 0) {
					JSONArray array = jsonObject.optJSONArray("retbody");
					tags = DataResolve.resolveActTagList(array);
					Message message = handler.obtainMessage(what,tags);
					handler.sendMessage(message);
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
		// cancel(true) interrupts running tasks and prevents queued ones; completed ones are
		// unaffected.
		for (int i = 0; i < futureList.size(); i++) {
			futureList.get(i).cancel(true);
		}
	}
}
