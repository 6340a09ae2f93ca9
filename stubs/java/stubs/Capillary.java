// Stands in for the Capillary loyalty API v1.1 (apac2.api.capillarytech.com/v1.1/..., JSON):
// members keyed by mobile number with a points balance and transactions, customer registration,
// and points redemption with a validation code. Each code it issues is printed on the console,
// standing in for the SMS to the member's phone.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers five customer and points paths of the loyalty API from in-memory maps, seeded with one
 * member by the constructor, so all members, balances and codes last only as long as this object.
 * Unlike the real service, which requires authenticated requests, handle never looks at
 * credentials. It takes the parameters from the query or a form body, runs the matching method
 * under this object's lock, and wraps the result in a response object. Any other path gets a 404.
 */
public class Capillary implements HttpHandler {

    private static final String TAG = "capillary";

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private int nextId = 1001;

    public Capillary() {
        Member member = addMember("9876543210", "Asha", "Rao", "user@shop.example", "F", 400);
        member.externalId = "1";
        member.transactions.add(transaction("BL100231", "2499", "2024-01-14 18:32:10", 250, 0));
        member.transactions.add(transaction("BL100587", "1999", "2024-02-03 12:05:44", 200, 50));
    }

    private static class Member {
        String id;
        String mobile;
        String firstname;
        String lastname;
        String email;
        String gender;
        String externalId;
        String registeredOn;
        int points;
        final List<Transaction> transactions = new ArrayList<>();
    }

    private static class Transaction {
        String id;
        String number;
        String type;
        String amount;
        String billingTime;
        int issued;
        int redeemed;
    }

    private static class Code {
        String code;
        int points;
    }

    // ---- what tests may read or set up ----

    public synchronized void addMember(String mobile, String firstname, String lastname, String email, int points) {
        addMember(mobile, firstname, lastname, email, "", points);
    }

    public synchronized boolean isMember(String mobile) {
        return members.containsKey(mobile);
    }

    /** loyalty_points of the member, or -1 when the mobile is not a member. */
    public synchronized int points(String mobile) {
        Member member = members.get(mobile);
        return member == null ? -1 : member.points;
    }

