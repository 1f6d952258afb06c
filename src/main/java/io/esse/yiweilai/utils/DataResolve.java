/*
 * Turns JSON payloads from the org.json library into the app's entity objects, using one static
 * method per entity kind and keeping no state of its own. Most kinds come in pairs: a list method
 * walks a JSONArray by index and hands each element to a single-object method. The single-object
 * method copies fields key by key through the opt getters, so a missing key yields an empty
 * string, zero, false or NaN instead of an exception. Single-object methods call one another for
 * shared parts, such as resolveAddrcode for address codes and resolveProduct for order lines.
 * Shopping addresses and answer results also read the shared tables in Constants, which must be
 * filled before those methods run.
 */
package io.esse.yiweilai.utils;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.Advertising;
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.Article;
import io.esse.yiweilai.entity.ChildData;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Comment;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Member;
import io.esse.yiweilai.entity.MyActivityInfo;
import io.esse.yiweilai.entity.Order;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.entity.ProductCategory;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.entity.SignUpChild;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.entity.Type;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析数据
 */
public class DataResolve {
    /**
     * 解析Family数据
     */
    public static Family resolveFamily(JSONObject object) {
        // Fills the object returned by Family.getInstance() instead of building a new one, so each
        // call overwrites every field set below on that instance, and the returned reference is
        // that same instance. Keys absent from the payload set their fields to the opt defaults:
        // an absent nickname becomes an empty string and an absent wanbi_points becomes 0.
        Family family = Family.getInstance();
        family.setStatus(object.optString("status"));
        family.setLast_login_time(object.optString("last_login_time"));
        family.setDegree(object.optString("degree"));
        family.setPhone(object.optString("phone"));
        family.setCreated_at(object.optString("created_at"));
        family.setUpdated_at(object.optString("updated_at"));
        family.setSource(object.optString("source"));
        // qq, wechat and email sit in a nested contact object; when it is absent these three
        // setters are skipped and those fields are not touched by this call.
        JSONObject contact = object.optJSONObject("contact");
        if (contact != null) {
            family.setQq(contact.optString("qq"));
            family.setWechat(contact.optString("wechat"));
            family.setEmail(contact.optString("email"));
        }
        // resolveAddrcode returns null when the addrcode key is missing or not an object, so the
        // family's addrcode can end up null.
        family.setAddrcode(resolveAddrcode(object.optJSONObject("addrcode")));
        family.setAddress(object.optString("address"));
        family.setLast_activity_time(object.optString("last_activity_time"));
        family.setDeleted_at(object.optString("deleted_at"));
        family.setNickname(object.optString("nickname"));
        family.setDescription(object.optString("description"));
        // deleted and both point counts use optInt, so a missing key reads as 0 and a fractional
        // number is cut to its integer part.
        family.setDeleted(object.optInt("deleted"));
        family.setWanbi_points(object.optInt("wanbi_points"));
        family.setAmy_points(object.optInt("amy_points"));
        family.setAvatar(object.optString("avatar"));
        return family;
    }

