/*
 * Runs the shipping address screens end to end against the backend: the seeded address, adding a
 * default one after a refused phone, moving the default back from the list, renaming and deleting.
 * The list stays in one ActivityController so back() can replay the lifecycle, and onStart then
 * reloads the list from the server. Each add or edit form is a new ChangeSaActivity built from the
 * intent the list started. Rows are read by calling the adapter's getView directly, so no layout
 * pass is needed, and popups are found as the application's latest popup window.
 */
package io.esse.yiweilai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.BackendTest;
import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ShopAdressAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.AddressData;
import io.esse.yiweilai.entity.ShoppingAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 41: list, add, set as default, edit and delete shipping addresses. */
public class ShopAddressTest extends BackendTest {

	private static ListView rows(ShopAddressActivity list) {
		return list.findViewById(R.id.ahippaddress_lv);
	}

	private static ShoppingAddress address(ShopAddressActivity list, int row) {
		// Casts the adapter's item at this row, so row numbers follow the list's order, as in the
		// row(list, 1) checks after an add.
		return (ShoppingAddress) rows(list).getAdapter().getItem(row);
	}

	/** The receivers' names as the list shows them. */
	private static List<String> names(ShopAddressActivity list) {
		List<String> names = new ArrayList<String>();
		ListView rows = rows(list);
		// The null check returns an empty list before the first load has set an adapter, which
		// lets the waits poll from the start.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			names.add(((TextView) row.findViewById(R.id.shadd_receiver)).getText().toString());
		}
		return names;
	}

	/** Back on the list (onStart reloads it) until it shows these receivers. */
	private static void back(ActivityController<ShopAddressActivity> screen, String... names) throws Exception {
		// Stepping from pause through restart to resume runs onStart again, and the wait then
		// polls until the reload shows exactly these receivers in this order.
		screen.pause().stop().restart().resume();
		waitFor("the list " + Arrays.toString(names), () -> names(screen.get()).equals(Arrays.asList(names)));
	}

	/** Taps 编辑 on a row and opens the ChangeSaActivity it starts. */
	private static ChangeSaActivity edit(ShopAddressActivity list, int row) {
		rows(list).getAdapter().getView(row, null, rows(list)).findViewById(R.id.shadd_editor).performClick();
		// The editor tap starts ChangeSaActivity from the list, so the next started intent builds
		// the form with that row's data.
		return Robolectric.buildActivity(ChangeSaActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static View popup() {
		// Only valid right after the click that opened the popup, because it returns whichever
		// popup window was shown last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a region field and picks a name from the popup list. */
	private static void region(ChangeSaActivity form, int field, String name) {
		click(form, field);
		ListView list = popup().findViewById(R.id.adress_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AddressData) list.getAdapter().getItem(i)).getName().equals(name)) {
				// Uses the rendered row together with the same index as both position and id, the
				// way a real tap would deliver it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * The form finishes only after the server answers, so the wait comes before the toast check.
	 */
	private static void save(final ChangeSaActivity form, int button, String toast) throws Exception {
		click(form, button);
		waitFor(toast, () -> form.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manageShippingAddresses() throws Exception {
		logIn("13800000001", "123456");
		// The region popups list entries from Constants.addressDatas, which fills in after login,
		// so picking regions has to wait for it to be non-empty.
		waitFor("the region tree", () -> Constants.addressDatas.size() > 0);
		MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		click(data, R.id.myshopaddress_layout);
		final ActivityController<ShopAddressActivity> screen = Robolectric.buildActivity(ShopAddressActivity.class,
				shadowOf(data).getNextStartedActivity()).setup();
		ShopAddressActivity list = screen.get();
		assertEquals("设为默认", text(list, R.id.btn_tv));
		waitFor("the seeded address", () -> names(screen.get()).equals(Arrays.asList("王大明")));
		View seeded = rows(list).getAdapter().getView(0, null, rows(list));
		assertEquals("朝阳路1号", ((TextView) seeded.findViewById(R.id.shadd_address)).getText());
		// The seeded address starts out as the default, shown by its checked box.
		assertTrue(((CheckBox) seeded.findViewById(R.id.address_choose)).isChecked());
		// add one in 深圳 南山区 as the default; a malformed phone is refused first
		click(list, R.id.add_saddress);
		ChangeSaActivity add = Robolectric.buildActivity(ChangeSaActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// The add form hides the delete button, while edit forms show it, which the delete step
		// below relies on.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.csa_dele).getVisibility());
		type(add, R.id.csa_name, "李小华");
		// This number has only ten digits and is refused before any request, so no wait is needed.
		type(add, R.id.csa_phone, "1380000001");
		type(add, R.id.csa_address, "科技园路2号");
		type(add, R.id.csa_postcode, "518057");
		click(add, R.id.changesa_save);
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		type(add, R.id.csa_phone, "13800000012");
		// Province, then city, then area are picked in that order.
		region(add, R.id.csa_province, "广东省");
		region(add, R.id.csa_city, "深圳市");
		region(add, R.id.csa_area, "南山区");
		// The default field opens a popup, and its male_layout choice sets the field to 是.
		click(add, R.id.isdefault_layout);
		popup().findViewById(R.id.male_layout).performClick();
		assertEquals("是", text(add, R.id.csa_isdefault));
		save(add, R.id.changesa_save, "添加成功");
		back(screen, "王大明", "李小华");
		// Shows the county code stored for 南山区.
		assertEquals("440305", address(list, 1).getAddrcode().getCounty_code());
		assertTrue(address(list, 1).isDefault());
		// Saving a new default clears the flag on the seeded address.
		assertFalse(address(list, 0).isDefault());
		// make the seeded one the default again
		rows(list).performItemClick(rows(list).getAdapter().getView(0, null, rows(list)), 0, 0);
		click(list, R.id.btn_tv);
		// 正在设置 is shown at once on the tap, and 设置成功 appears only when the server answers.
		assertEquals("正在设置", ShadowToast.getTextOfLatestToast());
		waitFor("the default", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter's flags hold one entry per row, marking which row's box is checked.
		assertEquals(Arrays.asList(true, false), ((ShopAdressAdapter) rows(list).getAdapter()).flags);
		// rename the new one: it keeps its own county, not the family's 110105 (S4)
		ChangeSaActivity edit = edit(list, 1);
		assertEquals("南山区", text(edit, R.id.csa_area));
		// The renamed address shows 否 because the default moved back to the seeded one.
		assertEquals("否", text(edit, R.id.csa_isdefault));
		type(edit, R.id.csa_name, "李小花");
		save(edit, R.id.changesa_save, "修改成功");
		back(screen, "王大明", "李小花");
		assertEquals("440305", address(list, 1).getAddrcode().getCounty_code());
		assertTrue(address(list, 0).isDefault());
		// delete the seeded one
		save(edit(list, 0), R.id.csa_dele, "删除成功");
		back(screen, "李小花");
		assertTrue(address(list, 0).isDefault());
	}
}
