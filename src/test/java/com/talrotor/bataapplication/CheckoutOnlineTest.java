/*
 * Tests online checkout with the test playing the browser. PostingWebView records the URL and form
 * that OnlinePaymentActivity posts, post sends that form over HTTP, and payOnline turns the
 * gateway's result table into a form, posts it to the merchant return URL and feeds the reply page
 * to the activity's WebView client and its HTMLOUT JavaScript interface. The tests then check a
 * declined payment, a paid one, the alert when the merchant host is down, and back press on the
 * gateway page.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: a bank choice places the order and OnlinePaymentActivity takes the payment through the
 * gateway. The test does the browser's part: it posts the WebView's form to the gateway, follows
 * the result to the merchant's return page and hands that page to the activity's callbacks.
 */
@Config(shadows = CheckoutOnlineTest.PostingWebView.class)
public class CheckoutOnlineTest extends CheckoutBase {

    /** Robolectric's WebView with the form of postUrl kept, as a browser would send it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Set only by postUrl; stays null until the activity posts, which the tests poll for.
         */
        String url;
        /**
         * The post body decoded as UTF-8, later sent on unchanged by post.
         */
        String form;

        /**
         * Overrides the shadow's postUrl so nothing is loaded; only the target and body are kept
         * for the test to send itself.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.form = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /**
     * POSTs the form as UTF-8 bytes and returns the reply body as a string; setDoOutput must come
     * before getOutputStream or the connection will not accept a body, and an error status makes
     * getInputStream throw, failing the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Pays by net banking up to the gateway's result, which reaches OrderStatusActivity. */
    private Intent payOnline() throws Exception {
        bag("SKU101-BLACK-5");
        chooseAddress();
        PaymentActivity payment = pay();
        ((TabLayout) payment.findViewById(R.id.tabs)).getTabAt(2).select();
        // The bank tab's fragment and view are not there at once, so the test waits for them
        // before reaching its spinner.
        waitUntil("bank tab", () -> tab(payment, 2) != null && tab(payment, 2).getView() != null);
        // With no bank chosen the first Pay tap must be refused with a message.
        payment.findViewById(R.id.btn_pay).performClick();
        waitUntil("no bank refused", () -> shown(payment, "Please select your bank"));
        ((Spinner) tab(payment, 2).getView().findViewById(R.id.spinner_net_banking)).setSelection(1);
        // Selection 1 skips the spinner's first entry; the chosen bank's pay id SBI is then stored
        // on the cached order.
        payment.findViewById(R.id.btn_pay).performClick();
        Intent next = nextStarted(payment);
        assertEquals(OnlinePaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SBI", order().getPayId());

        OnlinePaymentActivity online = launch(OnlinePaymentActivity.class, next);
        WebView webView = online.findViewById(R.id.webview);
        // The shadow extracted is the PostingWebView installed by the class's Config, which holds
        // the posted form.
        PostingWebView browser = Shadow.extract(webView);
        waitUntil("the gateway form", () -> browser.form != null);
        // Sends the captured form to the gateway stub, whose reply is an HTML page with a result
        // table.
        String gatewayPage = post(browser.url, browser.form);
        // The gateway stub keeps the last form it got, so the fields built from the order, bank
        // and billing address can be checked.
        assertEquals(order().getOrderId(), stubs.ccAvenue().lastForm.get("order_id"));
        assertEquals("SBI", stubs.ccAvenue().lastForm.get("payType"));
        assertEquals("Asha Rao", stubs.ccAvenue().lastForm.get("billing_name"));

        StringBuilder result = new StringBuilder();
        // Each row holds a name cell and a value cell, URL-encoded into a name=value& pair; a row
        // with cells a and b adds a=b&, and the last pair keeps its trailing &.
        for (Element row : Jsoup.parse(gatewayPage).select("tr")) {
            result.append(URLEncoder.encode(row.child(0).text(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(row.child(1).text(), "UTF-8")).append('&');
        }
        // The return URL is the redirect_url the activity put in the gateway form; posting to it
        // plays the gateway's redirect back to the merchant.
        String returnUrl = stubs.ccAvenue().lastForm.get("redirect_url");
        assertTrue(returnUrl.startsWith("https://"));
        String page = post(returnUrl, result.toString());
        // Finishing the return page makes the client load a javascript: URL meant to pass the page
        // to HTMLOUT.processHTML; the test checks that URL and then makes the call itself.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, returnUrl);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        Object htmlOut = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        // processHTML is looked up on the registered object's runtime class, and setAccessible
        // lets the reflective call through even if that class is not public.
        Method processHtml = htmlOut.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // the page as shown, with a title row of one cell
        processHtml.invoke(htmlOut, page.replace("<table border=\"1\">", "<table border=\"1\"><tr><td>Payment Response</td></tr>"));
        // The intent started after processHTML handles the page is returned for each test to
        // check.
        return nextStarted(online);
    }

    @Test
    public void unpaidGatewayShowsTheDeclinedOrder() throws Exception {
        // paid is left unset on the gateway stub here, so the result is a decline.
        Intent next = payOnline();
        assertEquals("fail", next.getStringExtra("status"));
        assertEquals("Transaction Declined!", ShadowToast.getTextOfLatestToast());

        OrderStatusActivity status = launch(OrderStatusActivity.class, next);
        waitUntil("payment declined", () -> "Payment Declined!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to place your order!", text(status, R.id.txt_order));
        ShopBackend.Order placed = stubs.shop().orders().get(0);
        // The decline is stored on the server order, the gateway result is kept under the order
        // id, and the wallet balance stays at 200.
        assertEquals("Payment decline", placed.orderStatus);
        assertEquals("Failure", stubs.shop().gatewayResults().get(placed.orderId).get("order_status"));
        assertEquals(200.0, stubs.shop().user("user@shop.example").walletAmount, 0.0);
    }

    @Test
    public void paidGatewayShowsPaymentReceived() throws Exception {
        campaignInstall();
        // Makes the gateway report a payment of 1399.0, the amount the status screen then shows as
        // paid.
        stubs.ccAvenue().paid = true;
        stubs.ccAvenue().paidAmount = "1399.0";
        Intent next = payOnline();
        assertEquals("success", next.getStringExtra("status"));
        assertTrue(next.getStringExtra("refId").length() > 0);

        OrderStatusActivity status = launch(OrderStatusActivity.class, next);
        String orderId = order().getOrderId();
        // The server status update and the screen text both come later, so they are awaited
        // together.
        waitUntil("payment received", () -> "Payment Received".equals(stubs.shop().order(orderId).orderStatus)
                && text(status, R.id.txt_order_status).startsWith("Your order " + orderId + " has been placed successfully."));
        assertTrue(text(status, R.id.txt_order_status).endsWith("Amount paid: ₹ 1399.0"));
        waitUntil("the sale tracked", () -> stubs.tracker().calls.size() == 1);
        assertEquals(orderId, stubs.tracker().calls.get(0).get("APPID"));
    }

    @Test
    public void noKeyFromTheMerchantShowsAnAlert() throws Exception {
        bag("SKU101-BLACK-5");
        // Marking the merchant host down makes the activity's first request fail, shown as a No
        // response alert.
        stubs.down.add("shop.example");
        // The order extra is JSON with only an id and net payable, enough for the activity to
        // start its payment.
        launch(OnlinePaymentActivity.class, new Intent().putExtra("order", "{\"orderId\":\"ORD1\",\"netPayable\":1599.0}"));
        waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No response".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void backOnThePaymentPageIsAFailure() throws Exception {
        bag("SKU101-BLACK-5");
        chooseAddress();
        // The id and pay id are set on the cached order directly instead of going through
        // PaymentActivity.
        order().setOrderId("ORD1");
        order().setPayId("SBI");
        OnlinePaymentActivity online = launch(OnlinePaymentActivity.class,
                new Intent().putExtra("order", "{\"orderId\":\"ORD1\",\"netPayable\":1599.0}"));
        PostingWebView browser = Shadow.extract(online.findViewById(R.id.webview));
        waitUntil("the gateway page", () -> browser.form != null);
        // Back while the gateway page is shown counts as a failed online payment: status fail and
        // online Y.
        online.onBackPressed();
        Intent next = nextStarted(online);
        assertEquals(OrderStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fail", next.getStringExtra("status"));
        assertEquals("Y", next.getStringExtra("online"));
    }
}
