/*
 * Exercises the shop against a backend shelf of 13 products. It covers paged browsing with two
 * products to a row, range and category filters, a product's detail with its picture pager and
 * tabs, adding to the cart behind a login, changing the cart's quantities and totals, checkout,
 * and the shop home. Helpers unwrap XListView's HeaderViewListAdapter to count products and render
 * rows through getView to read their text. The footer is the wrapping adapter's last item. Failed
 * loads are forced by pointing the static Constants.HTTPURLV1 at a closed local port, and one test
 * points it back at server.url().
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.entity.ProductCategory;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36 to 39 and 44: browse and filter products, a product's detail, add to the cart, edit the cart, my shop. */
public class ShopTest extends BackendTest {

	/** The shelf, newest first: the first page of 10, then the last 3. */
	private static final List<String> FIRST_PAGE = Arrays.asList("儿童护眼台灯", "拼音识字卡", "儿童软毛牙刷（4支装）", "护脊小书包",
			"儿童绘画套装", "恐龙科普立体书", "遥控越野小汽车", "儿童吸管水杯", "可水洗蜡笔24色", "好饿的毛毛虫");
	/**
	 * Ten products on the first page plus these three make the 13 the load-more test waits for.
	 */
	private static final List<String> LAST_PAGE = Arrays.asList("经典绘本套装（10册）", "磁力片积木60片", "木制动物拼图");

