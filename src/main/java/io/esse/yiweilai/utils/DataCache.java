/*
 * Stores lists of ActivityInfo, Article and Advertising objects in a SharedPreferences file as
 * flat per-field entries, and reads them back so screens can show cached content. Each kind has a
 * writer and a reader. The writer runs on a new Thread and commits one Editor batch. The reader
 * runs on MyApplication.executorService, rebuilds the list and posts it to the given Handler as a
 * Message whose what is the caller's code and whose obj is the list. Each entry key joins the
 * cache key, a kind marker, the field name and the list index, and a stored count tells the reader
 * how many indices to visit. The public wrappers only fix the cache key: home lists use literal
 * keys, detail caches wrap one object in a list, and the named variants prefix "art" or "act" to a
 * caller's name.
 */
package io.esse.yiweilai.utils;

import android.content.SharedPreferences;
import android.os.Handler;

import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.Advertising;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.myApplication.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and holds no state, so the SharedPreferences passed in is the only
 * storage. A write and its matching read must therefore get the same file and key.
 */
public class DataCache {

	
	/**
	 * Writes under the literal key "homeHot", which getHomeHotAct reads back, so the two literals
	 * must stay identical.
	 */
	public static void homeHotActivityCache(List<ActivityInfo> infos, SharedPreferences preferences) {
		activityinfoCache(infos, preferences, "homeHot");
	}
	
	/**
	 * The result arrives later on the handler's thread rather than as a return value, and it is an
	 * empty list when nothing was cached.
	 */
	public static void getHomeHotAct(SharedPreferences preferences, Handler handler, int what) {
		
		getActivityInfos("homeHot", preferences, handler, what);
	}
	
	
	public static void homeNewActivityCache(List<ActivityInfo> infos, SharedPreferences preferences) {
		activityinfoCache(infos, preferences, "homeNew");
	}
	
	public static void getHomeNewAct(SharedPreferences preferences, Handler handler, int what) {
		
		getActivityInfos("homeNew", preferences, handler, what);
	}
	
	
	public static void homeArticlesCache(List<Article> articles, SharedPreferences preferences) {
		articleCache(articles, preferences, "homeArticles");
	}

	public static void getHomeArticles(SharedPreferences preferences,
			Handler handler, int what) {
		getArticleCache("homeArticles", preferences, handler, what);
	}
	
	
	
	public static void homeAdvCache(List<Advertising> advs, SharedPreferences preferences) {
		addAdvCache(advs, preferences, "homeAdv");
	}
	
	public static void getHomeAdv(SharedPreferences preferences, Handler handler, int what) {
		getAdvCache("homeAdv", preferences, handler, what);
	}
	
	
	/**
	 * Wraps the one object in a one-element list so the detail cache reuses the list format. A
	 * later call overwrites index 0 and sets the count to 1. A null preferences skips the write
	 * instead of failing on the worker thread.
	 */
	public static void activityDetailCache(SharedPreferences preferences, ActivityInfo info) {
		if(preferences != null) {
			List<ActivityInfo> infos = new ArrayList<ActivityInfo>();
			infos.add(info);
			activityinfoCache(infos, preferences, "actDet");			
		}
	}
	
	/**
	 * Posts a list of at most one element, or an empty list when nothing was stored or the stored
	 * id is blank.
	 */
	public static void getActivityDetailCache(SharedPreferences preferences, Handler handler ,int what) {
		getActivityInfos("actDet", preferences, handler, what);
	}
	
	public static void articleDetailCache(SharedPreferences preferences, Article article) {
		if(preferences != null) {
			List<Article> articles = new ArrayList<Article>();
			articles.add(article);
			articleCache(articles, preferences, "artDet");
		}
	}
	
	public static void getArticleDetailCache(SharedPreferences preferences, Handler handler ,int what) {
		getArticleCache("artDet", preferences, handler, what);
	}
	
