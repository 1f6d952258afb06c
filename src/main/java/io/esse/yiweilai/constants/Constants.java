/*
 * Holds the app's process-wide settings as public static fields, which callers read and write
 * directly without creating an instance. The fields cover server base URLs and REST path
 * fragments, action-name strings, string codes for roles, dates, back targets and order states,
 * and request codes for activity results. They also hold image resource tables and mutable shared
 * state such as screen size, address lists, location and the organization-type option map. Most
 * fields are assigned once at class loading. The screen metrics and the option map stay zero or
 * empty until init runs with a live Activity, so init must come before any code reads them.
 */
package io.esse.yiweilai.constants;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Addrcode;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.TestDesc;
import io.esse.yiweilai.entity.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    /**
     * HTTPURLV1 copies this value when the class is initialized, so assigning a new HTTP later
     * does not change HTTPURLV1.
     */
    public static String HTTP = "https://api.appserver.example/";
    public static String HTTP2 = "http://www.appserver.example/shareview/";
    public static String SERVICEPROTOCOL="http://fs.appserver.example/docs/announcement.html";
    public static String ACTIVITY_SHARE="activities/";
    public static String ARTICLE_SHARE="articles/";
    public static String ACTIVITY_DETAIL="activity/detail/";
    public static String NEWS_DETAIL="news/detail/";
    // SD卡资源目录
    public static final String PRODUCT_NAME = "CineMush";
    //assets资源
    public static final String ASSETS_CONTENTS_NAME = "contents";
    public static final String ASSETS_DISCOVER_NAME = "Discover.txt";
    // 缓存文件夹名
    public static final String CACHE_FOLDER = PRODUCT_NAME
            + "/cache";
    // 临时文件夹名
    public static final String TEMP_FOLDER = PRODUCT_NAME
            + "/temp";
    /**
     * Despite the FOLDER in its name, this holds a JPEG file name, not a directory.
     */
    public static final String CROP_CACHE_FOLDER="crop_cache.jpg";

    public static final String CUSTOM_FOLDER_NAME = "custom.meta";
    // 缓存压缩图尺寸
    public static final int PIC_MINI_WIDTH = 720;
    public static final int PIC_MINI_HEIGHT = 400;
    // 屏幕尺寸
    public static int displayWidth = 0;
    /**
     * These stay zero until init fills them from the default display, so layout code that sizes
     * views from them or divides by them must run after init.
     */
    public static int displayHeight = 0;
    public static int charWidth = 0;
    /**
     * charHeight is derived from displayHeight inside init, while charWidth is not assigned there
     * and keeps its initial zero unless other code sets it.
     */
    public static int charHeight = 0;
    //参数
    public static final String TAG = "Tag";
    public static final String RETCODE = "retcode";
    public static final String RETBODY = "retbody";
    /**
     * Built once during static initialization by concatenating HTTP and "v1/", so it ends in a
     * slash and the path fragments below can be appended directly.
     */
    public static String HTTPURLV1 = HTTP + "v1/";

    /**
     * LOGIN and LOGOUT are equal strings, so the path alone does not tell a login request from a
     * logout.
     */
    public static String LOGIN = "sessions/";

    public static String LOGOUT = "sessions/";

    public static String SENDCODE = "";

    public static String REGISTER = "families/";

    public static String GETACTIVITY = "activities/";

    public static String GETNEW = "articles/";

    public static String FAMILYDATA = "families/";
    /**
     * These three start with a slash, unlike the top-level paths, so they attach after an earlier
     * segment rather than directly to HTTPURLV1.
     */
    public static String CHILDRENLIST = "/children/";
    public static String MEMBERLIST = "/members/";
    public static String UPDATE = "/update/";

    public static String ASSESSMENT = "assessments/";

    public static String GETORGANIZATION = "organizations/";

    public static String GETCAROUSELS = "carousels/";

    //成员删除
    public static String DELETE="/delete/";

    //商品
    public static String GETPRODUCTS = "products/";

    //购物车
    public static String GETSHOPPINGCART = "shoppingcarts/";
    public static String FROM_SHOPPINGCART = "from_shoppingcart=true/";

    //订单
    public static String GETORDERS = "orders/";


    //类别
    public static String PRODUCTCATEGORIES = "productcategories/";

    public static String HOMEACTTAB = "com.yiweilai.homeact";
    public static String HOMENEWTAB = "com.yiweilai.homenews";
    public static String HOMEAIMITAB = "com.yiweilai.homeaimi";
    public static String HOMEMYTAB = "com.yiweilai.homemy";
    public static String LOCATION = "com.yiweilai.location";

    /**
     * Starts at -1, which lies outside any zero-based page index, and sits beside actType, which
     * carries the parameters for the pending jump to the activity page.
     */
    public static int activityPage = -1;
    /**
     * final only stops the field from being reassigned, so every caller in the process shares this
     * one Type instance.
     */
    public static final Type actType = new Type();//当前跳到活动页的参数
    public static int newsPage = -1;
    /**
     * Same pattern as actType: newsPage starts at -1 and newType is a single shared instance.
     */
    public static final Type newType = new Type();//当前跳到新闻页的参数

    public static final String FAMILY_ROLE_FATHER = "father";
    public static final String FAMILY_ROLE_MOTHER = "mother";
    public static final String FAMILY_ROLE_FGRANDPA = "fgrandpa";
    public static final String FAMILY_ROLE_FGRANDMA = "fgrandma";
    public static final String FAMILY_ROLE_MGRANDPA = "mgrandpa";
    public static final String FAMILY_ROLE_MGRANDMA = "mgrandma";
    public static final String FAMILY_ROLE_OTHERS = "others";

    public static final String CATEGORY_TYPE_ACTIVITY = "activity_type";
    public static final String CATEGORY_TYPE_ARTICLE = "article_type";
    // 日期查询条件
    public static final String API_DATE_TODAY = "api_date_today";
    public static final String API_DATE_TMR = "api_date_tmr";
    public static final String API_DATE_THIS_WEEK = "api_date_this_week";
    public static final String API_DATE_THIS_MONTH = "api_date_this_month";
    //回退页
    public static final String BACK_ACTIVITY = "activity";
    public static final String BACK_ORGANIZATION = "organization";
    public static final String BACK_ARTICLE = "article";
    public static final String BACK_ASSESSMENT = "assessment";
    public static final String BACK_CHILDREN = "child";
    public static final String BACK_MEMBER = "member";
    public static final String BACK_PRODUCT = "product";
    public static final String BACK_CAROUSEL = "carousel";
    public static final String BACK_SHOPPINGCART = "shoppingcart";
    // camera request code
    public static final int CAMERA_RESULT_DATA = 4000;
    //用户地址
    public static Addrcode MYADDRESS=new Addrcode();
    //用户地址2
    public static List<AddressData> addressDatas=new ArrayList<AddressData>();
    /**
     * addressDatas and cityList are plain ArrayLists shared by every screen and created empty at
     * class load. Adding the same data twice leaves duplicates, so a reload has to clear the list
     * first.
     */
    public static List<AddressData> cityList =new ArrayList<AddressData>();
    /**
     * Null until some code assigns it, so readers must check for null.
     */
    public static String activityCityCode;
    //活动查询条件里的活动类型选择
    public static Map<String,String> option=new HashMap<String, String>();
    //经纬度
    public static String la;
    /**
     * The coordinates are kept as strings and, like activityCityCode, are null until assigned.
     */
    public static String lo;
    // audio/image folder
    public static final String SD_PATH = Environment
            .getExternalStorageDirectory().toString();
    /**
     * SD_PATH is read once when the class loads, so both derived paths are fixed for the life of
     * the process. PRODUCTION_FOLDER_PATH is SD_PATH, a slash, PRODUCT_NAME and then
     * "/production".
     */
    public static final String PRODUCT_FOLDER_PATH = SD_PATH + "/"
            + PRODUCT_NAME;
    public static final String PRODUCTION_FOLDER_PATH = SD_PATH + "/"
            + PRODUCT_NAME + "/production";
    //region 订单状态
    public static String ORDER_STATUS_CONFIRMED="confirmed";//IM确认订单--产品已发货
    public static String ORDER_STATUS_DELIVERED="delivered";//Client--已确认收货
    public static String ORDER_STATUS_FINISHED="finished";//系统确认收货
    public static String ORDER_STATUS_CANCEL_PENDING="cancel_pending";//Client--申请退货
    public static String ORDER_STATUS_CANCELED="canceled";//IM确认取消--已取消
    //endregion
    // album data
    public static final int PHOTO_PICKED_RESULT_DATA = 4001;
    //Share to messenger
    public static final int REQUEST_CODE_SHARE_TO_MESSENGER=4002;

    /**
     * Reads the display's pixel size through the Activity's WindowManager, derives charHeight from
     * it and registers the five organization-type labels in option. Calling init again overwrites
     * the same five keys, so option keeps exactly five entries.
     */
    public static void init(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        // This uses integer division: a display 1920 pixels high gives 1920/4 = 480, plus 50, so
        // charHeight becomes 530.
        charHeight=displayHeight/4+50;
        // Keys are the short type codes and values are the display labels. HashMap keeps no order,
        // so a list built by iterating option will not follow this insertion order.
        option.put("yiweilai","億未来场馆");
        option.put("ngo","非政府组织");
        option.put("selforg","自发组织");
        option.put("education","教育机构");
        option.put("commercial","商业机构");
    }

    // api 接口
    public static final String RESOURCE_PARAMS = "params";
    public static final String RESOURCE_ACTION = "action";
    // sessions(login)
    public static final String RESOURCE_SESSION = "session";//session
    public static final String RESOURCE_SESSION_CREATE = "session_create";
    public static final String RESOURCE_SESSION_DELETE = "session_delete";
    public static final String RESOURCE_SESSION_DETAIL = "session_detail";
    // families
    public static final String RESOURCE_FAMILY = "family";
    public static final String RESOURCE_FAMILY_RESET_PASSWD = "family_reset_passwd";
    public static final String RESOURCE_FAMILY_CHILD_LIST = "family_child_list";
    public static final String RESOURCE_FAMILY_MEMBER_LIST="family_member_list";
    public static final String RESOURCE_FAMILY_UPDATE="family_update";
    public static final String RESOURCE_FAMILY_CREATE="family_create";
    public static final String RESOURCE_FAMILY_DETAIL="family_detail";
    public static final String RESOURCE_FAMILY_ACTIVITY_LIST="family_activity_list";
    public static final String RESOURCE_FAMILY_ORDER_LIST="family_order_list";
    public static final String RESOURCE_FAMILY_GET_ORGANIZATION_FOLLOW_LIST="family_get_organization_follow_list";

    // smss
    public static final String RESOURCE_SMS_SEND_VERICODE_REQUEST = "sms_send_vericode_request";
    public static final String RESOURCE_SMS_VERICODE_VERIFY = "sms_vericode_verify";
    // children
    public static final String RESOURCE_CHILD = "child";
    public static final String RESOURCE_CHILD_BATCH_DELETE = "child_batch_delete";
    public static final String RESOURCE_CHILD_GROWTH_RECORD_GET = "child_growth_record_get";
    public static final String RESOURCE_CHILD_UPDATE="child_update";
    public static final String RESOURCE_CHILD_CREATE="child_create";
    public static final String RESOURCE_CHILD_DETAIL="child_detail";
    // 活动
    public static final String RESOURCE_ACTIVITY_GET_LIST = "activity_get_list";
    /**
     * This constant lacks the RESOURCE_ prefix but is one of the activity action names in this
     * group.
     */
    public static final String ACTIVITY_GET_SIGNUP_COUNT = "activity_get_signup_count";
    public static final String RESOURCE_ACTIVITY_GET_SIGN_HISTORY = "activity_get_sign_history";
    public static final String RESOURCE_ACTIVITY_GET_RECOMMEND = "activity_get_recommend";
    public static final String RESOURCE_ACTIVITY_SIGNUP_LIST = "activity_signup_list";
    public static final String RESOURCE_ACTIVITY_DETAIL = "activity_detail";
    public static final String RESOURCE_ACTIVITY_COMMENT_ADD = "activity_comment_add";
    public static final String RESOURCE_ACTIVITY_COMMENT_LIST = "activity_comment_list";
    public static final String RESOURCE_ACTIVITY_SHARE = "activity_share";
    public static final String RESOURCE_SIGN_UP = "activity_sign_up";
    public static final String RESOURCE_SIGN_UP_VOLUNTEER = "activity_sign_up_volunteer";
    public static final String RESOURCE_SIGN_IN = "activity_sign_in";
    public static final String RESOURCE_ACTIVITY_CANCEL_SIGN_UP = "activity_cancel_sign_up";
    public static final String RESOURCE_ACTIVITY_CANCEL_SIGN_UP_VOLUNTEER = "activity_cancel_sign_up_volunteer";
    //资源附件
    public static final String RESOURCE_ATTACHMENT_UPLOAD="attachment_upload";
    //addrcode
    public static final String RESOURCE_ADDRCODE="addrcode";
    //news
    public static final String RESOURCE_NEWS_GET_LIST = "article_get_list";
    public static final String RESOURCE_ARTICLE_DETAIL = "article_detail";
    //分类
    public static final String RESOURCE_CATEGORY_LIST="category_list";
    //成员
    public static final String RESOURCE_MEMBER="member";
    public static final String RESOURCE_MEMBER_BATCH_DELETE = "member_batch_delete";
    public static final String RESOURCE_MEMBER_DETAIL="member_detail";
    public static final String RESOURCE_MEMBER_UPDATE="member_update";
    public static final String RESOURCE_MEMBER_CREATE="member_create";
    //组织机构
    public static final String RESOURCE_ORGANIZATION_GET_FOLLOWER="organization_get_follower";
    public static final String RESOURCE_ORGANIZATION_FOLLOW="organization_follow";
    public static final String RESOURCE_ORGANIZATION_CANCEL_FOLLOW="organization_cancel_follow";
    public static final String RESOURCE_ORGANIZATION_ACTIVITY_LIST="organization_activity_list";
    public static final String RESOURCE_ORGANIZATION_DETAIL="organization_detail";
    //assessment Test
    public static final String RESOURCE_ASSESSMENT="assessment";
    public static final String RESOURCE_ASSESSMENT_CREATE="assessment_create";
    //carousels
    public static final String RESOURCE_CAROUSEL_GET_LIST="carousel_get_list";
    //企业去电
    public static final String RESOURCE_CONTACT="contact";
    //商品列表
    public static final String RESOURCE_PRODUCT_LIST="product_list";
    //商品分类列表
    public static final String RESOURCE_PRODUCTCATEGORY_LIST="productcategory_list";
    //商品详情
    public static final String RESOURCE_PRODUCT_DETAIL="product_detail";
    //标签列表
    public static final String RESOURCE_TAG_LIST="tag_list";
    //购物车
    public static final String RESOURCE_SHOPPINGCART_DETAIL="shoppingcart_detail";
    public static final String RESOURCE_SHOPPINGCART_UPDETE="shoppingcart_update";
    //收件地址
    public static final String RESOURCE_RECEIVERADDRESS_LIST="receiveraddress_list";
    public static final String RESOURCE_RECEIVERADDRESS_CREATE="receiveraddress_create";
    public static final String RESOURCE_RECEIVERADDRESS_DELETE="receiveraddress_delete";
    public static final String RESOURCE_RECEIVERADDRESS_UPDATE="receiveraddress_update";
    //订单
    public static final String RESOURCE_ORDER_CREATE="order_create";
    public static final String RESOURCE_ORDER_DETAIL="order_detail";
    public static final String RESOURCE_ORDER_CANCEL="order_cancel";
    public static final String RESOURCE_ORDER_CONFIRM="order_confirm";


    /**
     * testDescName, testDesc and testdescImg are parallel arrays of ten entries each, so index i
     * gives one dimension's display name, code and drawable. All three must change together and
     * keep the same order.
     */
    public static String[] testDescName=
            {"亲密度","情感表达","矛盾性","独立性","成功性","文化性","娱乐性","道德性","组织性","控制性"};
    public static String[] testDesc=
            {"qinmi","qinggan","maodun","duli","chenggong","wenhua","yule","daode","zuzhi","kongzhi"};
    public static int[] testdescImg={R.drawable.testdesc_qinmidu,R.drawable.testdesc_qinggan,R.drawable.testdesc_maodun,R.drawable.testdesc_duli,
        R.drawable.testdesc_chengg,R.drawable.testdesc_wenhua,R.drawable.testdesc_yule,R.drawable.testdesc_daode,R.drawable.testdesc_zuzhi,R.drawable.testdesc_kongzhi};
    /**
     * Both lists start empty at class load and are shared by every screen that reads or fills
     * them.
     */
    public static List<AnswerResult> answerResultList=new ArrayList<AnswerResult>();
    public static List<TestDesc> testDescList=new ArrayList<TestDesc>();
    //用于会员列表用的图片
    public static int[] commImg={R.drawable.comm1,R.drawable.comm2,R.drawable.comm3,R.drawable.comm4,R.drawable.comm5};
    /**
     * Five entries that all reference the same drawable; the comma before the closing brace is
     * legal Java and adds no element.
     */
    public static int[] childrenImg={R.drawable.children_item_ava,R.drawable.children_item_ava,R.drawable.children_item_ava,R.drawable.children_item_ava,R.drawable.children_item_ava,};

}
