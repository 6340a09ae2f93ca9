package com.talrotor.bataapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ShopBackend;
import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared base of the job tests: fresh stand-ins and a fresh app state for every test, and waits
 * that idle the main looper while the app's AsyncTasks run on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected StubServer stubs;

    @Before
    public void freshState() {
        stubs = StubServer.start();
        stubs.reset();
        ApplicationHelper.getInstance().destroy();
        // the host's part: Android starts Firebase through its init provider before any activity
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void dropState() {
        // requests that this test's screens chained must not reach the next test's stand-ins
        long[] quiet = {System.currentTimeMillis(), stubs.shop().calls.size()};
        waitUntil("the app's requests to settle", () -> {
            if (stubs.shop().calls.size() != quiet[1]) {
                quiet[0] = System.currentTimeMillis();
                quiet[1] = stubs.shop().calls.size();
            }
            return System.currentTimeMillis() - quiet[0] > 300;
        });
        ApplicationHelper.getInstance().destroy();
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().visible().get();
    }

    protected static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Signs in the stand-in's known user the way LogInFragment leaves the app after "Login". */
    protected User signIn() {
        User user = new Gson().fromJson(new Gson().toJson(stubs.shop().user("user@shop.example")), User.class);
        ApplicationHelper.getInstance().getAppDetails().setLogin(RuntimeEnvironment.getApplication(), true);
        ApplicationHelper.getInstance().setUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Checks out the signed-in user's bag with the first variant of each product, as the payment
     * screen does: ProcessSubOrder ADD, then PlaceOrder to the seed address A1001, cash on delivery
     * unless the checkout names another mode. Returns the stand-in's order.
     */
    protected ShopBackend.Order placeOrder(Order checkout, String... productIds) throws IOException {
        for (String productId : productIds) {
            SubOrder line = new SubOrder();
            line.setAction("ADD");
            line.setPilSkuCode(stubs.shop().variants(productId).get(0).pilSkuCode);
            call("ProcessSubOrder", line);
        }
        checkout.setShippingAddressId("A1001");
        if (checkout.getPaymentMode() == null) {
            checkout.setPaymentMode("Cash On Delivery");
        }
        return stubs.shop().order(new Gson().fromJson(call("PlaceOrder", checkout).getResponse(), Order.class).getOrderId());
    }

    /** One apiService.jsp call through the app's HttpInvoker, as the stored user. */
    protected static Common call(String apiName, Object request) throws IOException {
        Common common = new Common();
        common.setApiName(apiName);
        common.setRequest(new Gson().toJson(request));
        return new HttpInvoker().loadFromNetwork(RuntimeEnvironment.getApplication(), common);
    }

    /** Every visible text under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
