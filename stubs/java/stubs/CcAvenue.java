// Stands in for the CCAvenue payment gateway (secure.ccavenue.com/transaction/initTrans). A plain
// stand-in: it records the form the app posts and answers with the result page the merchant's
// return page (ccavResponseHandler.jsp) would render. It answers unpaid ("Failure") unless code
// among the tests sets paid.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CcAvenue implements HttpHandler {

    /** Only test code sets this: the gateway then answers order_status "Success". */
    public volatile boolean paid;

    /**
     * The amount a paid result page shows (the real amount travels RSA-encrypted in enc_val, which
     * only the shop stand-in could decrypt). When null, an "amount" form field is used if posted,
     * else "0.0".
     */
    public volatile String paidAmount;

    /** Every form posted to initTrans, in order. */
    public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The last form posted to initTrans, or null. */
    public volatile Map<String, String> lastForm;

    /** The last page served, or null. */
    public volatile String lastPage;


    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = StubServer.pathAfterHost(exchange);
        String body = StubServer.readBodyText(exchange);
        if (!path.equals("/transaction/initTrans")) {
            StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "Not found");
            return;
        }
        Map<String, String> form = StubServer.parseForm(body);
        if (form.isEmpty()) {
            form = StubServer.query(exchange);
        }
        form = Collections.unmodifiableMap(new LinkedHashMap<>(form));
        forms.add(form);
        lastForm = form;

        boolean success = paid;
        String amount = "0.0";
        if (success) {
            if (paidAmount != null) {
                amount = paidAmount;
            } else if (form.get("amount") != null) {
                amount = form.get("amount");
            }
        }
        String orderId = value(form.get("order_id"));
        String trackingId = StubServer.digits(12);
        String bankRefNo = success ? StubServer.digits(10) : "null";
        String orderStatus = success ? "Success" : "Failure";
        String message = success ? "Transaction successful" : "Transaction declined by the bank";

        StringBuilder page = new StringBuilder();
        page.append("<html><head><title>Payment Result</title></head><body>");
        page.append("<center><h3>Payment Result</h3><table border=\"1\">");
        row(page, "order_id", orderId);
        row(page, "tracking_id", trackingId);
        row(page, "bank_ref_no", bankRefNo);
        row(page, "order_status", orderStatus);
        row(page, "status_message", message);
        row(page, "amount", amount);
        row(page, "currency", "INR");
        row(page, "billing_name", value(form.get("billing_name")));
        row(page, "billing_email", value(form.get("billing_email")));
        page.append("</table></center></body></html>");
        lastPage = page.toString();
        StubServer.send(exchange, 200, "text/html; charset=UTF-8", lastPage);
    }

    private static void row(StringBuilder page, String name, String value) {
        page.append("<tr><td>").append(name).append("</td><td>").append(StubServer.escape(value)).append("</td></tr>");
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

}
