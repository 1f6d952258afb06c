/*
 * Runs product, shopping-cart, order and shipping-address requests in the background through
 * MyApplication.executorService. Each task posts a DataSplice body to Constants.HTTPURLV1. On
 * retcode 0 it sends a result to the handler; otherwise the reply, possibly null, goes to
 * ErrorCode.judge. The result type varies by method: a resolved entity, a resolved list, the raw
 * retbody, or the whole reply object. The handler must know which one each what code carries.
 * Futures are discarded, and two of the address methods do not use what as the message code.
 */
package io.esse.yiweilai.thread;

import android.os.Handler;
import android.os.Message;

import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Order;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.entity.ProductCategory;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.utils.DataResolve;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimiThread {
	// 商品详情
	public static void getAimiDetailHttp(final Handler handler, final int what,
			final String id) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The product id is placed into the request body; on success retbody is read as
				// one object and resolved into a single Product.
				JSONObject jsonObject = DataSplice.getProductDetail(id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					Product product = DataResolve.resolveProduct(object
							.optJSONObject("retbody"));
					handler.sendMessage(handler.obtainMessage(what, product));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 商品
	public static void getAimiHttp(final Handler handler, final int what, final String pageNo,
			final String pageSize, final String productCategory,final int wanbi_points_low,
			final int wanbi_points_high,final int price_low,final int price_high) {
		
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Paging strings and the int ranges for points and price pass straight through;
				// note that pageNo comes before pageSize in this signature.
				JSONObject jsonObject = DataSplice.getProduct(pageNo, pageSize,
						productCategory, wanbi_points_low, wanbi_points_high, price_low, price_high);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// retbody is an array here; each element is resolved into a Product and
					// delivered as a List<Product>.
					JSONArray jsonArray = object.optJSONArray("retbody");
					List<Product> list = DataResolve
							.resolveProductList(jsonArray);
					handler.sendMessage(handler.obtainMessage(what, list));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 浏览购物车
	public static void getShoppingCarHttp(final Handler handler, final int what) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The cart request takes no arguments, so which cart is returned depends only on
				// state that DataSplice reads itself.
				JSONObject jsonObject = DataSplice.getShoppingCarSplice();
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					JSONArray array = object.optJSONArray("retbody");
					List<Product> list = DataResolve
							.resolveShoppingcarList(array);
					handler.sendMessage(handler.obtainMessage(what, list));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 向购物车添加商品
	public static void addShoppingCarHttp(final Handler handler,
			final int what, final List<Product> list) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The products to add are serialized when the task runs, so the caller must not
				// change the list after this call.
				JSONObject jsonObject = DataSplice.addShoppingcarSplice(list);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// Unlike the other cart calls, the raw retbody array is sent without resolving
					// it into products.
					JSONArray array = object.optJSONArray("retbody");
					handler.sendMessage(handler.obtainMessage(what, array));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 更新购物车,删除购物车
	public static void updeleteShoppingCarHttp(final Handler handler,
			final int what, final List<Product> list) {
		MyApplication.executorService.submit(new Runnable() {

			@Override
			public void run() {
				// The request body is built with the same splice as adding to the cart. The
				// difference from addShoppingCarHttp is that the reply's retbody is resolved into
				// the updated List<Product>.
				JSONObject jsonObject = DataSplice.addShoppingcarSplice(list);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					JSONArray array = object.optJSONArray("retbody");
					List<Product> list1 = DataResolve
							.resolveShoppingcarList(array);
					handler.sendMessage(handler.obtainMessage(what, list1));
				} else {
					ErrorCode.judge(handler, object);
				}

			}
		});
	}

	// 确认订单
	public static void confirmOrderHttp(final Handler handler, final int what,
			 final int isShoppCar, final int total_wanbi_points,
			final ShoppingAddress shoppingAddress,final List<Product> list,final String reciever_name, 
			final  String reciever_address,final  String reciever_phone, final String reciever_postcode) {
		
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The arguments are passed in DataSplice's own order, which differs from this
				// method's parameter order; on success the whole reply object is delivered.
				JSONObject jsonObject = DataSplice.confirmOrderSplice(list, shoppingAddress, total_wanbi_points, isShoppCar, reciever_name, reciever_address, reciever_phone, reciever_postcode);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					handler.sendMessage(handler.obtainMessage(what, object));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 订单查询
	public static void getOrderHttp(final Handler handler, final int what) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				// retbody is resolved into a List<Order> for the order list screen.
				JSONObject jsonObject = DataSplice.getOrderSplice();
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					JSONArray jsonArray = object.optJSONArray("retbody");
					List<Order> list = DataResolve.resolveOrderList(jsonArray);
					handler.sendMessage(handler.obtainMessage(what, list));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	// 订单详情
	public static void getOrderDetailHttp(final Handler handler,
			final int what, final String id) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getOrderDetail(id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// Unlike getOrderHttp, retbody is a single object here and is resolved into
					// one Order.
					Order order = DataResolve.resolveOrder(object
							.optJSONObject("retbody"));
					handler.sendMessage(handler.obtainMessage(what, order));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	/* 取消订单 */
	public static void cancelOrderHttp(final Handler handler, final int what,
			final String id) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.cancelOrderSplice(id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// object is replaced by its retbody; if retbody is missing, optJSONObject
					// yields null and the message carries a null obj.
					object = object.optJSONObject("retbody");
					handler.sendMessage(handler.obtainMessage(what, object));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	/* 签收 */
	public static void signOrderHttp(final Handler handler, final int what,
			final String id) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.signOrderSplice(id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// Same as cancelOrderHttp: only retbody is sent, and it is null when the reply
					// lacks it.
					object = object.optJSONObject("retbody");
					handler.sendMessage(handler.obtainMessage(what, object));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	/*
	 * 收货地址
	 */

	public static void getShoppingAddress(final Handler handler,
			final int what) {
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = DataSplice.getShoppingAddressSplice();
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,
						jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// retbody is resolved into a List<ShoppingAddress>.
					JSONArray array = object.optJSONArray("retbody");
					List<ShoppingAddress> list = DataResolve
							.resolveShoppingAddressList(array);
					handler.sendMessage(handler.obtainMessage(what, list));
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	//新增/修改收货地址
	public static void addShoppingAddress(final  Handler handler, final int what,
			final String addrcode, final String address, final String name, 
			final String phone, final String postcode, final boolean isDefault,final String id) {
		
		MyApplication.executorService.submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				// what doubles as the mode. 0 builds a create body, and 1 builds an update body
				// that includes id. Any other value leaves jsonObject null when it is posted.
				if(what == 0){
					jsonObject = DataSplice.createShoppAddress(addrcode, address, name, phone, postcode, isDefault);
				}else if(what == 1){
					jsonObject = DataSplice.updateShoppAddress(addrcode, address, name, phone, postcode, isDefault,id);
				}
				
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1,jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// The success message always uses what 0 and carries the mode in arg1. For
					// example, an update arrives as what=0, arg1=1, obj=reply, so the handler must
					// branch on arg1 to tell create from update.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = what;
					msg.obj = object;
					handler.sendMessage(msg);
				} else {
					ErrorCode.judge(handler, object);
				}
			}
		});
	}

	//删除收货地址
	public static void deleteShoppingAddress(final Handler handler, final int what,final String id){
		MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
			
				// Only the address id goes into the delete request body.
				JSONObject jsonObject = DataSplice.deleteShoppAddress(id);
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					// The message code is fixed at 2 and the what argument is unused, so the
					// handler must dispatch this result on 2.
					handler.sendMessage(handler.obtainMessage(2, object));
				}else{
					ErrorCode.judge(handler, object);
				}
			}
		});
	}
	
	//获得商品分类
	public static void getProductCategory(final Handler handler,final int what){
		
		MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
			
				JSONObject jsonObject = DataSplice.getProductCategory();
				String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, jsonObject);
				JSONObject object = Utils.string2JsonObject(data);
				if (object != null && object.optInt("retcode") == 0) {
					JSONArray array = object.optJSONArray("retbody");
					// retbody is resolved into a List<ProductCategory> and sent under the caller's
					// what.
					List<ProductCategory> list = DataResolve.resolveProductCategoryList(array);
					handler.sendMessage(handler.obtainMessage(what, list));
				}else{
					ErrorCode.judge(handler, object);
				}
			}
		});
	}
}