	private static ListAdapter rows(AimiActivity shop) {
		ListView list = shop.findViewById(R.id.aimi_lv);
		// XListView wraps the product adapter with its header and footer, so it is unwrapped to
		// count rows of products only, and null is returned before the first load.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The cell of the product at this index: two to a row, left then right. */
	private static View product(AimiActivity shop, int index) {
		// Each row holds two products. For example, index 5 is row 2 (5 / 2), and because 5 is odd
		// its right cell aimi_item_b is used.
		View row = rows(shop).getView(index / 2, null, shop.findViewById(R.id.aimi_lv));
		return row.findViewById(index % 2 == 0 ? R.id.aimi_item_a : R.id.aimi_item_b);
	}

	private static String name(View cell, int id) {
		// strip() trims the padding the list cells put around their text.
		return ((TextView) cell.findViewById(id)).getText().toString().strip();
	}

	/** The names the list shows, in order. */
	private static List<String> products(AimiActivity shop) {
		List<String> names = new ArrayList<String>();
		// When the product count is odd, the last row hides its right cell, so a second name is
		// read only from visible b cells. For example, 13 products fill 7 rows and yield 13 names.
		for (int i = 0; rows(shop) != null && i < rows(shop).getCount(); i++) {
			View row = rows(shop).getView(i, null, shop.findViewById(R.id.aimi_lv));
			names.add(name(row, R.id.aimiitem_namea));
			if (row.findViewById(R.id.aimi_item_b).getVisibility() == View.VISIBLE) {
				names.add(name(row, R.id.aimiitem_nameb));
			}
		}
		return names;
	}

	/** Opens the shop tab; the launcher, MainActivity, has measured the screen before. */
	private static AimiActivity openShop() throws Exception {
		AimiActivity shop = Robolectric.buildActivity(AimiActivity.class).setup().get();
		Constants.init(shop);
		// The shelf's first page always holds 10 products, which is how the wait knows it has
		// arrived.
		waitFor("the first page", () -> products(shop).size() == 10);
		return shop;
	}

	/** Taps a product in the list and waits for its detail. */
	private static AimiDetailActivity detail(AimiActivity shop, int index) throws Exception {
		product(shop, index).performClick();
		AimiDetailActivity detail = Robolectric.buildActivity(AimiDetailActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		// The detail layout becomes visible only once the product's data has loaded.
		waitFor("the detail", () -> detail.findViewById(R.id.aimi_detail_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** XListView's footer: tapping it loads the next page. */
	private static View footer(AimiActivity shop) {
		ListView list = shop.findViewById(R.id.aimi_lv);
		// Uses the wrapping adapter, not the unwrapped one, so its last position is XListView's
		// footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static View footerContent(AimiActivity shop) {
		return ((ViewGroup) footer(shop)).getChildAt(0);
	}

	private static String footerHint(AimiActivity shop) {
		// The footer's hint text is the second child of its content view, and it switches between
		// 查看更多 and 正在加载....
		return ((TextView) ((ViewGroup) footerContent(shop)).getChildAt(1)).getText().toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Opens the category popup and picks one. */
	private static void category(AimiActivity shop, String name) throws Exception {
		click(shop, R.id.type);
		ListView list = popup().findViewById(R.id.filter_time_lv);
		// The categories arrive asynchronously, and the popup's list has no adapter until they do.
		waitFor("the categories", () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ProductCategory) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static void fill(View popup, int id, String text) {
		((EditText) popup.findViewById(id)).setText(text);
	}

	@Test
	public void browseFilterAndLoadMore() throws Exception {
		AimiActivity shop = openShop();
		assertEquals(FIRST_PAGE, products(shop));
		assertEquals("无货", name(product(shop, 4), R.id.aimiitem_stock_a));
		assertEquals("库存告急", name(product(shop, 5), R.id.aimiitem_stock_b));
		// Product 5's right cell also shows its points price, 120, which the detail test reads
		// again.
		assertEquals("120", name(product(shop, 5), R.id.aimi_item_mibib));
		// the footer loads the last 3, then hides and loads nothing more
		assertEquals("查看更多", footerHint(shop));
		footer(shop).performClick();
		waitFor("the last page", () -> products(shop).size() == 13);
		assertEquals(LAST_PAGE, products(shop).subList(10, 13));
		assertEquals(View.GONE, footerContent(shop).getVisibility());
		// performClick returns false when no click listener ran, so a hidden footer means nothing
		// further loads.
		assertFalse(footer(shop).performClick());
		// points 100-200 and price 60-100 yuan; half a range is refused
		click(shop, R.id.filter);
		View filter = popup();
		fill(filter, R.id.wanbi_points_high_edit, "200");
		filter.findViewById(R.id.aimi_filter_confirm).performClick();
		// Filling only the top of the points range is refused with a toast, and nothing is loaded.
		assertEquals("请填写条件", ShadowToast.getTextOfLatestToast());
		fill(filter, R.id.wanbi_points_low_edit, "100");
		fill(filter, R.id.price_low_edit, "60");
		fill(filter, R.id.price_high_edit, "100");
		filter.findViewById(R.id.aimi_filter_confirm).performClick();
		// The matches come from across the whole shelf, including 经典绘本套装（10册） from the last page,
		// so the filter is applied on the server rather than to the loaded rows.
		waitFor("the filtered list", () -> products(shop).equals(Arrays.asList("儿童绘画套装", "恐龙科普立体书", "经典绘本套装（10册）")));
		// a category narrows the filtered list; reset keeps the category
		category(shop, "图书绘本");
		assertEquals("图书绘本", ((TextView) ((ViewGroup) shop.findViewById(R.id.type)).getChildAt(0)).getText().toString());
		waitFor("the books in range", () -> products(shop).equals(Arrays.asList("恐龙科普立体书", "经典绘本套装（10册）")));
		click(shop, R.id.filter);
		popup().findViewById(R.id.aimi_filter_reset).performClick();
		// Reset drops the ranges but keeps 图书绘本, so all three books return, including 好饿的毛毛虫,
		// which falls outside the range.
		waitFor("all books", () -> products(shop).equals(Arrays.asList("恐龙科普立体书", "好饿的毛毛虫", "经典绘本套装（10册）")));
		category(shop, "全部");
		waitFor("the whole shelf", () -> products(shop).equals(FIRST_PAGE));
		// a short filtered page turns loading more off; a wider filter, and reset, turn it back on
		for (int button : new int[] { R.id.aimi_filter_confirm, R.id.aimi_filter_reset }) {
			click(shop, R.id.filter);
			filter = popup();
			fill(filter, R.id.wanbi_points_low_edit, "100");
			fill(filter, R.id.wanbi_points_high_edit, "200");
			filter.findViewById(R.id.aimi_filter_confirm).performClick();
			waitFor("a short page", () -> products(shop).size() < 10);
			click(shop, R.id.filter);
			// These fields are written through the view from before the popup was reopened, so
			// this relies on the filter popup keeping the same content view.
			fill(filter, R.id.wanbi_points_low_edit, "0");
			fill(filter, R.id.wanbi_points_high_edit, "100000");
			filter.findViewById(button).performClick();
			waitFor("a whole page", () -> products(shop).size() == 10);
			assertEquals(View.VISIBLE, footerContent(shop).getVisibility());
		}
		// a load that fails stops its spinner, so the footer can be tapped again (S14)
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		footer(shop).performClick();
		// The spinner text appears synchronously on the tap, before the request fails.
		assertEquals("正在加载...", footerHint(shop));
		waitFor("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("查看更多", footerHint(shop));
		assertEquals(View.VISIBLE, footerContent(shop).getVisibility());
	}

	@Test
	public void aPullAfterAFailedFirstPageShowsTheShelf() throws Exception {
		// Set before the activity is built, so its very first page load fails.
		Constants.HTTPURLV1 = "http://127.0.0.1:1/v1/";
		AimiActivity shop = Robolectric.buildActivity(AimiActivity.class).setup().get();
		waitFor("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		Constants.HTTPURLV1 = server.url() + "v1/";
		// Uses ActivityListTest's pull-down helper to trigger a refresh once the URL points back
		// at the backend.
		ActivityListTest.pullDown(shop.findViewById(R.id.aimi_lv));
		waitFor("the shelf", () -> products(shop).equals(FIRST_PAGE));
	}

	/** The index of the lit dot under the pictures. */
	private static int litDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as lit when its background drawable was created from aimi_detail_dp.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.aimi_detail_dp) {
				return i;
			}
		}
		// Returns -1 when no dot is lit.
		return -1;
	}

	@Test
	public void productDetailShowsPicturesSpecificationsAndDescription() throws Exception {
		// Index 5 is 恐龙科普立体书, the same product whose stock and points the list test checks.
		AimiDetailActivity detail = detail(openShop(), 5);
		// The detail name carries two leading full-width spaces, which text() keeps, unlike the
		// stripped name().
		assertEquals("　　恐龙科普立体书", text(detail, R.id.aimi_detail_name));
		assertEquals("120", text(detail, R.id.aimi_detail_mibi));
		assertEquals("68.0", text(detail, R.id.aimi_detail_p));
		assertEquals("库存告急", text(detail, R.id.aimi_detail_stock_num));
		assertEquals("翻开就站起来的恐龙，认识二十种恐龙。", text(detail, R.id.aimi_detail_syn));
		// four pictures with a dot each; the next picture lights the next dot
		LinearLayout dots = detail.findViewById(R.id.aimi_detail_vd);
		assertEquals(4, dots.getChildCount());
		assertEquals(0, litDot(dots));
		ViewPager pictures = detail.findViewById(R.id.aimi_detail_v);
		// Moving the pager forward one page should move the lit dot from 0 to 1.
		pictures.setCurrentItem(pictures.getCurrentItem() + 1);
		assertEquals(1, litDot(dots));
		// the specification tab leaves out what the product has not got
		click(detail, R.id.aimi_detail_specifications_btn);
		assertEquals(View.GONE, detail.findViewById(R.id.aimi_detail_conlayout).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.aimi_detail_specilayout).getVisibility());
		assertEquals("小星星出版", text(detail, R.id.aimi_detail_brand));
		assertEquals("图书绘本", text(detail, R.id.aimi_detail_category));
		assertEquals("30×30厘米", text(detail, R.id.aimi_detail_size));
		assertEquals("4岁以上", text(detail, R.id.aimi_detail_rank));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.aimi_detail_material_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.aimi_detail_model_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.aimi_detail_color_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.aimi_detail_note_layout).getVisibility());
		// the description tab shows the product's page
		click(detail, R.id.aimi_detail_con_btn);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.aimi_detail_conlayout).getVisibility());
		WebView page = detail.findViewById(R.id.aimi_detail_con_tv);
		// The description arrives asynchronously and is loaded into the WebView with
		// loadDataWithBaseURL, so the wait polls for that call.
		waitFor("the description", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>立体翻翻页，适合和孩子一起读。</p>"));
	}

	/** The names of the cart's lines. */
	private static List<String> lines(ShopCarActiviy cart) {
		List<String> names = new ArrayList<String>();
		ListView list = cart.findViewById(R.id.shoppingcar_lv);
		// The adapter is null until the cart has loaded, so the list reads as empty until then.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(name(line(cart, i), R.id.shoppingcar_item_name));
		}
		return names;
	}

	private static View line(ShopCarActiviy cart, int i) {
		ListView list = cart.findViewById(R.id.shoppingcar_lv);
		return list.getAdapter().getView(i, null, list);
	}

	private static void toastSays(String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addToCartAfterLoggingIn() throws Exception {
		AimiActivity shop = openShop();
		AimiDetailActivity dinosaurs = detail(shop, 5);
		click(dinosaurs, R.id.add_shoppcar);
		// Before any login, the add button starts LoginActivity instead of adding the product.
		assertEquals(LoginActivity.class.getName(), shadowOf(dinosaurs).getNextStartedActivity().getComponent().getClassName());
		// Logs in directly through the backend helper, without completing the login screen that
		// was started.
		logIn("13800000002", "654321");
		click(dinosaurs, R.id.add_shoppcar);
		toastSays("添加成功");
		click(dinosaurs, R.id.add_shoppcar);
		// The server refuses the same product a second time, while a different product is still
		// accepted.
		toastSays("此商品已在购物车，请不要重新添加");
		AimiDetailActivity lamp = detail(shop, 0);
		click(lamp, R.id.add_shoppcar);
		toastSays("添加成功");
		click(lamp, R.id.s_img);
		ShopCarActiviy cart = Robolectric.buildActivity(ShopCarActiviy.class, shadowOf(lamp).getNextStartedActivity()).setup().get();
		// The cart lists the lines in the order they were added.
		waitFor("the cart", () -> lines(cart).equals(Arrays.asList("恐龙科普立体书", "儿童护眼台灯")));
	}

	/** Puts one of each of these products into the cart of the family logged in. */
	private static void fillCart(String... ids) {
		List<Product> products = new ArrayList<Product>();
		for (String id : ids) {
			Product product = new Product();
			product.setId(id);
			product.setQuantity(1);
			products.add(product);
		}
		// Posts straight to the API, bypassing the screens, so the test starts with a known cart
		// of one of each. The response is not checked.
		HttpUtils.getDataForPost(Constants.HTTPURLV1, DataSplice.addShoppingcarSplice(products));
	}

	private static CheckBox check(ShopCarActiviy cart, int i) {
		return line(cart, i).findViewById(R.id.shoppingcar_check);
	}

	/** Taps + or − on a line and waits for the cart to reach the server. */
	private static void tap(ShopCarActiviy cart, int i, int button) throws Exception {
		// Counts the server's shoppingcart_update answers before the tap and waits for exactly one
		// more, so each quantity change has been saved before the next check or tap.
		int sent = server.answered("shoppingcart_update");
		line(cart, i).findViewById(button).performClick();
		waitFor("the cart update", () -> server.answered("shoppingcart_update") == sent + 1);
	}

	@Test
	public void editTheCartAndCheckOut() throws Exception {
		logIn("13800000001", "123456");
		fillCart("3", "12", "5");
		AimiHomeActivity home = Robolectric.buildActivity(AimiHomeActivity.class).setup().get();
		click(home, R.id.my_shopcar);
		ActivityController<ShopCarActiviy> screen = Robolectric.buildActivity(ShopCarActiviy.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ShopCarActiviy cart = screen.get();
		waitFor("the cart", () -> lines(cart).equals(Arrays.asList("经典绘本套装（10册）", "儿童软毛牙刷（4支装）", "可水洗蜡笔24色")));
		assertEquals("15.9", name(line(cart, 1), R.id.shoppingcar_item_price));
		click(cart, R.id.clearing_layout);
		// Checking out with nothing checked is refused before any screen starts.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		// 150 points a set: checked, then 3 sets, then 2
		check(cart, 0).performClick();
		assertEquals("150", text(cart, R.id.shoppingcar_total));
		tap(cart, 0, R.id.shoppingcar_item_add);
		tap(cart, 0, R.id.shoppingcar_item_add);
		// Three sets at 150 each give 450. Removing one leaves 2 × 150 = 300, which is also the
		// line's own points.
		assertEquals("450", text(cart, R.id.shoppingcar_total));
		tap(cart, 0, R.id.shoppingcar_item_less);
		assertEquals("300", text(cart, R.id.shoppingcar_total));
		assertEquals("300", name(line(cart, 0), R.id.shoppingcar_item_mibi));
		// select all: 300 + 20 + 30, then none
		click(cart, R.id.shoppingcar_selectall);
		assertEquals("350", text(cart, R.id.shoppingcar_total));
		click(cart, R.id.shoppingcar_selectall);
		// Tapping select all a second time unchecks every line, so the total falls to 0.
		assertEquals("0", text(cart, R.id.shoppingcar_total));
		check(cart, 0).performClick();
		check(cart, 2).performClick();
		// With the middle line unchecked, the total is the books' 300 plus the crayons' 30, or
		// 330.
		assertEquals("330", text(cart, R.id.shoppingcar_total));
		// deleting the line between keeps the crayons checked (S2)
		line(cart, 1).findViewById(R.id.shoppingcar_delete).performClick();
		assertEquals("正在删除", ShadowToast.getTextOfLatestToast());
		// loadPop stays on screen while the delete request is in flight.
		assertTrue(cart.loadPop.isShowing());
		waitFor("the delete", () -> !cart.loadPop.isShowing());
		assertEquals(Arrays.asList("经典绘本套装（10册）", "可水洗蜡笔24色"), lines(cart));
		// After the middle line goes, the crayons move up to position 1 and must stay checked, so
		// the total stays at 330.
		assertTrue(check(cart, 0).isChecked());
		assertTrue(check(cart, 1).isChecked());
		assertEquals("330", text(cart, R.id.shoppingcar_total));
		click(cart, R.id.shoppingcar_selectall);
		// With both remaining lines already checked, tapping select all leaves its box checked.
		assertTrue(cart.shoppingcar_selectall.isChecked());
		// check out the two lines
		click(cart, R.id.clearing_layout);
		Intent toConfirm = shadowOf(cart).getNextStartedActivity();
		// The extra tells the confirm screen that the order comes from the cart.
		assertTrue(toConfirm.getBooleanExtra("isShoppingcar", false));
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, toConfirm).setup().get();
		ListView ordered = confirm.findViewById(R.id.confirmorder_lv);
		assertEquals(2, ordered.getAdapter().getCount());
		View books = ordered.getAdapter().getView(0, null, ordered);
		assertEquals("经典绘本套装（10册）", name(books, R.id.confirmorder_name));
		assertEquals("2", name(books, R.id.confirmorder_num));
		// The confirm total matches the cart's: 300 for two sets of books plus 30 for the crayons.
		assertEquals("330", text(confirm, R.id.confirmorder_allmibi));
		// back on the cart, the reload starts with nothing checked (S2); the quantity was saved
		screen.pause().stop().restart().resume();
		waitFor("the reload", () -> "0".equals(text(cart, R.id.shoppingcar_total)) && !cart.shoppingcar_selectall.isChecked());
		assertFalse(check(cart, 0).isChecked());
		assertFalse(check(cart, 1).isChecked());
		assertEquals("2", name(line(cart, 0), R.id.shoppingcar_item_num));
	}

	@Test
	public void myShopShowsThePointsAndLeadsToOrdersAndCart() throws Exception {
		logIn("13800000001", "123456");
		AimiHomeActivity home = Robolectric.buildActivity(AimiHomeActivity.class).setup().get();
		assertEquals("我的商城", text(home, R.id.name_none));
		assertEquals("小明家", text(home, R.id.aimi_family_name));
		assertEquals("13800000001", text(home, R.id.aimi_family_phone));
		// The points balances shown are the ones the backend holds for the family logged in.
		assertEquals("20", text(home, R.id.my_aimibi_tv));
		assertEquals("500", text(home, R.id.my_wanbi_tv));
		click(home, R.id.my_order);
		assertEquals(OrderActrivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.my_shopcar);
		assertEquals(ShopCarActiviy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.back_none);
		// The back button finishes the home screen.
		assertTrue(home.isFinishing());
	}
}
