/*
 * Confirms an order for the products passed in the intent as "product", showing them with their
 * summed wanbi points and a delivery address. On create it requests the saved addresses (code 1)
 * and shows the default one, or the first one if none is marked default. Tapping the address
 * layout opens ShopAddressActivity, whose result replaces the shown address. Confirming reads the
 * address back from the text views and sends the order (code 0), passing 0 or -1 depending on
 * whether the caller flagged the products as coming from the shopping cart. The content stays
 * hidden behind the loading view until the address reply or a -1 message arrives.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ConfirmOrderAdapter;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.NoScrollListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_none;
    private NoScrollListview confirmorder_lv;
    private TextView name_none;

    private LinearLayout confirmorder_layout;
    private RelativeLayout confirmorder_address_layout;
    public TextView confirmorder_allmibi;
    private Button confirm_btn;
    /**
     * setData reads this list's size directly, so the caller must pass the extra.
     */
    private ArrayList<Product> list;
    private TextView confirmorder_reciever_name;
    private TextView confirmorder_reciever_phone;
    private TextView confirmorder_address;
    private TextView confirmorder_postcode;
    private ImageView confirmorder_img;
    /**
     * False when the caller does not pass the extra, which selects the -1 order mode.
     */
    private boolean isShoppingcar;
    private LinearLayout confirmorder_load;
    public TextView confirmorder_allmibi_tv;
    /**
     * Summed once in setData; two products worth 100 and 250 points give 350, which is shown and
     * sent with the order.
     */
    public int total_wanbi_points = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmorder);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        list = (ArrayList<Product>) intent.getSerializableExtra("product");
        isShoppingcar = intent.getBooleanExtra("isShoppingcar", false);
        back_none = (ImageView) findViewById(R.id.back_none);
        name_none = (TextView) findViewById(R.id.name_none);
        name_none.setText("确认订单");
        confirmorder_layout = (LinearLayout) findViewById(R.id.confirmorder_layout);
        // Hidden until the handler receives the address list or a -1 message.
        confirmorder_layout.setVisibility(View.GONE);
        confirmorder_reciever_name = (TextView) findViewById(R.id.confirmorder_reciever_name);
        confirmorder_reciever_phone = (TextView) findViewById(R.id.confirmorder_reciever_phone);
        confirmorder_address = (TextView) findViewById(R.id.confirmorder_address);
        confirmorder_postcode = (TextView) findViewById(R.id.confirmorder_postcode);
        confirmorder_img = (ImageView) findViewById(R.id.confirmorder_img);
        confirmorder_address_layout = (RelativeLayout) findViewById(R.id.confirmorder_address_layout);
        confirmorder_lv = (NoScrollListview) findViewById(R.id.confirmorder_lv);
        confirmorder_allmibi = (TextView) findViewById(R.id.confirmorder_allmibi);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        confirmorder_allmibi_tv = (TextView) findViewById(R.id.confirmorder_allmibi_tv);

        confirmorder_load = (LinearLayout) findViewById(R.id.confirmorder_load);
        click();
        // Only the handler's code 1 branch fills the address views, so they stay empty until that
        // reply arrives.
        AimiThread.getShoppingAddress(handler, 1);
        setData();
    }

    private void setData() {
        for (int i = 0; i < list.size(); i++) {
            total_wanbi_points += list.get(i).getWanbi_points();
        }
        confirmorder_allmibi.setText(total_wanbi_points + "");
        ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(this, list);
        confirmorder_lv.setAdapter(adapter);
    }

    private void click() {
        back_none.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        confirmorder_address_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back_none) {
            finish();
        } else if (v == confirm_btn) { // 确认订单
            confirmOrder();
        } else if (v == confirmorder_address_layout) { // 跳转到收货地址选择界面

            Intent intent = new Intent(this, ShopAddressActivity.class);
            intent.putExtra("isOrder", true);

            startActivityForResult(intent, 0);
        }

    }

    private void confirmOrder() {
        String reciever_name = confirmorder_reciever_name.getText().toString();
        String reciever_phone = confirmorder_reciever_phone.getText().toString();
        String reciever_address = confirmorder_address.getText().toString();
        String reciever_postcode = confirmorder_postcode.getText().toString();
        // Removes the display prefix, so the bare "邮编：" set when no address exists becomes empty
        // and fails the blank check.
        if (reciever_postcode.startsWith("邮编：")) {
            reciever_postcode = reciever_postcode.replace("邮编：", "");
        }
        // The "暂无收货地址" placeholder in the address view is not blank, so here the empty name and
        // phone are what stop the order.
        if (Utils.isBlank(reciever_name) || Utils.isBlank(reciever_address) || Utils.isBlank(reciever_phone)
                || Utils.isBlank(reciever_postcode)) {
            Utils.showToast(this, "请选择收货地址后再进行结算。");
        } else {
            // The third argument is 0 for a cart order and -1 otherwise.
            if (isShoppingcar) {
                AimiThread.confirmOrderHttp(handler, 0, 0, total_wanbi_points, null, list, reciever_name,
                        reciever_address, reciever_phone, reciever_postcode);
            } else {
                AimiThread.confirmOrderHttp(handler, 0, -1, total_wanbi_points, null, list, reciever_name,
                        reciever_address, reciever_phone, reciever_postcode);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 0 from request 0 is handled; null data resets the views to the
        // no-address state, which confirmOrder then refuses.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                ShoppingAddress shoppingAddress = (ShoppingAddress) data.getSerializableExtra("shoppingAddress");
                confirmorder_reciever_name.setText(shoppingAddress.getName());
                confirmorder_reciever_phone.setText(shoppingAddress.getPhone());
                confirmorder_address.setText(shoppingAddress.getFull_address());
                confirmorder_postcode.setText("邮编：" + shoppingAddress.getPostcode());
            }
            else{
                confirmorder_address.setText("暂无收货地址， 请点击添加");
                confirmorder_reciever_name.setText("");
                confirmorder_reciever_phone.setText("");
                confirmorder_postcode.setText("邮编："  );
            }
        }
    }

    /**
     * Every message closes loadPop: -1 reveals the content, 0 is the order reply, and 1 is the
     * address list.
     */
    Handler handler = new BaseHandler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Utils.disPop(loadPop);
            if (msg.what == -1) {
                confirmorder_load.setVisibility(View.GONE);
                confirmorder_layout.setVisibility(View.VISIBLE);
            } else if (msg.what == 0) {
                // obj must be a JSONObject here; only retcode 0 shows success and closes the
                // screen, and any other reply leaves the screen open without a message.
                if (msg.what == 0 && ((JSONObject) msg.obj).optInt("retcode") == 0) {
                    Utils.showToast(ConfirmOrderActivity.this, "结算成功");
                    finish();
                }
            } else if (msg.what == 1) { // 获取地址成功
                if (msg.obj != null) {
                    List<ShoppingAddress> list = (List<ShoppingAddress>) msg.obj;
                    ShoppingAddress shoppingAddress = null;
                    // The first address marked default is used, and the loop stops there.
                    for (int i = 0; i < list.size(); i++) {
                        // 取出一个默认地址
                        if (list.get(i).isDefault()) {
                            shoppingAddress = list.get(i);
                            break;
                        }
                    }
                    if (shoppingAddress != null) {
                        confirmorder_reciever_name.setText(shoppingAddress.getName());
                        confirmorder_reciever_phone.setText(shoppingAddress.getPhone());
                        confirmorder_address.setText(shoppingAddress.getFull_address());
                        confirmorder_postcode.setText("邮编：" + shoppingAddress.getPostcode());
                    } else {
                        // With no default, the first address is used; an empty list shows only the
                        // placeholder, so a later confirm is refused.
                        if (list.size() > 0) {
                            shoppingAddress = list.get(0);
                            confirmorder_reciever_name.setText(shoppingAddress.getName());
                            confirmorder_reciever_phone.setText(shoppingAddress.getPhone());
                            confirmorder_address.setText(shoppingAddress.getFull_address());
                            confirmorder_postcode.setText("邮编：" + shoppingAddress.getPostcode());
                        } else {
                            confirmorder_address.setText("暂无收货地址， 请点击添加");
                        }

                    }
                    confirmorder_load.setVisibility(View.GONE);
                    confirmorder_layout.setVisibility(View.VISIBLE);
                }
            }
        };
    };
}
