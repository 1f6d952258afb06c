/*
 * Exercises redeeming points for products, the order list and an order's logistics, all against
 * the test backend from BackendTest. Helpers talk to the server directly through post(), which
 * builds requests with DataSplice and sends them to HTTPURLV1. They set up carts, addresses and
 * orders and read back stock and order state, so each screen's effect can be checked on the
 * server. Other helpers dig the real rows out of XListView adapters, tap products and orders, and
 * build each next activity from the intent the previous one started. Results returned through
 * startActivityForResult are fed back by hand with receiveResult. Screens are revisited with
 * pause, stop, restart and resume so that their reload-on-return code runs.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.utils.DataSplice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 40, 42 and 43: redeem with a shipping address, my orders (cancel, confirm receipt), an order's logistics. */
public class OrderTest extends BackendTest {

	/**
	 * Reads the text of a TextView inside an arbitrary row view, where the inherited text() helper
	 * takes an activity instead.
	 */
	private static String shown(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a bare cart or order line carrying only an id and a quantity; point and price fields
	 * stay unset.
	 */
	private static Product product(String id, int quantity) {
		Product product = new Product();
		product.setId(id);
		product.setQuantity(quantity);
		return product;
	}

	private static JSONObject post(JSONObject request) throws Exception {
		// Parses the raw reply of the v1 endpoint, so callers read retcode and retbody from the
		// JSON object.
		return new JSONObject(HttpUtils.getDataForPost(Constants.HTTPURLV1, request));
	}

	/** What is left of a product, as product_detail tells it. */
	private static int left(String id) throws Exception {
		// Stock left is units_in_stock minus units_on_order. For example, 10 in stock with 2 on
		// order gives 8.
		JSONObject product = post(DataSplice.getProductDetail(id)).getJSONObject("retbody");
		return product.getInt("units_in_stock") - product.getInt("units_on_order");
	}

	/** Orders one product straight away (no cart) for the family logged in; returns the order's id. */
	private static String placeOrder(String id, int quantity) throws Exception {
		// The total is sent as 0, and -1 as the fourth argument leaves out from_shoppingcart, as
		// theCartAndOrderBodiesCarryEachLine asserts, so the cart is untouched. The receiver
		// fields are fixed.
		return post(DataSplice.confirmOrderSplice(Arrays.asList(product(id, quantity)), null, 0, -1, "王小红", "浙江省杭州市西湖区文三路8号",
				"13800000022", "310012")).getJSONObject("retbody").getString("id");
	}

	/** A list's own rows; XListView puts them between its header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// XListView wraps its adapter in a HeaderViewListAdapter. Unwrapping it keeps row indexes
		// starting at 0 at the first real item rather than at the header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(ListView list, int i) {
		// getView with a null convertView inflates a fresh row, so the view read is built from the
		// adapter's current data.
		return rows(list).getView(i, null, list);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// The null check makes a list with no adapter yet return an empty list, so waitFor can
		// poll before the data arrives without throwing.
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			texts.add(shown(row(list, i), id));
		}
		return texts;
	}

	@Test
	public void redeemTheCheckedCartLinesAtAChosenAddress() throws Exception {
		logIn("13800000001", "123456");
		// Three cart lines in this order: books (3), toothbrushes (12) and crayons (5). A second,
		// non-default address is also created.
		post(DataSplice.addShoppingcarSplice(Arrays.asList(product("3", 1), product("12", 1), product("5", 1))));
		post(DataSplice.createShoppAddress("440305", "科技园路2号", "李小华", "13800000012", "518057", false));
		// The balance and the stock are captured before redeeming so the drops can be checked
		// exactly afterwards.
		int points = Family.getInstance().getWanbi_points();
		int books = left("3");
		int brushes = left("12");
		// The controller is kept so the cart screen can later be cycled back to the foreground and
		// reload.
		ActivityController<ShopCarActiviy> cartScreen = Robolectric.buildActivity(ShopCarActiviy.class).setup();
		ShopCarActiviy cart = cartScreen.get();
		ListView lines = cart.findViewById(R.id.shoppingcar_lv);
		waitFor("the cart", () -> texts(lines, R.id.shoppingcar_item_name).size() == 3);
		((CheckBox) row(lines, 0).findViewById(R.id.shoppingcar_check)).performClick();
		((CheckBox) row(lines, 1).findViewById(R.id.shoppingcar_check)).performClick();
		// Only the first two rows, books and toothbrushes, are checked before settling.
		click(cart, R.id.clearing_layout);
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup().get();
		waitFor("the address", () -> confirm.findViewById(R.id.confirmorder_layout).getVisibility() == View.VISIBLE);
		assertEquals("王大明", text(confirm, R.id.confirmorder_reciever_name));
		// 170 is one book at 150 plus one pack of toothbrushes at 20.
		assertEquals("170", text(confirm, R.id.confirmorder_allmibi));
		// another address, picked in the address list
		click(confirm, R.id.confirmorder_address_layout);
		IntentForResult toPick = shadowOf(confirm).getNextStartedActivityForResult();
		ShopAddressActivity pick = Robolectric.buildActivity(ShopAddressActivity.class, toPick.intent).setup().get();
		assertEquals("确认", text(pick, R.id.btn_tv));
		ListView addresses = pick.findViewById(R.id.ahippaddress_lv);
		waitFor("the addresses", () -> texts(addresses, R.id.shadd_receiver).equals(Arrays.asList("王大明", "李小华")));
		// with the default unchecked and none other, 确认 keeps the list open
		addresses.performItemClick(row(addresses, 0), 0, 0);
		click(pick, R.id.btn_tv);
		assertFalse(pick.isFinishing());
		addresses.performItemClick(row(addresses, 1), 1, 1);
		click(pick, R.id.btn_tv);
		assertTrue(pick.isFinishing());
		// Robolectric does not route results between activities built separately, so the picker's
		// result code and intent are handed to the order screen by hand.
		shadowOf(confirm).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("李小华", text(confirm, R.id.confirmorder_reciever_name));
		assertEquals("广东省深圳市南山区科技园路2号", text(confirm, R.id.confirmorder_address));
		assertEquals("邮编：518057", text(confirm, R.id.confirmorder_postcode));
		// one more pack of toothbrushes
		ListView ordered = confirm.findViewById(R.id.confirmorder_lv);
		// One more tap on the second line raises the toothbrushes to 2: 150 + 2 × 20 = 190.
		row(ordered, 1).findViewById(R.id.confirmorder_add).performClick();
		assertEquals("190", text(confirm, R.id.confirmorder_allmibi));
		click(confirm, R.id.confirm_btn);
		waitFor("the order", () -> confirm.isFinishing());
		assertEquals("结算成功", ShadowToast.getTextOfLatestToast());
		// the server has it
		JSONObject order = post(DataSplice.getOrderSplice()).getJSONArray("retbody").getJSONObject(0);
		assertEquals("李小华", order.getString("reciever_name"));
		assertEquals("518057", order.getString("reciever_postcode"));
		assertEquals(190, order.getInt("total_wanbi_points"));
		JSONArray detail = order.getJSONArray("detail");
		assertEquals("3", detail.getJSONObject(0).getString("product_id"));
		assertEquals(1, detail.getJSONObject(0).getInt("quantity"));
		assertEquals("12", detail.getJSONObject(1).getString("product_id"));
		assertEquals(2, detail.getJSONObject(1).getInt("quantity"));
		// the points and the stock drop; the ordered lines leave the cart
		new LoginThread().getFamilyDataHttp(new Handler(Looper.getMainLooper()), 1);
		waitFor("the new balance", () -> Family.getInstance().getWanbi_points() == points - 190);
		AimiHomeActivity home = Robolectric.buildActivity(AimiHomeActivity.class).setup().get();
		assertEquals(String.valueOf(points - 190), text(home, R.id.my_wanbi_tv));
		assertEquals(books - 1, left("3"));
		assertEquals(brushes - 2, left("12"));
		// Cycling the cart screen makes it reload, and only the unchecked crayons must remain.
		cartScreen.pause().stop().restart().resume();
		waitFor("the cart left", () -> texts(lines, R.id.shoppingcar_item_name).equals(Arrays.asList("可水洗蜡笔24色")));
	}

	/** Taps a product in the shop tab (the launcher has measured the screen) and waits for its detail. */
	private static AimiDetailActivity detail(AimiActivity shop, int index) throws Exception {
		ListView list = shop.findViewById(R.id.aimi_lv);
		// A non-null adapter marks the product list as loaded.
		waitFor("the products", () -> list.getAdapter() != null);
		// The shop shows two products per row, so index 5 is row 2 in slot b, and index 6 is row 3
		// in slot a.
		row(list, index / 2).findViewById(index % 2 == 0 ? R.id.aimi_item_a : R.id.aimi_item_b).performClick();
		// Constants.init is given the shop activity before the detail screen is built, so the
		// detail sets up with values derived from it.
		Constants.init(shop);
		AimiDetailActivity detail = Robolectric.buildActivity(AimiDetailActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		// The detail layout becomes visible only once the product is loaded, which is the signal
		// to return.
		waitFor("the detail", () -> detail.findViewById(R.id.aimi_detail_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps 立即兑换 and waits for the order screen. */
	private static ConfirmOrderActivity redeem(AimiDetailActivity detail) throws Exception {
		// This is the straight redeem path, one unit with no cart; the helper returns the order
		// screen once its address has loaded.
		click(detail, R.id.redeem_layout);
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		waitFor("the address", () -> confirm.findViewById(R.id.confirmorder_layout).getVisibility() == View.VISIBLE);
		return confirm;
	}

	@Test
	public void redeemingBeyondThePointsOrTheStockIsRefused() throws Exception {
		logIn("13800000001", "123456");
		int points = Family.getInstance().getWanbi_points();
		AimiActivity shop = Robolectric.buildActivity(AimiActivity.class).setup().get();
		// the car costs 600
		ConfirmOrderActivity car = redeem(detail(shop, 6));
		assertEquals("600", text(car, R.id.confirmorder_allmibi));
		click(car, R.id.confirm_btn);
		// The refusal text is expected to carry both the 600 needed and the family's balance read
		// just before.
		String tooFew = "万币不足：本单需要600万币，您只有" + points + "万币";
		waitFor("the refusal", () -> tooFew.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(car.isFinishing());
		// 9 of the dinosaur book, which has 8 left
		ConfirmOrderActivity book = redeem(detail(shop, 5));
		ListView ordered = book.findViewById(R.id.confirmorder_lv);
		View line = row(ordered, 0);
		// Eight taps on the add button raise the quantity from 1 to 9, and 9 × 120 = 1080.
		for (int i = 0; i < 8; i++) {
			line.findViewById(R.id.confirmorder_add).performClick();
		}
		assertEquals("9", shown(line, R.id.confirmorder_num));
		assertEquals("1080", text(book, R.id.confirmorder_allmibi));
		click(book, R.id.confirm_btn);
		waitFor("the refusal", () -> "库存不足：恐龙科普立体书只剩8件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(book.isFinishing());
		// none left: the detail refuses
		AimiDetailActivity painting = detail(shop, 4);
		click(painting, R.id.redeem_layout);
		assertEquals("该商品暂时无货，请等有货后在兑换", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(painting).getNextStartedActivity());
	}

	private static ListView orders(OrderActrivity screen) {
		return screen.findViewById(R.id.orderform_lv);
	}

	/** Taps an order in the list and waits for its detail. */
	private static OrderDetailActivity open(OrderActrivity screen, int i, String status) throws Exception {
		// performItemClick takes the raw position, which counts the header rows, so the header
		// count is added to the row index. The id passed is the plain index.
		orders(screen).performItemClick(row(orders(screen), i), i + orders(screen).getHeaderViewsCount(), i);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// The detail is returned once its status shows the given text, which also proves which
		// order was opened.
		waitFor(status, () -> status.equals(text(detail, R.id.orderdetail_status)));
		return detail;
	}

	@Test
	public void myOrdersAreListedCancelledAndReceived() throws Exception {
		logIn("13800000002", "654321");
		// Two direct orders are placed, and the server marks the first as shipped, so the list
		// shows one order in each state.
		String brushes = placeOrder("12", 2);
		String cards = placeOrder("13", 1);
		server.ship(brushes, "顺丰速运", "SF2000000001");
		AimiActivity shop = Robolectric.buildActivity(AimiActivity.class).setup().get();
		click(shop, R.id.aimi_title_right);
		ActivityController<OrderActrivity> screen = Robolectric.buildActivity(OrderActrivity.class,
				shadowOf(shop).getNextStartedActivity()).setup();
		OrderActrivity list = screen.get();
		assertEquals("我的订单", text(list, R.id.title_img));
		// The newest order is listed first, so cards (已下单) come before the shipped brushes (已发货).
		waitFor("the orders", () -> texts(orders(list), R.id.orderfrom_item_status).equals(Arrays.asList("已下单", "已发货")));
		assertEquals(Arrays.asList("订单编号：" + cards, "订单编号：" + brushes), texts(orders(list), R.id.orderfrom_item_number));
		// Both show 40: one pack of cards at 40, and two packs of brushes at 20 each.
		assertEquals(Arrays.asList("订单积分：40积分", "订单积分：40积分"), texts(orders(list), R.id.orderfrom_item_mibi));
		// cancel the one not shipped yet; once cancelling, the button does nothing
		OrderDetailActivity placed = open(list, 0, "已下单");
		assertEquals(cards, text(placed, R.id.orderdetail_order_num));
		assertEquals("王小红", text(placed, R.id.orderdetail_receiver_name));
		assertEquals("浙江省杭州市西湖区文三路8号", text(placed, R.id.orderdetail_receiver_address));
		ListView products = placed.findViewById(R.id.order_product_list);
		assertEquals(Arrays.asList("拼音识字卡"), texts(products, R.id.orderproduct_item_name));
		assertEquals(Arrays.asList("X1"), texts(products, R.id.orderproduct_item_num));
		assertEquals("取消订单", text(placed, R.id.cancle_order_btn));
		click(placed, R.id.cancle_order_btn);
		waitFor("取消中", () -> "取消中".equals(text(placed, R.id.orderdetail_status)));
		assertEquals("取消中", text(placed, R.id.cancle_order_btn));
		// The order_cancel reply count is taken after the first cancel. A second tap while 取消中
		// must not send another request.
		int cancels = server.answered("order_cancel");
		click(placed, R.id.cancle_order_btn);
		assertEquals(cancels, server.answered("order_cancel"));
		// confirm receipt of the shipped one
		OrderDetailActivity shipped = open(list, 1, "已发货");
		assertEquals(Arrays.asList("X2"), texts((ListView) shipped.findViewById(R.id.order_product_list), R.id.orderproduct_item_num));
		assertEquals("确认收货", text(shipped, R.id.cancle_order_btn));
		// For a shipped order the same button confirms receipt. The status becomes 已签收 and the
		// button reads 已完成.
		click(shipped, R.id.cancle_order_btn);
		waitFor("已签收", () -> "已签收".equals(text(shipped, R.id.orderdetail_status)));
		assertEquals("已完成", text(shipped, R.id.cancle_order_btn));
		// back on the list
		screen.pause().stop().restart().resume();
		waitFor("the new states", () -> texts(orders(list), R.id.orderfrom_item_status).equals(Arrays.asList("取消中", "已签收")));
	}

	@Test
	public void anOrderShowsItsLogistics() throws Exception {
		logIn("13800000001", "123456");
		AimiHomeActivity home = Robolectric.buildActivity(AimiHomeActivity.class).setup().get();
		click(home, R.id.my_order);
		OrderActrivity list = Robolectric.buildActivity(OrderActrivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor("the orders", () -> orders(list).getAdapter() != null);
		// The logistic button sits inside the first row, so it is tapped on the row view rather
		// than through an item click.
		row(orders(list), 0).findViewById(R.id.logistic_btn).performClick();
		LogisticActivity logistics = Robolectric.buildActivity(LogisticActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("物流详情", text(logistics, R.id.name_none));
		ListView rows = logistics.findViewById(R.id.logistics_lv);
		// With no tracking data the list still has one row, holding a placeholder message as its
		// first child.
		assertEquals(1, rows.getAdapter().getCount());
		ViewGroup first = (ViewGroup) row(rows, 0);
		assertEquals("暂无物流跟踪信息", ((TextView) first.getChildAt(0)).getText().toString());
		click(logistics, R.id.back_none);
		assertTrue(logistics.isFinishing());
	}

	@Test
	public void theCartAndOrderBodiesCarryEachLine() throws Exception {
		// Only request bodies are built here, with no server round trip; the family id set here
		// becomes family_id.
		Family.getInstance().setId("1");
		Product books = product("3", 2);
		books.setWanbi_points_one(150);
		books.setWanbi_points(300);
		books.setPrice_one(98);
		books.setPrice(196);
		Product cards = product("13", 1);
		cards.setWanbi_points_one(40);
		cards.setWanbi_points(40);
		List<Product> lines = Arrays.asList(books, cards);
		// the cart: every line, with its quantity, its unit and its line values
		JSONObject cart = DataSplice.addShoppingcarSplice(lines);
		assertEquals("shoppingcart_update", cart.getString("action"));
		assertEquals("1", cart.getJSONObject("params").getString("family_id"));
		JSONArray sent = cart.getJSONObject("params").getJSONArray("products");
		assertEquals(2, sent.length());
		JSONObject line = sent.getJSONObject(0);
		assertEquals("3", line.getString("product_id"));
		assertEquals(2, line.getInt("quantity"));
		assertEquals(150, line.getInt("product_wanbi_one"));
		assertEquals(300, line.getInt("product_wanbi"));
		assertEquals(98, line.getDouble("product_price_one"), 0);
		assertEquals(196, line.getDouble("product_price"), 0);
		assertEquals("13", sent.getJSONObject(1).getString("product_id"));
		// the order: points per unit; only an order from the cart empties the cart
		JSONObject fromCart = DataSplice.confirmOrderSplice(lines, null, 340, 0, "李小华", "广东省深圳市南山区科技园路2号",
				"13800000012", "518057");
		assertEquals("order_create", fromCart.getString("action"));
		JSONObject params = fromCart.getJSONObject("params");
		JSONArray detail = params.getJSONArray("detail");
		assertEquals(2, detail.length());
		assertEquals("3", detail.getJSONObject(0).getString("product_id"));
		assertEquals(2, detail.getJSONObject(0).getInt("quantity"));
		assertEquals(150, detail.getJSONObject(0).getInt("wanbi_points"));
		assertEquals(1, detail.getJSONObject(1).getInt("quantity"));
		assertTrue(params.getBoolean("from_shoppingcart"));
		assertEquals(340, params.getInt("total_wanbi_points"));
		assertEquals("李小华", params.getString("reciever_name"));
		assertEquals("13800000012", params.getString("reciever_phone"));
		assertEquals("广东省深圳市南山区科技园路2号", params.getString("reciever_address"));
		assertEquals("518057", params.getString("reciever_postcode"));
		assertEquals("1", params.getString("family_id"));
		JSONObject direct = DataSplice.confirmOrderSplice(lines, null, 340, -1, "李小华", "广东省深圳市南山区科技园路2号",
				"13800000012", "518057");
		assertFalse(direct.getJSONObject("params").has("from_shoppingcart"));
	}

	@Test
	public void aRefusedOrderShowsTheServersText() throws Exception {
		logIn("13800000002", "654321");
		List<Message> messages = new ArrayList<Message>();
		// The handler records what ErrorCode.judge posts. Message.obtain copies each message,
		// because the looper recycles the original after handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		// too few points, none left, off the shelf
		String[][] cases = { { "7", ErrorCode.WANBI_POINTS_INSUFFICIENT, "万币不足：" },
				{ "9", ErrorCode.PRODUCT_OUT_OF_STOCK, "库存不足：儿童绘画套装暂时无货" },
				{ "10", ErrorCode.MERCHANDISE_OFF_THE_SHELF, "商品已下架：儿童透明雨伞" } };
		for (String[] c : cases) {
			// Each case orders one unit of a product that the server must refuse, and the retcode
			// must match that case's error code.
			JSONObject reply = post(DataSplice.confirmOrderSplice(Arrays.asList(product(c[0], 1)), null, 0, -1, "王小红",
					"文三路8号", "13800000022", "310012"));
			assertEquals(c[1], reply.getString("retcode"));
			messages.clear();
			ErrorCode.judge(handler, reply);
			// Idling the main looper delivers the message posted by judge before the count is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, messages.size());
			assertEquals(-1, messages.get(0).what);
			// judge must post exactly one message with what -1 whose object is the server's
			// retbody text, and that text must begin with the case's prefix.
			assertEquals(reply.getString("retbody"), messages.get(0).obj);
			assertTrue(reply.getString("retbody"), reply.getString("retbody").startsWith(c[2]));
		}
	}
}
