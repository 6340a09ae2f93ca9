package com.talrotor.bataapplication;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/** Checkout tests start signed in with a bag filled as ProductDetailActivity fills it. */
abstract class CheckoutBase extends ShopTestBase {

    /** Signs in, adds the variants with ProcessSubOrder ADD and caches the reply as the app does. */
    protected Order bag(String... skus) throws Exception {
        String userId = signIn().getUserId();
        Order order = null;
        for (String sku : skus) {
            SubOrder line = new SubOrder();
            line.setUserId(userId);
            line.setPilSkuCode(sku);
            line.setQuantity(1L);
            line.setAction("ADD");
            line.setIsWishListCart("N");
            Common common = new Common();
            common.setApiName("ProcessSubOrder");
            common.setRequest(new Gson().toJson(line));
            order = new Gson().fromJson(new HttpInvoker().loadFromNetwork(RuntimeEnvironment.getApplication(), common).getResponse(), Order.class);
        }
        ApplicationHelper.getInstance().setOrder(order);
        return order;
    }

    /** Stores the seed address as shipping and billing address, as ChooseAddressActivity does. */
    protected void chooseAddress() {
        Address address = new Gson().fromJson(new Gson().toJson(stubs.shop().addresses("U1001").get(0)), Address.class);
        order().setShippingAddressId(address.getAddressId());
        order().setBillingAddressId(address.getAddressId());
        order().setAddress(address);
    }

    /** Opens PaymentActivity and waits for its tabs and the loyalty balance. */
    protected static PaymentActivity pay() {
        PaymentActivity activity = launch(PaymentActivity.class);
        waitUntil("the balance", () -> text(activity, R.id.txt_er_wallet_points).equals("500 Points"));
        waitUntil("the tabs", () -> tab(activity, 0) != null && tab(activity, 0).getView() != null);
        return activity;
    }

    protected static Fragment tab(PaymentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /** Types the shown cash-on-delivery code (spoiled when right is false) and taps Pay. */
    protected static void payCod(PaymentActivity activity, boolean right) {
        View cod = tab(activity, 0).getView();
        String code = ((TextView) cod.findViewById(R.id.txt_code)).getText().toString();
        ((EditText) cod.findViewById(R.id.edt_code)).setText(right ? code : code + "0");
        activity.findViewById(R.id.btn_pay).performClick();
    }

    /** Writes cpi_data.txt as MyInstallReferrerReceiver does after a campaign install. */
    protected static void campaignInstall() throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("cpi_data.txt", Context.MODE_PRIVATE)) {
            out.write("{\"ApplicationKey\":\"YOUR_APPLICATION_KEY\",\"MID\":\"YOUR_MID\",\"SSKEY\":\"summer\",\"EX1\":\"Install\"}".getBytes());
        }
    }

    protected static boolean shown(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    protected static Order order() {
        return ApplicationHelper.getInstance().getOrder();
    }

    /** The row of the list whose texts include the text, or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