    /**
     * 解析活动数据
     */
    public static List<ActivityInfo> resolveActivityList(JSONArray jsonArray) {
        // Builds one ActivityInfo for each element that is a JSON object. Elements that are not
        // objects are skipped, so the list can be shorter than the array, and an empty array gives
        // an empty list.
        ActivityInfo activityInfo;
        List<ActivityInfo> list = new ArrayList<ActivityInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                activityInfo = new ActivityInfo();
                activityInfo = resolveActivity(object);
                list.add(activityInfo);
            }
        }
        return list;
    }

    /**
     * Same walk as resolveActivityList: each object element goes through resolveActivity and
     * non-object elements are skipped.
     */
    public static List<ActivityInfo> resolveRecomActivityList(JSONArray jsonArray) {
        ActivityInfo activityInfo;
        List<ActivityInfo> list = new ArrayList<ActivityInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                activityInfo = new ActivityInfo();
                activityInfo = resolveActivity(object);
                list.add(activityInfo);
            }
        }
        return list;
    }

    /**
     * Parses a bare array of articles, skipping non-object elements; the overload taking a
     * JSONObject first reads the array from its article key.
     */
    public static List<Article> resolveNewList(JSONArray jsonArray) {
        Article article;
        List<Article> list = new ArrayList<Article>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                article = new Article();
                article = resolveNew(object);
                list.add(article);
            }
        }
        return list;
    }

    /**
     * Returns null for null input. Otherwise every field comes from the top-level object except
     * the category fields and tags, which come from nested values.
     */
    public static ActivityInfo resolveActivity(JSONObject object) {
        ActivityInfo activityInfo = null;
        if (object != null) {
            activityInfo = new ActivityInfo();
            // Ids are kept as strings even when the payload sends numbers, because optString
            // converts the value, so 42 becomes "42".
            activityInfo.setId(object.optString("id"));
            activityInfo.setUpdated_at(object.optString("updated_at"));
            // target_child joins the begin and end ages as doubles with a tilde, so begin 3 and
            // end 6 give "3.0~6.0". A missing key reads as NaN, so with both keys missing the text
            // is "NaN~NaN".
            activityInfo.setTarget_child(object.optDouble("target_child_begin") + "~"
                    + object.optDouble("target_child_end"));
            activityInfo.setPurchase_project(object.optString("purchase_project"));
            activityInfo.setIs_crowdfunding(object.optString("is_crowdfunding"));
            activityInfo.setSubject(object.optString("subject"));
            activityInfo.setDeleted_at(object.optString("deleted_at"));
            activityInfo.setBegin_datetime(object.optString("begin_datetime"));
            activityInfo.setContent(object.optString("content"));
            activityInfo.setIs_series(object.optString("is_series"));
            activityInfo.setLatitude(object.optString("latitude"));
            activityInfo.setLongitude(object.optString("longitude"));
            // size uses optInt, as volunteer_number does below, so a value of 12.7 is stored as 12
            // and a missing key as 0.
            activityInfo.setSize(object.optInt("size"));
            activityInfo.setType(object.optString("type"));
            activityInfo.setEmail(object.optString("email"));
            activityInfo.setStatus(object.optString("status"));
            activityInfo.setEnd_datetime(object.optString("end_datetime"));
            activityInfo.setDeleted(object.optInt("deleted"));
            activityInfo.setPoster(object.optString("poster"));
            activityInfo.setVisibility(object.optString("visibility"));
            activityInfo.setOrganization_id(object.optString("organization_id"));
            activityInfo.setPhone(object.optString("phone"));
            activityInfo.setAddrcode(resolveAddrcode(object.optJSONObject("addrcode")));
            activityInfo.setAddress(object.optString("address"));
            // The organization field takes the organization_name key, while organization_id holds
            // the id separately above.
            activityInfo.setOrganization(object.optString("organization_name"));
            activityInfo.setName(object.optString("name"));
            activityInfo.setCreated_at(object.optString("created_at"));
            activityInfo.setBudget(object.optString("budget"));
            activityInfo.setSummary(object.optString("summary"));
            activityInfo.setPerson(object.optString("person"));
            activityInfo.setVolunteer_number(object.optInt("volunteer_number"));
            activityInfo.setAdvert_id(object.optString("advert_id"));
            activityInfo.setFee_required(object.optString("fee_required"));
            activityInfo.setFee_form(object.optString("fee_form"));
            // charge is read with optDouble, so a missing key leaves NaN rather than 0.
            activityInfo.setCharge(object.optDouble("charge"));
            activityInfo.setRemarks(object.optString("remarks"));
            // With no category object, the four category fields are not set and keep whatever a
            // new ActivityInfo starts with.
            JSONObject category = object.optJSONObject("category");
            if (category != null) {
                activityInfo.setParent_category_id(category.optInt("parent_category_id"));
                activityInfo.setCategory_id(category.optInt("category_id"));
                activityInfo.setParent_category_name(category.optString("parent_category_name"));
                activityInfo.setCategory_name(category.optString("category_name"));
            }
            // tags here is an array of plain strings; each string becomes a TagEntity with only
            // its name set, unlike resolveActTag, which reads id, name, created_at and count from
            // objects. A missing tags array ends the loop at once and yields an empty list, never
            // null.
            JSONArray tags = object.optJSONArray("tags");
            List<TagEntity> list = new ArrayList<TagEntity>();
            TagEntity tagEntity;
            for (int i = 0; tags != null && i < tags.length(); i++) {
                tagEntity = new TagEntity();
                tagEntity.setName(tags.optString(i));
                list.add(tagEntity);
            }
            activityInfo.setTags(list);
        }
        return activityInfo;
    }

    /**
     * Reads the article array out of the wrapper object and then parses it like the array
     * overload, skipping non-object elements. The wrapper is expected to hold an array under
     * article, since its length is read directly. The parameter object is reused as the loop
     * variable, so after the first pass it no longer refers to the wrapper.
     */
    public static List<Article> resolveNewList(JSONObject object) {
        Article article;
        List<Article> list = new ArrayList<Article>();
        JSONArray jsonArray = object.optJSONArray("article");
        for (int i = 0; i < jsonArray.length(); i++) {
            object = jsonArray.optJSONObject(i);
            if (object != null) {
                article = new Article();
                article = resolveNew(object);
                list.add(article);
            }
        }
        return list;
    }

    /**
     * Returns null for null input. category is read here as a single string, not as the nested
     * object that resolveActivity reads.
     */
    public static Article resolveNew(JSONObject object) {
        Article article = null;
        if (object != null) {
            article = new Article();
            article.setId(object.optString("id"));
            article.setUpdated_at(object.optString("updated_at"));
            article.setDeleted_at(object.optString("deleted_at"));
            article.setContent(object.optString("content"));
            article.setStatus(object.optString("status"));
            article.setDeleted(object.optInt("deleted"));
            article.setPoster(object.optString("poster"));
            article.setName(object.optString("name"));
            article.setCreated_at(object.optString("created_at"));
            article.setSummary(object.optString("summary"));
            article.setAdmin_id(object.optString("admin_id"));
            article.setCategory(object.optString("category"));
            JSONArray tags = object.optJSONArray("tags");
            List<TagEntity> list = new ArrayList<TagEntity>();
            TagEntity tagEntity;
            // Same tag handling as in resolveActivity: each string becomes a name-only TagEntity,
            // and a missing array yields an empty list.
            for (int i = 0; tags != null && i < tags.length(); i++) {
                tagEntity = new TagEntity();
                tagEntity.setName(tags.optString(i));
                list.add(tagEntity);
            }
            article.setTags(list);
        }
        return article;
    }

    /**
     * 解析地址
     */
    public static Addrcode resolveAddrcode(JSONObject object) {
        // Null in gives null out, which lets callers pass an absent addrcode straight through.
        // Each field read is a code or name string for the province, city or county.
        Addrcode addrcode = null;
        if (object != null) {
            addrcode = new Addrcode();
            addrcode.setCity_code(object.optString("city_code"));
            addrcode.setCity_name(object.optString("city_name"));
            addrcode.setCounty_code(object.optString("county_code"));
            addrcode.setCounty_name(object.optString("county_name"));
            addrcode.setProvince_code(object.optString("province_code"));
            addrcode.setProvince_name(object.optString("province_name"));
        }
        return addrcode;
    }

    /**
     * 解析children
     */
    public static List<Children> resolveChildrenList(JSONArray jsonArray) {
        // Non-object elements are skipped, so an array of n entries with one number among them
        // yields n-1 Children.
        Children children;
        List<Children> list = new ArrayList<Children>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                children = new Children();
                children = resolveChildren(object);
                list.add(children);
            }

        }
        return list;
    }

    /**
     * 解析children
     */
    public static Children resolveChildren(JSONObject object) {
        // Returns null for null input.
        Children children = null;
        if (object != null) {
            children = new Children();
            children.setId(object.optString("id"));
            children.setSchool(object.optString("school"));
            children.setBreast_feed(object.optString("breast_feed"));
            children.setLast_growth_record_date(object.optString("last_growth_record_date"));
            children.setFamily_id(object.optString("family_id"));
            children.setDeleted(object.optInt("deleted"));
            children.setGender(object.optString("gender"));
            children.setCreated_at(object.optString("created_at"));
            children.setName(object.optString("name"));
            children.setUpdated_at(object.optString("updated_at"));
            children.setBaby_sitting(object.optString("baby_sitting"));
            children.setBorn(object.optString("born"));
            children.setBirthday(object.optString("birthday"));
            children.setLast_act_date(object.optString("last_act_date"));
            children.setDeleted_at(object.optString("deleted_at"));
            children.setNickname(object.optString("nickname"));
            children.setDescription(object.optString("description"));
            // The displayed age is whatever Utils.getAge returns for the birthday with the
            // yyyy-MM-dd pattern, followed by the 岁 suffix, so a result of 5 gives "5岁". birthday
            // is read a second time here; the raw value is also stored above.
            children.setAge(Utils.getAge(object.optString("birthday"), "yyyy-MM-dd") + "岁");
            children.setInterest(object.optString("interest"));
            children.setAvatar(object.optString("avatar"));
            // height and weight are doubles, so missing keys give NaN rather than 0.
            children.setHeight(object.optDouble("height"));
            children.setWeight(object.optDouble("weight"));
        }
        return children;
    }

    /**
     * 解析成员
     */
    public static List<Member> resolveMemberList(JSONArray jsonArray) {
        // Skips non-object elements, as the other list methods that check for null do.
        Member member;
        List<Member> list = new ArrayList<Member>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                member = new Member();
                member = resolveMember(object);
                list.add(member);
            }

        }
        return list;
    }

    /**
     * 解析成员
     */
    public static Member resolveMember(JSONObject object) {
        // Returns null for null input. Contact fields are copied from the nested contact object
        // only when that object is present.
        Member member = null;
        if (object != null) {
            member = new Member();
            member.setId(object.optString("id"));
            member.setDescription(object.optString("description"));
            member.setFamily_id(object.optString("family_id"));
            member.setDeleted(object.optInt("deleted"));
            member.setGender(object.optString("gender"));
            member.setCreated_at(object.optString("created_at"));
            member.setUpdated_at(object.optString("updated_at"));
            member.setPhone(object.optString("phone"));
            member.setJob(object.optString("job"));
            member.setBirthday(object.optString("birthday"));
            member.setRole(object.optString("role"));
            member.setDeleted_at(object.optString("deleted_at"));
            member.setNickname(object.optString("nickname"));
            member.setName(object.optString("name"));
            member.setAvatar(object.optString("avatar"));
            JSONObject contact = object.optJSONObject("contact");
            if (contact != null) {
                member.setQq(contact.optString("qq"));
                member.setWechat(contact.optString("wechat"));
                member.setEmail(contact.optString("email"));
            }
        }
        return member;
    }

    /**
     * 解析我的活动列表信息
     */
    public static List<MyActivityInfo> resolveMyActivityInfoList(JSONArray array) {
        // Each object element is parsed by resolveMyActivityInfo; non-object elements are skipped.
        MyActivityInfo myActivityInfo;
        List<MyActivityInfo> list = new ArrayList<MyActivityInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                myActivityInfo = new MyActivityInfo();
                myActivityInfo = resolveMyActivityInfo(object);
                list.add(myActivityInfo);
            }
        }
        return list;
    }

    /**
     * 解析我的活动信息
     */
    public static MyActivityInfo resolveMyActivityInfo(JSONObject object) {
        // Returns null for null input. The activity_id key feeds both activity_id and id, so the
        // two fields always match. The begin time comes from activity_begin_datetime rather than
        // begin_datetime.
        MyActivityInfo myActivityInfo = null;
        if (object != null) {
            myActivityInfo = new MyActivityInfo();
            myActivityInfo.setCreated_at(object.optString("created_at"));
            myActivityInfo.setAccompany(object.optString("accompany"));
            // The four signed flags use optBoolean, so a missing key reads as false.
            myActivityInfo.setSigned_up_vol(object.optBoolean("signed_up_vol"));
            myActivityInfo.setSigned_in_vol(object.optBoolean("signed_in_vol"));
            myActivityInfo.setSigned_in(object.optBoolean("signed_in"));
            myActivityInfo.setActivity_name(object.optString("activity_name"));
            myActivityInfo.setSigned_up(object.optBoolean("signed_up"));
            myActivityInfo.setActivity_id(object.optString("activity_id"));
            myActivityInfo.setFull_address(object.optString("full_address"));
            myActivityInfo.setBegin_datetime(object.optString("activity_begin_datetime"));
            // child_ids is copied into a String array of the same length, one string per entry.
            // The element is expected to hold this key as an array, since its length is read
            // directly.
            JSONArray jsonArray = object.optJSONArray("child_ids");
            String[] child_ids = new String[jsonArray.length()];

            for (int i = 0; i < child_ids.length; i++) {
                child_ids[i] = jsonArray.optString(i);
            }
            myActivityInfo.setChild_id(child_ids);
            myActivityInfo.setId(object.optString("activity_id"));
        }
        return myActivityInfo;
    }

    /**
     * 解析我的机构列表
     */
    public static List<Organization> resolveMyOrganzationList(JSONArray array) {
        // Each object element goes to resolveMyOrganization; non-object elements are skipped.
        Organization organization;
        List<Organization> list = new ArrayList<Organization>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                organization = new Organization();
                organization = resolveMyOrganization(object);
                list.add(organization);
            }
        }
        return list;
    }

    /**
     * 解析我的机构
     */
    public static Organization resolveMyOrganization(JSONObject object) {
        // An Organization is created before the null check, unlike most single-object methods
        // here, so null input gives an empty Organization rather than null. The keys carry an
        // organization_ prefix: organization_id becomes id and organization_desc becomes
        // description.
        Organization organization = new Organization();
        if (object != null) {
            organization.setCreated_at(object.optString("created_at"));
            organization.setDescription(object.optString("organization_desc"));
            organization.setId(object.optString("organization_id"));
            organization.setName(object.optString("organization_name"));
        }
        return organization;
    }

    /**
     * 解析机构列表信息
     * 
     * @return 返回相关机构
     */
    public static List<Organization> resolveOrganzationList(JSONObject jsonObject) {
        // Reads the array from the organization key of the wrapper object and parses each object
        // element with resolveOrganization, skipping the rest. The wrapper is expected to hold
        // that array, since its length is read directly.
        Organization organization;
        List<Organization> list = new ArrayList<Organization>();
        JSONArray jsonArray = jsonObject.optJSONArray("organization");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                organization = new Organization();
                organization = resolveOrganization(object);
                list.add(organization);
            }
        }
        return list;
    }

    /**
     * 解析机构信息
     * 
     * @return 返回具体机构信息
     */
    public static Organization resolveOrganization(JSONObject object) {
        // This method also returns a new, empty Organization for null input rather than null. The
        // addrcode is nested and may end up null.
        Organization organization = new Organization();
        if (object != null) {
            organization.setStatus(object.optString("status"));
            organization.setBranch_id(object.optString("branch_id"));
            organization.setClose_time(object.optString("close_time"));
            organization.setOpen_time(object.optString("open_time"));
            organization.setDeleted(object.optInt("deleted"));
            organization.setCreated_at(object.optString("created_at"));
            organization.setDescription(object.optString("description"));
            organization.setFound_time(object.optString("found_time"));
            organization.setUpdated_at(object.optString("updated_at"));
            organization.setPhone(object.optString("phone"));
            organization.setPoster(object.optString("poster"));
            organization.setAddrcode(resolveAddrcode(object.optJSONObject("addrcode")));
            organization.setAddress(object.optString("address"));
            organization.setId(object.optString("id"));
            organization.setDeleted_at(object.optString("deleted_at"));
            organization.setType(object.optString("type"));
            organization.setEmail(object.optString("email"));
            organization.setName(object.optString("name"));
            organization.setLatitude(object.optString("latitude"));
            organization.setLongitude(object.optString("longitude"));
        }
        return organization;
    }

    /**
     * 解析总体结果
     */
    public static List<AnswerResult> resolveAnswerResultList(JSONObject jsonObject) {
        // Walks Constants.testDesc and Constants.testDescName in step: the i-th key selects a
        // child object of jsonObject and the i-th name labels the result. The list therefore has
        // exactly testDesc.length entries in that order, and testDescName must be at least as
        // long. Each key must map to an object, since score and rank are read from it directly.
        List<AnswerResult> list = new ArrayList<AnswerResult>();
        for (int i = 0; i < Constants.testDesc.length; i++) {
            AnswerResult answerResult = new AnswerResult();
            JSONObject object = jsonObject.optJSONObject(Constants.testDesc[i]);
            answerResult.setName(Constants.testDescName[i]);
            answerResult.setScore(object.optInt("score"));
            answerResult.setRank(object.optString("rank"));
            list.add(answerResult);
        }
        return list;
    }

    /**
     * 首页广告解析
     */
    public static List<Advertising> resolveAdvertisingList(JSONArray array) {
        // There is no null filter here: a non-object element makes resolveAdvertising return null,
        // and that null is added, so the list length always equals the array length.
        Advertising advertising;
        List<Advertising> list = new ArrayList<Advertising>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            advertising = resolveAdvertising(object);
            list.add(advertising);
        }
        return list;
    }

    /**
     * 广告解析
     */
    public static Advertising resolveAdvertising(JSONObject jsonObject) {
        // Returns null for null input. id is read as an int, unlike the string ids of most other
        // entities here.
        Advertising advertising = null;
        if (jsonObject != null) {
            advertising = new Advertising();
            advertising.setName(jsonObject.optString("name"));
            advertising.setDeleted(jsonObject.optInt("deleted"));
            advertising.setPoster(jsonObject.optString("poster"));
            advertising.setCreated_at(jsonObject.optString("created_at"));
            advertising.setObject_type(jsonObject.optString("object_type"));
            advertising.setUpdated_at(jsonObject.optString("updated_at"));
            advertising.setObject_id(jsonObject.optString("object_id"));
            advertising.setDeleted_at(jsonObject.optString("deleted_at"));
            advertising.setId(jsonObject.optInt("id"));
        }
        return advertising;
    }

    /**
     * 商品列表解析
     */
    public static List<Product> resolveProductList(JSONArray array) {
        // Adds one entry per element, null entries included, so the list indexes stay aligned with
        // the array.
        Product product;
        List<Product> list = new ArrayList<Product>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            product = resolveProduct(object);
            list.add(product);
        }
        return list;
    }

    /**
     * 解析商品
     */
    public static Product resolveProduct(JSONObject jsonObject) {
        // Returns null for null input. The category text comes from the productcategory key, while
        // category_id comes from its own key.
        Product product = null;
        if (jsonObject != null) {
            product = new Product();
            product.setWeight(jsonObject.optString("weight"));
            product.setColor(jsonObject.optString("color"));
            product.setUpdated_at(jsonObject.optString("updated_at"));
            product.setRank(jsonObject.optString("rank"));
            product.setImages(jsonObject.optString("images"));
            product.setDeleted_at(jsonObject.optString("deleted_at"));
            product.setId(jsonObject.optString("id"));
            product.setSize(jsonObject.optString("size"));
            product.setCategory(jsonObject.optString("productcategory"));
            product.setNote(jsonObject.optString("note"));
            product.setPoster(jsonObject.optString("poster"));
            product.setMadein(jsonObject.optString("madein"));
            // price and price_one are both taken from the price key, and the wanbi_points pair
            // below also shares one key, so each pair starts equal for a full product. A missing
            // price gives NaN in both fields.
            product.setPrice(jsonObject.optDouble("price"));
            product.setPrice_one(jsonObject.optDouble("price"));
            product.setStatus(jsonObject.optString("status"));
            product.setDescription(jsonObject.optString("description"));
            product.setDeleted(jsonObject.optInt("deleted"));
            product.setWanbi_points(jsonObject.optInt("wanbi_points"));
            product.setWanbi_points_one(jsonObject.optInt("wanbi_points"));
            product.setBrand(jsonObject.optString("brand"));
            product.setMaterial(jsonObject.optString("material"));
            product.setUnits_on_order(jsonObject.optInt("units_on_order"));
            product.setName(jsonObject.optString("name"));
            product.setPack(jsonObject.optString("package"));
            product.setCreated_at(jsonObject.optString("created_at"));
            product.setSummary(jsonObject.optString("summary"));
            product.setModel(jsonObject.optString("model"));
            product.setCategory_id(jsonObject.optString("category_id"));
            product.setUnits_in_stock(jsonObject.optInt("units_in_stock"));
            product.setQuantity(jsonObject.optInt("quantity"));
        }
        return product;
    }

    /**
     * 解析购物单简易商品列表
     */
    public static List<Product> resolveShoppingcarList(JSONArray array) {
        // Walks the cart array like resolveProductList, keeping null entries for non-object
        // elements.
        Product product;
        List<Product> list = new ArrayList<Product>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            product = resolveShoppingcarProduct(object);
            list.add(product);
        }
        return list;
    }

    /**
     * 解析购物单简易商品
     */
    public static Product resolveShoppingcarProduct(JSONObject jsonObject) {
        // Reads the flat cart-line keys, mostly prefixed product_, into a Product and leaves the
        // other Product fields unset; null in gives null out.
        Product product = null;
        if (jsonObject != null) {
            product = new Product();
            product.setColor(jsonObject.optString("product_color"));
            product.setId(jsonObject.optString("product_id"));
            product.setPoster(jsonObject.optString("product_poster"));
            // Prices are read as doubles, as for full products, so 12.5 stays 12.5; a missing key
            // gives 0.
            product.setPrice(jsonObject.optDouble("product_price", 0));
            product.setPrice_one(jsonObject.optDouble("product_price_one", 0));
            // The two wanbi values come from separate keys here, unlike resolveProduct, where both
            // read wanbi_points. Missing keys give 0.
            product.setWanbi_points(jsonObject.optInt("product_wanbi"));
            product.setWanbi_points_one(jsonObject.optInt("product_wanbi_one"));
            product.setName(jsonObject.optString("product_name"));
            product.setQuantity(jsonObject.optInt("quantity"));
        }
        return product;
    }

    /**
     * 解析购物订单列表
     */
    public static List<Order> resolveOrderList(JSONArray array) {
        // Keeps one entry per element, so non-object elements become null entries.
        Order order;
        List<Order> list = new ArrayList<Order>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            order = resolveOrder(object);
            list.add(order);
        }
        return list;
    }

    /**
     * 解析购物订单
     */
    public static Order resolveOrder(JSONObject jsonObject) {
        // Returns null for null input.
        Order order = null;
        if (jsonObject != null) {
            order = new Order();
            order.setStatus(jsonObject.optString("status"));
            order.setNote(jsonObject.optString("note"));
            order.setReciever_name(jsonObject.optString("reciever_name"));
            order.setReciever_phone(jsonObject.optString("reciever_phone"));
            order.setShipped_number(jsonObject.optString("shipped_number"));
            order.setFamily(jsonObject.optString("family"));
            order.setDeleted(jsonObject.optInt("deleted"));
            // Each detail element is parsed as a full product through resolveProduct. A missing
            // detail array gives an empty list, and a non-object detail element adds null.
            JSONArray jsonArray = jsonObject.optJSONArray("detail");
            List<Product> list = new ArrayList<>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                list.add(resolveProduct(jsonArray.optJSONObject(i)));
            }
            order.setProducts(list);
            order.setCreated_at(jsonObject.optString("created_at"));
            order.setUpdated_at(jsonObject.optString("updated_at"));
            order.setShipper_name(jsonObject.optString("shipper_name"));
            order.setShipped_date(jsonObject.optString("shipped_date"));
            order.setFamily_id(jsonObject.optString("family_id"));
            order.setReciever_postcode(jsonObject.optString("reciever_postcode"));
            order.setReciever_address(jsonObject.optString("reciever_address"));
            order.setDeleted_at(jsonObject.optString("deleted_at"));
            order.setId(jsonObject.optString("id"));
            order.setTotal_wanbi_points(jsonObject.optInt("total_wanbi_points"));
        }
        return order;
    }

    /**
     * 商品地址列表解析
     */
    public static List<ShoppingAddress> resolveShoppingAddressList(JSONArray array) {
        // Keeps null entries for non-object elements, so the list indexes match the array.
        ShoppingAddress shoppingAddress;
        List<ShoppingAddress> list = new ArrayList<ShoppingAddress>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            shoppingAddress = resolveShoppingAddress(object);
            list.add(shoppingAddress);
        }
        return list;
    }

    /**
     * 解析商品地址
     */
    public static ShoppingAddress resolveShoppingAddress(JSONObject jsonObject) {
        // Returns null for null input.
        ShoppingAddress shoppingAddress = null;
        if (jsonObject != null) {
            shoppingAddress = new ShoppingAddress();
            shoppingAddress.setId(jsonObject.optString("id"));
            // addrcode can arrive in two shapes. When it is not a JSON object, its string form is
            // treated as a county code and looked up in the local region table. When it is an
            // object, it is copied field by field. For a missing key, the string that optString
            // yields is what gets passed to the lookup.
            if (jsonObject.optJSONObject("addrcode") == null) {
                shoppingAddress.setAddrcode(resolveShoppingAddrcode(jsonObject
                        .optString("addrcode")));
            } else {
                shoppingAddress.setAddrcode(resolveAddrcode(jsonObject.optJSONObject("addrcode")));
            }
            shoppingAddress.setAddress(jsonObject.optString("address"));
            shoppingAddress.setName(jsonObject.optString("name"));
            shoppingAddress.setPhone(jsonObject.optString("phone"));
            shoppingAddress.setPostcode(jsonObject.optString("postcode"));
            // default is a boolean, so a missing key means the address is not marked as the
            // default.
            shoppingAddress.setDefault(jsonObject.optBoolean("default"));
            shoppingAddress.setFull_address(jsonObject.optString("full_address"));
        }
        return shoppingAddress;
    }

    /**
     * 购物地址解析
     */
    public static Addrcode resolveShoppingAddrcode(String code) {
        // Looks a county code up in Constants.addressDatas, a three-level tree walked province
        // first, then city, then county. When Utils.isBlank reports the code blank it returns
        // null. Otherwise it returns a new Addrcode that is either fully filled or has nothing
        // set.
        Addrcode addrcode = null;
        if (Utils.isBlank(code)) {
            return null;
        }
        addrcode = new Addrcode();
        // Only the third level is compared, so a code can match only a county; a province or city
        // code never matches directly. On the first hit all six fields are filled from the county
        // and its two ancestors, and the return ends every loop.
        if (Constants.addressDatas.size() > 0) {
            for (int i = 0; i < Constants.addressDatas.size(); i++) {
                // lista holds the children of province i and listb holds the children of city j,
                // so the county, city and province names always come from one branch of the tree.
                List<AddressData> lista = Constants.addressDatas.get(i).getList();
                for (int j = 0; j < lista.size(); j++) {
                    List<AddressData> listb = lista.get(j).getList();
                    for (int k = 0; k < listb.size(); k++) {
                        if (code.equals(listb.get(k).getCode())) {
                            addrcode.setCounty_code(code);
                            addrcode.setCounty_name(listb.get(k).getName());
                            addrcode.setCity_code(lista.get(j).getCode());
                            addrcode.setCity_name(lista.get(j).getName());
                            addrcode.setProvince_code(Constants.addressDatas.get(i).getCode());
                            addrcode.setProvince_name(Constants.addressDatas.get(i).getName());
                            return addrcode;
                        }
                    }
                }
            }
        }
        // Reached when no county matched or the table is empty. The caller then gets a non-null
        // Addrcode with no fields set, which differs from the null returned for a blank code.
        return addrcode;
    }

    /**
     * 解析类型
     */
    public static List<Type> resolveTypeList(JSONArray array) {
        // Builds a category tree by recursion: each element's sub_categories array is parsed by
        // this same method and attached with setTypes. The depth follows the payload with no
        // limit.
        List<Type> list = new ArrayList<Type>();
        Type type;
        JSONObject jsonObject;
        for (int i = 0; i < array.length(); i++) {
            // Each element is expected to be an object, since its id is read with no null check.
            jsonObject = array.optJSONObject(i);
            type = new Type();
            type.setId(jsonObject.optInt("id"));
            type.setName(jsonObject.optString("name"));
            JSONArray jsonArray = jsonObject.optJSONArray("sub_categories");
            // For a missing or empty sub_categories array setTypes is not called, so leaf entries
            // keep whatever a new Type starts with.
            if (jsonArray != null && jsonArray.length() > 0) {
                type.setTypes(resolveTypeList(jsonArray));
            }
            list.add(type);
        }
        return list;
    }

    /**
     * 解析评论
     */
    public static List<Comment> resolveCommentList(JSONArray array) {
        // Keeps null entries for non-object elements.
        Comment comment;
        List<Comment> list = new ArrayList<Comment>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            comment = resolveComment(object);
            list.add(comment);
        }
        return list;
    }

    /**
     * 解析评论
     */
    public static Comment resolveComment(JSONObject jsonObject) {
        // Returns null for null input. The family_name field takes the family_nickname key.
        Comment comment = null;
        if (jsonObject != null) {
            comment = new Comment();
            comment.setComment(jsonObject.optString("comment"));
            comment.setActivity_id(jsonObject.optString("activity_id"));
            // photos is copied into a list of strings. The element is expected to hold a photos
            // array, since its length is read directly.
            JSONArray jsonArray = jsonObject.optJSONArray("photos");
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                photos.add(jsonArray.optString(i));
            }
            comment.setPhotos(photos);
            comment.setFamily_name(jsonObject.optString("family_nickname"));
            comment.setFamily_avatar(jsonObject.optString("family_avatar"));
            comment.setDeleted(jsonObject.optInt("deleted"));
            comment.setCreated_at(jsonObject.optString("created_at"));
            comment.setPhoto_number(jsonObject.optString("photo_number"));
            comment.setUpdated_at(jsonObject.optString("updated_at"));
            comment.setRank(jsonObject.optInt("rank"));
            comment.setAdmin_id(jsonObject.optString("admin_id"));
            comment.setFamily_id(jsonObject.optString("family_id"));
            comment.setParent_id(jsonObject.optString("parent_id"));
            comment.setDeleted_at(jsonObject.optString("deleted_at"));
            comment.setId(jsonObject.optString("id"));
            comment.setSource(jsonObject.optString("source"));
        }
        return comment;
    }

    /**
     * 产品分类列表解析
     */
    public static List<ProductCategory> resolveProductCategoryList(JSONArray array) {
        // A null array gives null instead of an empty list, unlike the other list methods, while
        // non-object elements still add null entries.
        ProductCategory productCategory;
        if (array != null) {
            List<ProductCategory> list = new ArrayList<ProductCategory>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                productCategory = resolveProductCategory(object);
                list.add(productCategory);
            }
            return list;
        }
        return null;
    }

    /**
     * 解析产品分类
     */
    public static ProductCategory resolveProductCategory(JSONObject jsonObject) {
        // Returns null for null input. All four fields, id included, are read as strings.
        ProductCategory productCategory = null;
        if (jsonObject != null) {
            productCategory = new ProductCategory();
            productCategory.setDescription(jsonObject.optString("description"));
            productCategory.setId(jsonObject.optString("id"));
            productCategory.setName(jsonObject.optString("name"));
            productCategory.setStatus(jsonObject.optString("status"));
        }
        return productCategory;
    }

    /**
     * 解析孩子信息列表
     */
    public static List<ChildData> resolveChildData(JSONArray array) {
        // This method shares its name with resolveChildData(JSONObject), and Java picks the
        // version by argument type, so this array version calls the object version for each
        // element. Non-object elements become null entries.
        List<ChildData> list = new ArrayList<>();
        ChildData childData;
        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            object = array.optJSONObject(i);
            childData = resolveChildData(object);
            list.add(childData);
        }
        return list;
    }

    /**
     * 解析孩子信息
     */
    public static ChildData resolveChildData(JSONObject object) {
        // Returns null for null input. Height, weight and age are doubles and give NaN when
        // missing; the sizes, times and counts are ints and give 0; the four flags give false.
        ChildData childData = null;
        if (object != null) {
            childData = new ChildData();
            childData.setChild_id(object.optString("child_id"));
            childData.setHeight(object.optDouble("height"));
            childData.setWeight(object.optDouble("weight"));
            childData.setHead_size(object.optInt("head_size"));
            childData.setBreast_size(object.optInt("breast_size"));
            childData.setHip_size(object.optInt("hip_size"));
            childData.setAvg_sleep_time(object.optInt("avg_sleep_time"));
            childData.setSleep_regular(object.optBoolean("sleep_regular"));
            childData.setSleep_alone(object.optBoolean("sleep_alone"));
            childData.setSexual_precocity(object.optBoolean("sexual_precocity"));
            childData.setHospital_time(object.optInt("hospital_time"));
            childData.setBreast_milk(object.optBoolean("breast_milk"));
            childData.setFood_month(object.optInt("food_month"));
            childData.setAge(object.optDouble("age"));
            childData.setBorn_days(object.optInt("born_days"));
        }
        return childData;
    }

    /**
     * 活动标签列表
     */
    public static List<TagEntity> resolveActTagList(JSONArray array) {
        // Reads tag objects carrying id, name, created_at and count through resolveActTag.
        // Non-object elements become null entries.
        List<TagEntity> list = new ArrayList<>();
        TagEntity tagEntity;
        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            object = array.optJSONObject(i);
            tagEntity = resolveActTag(object);
            list.add(tagEntity);
        }
        return list;
    }

    /**
     * 活动标签解析
     */
    private static TagEntity resolveActTag(JSONObject object) {
        // Private, so tags of this shape are reached only through resolveActTagList.
        TagEntity tagEntity = null;
        if (object != null) {
            tagEntity = new TagEntity();
            tagEntity.setId(object.optString("id"));
            tagEntity.setName(object.optString("name"));
            tagEntity.setCreated_at(object.optString("created_at"));
            tagEntity.setCount(object.optInt("count"));
        }
        return tagEntity;
    }

    /**
     * 报名孩子列表
     */
    public static List<SignUpChild> resolveSignupChildList(JSONArray array) {
        // Parses each element through the private resolveSignupChild. Non-object elements become
        // null entries.
        List<SignUpChild> list = new ArrayList<>();
        SignUpChild signUpChild;
        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            object = array.optJSONObject(i);
            signUpChild = resolveSignupChild(object);
            list.add(signUpChild);
        }
        return list;
    }

    /**
     * 报名孩子解析
     */
    private static SignUpChild resolveSignupChild(JSONObject object) {
        // Returns null for null input. Only the child name and sign-in time are copied.
        SignUpChild signUpChild = null;
        if (object != null) {
            signUpChild = new SignUpChild();
            signUpChild.setChildName(object.optString("child_name"));
            signUpChild.setSigned_time(object.optString("signed_time"));
        }
        return signUpChild;
    }
}