	/**
	 * The name gets an "art" prefix, so name "Foo" becomes key "artFoo", with its count at
	 * "artFoonewNum"; getArticleCache with the same name reads it back.
	 */
	public static void articleCache(SharedPreferences preferences, List<Article> infos, String name) {
		articleCache(infos, preferences, "art"+name);
	}
	
	
	public static void getArticleCache(SharedPreferences preferences, Handler handler ,int what, String name) {
		getArticleCache("art"+name, preferences, handler, what);
	}
	
	
	/**
	 * The name gets an "act" prefix, so name "Foo" becomes key "actFoo", with its count at
	 * "actFooactNum" and the first id at "actFooactid0".
	 */
	public static void activityInfoCache(SharedPreferences preferences, List<ActivityInfo> infos, String name) {
		activityinfoCache(infos, preferences, "act"+name);
	}
	
	public static void getActivityInfoCache(SharedPreferences preferences, Handler handler ,int what, String name) {
		getActivityInfos("act"+name, preferences, handler, what);
	}

	
	/**
	 * Starts a fresh Thread per call, so the call returns before anything is stored. A read
	 * started right after it may still see the previous contents. Entries left from an earlier,
	 * longer list stay in the file but are not read, because the reader stops at the new count.
	 */
	public static void activityinfoCache(final List<ActivityInfo> infos, final SharedPreferences preferences,final String key) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// One Editor collects every field and is committed once, so the new count and its
				// entries become visible together.
				SharedPreferences.Editor edit = preferences.edit();
				// A null or empty list sets only this key's count to 0, so other caches sharing the
				// same file stay.
				if(infos == null || infos.size() <= 0) {
					edit.putInt(key+"actNum", 0);
					edit.commit();
					return;
				}
				// The reader visits indices 0 to count-1 only; for example, three infos give count
				// 3 and entries 0, 1 and 2.
				edit.putInt(key+"actNum", infos.size());
				for(int i=0; i<infos.size(); i++) {
					ActivityInfo info = infos.get(i);
					// Each key is key + "act" + field + index, so key "homeHot" with i 2 gives
					// "homeHotactid2", and the reader must build the identical string.
					edit.putString(key+"actid"+i, info.getId());
					edit.putString(key+"acttype"+i, info.getType());
					edit.putString(key+"actname"+i, info.getName());
					edit.putString(key+"actupdated_at"+i, info.getUpdated_at());
					edit.putString(key+"actsummary"+i, info.getSummary());
					edit.putString(key+"acttarget_child"+i, info.getTarget_child());
					edit.putString(key+"actpurchase_project"+i, info.getPurchase_project());
					edit.putString(key+"actis_crowdfunding"+i, info.getIs_crowdfunding());
					edit.putString(key+"actsubject"+i, info.getSubject());
					edit.putString(key+"actdeleted_at"+i, info.getDeleted_at());
					edit.putString(key+"actbegin_datetime"+i, info.getBegin_datetime());
					edit.putString(key+"actcontent"+i, info.getContent());
					edit.putString(key+"actis_series"+i, info.getIs_series());
					edit.putString(key+"actis_series"+i, info.getIs_series());
					// Size, deleted, volunteer_number, like, comm and look go in with putInt and
					// must be read back with getInt under the same key.
					edit.putInt(key+"actsize"+i, info.getSize());
					edit.putString(key+"actemail"+i, info.getEmail());
					edit.putString(key+"actstatus"+i, info.getStatus());
					edit.putString(key+"actend_datetime"+i, info.getEnd_datetime());
					edit.putInt(key+"actdeleted"+i, info.getDeleted());
					edit.putString(key+"actposter"+i, info.getPoster());
					edit.putString(key+"actvisibility"+i, info.getVisibility());
					edit.putString(key+"actorganization_id"+i, info.getOrganization_id());
					edit.putString(key+"actphone"+i, info.getPhone());
					
					// Address fields are written without the "act" marker, as key + field + index,
					// and a null Addrcode writes nothing for this index.
					addrcodeCache(edit, info.getAddrcode(), key, i);
					
					edit.putString(key+"actaddress"+i, info.getAddress());
					edit.putString(key+"actorganization"+i, info.getOrganization());
					edit.putString(key+"actcreated_at"+i, info.getCreated_at());
					edit.putString(key+"actbudget"+i, info.getBudget());
					edit.putString(key+"actperson"+i, info.getPerson());
					edit.putInt(key+"actvolunteer_number"+i, info.getVolunteer_number());
					edit.putString(key+"actadvert_id"+i, info.getAdvert_id());
					edit.putString(key+"actfee_required"+i, info.getFee_required());
					edit.putString(key+"actfee_form"+i, info.getFee_form());
					edit.putString(key+"actlongitude"+i, info.getLongitude());
					edit.putString(key+"actlatitude"+i, info.getLatitude());
					edit.putString(key+"actremarks"+i, info.getRemarks());
						
					// Charge is kept as its decimal text, so 12.5 becomes "12.5", which the reader
					// parses with Double.parseDouble.
					edit.putString(key+"actcharge"+i, info.getCharge()+"");
					edit.putInt(key+"actlike"+i, info.getLike());
					edit.putInt(key+"actcomm"+i, info.getComm());
					edit.putInt(key+"actlook"+i, info.getLook());
					
					// A per-entry tag count tells the reader how many tag keys to fetch. Tag j of
					// entry i goes to key + "acttag" + i + "_" + j, for example
					// "homeHotacttag2_0".
					int tagSize = info.getTags().size();
					edit.putInt(key+"acttagNum"+i, tagSize);
					if(tagSize >= 0) {
						for(int j=0; j<tagSize; j++) {
							TagEntity tag = info.getTags().get(j);
							edit.putString(key+"acttag"+i+"_"+j, tag.getName());
						}
					}
				}
				// commit blocks until the data is written, and here it runs on the worker thread
				// rather than the caller's.
				edit.commit();
				edit.clear();
			}
		}).start();
	}
	
	/**
	 * Submits the work to MyApplication.executorService and ends by sending one message, even when
	 * the count is 0. obtainMessage(what, infos) sets the message's what and obj, so the receiver
	 * casts obj back to List<ActivityInfo>.
	 */
	public static void getActivityInfos(final String key, final SharedPreferences preferences,
			final Handler handler, final int what) {
		MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				List<ActivityInfo> infos = new ArrayList<ActivityInfo>(); 
				// A missing count defaults to 0, so an unknown key yields an empty list.
				int sum = preferences.getInt(key+"actNum", 0);
				for(int i=0; i<sum; i++) {
					ActivityInfo info = new ActivityInfo();
					String id = preferences.getString(key+"actid"+i, "");
					// Indices whose id Utils.isBlank reports as blank are skipped, so the posted
					// list can be shorter than the stored count.
					if(!Utils.isBlank(id)) {
						info.setId(id);
						info.setName(preferences.getString(key+"actname"+i, ""));
						info.setType(preferences.getString(key+"acttype"+i, ""));
						info.setUpdated_at(preferences.getString(key+"actupdated_at"+i, ""));
						info.setSummary(preferences.getString(key+"actsummary"+i, ""));
						info.setTarget_child(preferences.getString(key+"acttarget_child"+i, ""));
						info.setPurchase_project(preferences.getString(key+"actpurchase_project"+i, ""));
						info.setIs_crowdfunding(preferences.getString(key+"actis_crowdfunding"+i, ""));
						info.setSubject(preferences.getString(key+"actsubject"+i, ""));
						info.setDeleted_at(preferences.getString(key+"actdeleted_at"+i, ""));
						info.setBegin_datetime(preferences.getString(key+"actbegin_datetime"+i, ""));
						info.setContent(preferences.getString(key+"actcontent"+i, ""));
						info.setIs_series(preferences.getString(key+"actis_series"+i, ""));
						info.setSize(preferences.getInt(key+"actsize"+i,0));
						info.setEmail(preferences.getString(key+"actemail"+i, ""));
						info.setStatus(preferences.getString(key+"actstatus"+i, ""));
						info.setEnd_datetime(preferences.getString(key+"actend_datetime"+i, ""));
						info.setDeleted(preferences.getInt(key+"actdeleted"+i, 0));
						info.setPoster(preferences.getString(key+"actposter"+i, ""));
						info.setVisibility(preferences.getString(key+"actvisibility"+i, ""));
						info.setOrganization_id(preferences.getString(key+"actorganization_id"+i, ""));
						info.setPhone(preferences.getString(key+"actphone"+i, ""));
						
						// getAddrcode returns a new Addrcode even when no address was stored, so
						// the info gets empty-string address fields rather than null.
						info.setAddrcode(getAddrcode(key, i, preferences));
						
						info.setAddress(preferences.getString(key+"actaddress"+i, ""));
						info.setOrganization(preferences.getString(key+"actorganization"+i, ""));
						info.setCreated_at(preferences.getString(key+"actcreated_at"+i, ""));
						info.setBudget(preferences.getString(key+"actbudget"+i, ""));
						info.setPerson(preferences.getString(key+"actperson"+i, ""));
						info.setVolunteer_number(preferences.getInt(key+"actvolunteer_number"+i,0));
						info.setAdvert_id(preferences.getString(key+"actadvert_id"+i, ""));
						info.setFee_required(preferences.getString(key+"actfee_required"+i, ""));
						info.setFee_form(preferences.getString(key+"actfee_form"+i, ""));
						info.setLongitude(preferences.getString(key+"actlongitude"+i, ""));
						info.setLatitude(preferences.getString(key+"actlatitude"+i, ""));
						info.setRemarks(preferences.getString(key+"actremarks"+i, ""));
						
						// A blank stored charge leaves the charge as the new ActivityInfo set it.
						String charge = preferences.getString(key+"actcharge"+i, "");
						if(Utils.isNotBlank(charge)) {
							info.setCharge(Double.parseDouble(charge));
						}
						info.setLike(preferences.getInt(key+"actlike"+i, 0));
						info.setComm(preferences.getInt(key+"actcomm"+i, 0));
						info.setLook(preferences.getInt(key+"actlook"+i,0));
						// The tag count defaults to 0, which gives an empty tag list rather than
						// null.
						int tagSize = preferences.getInt(key+"acttagNum"+i, 0);
						if(tagSize >= 0) {
							List<TagEntity> tags = new ArrayList<TagEntity>();
							for(int j=0; j<tagSize; j++) {
								TagEntity tag = new TagEntity();
								tag.setName(preferences.getString(key+"acttag"+i+"_"+j, ""));
								tags.add(tag);
							}
							info.setTags(tags);
						}
						
						infos.add(info);						
					}
				}
				// sendMessage queues the list for the handler's Looper thread, and a fresh list is
				// built on every call.
				handler.sendMessage(handler.obtainMessage(what, infos));
			}
		});
	}
	
	
	/**
	 * 文章缓存
	 * @param articles
	 * @param preferences
	 */
	public static void articleCache(final List<Article> articles, final SharedPreferences preferences, final String key) {
		// Uses the same scheme as activityinfoCache with the marker "new". For key "homeArticles",
		// the count goes under "homeArticlesnewNum" and article i's id under "homeArticlesnewid" +
		// i.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences.Editor edit = preferences.edit();
				// A null or empty list resets only this key's count, leaving the old entries in
				// place but unread.
				if(articles == null || articles.size() <= 0) {
					edit.putInt(key+"newNum", 0);
					edit.commit();
					return;
				}
				edit.putInt(key+"newNum", articles.size());
				for(int i=0; i<articles.size(); i++) {
					Article article = articles.get(i);
					edit.putString(key+"newid"+i, article.getId());
					edit.putString(key+"newstatus"+i, article.getStatus());
					edit.putString(key+"newname"+i, article.getName());
					edit.putInt(key+"newdeleted"+i, article.getDeleted());
					edit.putString(key+"newposter"+i, article.getPoster());
					edit.putString(key+"newcreated_at"+i, article.getCreated_at());
					edit.putString(key+"newsummary"+i, article.getSummary());
					edit.putString(key+"newupdated_at"+i, article.getUpdated_at());
					edit.putString(key+"newadmin_id"+i, article.getAdmin_id());
					edit.putString(key+"newcontent"+i, article.getContent());
					edit.putString(key+"newdeleted_at"+i, article.getDeleted_at());
					edit.putString(key+"newcategory"+i, article.getCategory());
					// Tag j of article i is stored at key + "newtag" + i + "_" + j, with its count
					// at key + "newtagNum" + i.
					int tagSize = article.getTags().size();
					edit.putInt(key+"newtagNum"+i, tagSize);
					if(tagSize >= 0) {
						for(int j=0; j<tagSize; j++) {
							TagEntity tag = article.getTags().get(j);
							edit.putString(key+"newtag"+i+"_"+j, tag.getName());
						}
					}
					
				}
				edit.commit();
				edit.clear();
			}
		}).start();
	}
	
	
	/**
	 * Mirrors the writer's keys. A missing count gives an empty list and entries with a blank id
	 * are dropped. The List<Article> is posted as the message obj with the caller's what.
	 */
	public static void getArticleCache(final String key, final SharedPreferences preferences, final Handler handler, final int what) {
		MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				List<Article> articles = new ArrayList<Article>();
				int sum = preferences.getInt(key+"newNum", 0);
				for(int i=0; i<sum; i++) {
					Article article = new Article();
					String id = preferences.getString(key+"newid"+i, "");
					if(!Utils.isBlank(id)) {
						article.setId(id);
						article.setStatus(preferences.getString(key+"newstatus"+i, ""));
						article.setName(preferences.getString(key+"newname"+i, ""));
						article.setDeleted(preferences.getInt(key+"newdeleted"+i,0));
						article.setPoster(preferences.getString(key+"newposter"+i, ""));
						article.setCreated_at(preferences.getString(key+"newcreated_at"+i, ""));
						article.setSummary(preferences.getString(key+"newsummary"+i, ""));
						article.setUpdated_at(preferences.getString(key+"newupdated_at"+i, ""));
						article.setAdmin_id(preferences.getString(key+"newadmin_id"+i, ""));
						article.setContent(preferences.getString(key+"newcontent"+i, ""));
						article.setDeleted_at(preferences.getString(key+"newdeleted_at"+i, ""));
						article.setCategory(preferences.getString(key+"newcategory"+i, ""));
						int tagSize = preferences.getInt(key+"newtagNum"+i, 0);
						if(tagSize >= 0) {
							List<TagEntity> tags = new ArrayList<TagEntity>();
							for(int j=0; j<tagSize; j++) {
								TagEntity tag = new TagEntity();
								tag.setName(preferences.getString(key+"newtag"+i+"_"+j, ""));
								tags.add(tag);
							}
							article.setTags(tags);
						}
						
						articles.add(article);						
					}
				}
				handler.sendMessage(handler.obtainMessage(what, articles));
			}
		});
	}
	
	
	/**
	 * Writes six address fields keyed as key + field + index, for example "homeHotprovince_code0".
	 * For a null Addrcode nothing is written, so values from an earlier write at that index remain
	 * and getAddrcode will read them.
	 */
	public static void addrcodeCache(SharedPreferences.Editor edit, Addrcode addrcode, String key, int index) {
		if(addrcode != null) {
			edit.putString(key+"province_code"+index, addrcode.getProvince_code());
			edit.putString(key+"county_name"+index, addrcode.getCounty_name());
			edit.putString(key+"city_name"+index, addrcode.getCity_name());
			edit.putString(key+"county_code"+index, addrcode.getCounty_code());
			edit.putString(key+"city_code"+index, addrcode.getCity_code());
			edit.putString(key+"province_name"+index, addrcode.getProvince_name());
		}
	}
	
	/**
	 * Does not return null: any key that is absent produces an empty-string field on the new
	 * Addrcode.
	 */
	public static Addrcode getAddrcode(String key, int index, SharedPreferences preferences ) {
		Addrcode addrcode = new Addrcode();
		addrcode.setProvince_code(preferences.getString(key+"province_code"+index, ""));
		addrcode.setCounty_name(preferences.getString(key+"county_name"+index, ""));
		addrcode.setCity_name(preferences.getString(key+"city_name"+index, ""));
		addrcode.setCounty_code(preferences.getString(key+"county_code"+index, ""));
		addrcode.setCity_code(preferences.getString(key+"city_code"+index, ""));
		addrcode.setProvince_name(preferences.getString(key+"province_name"+index, ""));
		return addrcode;
	}
	
	/**
	 * Ads use the marker "ads" and store the id as an int, unlike the string ids of the other two
	 * kinds. Each call starts its own Thread and commits one batch.
	 */
	public static void addAdvCache(final List<Advertising> advs, final SharedPreferences preferences,final String key) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences.Editor edit = preferences.edit();
				if(advs == null || advs.size() <= 0) {
					edit.putInt(key+"adsNum", 0);
					edit.commit();
					return;
				}
				edit.putInt(key+"adsNum", advs.size());
				for(int i=0;i<advs.size(); i++) {
					Advertising adv = advs.get(i);
					// The id goes in with putInt, so the reader must use getInt under the same
					// key.
					edit.putInt(key+"adsid"+i, adv.getId());
					edit.putInt(key+"adsdeleted"+i, adv.getDeleted());
					edit.putString(key+"adsposter"+i, adv.getPoster());
					edit.putString(key+"adsname"+i, adv.getName());
					edit.putString(key+"adscreated_at"+i, adv.getCreated_at());
					edit.putString(key+"adsobject_type"+i, adv.getObject_type());
					edit.putString(key+"adsupdated_at"+i, adv.getUpdated_at());
					edit.putString(key+"adsobject_id"+i, adv.getObject_id());
					edit.putString(key+"adsdeleted_at"+i, adv.getDeleted_at());
				}
				edit.commit();
				edit.clear();
			}
		}).start();
	}

	
	/**
	 * 获取广告
	 * @param preferences
	 * @param handler
	 * @param what
	 */
	public static void getAdvCache(final String key, final SharedPreferences preferences,
			final Handler handler, final int what) {
		// Reads the id with a default of -1 so a missing id can be told from a stored one, and
		// keeps only ids of 0 or more. For example, a count of 2 with only index 0 stored yields
		// one ad.
		MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				List<Advertising> as = new ArrayList<Advertising>();
				int sum = preferences.getInt(key+"adsNum", 0);
				for(int i=0; i<sum; i++) {
					Advertising adv = new Advertising();
					int id = preferences.getInt(key+"adsid"+i, -1);
					if(id >= 0) {
						adv.setId(id);
						adv.setDeleted(preferences.getInt(key+"adsdeleted"+i,0));
						adv.setName(preferences.getString(key+"adsname"+i, ""));
						adv.setPoster(preferences.getString(key+"adsposter"+i, ""));
						adv.setCreated_at(preferences.getString(key+"adscreated_at"+i, ""));
						adv.setObject_type(preferences.getString(key+"adsobject_type"+i, ""));
						adv.setUpdated_at(preferences.getString(key+"adsupdated_at"+i, ""));
						adv.setObject_id(preferences.getString(key+"adsobject_id"+i, ""));
						adv.setDeleted_at(preferences.getString(key+"adsdeleted_at"+i, ""));
						as.add(adv);
					}
				}
				// Posts the list as obj with the caller's what, and the list is empty when nothing
				// was cached.
				handler.sendMessage(handler.obtainMessage(what, as));
			}
		});
	}
}
