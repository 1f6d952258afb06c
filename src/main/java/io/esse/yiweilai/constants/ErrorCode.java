/*
 * Turns a server JSON reply into exactly one Android Handler message so screens handle failures
 * the same way. The string codes are compared against the reply's retcode field, and judge posts
 * one message per call. Only a null reply and the session code produce distinct messages. Every
 * other case sends what -1 with the reply's retbody as the message object.
 */
package io.esse.yiweilai.constants;

import android.os.Handler;

import org.json.JSONObject;

public class ErrorCode {
    //region 系统错误码
    public static String SERVERERROR="1000";//系统错误
    public static String SIDERROR="1005";//session错误
    public static String LOGINERROR="1006";//用户密码不匹配
    public static String ALREADYERROR="1201";//该活动已取消
    public static String APIERROR="1004";//参数错误
    //endregion
    //region 通用错误码
    public static String INVALID_REQUEST_FORMAT="1003";//非法请求格式
    public static String ALREADY_EXIST="1100";    //正在执行的操作已经存在
    public static String ENTRY_NOT_EXIST="1101";  //请求对象不存在
    //endregion
    //region 订单错误码
    public static String PRODUCT_OUT_OF_STOCK = "1200";//商品库存不足
    public static String WANBI_POINTS_INSUFFICIENT = "1213";//用户完币不足
    public static String MERCHANDISE_OFF_THE_SHELF = "1204";//商品已下架

    //endregion

    //活动报名上限
    public static String SIGN_UP_FULL="1250";
    /**
     * handler must be non-null. optString converts a numeric retcode to its text and returns an
     * empty string when the key is missing, so both forms compare against the string codes. For
     * example, {"retcode":"1200","retbody":"x"} posts what -1 with obj "x".
     */
    public static void judge(Handler handler,JSONObject result){
        if(result==null){
            // A null reply has no retbody to pass on, so a fixed text goes out with what -1.
            handler.sendMessage(handler.obtainMessage(-1, "网络连接失败"));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.SERVERERROR)){
            // Apart from the session case, which sends what 1005 with no object, each listed code
            // sends the same message as the final fallback. A handler must therefore check what
            // before reading obj.
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.SIDERROR)){
            // session 失效时只发送消息码 1005
            handler.sendMessage(handler.obtainMessage(1005));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.LOGINERROR)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.ALREADYERROR)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.APIERROR)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.INVALID_REQUEST_FORMAT)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.ALREADY_EXIST)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.ENTRY_NOT_EXIST)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.PRODUCT_OUT_OF_STOCK)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.WANBI_POINTS_INSUFFICIENT)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.MERCHANDISE_OFF_THE_SHELF)){
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }else if(result.optString(Constants.RETCODE).equals(ErrorCode.SIGN_UP_FULL)){
            handler.sendMessage(handler.obtainMessage(-1, result.optString(Constants.RETBODY)));
        }else{
            // Unlisted codes, including a missing retcode, also reach the handler as what -1,
            // carrying retbody or an empty string if the reply has none.
            handler.sendMessage(handler.obtainMessage(-1,result.optString(Constants.RETBODY)));
        }
    }
}
