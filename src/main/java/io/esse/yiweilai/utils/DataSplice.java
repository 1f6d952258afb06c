/*
 * Builds signed request envelopes for a JSON API by writing the JSON text by hand. Most public
 * builders write a params object into a StringBuffer with the append helpers and pass it, with an
 * action name, to getJSONObject. That method wraps it with action, app key, an optional session
 * id, signature version and timestamp, signs that exact text through Utils.hashMac, then parses it
 * and adds the signature. Helpers ending in NoC write no trailing comma, so each object must close
 * with one of them. Many builders read the family id and session from the Family singleton, which
 * must be populated first; on JSONException a builder prints the trace and returns null.
 */
package io.esse.yiweilai.utils;

import android.os.Environment;
import android.util.Log;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.entity.Topic;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every member is static, and the only shared data it reads is the Family
 * singleton, Constants.MYADDRESS and the clock.
 */
public class DataSplice {

	/**
	 * 登陆
	 * @param phone
	 * @param pass
	 * @return
	 */
	public static JSONObject loginSplice(String phone,String pass) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// Keys go in alphabetical order, as in the other builders. The last key uses
			// appendStringNoC so the params close without a trailing comma, giving
			// {"passwd":"x","phone":"y"}.
			appendString(buffer,"passwd",pass);
			appendStringNoC(buffer,"phone",phone);
			buffer.append("}");
			newJson = getJSONObject(buffer, "session_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 获取家庭信息
	 * @return
	 */
	public static JSONObject getFamilyDetailSplice() {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// The id is read from the Family singleton, so it must be set before this call. When
			// Utils.isNotBlank rejects it, the id is written as "".
			appendStringNoC(buffer,"id",Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer, "family_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 注册家庭
	 * @param phone
	 * @param pass
	 * @param code
	 * @return
	 */
	public static JSONObject registerSplice(String phone,String pass,String code) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// The address code comes from the shared Constants.MYADDRESS, which must be set before
			// the call because getCounty_code is invoked on it directly.
			appendString(buffer,"addrcode",Constants.MYADDRESS.getCounty_code());
			appendString(buffer,"passwd",pass);
			appendString(buffer,"phone",phone);
			// source is a fixed value. As the alphabetically last key, it closes the object
			// through the NoC form.
			appendStringNoC(buffer,"source","android_app");
			buffer.append("}");
			newJson = getJSONObject(buffer, "family_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Sends only the fields that are present, so a partial profile edit leaves the other keys out
	 * of the family_update params.
	 */
	public static JSONObject myDataSplice(String phone,
			String nickName, String qq, String wechat,String email,
			String addrCode, String address,
			String description,String avatar) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// addrcode and avatar are skipped when blank. address and description are skipped only
			// when null, so an empty string for them is still sent as "".
			if(Utils.isNotBlank(addrCode))
				appendString(buffer,"addrcode",addrCode);
			if(address!=null)
				appendString(buffer,"address",address);
			if(Utils.isNotBlank(avatar))
				appendString(buffer,"avatar",avatar);
			// contactSplice returns "{}" when qq, wechat and email are all null. That case, or a
			// blank result, leaves out the contact key.
			String contact = contactSplice(qq, wechat, email);
			if(!contact.equals("{}")&&Utils.isNotBlank(contact))
				appendJson(buffer,"contact",contact);
			if(description!=null)
				appendString(buffer,"description",description);
			// id carries no trailing comma because it may be the last key. nickname and phone
			// after it each prepend their own comma, so any subset stays valid: with only phone
			// set, the text ends ..."id":"7","phone":"p"}.
			appendStringNoC(buffer,"id",Family.getInstance().getId());
			if(nickName!=null){
				buffer.append(",");
				appendStringNoC(buffer,"nickname",nickName);
			}
			if(phone!=null){
				buffer.append(",");
				appendStringNoC(buffer,"phone",phone);
			}
			buffer.append("}");
			newJson = getJSONObject(buffer, "family_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}

	/**
	 * Returns a plain address JSONObject, not a signed envelope. Appending "" turns a null
	 * argument into the text "null" instead of dropping the key.
	 */
	public static JSONObject addrcodeSplice(String province, 
			String provinceCode,
			String city, 
			String cityCode,
			String county_name,
			String county_code){
		JSONObject addrcodes = null;
		try {
			addrcodes = new JSONObject();
			addrcodes.put("city_code", cityCode+"");
			addrcodes.put("city_name", city+"");
			addrcodes.put("county_code", county_code+"");
			addrcodes.put("county_name", county_name+"");
			addrcodes.put("province_code", provinceCode+"");
			addrcodes.put("province_name", province+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return addrcodes ;
	}
	/**
	 * JSONObject.put removes a key whose value is null, so three null arguments give "{}". Blank
	 * strings are kept as "" values. If put throws, the trace is printed and null is returned.
	 */
	public static String contactSplice(String qq, String wechat,String email) {
		String json = null;
		try {
			JSONObject newJson = new JSONObject();
			newJson.put("email", email);
			newJson.put("qq", qq);
			newJson.put("wechat",wechat);
			json = newJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Only avatar is optional. Every other key is always sent, with blank strings as "". weight
	 * closes the object through appendDoubleNoC.
	 */
	public static JSONObject childSplice(String name,
			String nickName,String sex,String age,String birthday,double height,
			double weight,String school,String description,String avatar) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			if(Utils.isNotBlank(avatar))
			appendString(buffer,"avatar",avatar);
			appendString(buffer,"birthday",birthday);
			appendString(buffer,"family_id",Family.getInstance().getId());
			appendString(buffer,"gender",sex);
			// height and weight follow appendDouble's integer rule: 75.0 goes out as 75, while
			// 75.5 stays 75.5.
			appendDouble(buffer,"height",height);
			appendString(buffer,"name",name);
			appendString(buffer,"nickname",nickName);
			appendDoubleNoC(buffer,"weight",weight);
			buffer.append("}");
			newJson = getJSONObject(buffer, "child_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Works like childSplice but sends only the supplied fields, keyed by the child id.
	 */
	public static JSONObject updateChildSplice(String name,
			String nickName,String sex,String age,String birthday,double height,
			double weight,String school,String description,String id,String avatar) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			if(Utils.isNotBlank(avatar))
				appendString(buffer,"avatar",avatar);
			if(Utils.isNotBlank(birthday))
				appendString(buffer,"birthday",birthday);
			if(Utils.isNotBlank(sex))
				appendString(buffer,"gender",sex);
			// -1 marks an unchanged height or weight, and the key is then omitted. Any other
			// value, including 0, is sent.
			if(height!=-1){
				appendDouble(buffer,"height",height);
			}
			// id is mandatory and written without a comma. name, nickname and weight sort after
			// it, so each prepends a comma when present.
			appendStringNoC(buffer,"id",id);
			if(Utils.isNotBlank(name)){
				buffer.append(",");
				appendStringNoC(buffer,"name",name);
			}
			if(Utils.isNotBlank(nickName)){
				buffer.append(",");
				appendStringNoC(buffer,"nickname",nickName);
			}
			if(weight!=-1){
				buffer.append(",");
				appendDoubleNoC(buffer,"weight",weight);
			}
			buffer.append("}");
			newJson = getJSONObject(buffer, "child_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * A single-key params object: {"id":"..."} under the child_detail action.
	 */
	public static JSONObject getChildrenDetail(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer,"id",id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "child_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Every key except avatar is always sent, blank strings as "".
	 */
	public static JSONObject memberSplice(String name,
			String nickName,String sex,String phone,String email,
			String wechat,String birthday,String qq,String job,String role,
			String description,String avatar) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			if(Utils.isNotBlank(avatar))
			appendString(buffer,"avatar",avatar);
			appendString(buffer,"birthday",birthday);
			// contact is sent unconditionally here, even as {} when qq, wechat and email are all
			// null.
			appendJson(buffer,"contact",contactSplice(qq, wechat, email));
			appendString(buffer,"description",description);
			appendString(buffer,"family_id",Family.getInstance().getId());
			appendString(buffer,"gender",sex);
			appendString(buffer, "job", job);
			appendString(buffer,"name",name);
			appendString(buffer,"nickname",nickName);
			appendString(buffer,"phone",phone);
			// role sorts last and closes the object without a comma.
			appendStringNoC(buffer, "role", role);
			buffer.append("}");
			newJson = getJSONObject(buffer, "member_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Partial update of a member: blank strings are omitted, not sent as "", so only non-blank
	 * fields reach member_update.
	 */
	public static JSONObject updateMemberSplice(String id,String name,
			String nickName,String sex,String phone,String email,
			String wechat,String birthday,String qq,String job,String role,
			String description,String avatar) {
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			
			if(Utils.isNotBlank(avatar))
				appendString(buffer,"avatar",avatar);
			if(Utils.isNotBlank(birthday))
				appendString(buffer,"birthday",birthday);
			String contact =  contactSplice(qq, wechat, email);
			// The same "{}" and blank check as in myDataSplice leaves out contact when no contact
			// value was given.
			if(!contact.equals("{}")&&Utils.isNotBlank(contact))
				appendJson(buffer,"contact",contact);
			if(Utils.isNotBlank(description))
				appendString(buffer,"description",description);
			if(Utils.isNotBlank(sex))
				appendString(buffer,"gender",sex);
			// id is written bare because job, name, nickname, phone and role, which sort after it,
			// are all optional. Each of those prepends its comma, so the text stays valid
			// whichever of them are present.
			appendStringNoC(buffer,"id",id);
			if(Utils.isNotBlank(job)){
				buffer.append(",");
				appendStringNoC(buffer, "job", job);
			}
			if(Utils.isNotBlank(name)){
				buffer.append(",");
				appendStringNoC(buffer,"name",name);
			}
			if(Utils.isNotBlank(nickName)){
				buffer.append(",");
				appendStringNoC(buffer,"nickname",nickName);
			}
			if(Utils.isNotBlank(phone)){
				buffer.append(",");
				appendStringNoC(buffer,"phone",phone);
			}
			if(Utils.isNotBlank(role)){
				buffer.append(",");
				appendStringNoC(buffer, "role", role);
			}
			buffer.append("}");
			newJson = getJSONObject(buffer, "member_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}

	/**
	 * 
	 * 功能：家庭环境评估信息上传
	 */
	public static JSONObject answerSplice(List<Topic> topics) {
		JSONObject newJson = null;
		// Receives the topics regrouped by the first digit of their qid.
		List<Topic> sortList = new ArrayList<Topic>();
		try {
			// 按题号首位数字 0-9 分组排序
			for (int i = 0; i < 10; i++) {
				List<Topic> oneList = new ArrayList<Topic>();
				for (int j = 0; j < topics.size(); j++) {
					// Only the first character of the qid is compared, and input order is kept
					// within a group. qids 2, 10, 1 come out as 10, 1, 2, and a qid that does not
					// start with a digit is left out.
					if (topics.get(j).getQid().startsWith(i + "")) {
						oneList.add(topics.get(j));
					}
				}
				sortList.addAll(oneList);
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			for (int i = 0; i < sortList.size(); i++) {
				// Each qid becomes its own key, and the reply is turned into text with +"", so
				// every answer is a string value. type, written after the answers, closes the
				// object.
				appendString(buffer, sortList.get(i).getQid(), sortList.get(i).getReply()+"");
			}
			
			appendStringNoC(buffer, "type", "family_env");
			buffer.append("}");
			newJson = getJSONObject(buffer, "assessment_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Sends the sign-up for an activity with the chosen children as an array of quoted ids.
	 */
	public static JSONObject signUpSplice(String activity_id, String family_id,
			String contact_name, String contact_phone, List<Children> child_ids){
		JSONObject newJson = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			appendString(buffer, "activity_id", activity_id);
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// A null list skips this loop and, below, the child_ids key. An empty non-null list is
			// sent as []. Commas go only between elements: ids 3 and 5 give ["3","5"].
			for (int i = 0; child_ids!=null&&i < child_ids.size(); i++) {
				buffer1.append("\""+escapeJson(String.valueOf(child_ids.get(i).getId()))+"\"");
				if(i < child_ids.size() - 1){
					buffer1.append(",");
				}
			}
			buffer1.append("]");
			if(child_ids!=null&&child_ids.size()>=0){
				appendJson(buffer, "child_ids", buffer1.toString());
			}
			appendString(buffer, "contact_name", contact_name);
			appendString(buffer, "contact_phone", contact_phone);
			appendStringNoC(buffer, "family_id", family_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_sign_up");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * Same envelope pattern as signUpSplice, with the volunteer's name and phone under the *_vol
	 * keys and no children.
	 */
	public static JSONObject signUpVolSplice(String activity_id, String family_id,
			String vol_name, String vol_phone){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "activity_id", activity_id);
			appendString(buffer, "contact_name_vol", vol_name);
			appendString(buffer, "contact_phone_vol", vol_phone);
			appendStringNoC(buffer, "family_id", family_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_sign_up_volunteer");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 功能：签到
	 */
	public static JSONObject registationSplice(String activity_id, String family_id, 
			String is_volunteer, String contact_name, String contact_phone, List<Children> child_ids){
		JSONObject newJson = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			appendString(buffer, "activity_id", activity_id);
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// child_ids must not be null here, since size() is called on it. The array, possibly
			// [], is always sent.
			for (int i = 0; i < child_ids.size(); i++) {
				buffer1.append("\""+escapeJson(String.valueOf(child_ids.get(i).getId()))+"\"");
				if(i < child_ids.size() - 1){
					buffer1.append(",");
				}
			}
			buffer1.append("]");
			appendJson(buffer, "child_ids", buffer1.toString());
		
			appendString(buffer, "contact_name", contact_name);
			appendString(buffer, "contact_phone", contact_phone);
			// family_id keeps its trailing comma because is_volunteer sorts after it and closes
			// the object.
			appendString(buffer, "family_id", family_id);
			appendStringNoC(buffer, "is_volunteer", is_volunteer);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_sign_in");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 功能：关注机构
	 */
	public static JSONObject organ_follow(String organization_id, String family_id){
		// Two-key params, family_id then organization_id, with the last written bare.
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "family_id", family_id);
			appendStringNoC(buffer, "organization_id", organization_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "organization_follow");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：获取关注机构的家庭
	 */
	public static JSONObject organ_get_follower(String organization_id, String family_id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "family_id", family_id);
			appendStringNoC(buffer, "organization_id", organization_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "organization_get_follower");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 功能：获取最新热门活动
	 */
	public static JSONObject activity_get_recommend(String pagesize, String pageno){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// Paging values are passed as strings and sent as JSON strings, not numbers.
			appendString(buffer, "pageno", pageno);
			appendStringNoC(buffer, "pagesize", pagesize);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_get_recommend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 功能：获取活动列表
	 */
	public static JSONObject activity_get_list(String pagesize, String pageno,int charge, String addrcode, 
			String daterange, String searchText,String lng,String la,String tag){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// addrcode, daterange, pageno and pagesize are always sent, with blank ones as "".
			// Only charge and search_text are conditional.
			appendString(buffer, "addrcode", addrcode);
			// -1 means no charge filter and omits the key. 0 and every other value are sent as a
			// bare number.
			if(charge!=-1){
				appendInt(buffer, "charge", charge);
			}
			appendString(buffer, "daterange", daterange);
			
			appendString(buffer, "pageno", pageno);
			appendString(buffer, "pagesize", pagesize);
			// 搜索的名称字段
			if(Utils.isNotBlank(searchText))
			{	
				appendString(buffer, "search_text", searchText);
			}
			// tag is always written, with a blank tag as "", and closes the object.
			appendStringNoC(buffer, "tag", tag);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_get_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 功能：获取资讯列表
	 */
	public static JSONObject getNewList(String pagesize, String pageno, String tag,String searchText){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// The search text goes under the name key and is sent even when blank. status is fixed
			// to approved.
			appendString(buffer, "name", searchText);
			appendString(buffer, "pageno", pageno);
			appendString(buffer, "pagesize", pagesize);
			appendString(buffer, "status", "approved");
			appendStringNoC(buffer, "tag", tag);
			buffer.append("}");
			newJson = getJSONObject(buffer, "article_get_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：轮播列表
	 */
	public static JSONObject carousel_get_list(){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// Only the status filter is sent, so the params are {"status":"approved"}.
			appendStringNoC(buffer, "status", "approved");
			buffer.append("}");
			newJson = getJSONObject(buffer, "carousel_get_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}

	/**
	 * 活动二维码签到
	 * @param activity_id
	 * @param family_id
	 * @return
	 */
	public static JSONObject activityRegisatationZxingSplice(String activity_id,String family_id){
		JSONObject newJson = null;
			StringBuffer buffer = new StringBuffer();
			try {
				buffer.append("{");
				// Sends the activity and family ids under the activity_get_sign_history action.
				appendString(buffer, "activity_id", activity_id);
				appendStringNoC(buffer, "family_id", family_id);
				buffer.append("}");
				newJson = getJSONObject(buffer, "activity_get_sign_history");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return newJson;
	}
	/**
	 * 
	 * 功能：我关注的机构
	 */
	public static JSONObject myAttenSplice(String family_id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// The family id is passed in here instead of being read from the Family singleton.
			appendStringNoC(buffer, "family_id", family_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "family_get_organization_follow_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：取消关注
	 */
	public static JSONObject cancelFollowOrganSplice(String organization_id,String family_id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "family_id", family_id);
			appendStringNoC(buffer, "organization_id", organization_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "organization_cancel_follow");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：删除宝宝
	 */
	public static JSONObject deleteChildrenSplice(String child_ids){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// The single id is wrapped in a one-element array, and String.valueOf turns a null id
			// into "null". appendJsonNoC is used because child_ids is the only key.
			buffer1.append("\""+escapeJson(String.valueOf(child_ids))+"\"");
			buffer1.append("]");
			appendJsonNoC(buffer, "child_ids", buffer1.toString());
			buffer.append("}");
			newJson = getJSONObject(buffer, "child_batch_delete");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：删除成员
	 */
	public static JSONObject deleteMemberSplice(String member_ids){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// Same one-element array shape as deleteChildrenSplice: member 9 gives
			// {"member_ids":["9"]}.
			buffer1.append("\""+escapeJson(String.valueOf(member_ids))+"\"");
			buffer1.append("]");
			appendJsonNoC(buffer, "member_ids", buffer1.toString());
			buffer.append("}");
			newJson = getJSONObject(buffer, "member_batch_delete");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 功能：更新购物车
	 * @param products
	 * @return
	 */
	public static JSONObject addShoppingcarSplice(List<Product> products){
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			appendString(buffer, "family_id", Family.getInstance().getId());
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// products must not be null. Each entry becomes an object of nine keys closed by
			// quantity through appendIntNoC, with commas only between entries, so two products
			// give [{...},{...}].
			for(int i = 0; i < products.size(); i++){
				StringBuffer buffer2 = new StringBuffer();
				buffer2.append("{");
				appendString(buffer2, "product_color", products.get(i).getColor());
				appendString(buffer2, "product_id", products.get(i).getId());
				appendString(buffer2, "product_name", products.get(i).getName());
				appendString(buffer2, "product_poster", products.get(i).getPoster());
				// Prices go through appendDouble, so a whole price such as 12.0 is sent as 12.
				appendDouble(buffer2, "product_price", products.get(i).getPrice());
				appendDouble(buffer2, "product_price_one", products.get(i).getPrice_one());
				appendInt(buffer2, "product_wanbi", products.get(i).getWanbi_points());
				appendInt(buffer2, "product_wanbi_one", products.get(i).getWanbi_points_one());
				appendIntNoC(buffer2,"quantity",products.get(i).getQuantity());
				buffer2.append("}");
				buffer1.append(buffer2.toString());
				if(i < products.size() - 1){
					buffer1.append(",");
				}
			}
			buffer1.append("]");
			// products sorts after family_id and closes the outer object.
			appendJsonNoC(buffer, "products", buffer1.toString());
			buffer.append("}");
			// Returns from inside the try. On JSONException the trace is printed and the method
			// falls through to return null.
			return  getJSONObject(buffer, "shoppingcart_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 
	 * 功能：获取购物车列表
	 */
	public static JSONObject getShoppingCarSplice(){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "family_id", Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer, "shoppingcart_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：生成订单
	 */
	public static JSONObject confirmOrderSplice(List<Product> products, 
			ShoppingAddress shoppingAddress, int total_wanbi_points, int isShoppcar, String reciever_name, 
	String reciever_address, String reciever_phone, String reciever_postcode){
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// Each detail entry carries product_id, quantity and the per-unit points from
			// getWanbi_points_one, with commas only between entries.
			for(int i = 0; i < products.size(); i++){
				buffer1.append("{");
				appendString(buffer1, "product_id", products.get(i).getId());
				appendInt(buffer1, "quantity", products.get(i).getQuantity());
				appendIntNoC(buffer1, "wanbi_points", products.get(i).getWanbi_points_one());
				buffer1.append("}");
				if(i < products.size() - 1){
					buffer1.append(",");
				}
			}
			buffer1.append("]");
			appendJson(buffer, "detail", buffer1.toString());
			appendString(buffer, "family_id", Family.getInstance().getId());
			// isShoppcar equal to 0 adds from_shoppingcart:true. Any other value leaves out the
			// key instead of sending false.
			if(isShoppcar == 0){
				appendBoolean(buffer, "from_shoppingcart", true);
			}
			appendString(buffer, "reciever_address", reciever_address);
			appendString(buffer, "reciever_name", reciever_name);
			appendString(buffer, "reciever_phone", reciever_phone);
			appendString(buffer, "reciever_postcode", reciever_postcode);
			// The total is sent exactly as passed in, not summed from the products here. It sorts
			// last and closes the object.
			appendIntNoC(buffer, "total_wanbi_points", total_wanbi_points);
			buffer.append("}");
			return getJSONObject(buffer, "order_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 
	 * 功能：获取订单详情
	 */
	public static JSONObject getOrderDetail(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "order_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：收货地址列表
	 */
	public static JSONObject getShoppingAddressSplice(){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "family_id", Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer, "receiveraddress_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：创建收货地址
	 */
	public static JSONObject createShoppAddress(String addrcode, String address, String name, String phone, String postcode, boolean isDefault){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "addrcode", addrcode);
			appendString(buffer, "address", address);
			// default is a bare JSON boolean, not a string.
			appendBoolean(buffer, "default", isDefault);
			appendString(buffer, "family_id", Family.getInstance().getId());
			appendString(buffer, "name", name);
			appendString(buffer, "phone", phone);
			appendStringNoC(buffer, "postcode", postcode);
			buffer.append("}");
			newJson = getJSONObject(buffer, "receiveraddress_create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：更新收货地址
	 */
	public static JSONObject updateShoppAddress(String addrcode, String address, String name, String phone, String postcode, 
			boolean isDefault, String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "addrcode", addrcode);
			appendString(buffer, "address", address);
			appendBoolean(buffer, "default", isDefault);
			appendString(buffer, "family_id", Family.getInstance().getId());
			// id goes through appendString like the other fields, so a blank id is sent as "".
			appendString(buffer, "id", id);
			appendString(buffer, "name", name);
			appendString(buffer, "phone", phone);
			appendStringNoC(buffer, "postcode", postcode);
			buffer.append("}");
			newJson = getJSONObject(buffer, "receiveraddress_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：删除收货地址
	 */
	public static JSONObject deleteShoppAddress(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// Only the address id is sent; the family id is not part of the delete params.
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "receiveraddress_delete");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：获取订单列表
	 */
	public static JSONObject getOrderSplice(){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "family_id", Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer, "family_order_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：取消订单
	 */
	public static JSONObject cancelOrderSplice(String orderId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// Order actions key the order as order_id, unlike order_detail, which uses id.
			appendStringNoC(buffer, "order_id", orderId);
			buffer.append("}");
			newJson = getJSONObject(buffer, "order_cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：签收订单
	 */
	public static JSONObject signOrderSplice(String orderId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "order_id", orderId);
			buffer.append("}");
			newJson = getJSONObject(buffer, "order_confirm");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：分类列表
	 */
	public static JSONObject getCategoryListSplice(String type){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "type", type);
			buffer.append("}");
			newJson = getJSONObject(buffer, "category_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：获取报名人数
	 */
	public static JSONObject getActivityNumP(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "activity_id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_get_signup_count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：获取成员，儿童信息，或订单列表
	 */
	public static JSONObject getMCAList(String action){
		// The caller picks the action name, and the current family id is always sent under id. The
		// one builder serves several family-scoped list actions.
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer, action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：活动评论
	 */
	public static JSONObject activityCommentSplice(String activity_id, String comment, int rank, List<String> photos, int photo_number){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "activity_id", activity_id);
			appendString(buffer, "comment", comment);
			appendString(buffer, "family_id", Family.getInstance().getId());
			// photo_number is sent as given, independent of how many photos the list holds.
			appendInt(buffer, "photo_number", photo_number);
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// photos must not be null. Each entry is quoted and escaped, so an empty list is sent
			// as [].
			for(int i = 0; i < photos.size(); i++){
				buffer1.append("\""+escapeJson(String.valueOf(photos.get(i)))+"\"");
				if(i < photos.size() - 1){
					buffer1.append(",");
				}
			}
			buffer1.append("]");
			appendJson(buffer, "photos", buffer1.toString());
			// -1 means no rating and omits rank. Other values are sent as bare numbers.
			if(rank!=-1){
				appendInt(buffer, "rank", rank);
			}
			// source is fixed to app and closes the object.
			appendStringNoC(buffer, "source", "app");
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_comment_add");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 
	 * 功能：获取活动评论
	 */
	public static JSONObject getActivityCommentSplice(String activity_id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "activity_id", activity_id);
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_comment_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：获取商品列表
	 */
	public static JSONObject getProduct(String pageNo, String pageSize,
			String productCategory, int wanbi_points_low, int wanbi_points_high, int price_low, int price_high){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "pageno", pageNo);
			appendString(buffer, "pagesize", pageSize);
			StringBuffer buffer1 = new StringBuffer();
			buffer1.append("[");
			// The price filter is added only when both bounds differ from -1. 10 and 50 give
			// "price":[10,50,"between"] plus a trailing comma.
			if(price_low!=-1 && price_high!=-1){
				buffer1.append(price_low);
				buffer1.append(",");
				buffer1.append(price_high);
				buffer1.append(",");
				buffer1.append("\"between\"");
				buffer1.append("]");
				appendJson(buffer, "price", buffer1.toString());
			}
		
			// productcategory_id is written bare because it may be the last key. The wanbi_points
			// filter after it prepends its own comma.
			appendStringNoC(buffer, "productcategory_id", productCategory);
			StringBuffer buffer2 = new StringBuffer();
			buffer2.append("[");
			// Same rule as the price filter: 100 and 500 append
			// ,"wanbi_points":[100,500,"between"] before the closing brace.
			if(wanbi_points_low!=-1 && wanbi_points_high!=-1){
				buffer2.append(wanbi_points_low);
				buffer2.append(",");
				buffer2.append(wanbi_points_high);
				buffer2.append(",");
				buffer2.append("\"between\"");
				buffer2.append("]");
				buffer.append(",");
				appendJsonNoC(buffer, "wanbi_points", buffer2.toString());
			}
			buffer.append("}");
			newJson = getJSONObject(buffer, "product_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 
	 * 功能：获取宝宝的成长数据
	 */
	public static JSONObject getChildrenData(String childId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "child_id", childId);
			buffer.append("}");
			newJson = getJSONObject(buffer,"child_growth_record_get");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Single id under activity_detail, the same shape as the other detail builders.
	 */
	public static JSONObject getActivityInfoData(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer,"activity_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 
	 * 功能：退出登陆
	 */
	public static JSONObject loginOut(String sid){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// The session id to end is passed in under id. The envelope still adds the current sid
			// when Family reports a login.
			appendStringNoC(buffer, "id", sid);
			buffer.append("}");
			newJson = getJSONObject(buffer,"session_delete");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 获取机构详情
	 * @param id
	 * @return
	 */
	public static JSONObject getOrganizationDetail(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer,"organization_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	
	/**
	 * 获取成员详情
	 * @param id
	 * @return
	 */
	public static JSONObject getMemberDetail(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer,"member_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 功能：分享活动完成上传
	 */
	public static JSONObject shareComplete(String activityId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "activity_id", activityId);
			// family_id comes from the Family singleton and closes the object.
			appendStringNoC(buffer,"family_id",Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer, "activity_share");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 获取商品分类
	 * @return
	 */
	public static JSONObject getProductCategory(){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			// The params object is empty. Because "{}" is not blank, appendJson inserts it as is,
			// and the envelope carries "params":{}.
			buffer.append("{");
			buffer.append("}");
			newJson = getJSONObject(buffer,"productcategory_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 功能：取消报名
	 */
	public static JSONObject cancelSignSplice(String activityId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "activity_id", activityId);
			// Same two keys as shareComplete, but under the activity_cancel_sign_up action.
			appendStringNoC(buffer, "family_id", Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer,"activity_cancel_sign_up");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 功能：取消报名义工
	 */
	public static JSONObject cancelVolSplice(String activityId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "activity_id", activityId);
			appendStringNoC(buffer, "family_id",Family.getInstance().getId());
			buffer.append("}");
			newJson = getJSONObject(buffer,"activity_cancel_sign_up_volunteer");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 获取商品详情
	 * @param id
	 * @return
	 */
	public static JSONObject getProductDetail(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer,"product_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 获取资讯详情
	 * @param id
	 * @return
	 */
	public static JSONObject getArticleDetail(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer,"article_detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 获取机构活动
	 * @param id
	 * @return
	 */
	public static JSONObject getOrganActivity(String id){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer, "id", id);
			buffer.append("}");
			newJson = getJSONObject(buffer,"organization_activity_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * 上传Img
	 * @param resource
	 * @param tag
	 * @param content
	 * @return
	 */
	public static JSONObject uploadImg(String resource , String tag,String content){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			// content, resource and tag are all sent as strings, with blank ones as "". tag sorts
			// last and closes the object.
			appendString(buffer, "content", content);
			appendString(buffer,"resource",resource);
			appendStringNoC(buffer,"tag",tag);
			buffer.append("}");
			newJson = getJSONObject(buffer,"attachment_upload");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 发送短信验证码
	 * @param phone
	 * @return
	 */
	public static JSONObject getCode(String phone){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer,"phone",phone);
			buffer.append("}");
			newJson = getJSONObject(buffer,"sms_send_vericode_request");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * Sends the code and phone under verify_code and verify_phone for the sms_vericode_verify
	 * action.
	 */
	public static JSONObject veriCode(String phone,String code){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "verify_code", code);
			appendStringNoC(buffer,"verify_phone",phone);
			buffer.append("}");
			newJson = getJSONObject(buffer,"sms_vericode_verify");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Adds the new password in front of the same verify_code and verify_phone pair used by
	 * veriCode.
	 */
	public static JSONObject findPsd(String phone,String code,String pass){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendString(buffer, "passwd", pass);
			appendString(buffer, "verify_code", code);
			appendStringNoC(buffer,"verify_phone",phone);
			buffer.append("}");
			newJson = getJSONObject(buffer,"family_reset_passwd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * A single type key selects which tag list the tag_list action returns.
	 */
	public static JSONObject getTagList(String type){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer,"type",type);
			buffer.append("}");
			newJson = getJSONObject(buffer,"tag_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	/**
	 * Only activity_id is sent, under the activity_signup_list action.
	 */
	public static JSONObject getSignChildList(String activityId){
		JSONObject newJson = null;
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("{");
			appendStringNoC(buffer,"activity_id",activityId);
			buffer.append("}");
			newJson = getJSONObject(buffer,"activity_signup_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * Builds the same envelope as the StringBuffer overload but with JSONObject.put. The text that
	 * is signed is newJson.toString(), so its key order follows JSONObject, not the order of the
	 * put calls. If hashMac throws, signature stays null and is still passed to put.
	 */
	private static JSONObject getJSONObject(JSONObject params, String action)
			throws JSONException {
		JSONObject newJson = new JSONObject();
		newJson.put("action", action);
		newJson.put("appkey_id", "ROPEMTLLREXHKHAVOPTM");
		newJson.put("params", params);
		// sid is added only when Family reports a login. Otherwise the key is absent from both the
		// signed text and the result.
		if(Family.getInstance().isLogin()){
			newJson.put("sid", Family.getInstance().getSid());
		}
		newJson.put("signature_version",1);
		newJson.put("time_stamp", System.currentTimeMillis());
		String  signature = null;
		try {
			signature = Utils.hashMac(newJson.toString());
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		// The signature is computed before this key is added, so it never covers itself.
		newJson.put("signature", signature);

		return newJson;
	}
	
	// 按固定的键顺序拼出请求串，对该串签名后再附加 signature
	private static JSONObject getJSONObject(StringBuffer buffer, String action)
			throws JSONException {
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		appendString(buf, "action",action);
		appendString(buf, "appkey_id", "ROPEMTLLREXHKHAVOPTM");
		// The params text is inserted raw. If a builder produced malformed text, new
		// JSONObject(string) below throws JSONException, which the calling builder catches,
		// returning null.
		appendJson(buf, "params", buffer.toString());
		if(Family.getInstance().isLogin()){
			appendString(buf, "sid", Family.getInstance().getSid());
		}
		// signature_version keeps its comma because time_stamp, written by hand next as a bare
		// millisecond count, closes the object.
		appendInt(buf,"signature_version", 1);
		buf.append("\"time_stamp\"");
		buf.append(":");
		buf.append(System.currentTimeMillis());
		buf.append("}");
		String  signature = null;
		String string = buf.toString();
		try {
			// The hash covers the exact text built above, key order and formatting included, so
			// reordering any append changes what is signed. If hashMac throws SignatureException,
			// signature stays null.
			signature = Utils.hashMac(string);
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		// Parsing happens after signing. The signature is added to the parsed object, not to the
		// signed text.
		JSONObject newJson = new JSONObject(string);
		newJson.put("signature", signature);

		return newJson;
	}
	
	
	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Writes "key":"value" plus a trailing comma, escaping both key and value. When
	 * Utils.isNotBlank rejects value, "" is written, so the key is never dropped. Because of the
	 * comma, another key must follow, and each object has to end with a NoC helper.
	 */
	public static void appendString(StringBuffer buffer,String key,String value){
		buffer.append("\""+escapeJson(String.valueOf(key))+"\"");
		buffer.append(":");
		if(Utils.isNotBlank(value)){
			buffer.append("\""+escapeJson(value)+"\"");
			buffer.append(",");
		}else{
			buffer.append("\"\"");
			buffer.append(",");
		}
	}
	/**
	 * Same as appendString but without the trailing comma, and the key is not escaped, so keys
	 * passed here must be plain literals.
	 */
	public static void appendStringNoC(StringBuffer buffer,String key,String value){
		if(Utils.isNotBlank(value)){
			buffer.append("\""+key+"\"");
			buffer.append(":");
			buffer.append("\""+escapeJson(value)+"\"");
		}else{
			buffer.append("\""+key+"\"");
			buffer.append(":");
			buffer.append("\"\"");
		}
	}
	
	/**
	 * value is inserted as raw JSON (an object or an array) and must already be well formed. A blank
	 * value becomes "" and not an empty object.
	 */
	public static void appendJson(StringBuffer buffer,String key,String value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		if(Utils.isNotBlank(value)){
			buffer.append(value);
			// The trailing comma is written in both branches, so a later key must always follow.
			buffer.append(",");
		}else{
			buffer.append("\"\"");
			buffer.append(",");
		}
	}
	/**
	 * The closing-key form of appendJson: raw value, or "" when blank, with no comma after it.
	 */
	public static void appendJsonNoC(StringBuffer buffer,String key,String value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		if(Utils.isNotBlank(value)){
			buffer.append(value);
		}else{
			buffer.append("\"\"");
		}
	}
	/**
	 * Writes the int as a bare JSON number followed by a comma.
	 */
	public static void appendInt(StringBuffer buffer,String key,int value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		buffer.append(value);
		buffer.append(",");
	}
	/**
	 * No comma is written, so this closes an object, as quantity does in each shopping-cart entry.
	 */
	public static void appendIntNoC(StringBuffer buffer,String key,int value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		buffer.append(value);
	}
	// 整数值不带小数部分写出
	public static StringBuffer  appendDouble(StringBuffer buffer,String key,double value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		// A value whose size is below 1 casts to 0, so value%0 is NaN and the value is written as a
		// double: 0.5 stays 0.5. 0 itself is caught by value==0 and written as 0. 24.0 gives 24.0%24
		// == 0 and is written as 24. Values beyond the int range clamp in the cast and usually
		// fall through to the double form, such as 3.0E9.
		if(value==0||value%(int)value==0)
			buffer.append((int)value);
		else
			 buffer.append(value);
		buffer.append(",");
		return buffer;
	}
	/**
	 * Same integer test as appendDouble but without the comma. 3.7 casts to 3, and 3.7 % 3 is
	 * about 0.7, so 3.7 is written. -1.0 gives -1.0 % -1 == -0.0, which equals 0, so -1 is
	 * written.
	 */
	public static StringBuffer  appendDoubleNoC(StringBuffer buffer,String key,double value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		if(value==0||value%(int)value==0)
			buffer.append((int)value);
		else
			buffer.append(value);
		return buffer;
	}
	/**
	 * Writes true or false as a bare JSON literal followed by a comma.
	 */
	public static StringBuffer  appendBoolean(StringBuffer buffer,String key,boolean value){
		buffer.append("\""+key+"\"");
		buffer.append(":");
		buffer.append(value);
		buffer.append(",");
		return buffer;
	}
	
	/**
	 * Writes ex as UTF-8 to a new file under a fixed directory on external storage, named from the
	 * current time in milliseconds, creating the directory first. The name is returned even when
	 * storage is not mounted and nothing was written. A null ex or any I/O failure is logged and
	 * gives null.
	 */
	public static String saveCrashInfo2File(String ex) {

		String fileName = null;

		try {
			long timestamp = System.currentTimeMillis();
			fileName = "uploanImfg" + timestamp + ".log";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/yiweilai/crash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// try-with-resources closes the stream even when write throws; the exception then
				// reaches the outer catch.
				try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
					fos.write(ex.getBytes("UTF-8"));
				}
			}
			return fileName;
		} catch (Exception e) {
			Log.e("Tag", "an error occured while writing file..." , e);
		}
		return null;
	}

}