    /** The last validation code sent to this mobile that is still unused, or null. */
    public synchronized String lastCode(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    public synchronized int transactionCount(String mobile) {
        Member member = members.get(mobile);
        return member == null ? 0 : member.transactions.size();
    }

    /** The member as customer/get reports it (firstname, lastname, email, mobile, gender, external_id, loyalty_points...), or null. */
    public synchronized Map<String, String> customer(String mobile) {
        Member member = members.get(mobile);
        if (member == null) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : customerJson(member).entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                values.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return values;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = StubServer.pathAfterHost(exchange);
        Map<String, String> query = StubServer.query(exchange);
        String body = StubServer.readBodyText(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            // the parameters may also come as a form body
            if (!body.trim().startsWith("{")) {
                Map<String, String> form = StubServer.parseForm(body.trim());
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (entry.getValue().trim().startsWith("{")) {
                        body = entry.getValue();
                    } else {
                        query.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        JsonObject result;
        synchronized (this) {
            switch (path) {
                case "/v1.1/customer/get":
                    result = customerGet(query);
                    break;
                case "/v1.1/customer/transactions":
                    result = customerTransactions(query);
                    break;
                case "/v1.1/customer/add":
                    result = customerAdd(body);
                    break;
                case "/v1.1/points/validationcode":
                    result = validationCode(query);
                    break;
                case "/v1.1/points/isredeemable":
                    result = isRedeemable(query);
                    break;
                default:
                    result = null;
            }
        }
        if (result == null) {
            JsonObject response = new JsonObject();
            response.add("status", status(false, 404, "Not Found"));
            StubServer.send(exchange, 404, "application/json; charset=UTF-8", wrap(response));
            return;
        }
        StubServer.send(exchange, 200, "application/json; charset=UTF-8", wrap(result));
    }

    private JsonObject customerGet(Map<String, String> query) {
        String mobile = query.get("mobile");
        Member member = members.get(mobile);
        JsonObject response = new JsonObject();
        JsonObject customers = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject customer;
        if (member == null) {
            response.add("status", status(false, 500, "All requests have failed due to errors"));
            customer = new JsonObject();
            customer.addProperty("mobile", mobile);
            customer.add("item_status", status(false, 816, "Customer not found"));
        } else {
            response.add("status", status(true, 200, "Success"));
            customer = customerJson(member);
            customer.add("item_status", status(true, 1000, "Customer found"));
        }
        list.add(customer);
        customers.add("customer", list);
        response.add("customers", customers);
        return response;
    }

    private JsonObject customerTransactions(Map<String, String> query) {
        String mobile = query.get("mobile");
        Member member = members.get(mobile);
        JsonObject response = new JsonObject();
        JsonObject customer = new JsonObject();
        customer.addProperty("mobile", mobile);
        if (member == null) {
            response.add("status", status(false, 500, "All requests have failed due to errors"));
            customer.add("item_status", status(false, 816, "Customer not found"));
        } else {
            response.add("status", status(true, 200, "Success"));
            customer.addProperty("firstname", member.firstname);
            customer.addProperty("lastname", member.lastname);
            customer.addProperty("email", member.email);
            if (isTrue(query.get("user_id"))) {
                customer.addProperty("user_id", member.id);
            }
            JsonObject transactions = new JsonObject();
            transactions.addProperty("count", String.valueOf(member.transactions.size()));
            JsonArray list = new JsonArray();
            // newest first
            for (int i = member.transactions.size() - 1; i >= 0; i--) {
                Transaction transaction = member.transactions.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("id", transaction.id);
                item.addProperty("number", transaction.number);
                item.addProperty("type", transaction.type);
                item.addProperty("amount", transaction.amount);
                item.addProperty("billing_time", transaction.billingTime);
                JsonObject points = new JsonObject();
                points.addProperty("issued", String.valueOf(transaction.issued));
                points.addProperty("redeemed", String.valueOf(transaction.redeemed));
                item.add("points", points);
                list.add(item);
            }
            transactions.add("transaction", list);
            customer.add("transactions", transactions);
            customer.add("item_status", status(true, 1100, "Transactions fetched"));
        }
        response.add("customer", customer);
        return response;
    }

    private JsonObject customerAdd(String body) {
        JsonArray requested = new JsonArray();
        try {
            JsonElement root = JsonParser.parseString(body).getAsJsonObject().get("root");
            JsonElement customer = root.getAsJsonObject().get("customer");
            if (customer.isJsonArray()) {
                requested = customer.getAsJsonArray();
            } else {
                requested.add(customer);
            }
        } catch (RuntimeException e) {
            // malformed body: nothing to add
        }
        JsonArray list = new JsonArray();
        int added = 0;
        for (JsonElement element : requested) {
            JsonObject in = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String mobile = string(in, "mobile");
            JsonObject out;
            if (mobile == null || !mobile.matches("\\d{10}")) {
                out = new JsonObject();
                out.addProperty("mobile", mobile);
                out.add("item_status", status(false, 1002, "Invalid mobile number"));
            } else if (members.containsKey(mobile)) {
                out = new JsonObject();
                out.addProperty("mobile", mobile);
                out.add("item_status", status(false, 1012, "Customer with this mobile number already exists"));
            } else {
                Member member = addMember(mobile, string(in, "firstname"), string(in, "lastname"),
                        string(in, "email"), string(in, "gender"), 0);
                member.externalId = string(in, "external_id");
                if (string(in, "registered_on") != null) {
                    member.registeredOn = string(in, "registered_on");
                }
                out = customerJson(member);
                out.add("item_status", status(true, 1000, "Customer successfully added"));
                added++;
            }
            list.add(out);
        }
        JsonObject response = new JsonObject();
        if (requested.size() == 0) {
            response.add("status", status(false, 400, "Invalid request"));
        } else if (added == requested.size()) {
            response.add("status", status(true, 200, "Success"));
        } else if (added == 0) {
            response.add("status", status(false, 500, "All requests have failed due to errors"));
        } else {
            response.add("status", status(true, 201, "Some requests have failed due to errors"));
        }
        JsonObject customers = new JsonObject();
        customers.add("customer", list);
        response.add("customers", customers);
        return response;
    }

    private JsonObject validationCode(Map<String, String> query) {
        String mobile = query.get("mobile");
        Member member = members.get(mobile);
        int points = parsePoints(query.get("points"));
        JsonObject item = new JsonObject();
        item.addProperty("mobile", mobile);
        item.addProperty("points", query.get("points"));
        JsonObject response = new JsonObject();
        if (member == null) {
            response.add("status", status(false, 500, "All requests have failed due to errors"));
            item.add("item_status", status(false, 816, "Customer not found"));
        } else if (points <= 0 || points > member.points) {
            response.add("status", status(false, 500, "All requests have failed due to errors"));
            item.add("item_status", status(false, 810, "Points are more than the current balance"));
        } else {
            Code code = new Code();
            code.code = StubServer.digits(6);
            code.points = points;
            codes.put(mobile, code);
            System.out.println("[" + TAG + " SMS to " + mobile + "] validation code " + code.code
                    + " to redeem " + points + " points");
            response.add("status", status(true, 200, "Operation Successful"));
            item.add("item_status", status(true, 200, "Validation code sent"));
        }
        JsonObject validationCode = new JsonObject();
        validationCode.add("code", item);
        response.add("validation_code", validationCode);
        return response;
    }

    /**
     * Checks the code and the points; when they are good the points are redeemed: the balance
     * drops, the code is used up and a redemption is listed among the transactions.
     */
    private JsonObject isRedeemable(Map<String, String> query) {
        String mobile = query.get("mobile");
        Member member = members.get(mobile);
        int points = parsePoints(query.get("points"));
        Code code = codes.get(mobile);
        JsonObject redeemable = new JsonObject();
        redeemable.addProperty("mobile", mobile);
        redeemable.addProperty("points", query.get("points"));
        JsonObject failure = null;
        if (member == null) {
            failure = status(false, 816, "Customer not found");
        } else if (points <= 0) {
            failure = status(false, 812, "Invalid points");
        } else if (points > member.points) {
            failure = status(false, 810, "Points are more than the current balance");
        } else if (code == null || !code.code.equals(query.get("validation_code"))) {
            failure = status(false, 814, "Invalid validation code");
        } else if (code.points != points) {
            failure = status(false, 815, "Validation code was issued for " + code.points + " points");
        }
        JsonObject response = new JsonObject();
        if (failure != null) {
            response.add("status", status(false, 500, "FAILURE"));
            redeemable.addProperty("is_redeemable", "false");
            redeemable.addProperty("points_redeem_value", "0");
            redeemable.add("item_status", failure);
        } else {
            codes.remove(mobile);
            member.points -= points;
            Transaction transaction = transaction("RD" + StubServer.digits(8), "0", now(), 0, points);
            transaction.type = "REDEMPTION";
            member.transactions.add(transaction);
            response.add("status", status(true, 200, "SUCCESS"));
            redeemable.addProperty("is_redeemable", "true");
            // one point is worth one rupee
            redeemable.addProperty("points_redeem_value", String.valueOf(points));
            redeemable.add("item_status", status(true, 800, points + " points redeemed successfully"));
        }
        JsonObject pointsObject = new JsonObject();
        pointsObject.add("redeemable", redeemable);
        response.add("points", pointsObject);
        return response;
    }

    // ---- helpers ----

    private Member addMember(String mobile, String firstname, String lastname, String email, String gender, int points) {
        Member member = new Member();
        member.id = String.valueOf(nextId++);
        member.mobile = mobile;
        member.firstname = firstname;
        member.lastname = lastname;
        member.email = email;
        member.gender = gender;
        member.registeredOn = now();
        member.points = points;
        members.put(mobile, member);
        return member;
    }

    private Transaction transaction(String number, String amount, String billingTime, int issued, int redeemed) {
        Transaction transaction = new Transaction();
        transaction.id = String.valueOf(nextId++);
        transaction.number = number;
        transaction.type = "REGULAR";
        transaction.amount = amount;
        transaction.billingTime = billingTime;
        transaction.issued = issued;
        transaction.redeemed = redeemed;
        return transaction;
    }

    private static JsonObject customerJson(Member member) {
        JsonObject customer = new JsonObject();
        customer.addProperty("user_id", member.id);
        customer.addProperty("mobile", member.mobile);
        customer.addProperty("firstname", member.firstname);
        customer.addProperty("lastname", member.lastname);
        customer.addProperty("email", member.email);
        customer.addProperty("gender", member.gender);
        customer.addProperty("external_id", member.externalId);
        customer.addProperty("registered_on", member.registeredOn);
        customer.addProperty("loyalty_points", String.valueOf(member.points));
        return customer;
    }

    private static JsonObject status(boolean success, int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("success", String.valueOf(success));
        status.addProperty("code", code);
        status.addProperty("message", message);
        return status;
    }

    private static String wrap(JsonObject response) {
        JsonObject body = new JsonObject();
        body.add("response", response);
        return new Gson().toJson(body);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static int parsePoints(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
