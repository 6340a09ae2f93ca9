// Stands in for the Easyrewardz LPaaS loyalty service (lpaaswebapi.easyrewardz.com/api/<Method>, XML):
// security tokens, sign-up OTPs, members keyed by mobile number with a points balance, and points
// redemption held until its SMS code is confirmed. Each code it issues is printed on the console,
// standing in for the SMS to the member's phone.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the loyalty service's XML methods from in-memory state seeded with one member, so
 * tokens, members and bills last only as long as this object. Each request is flattened into a map
 * of the root element's child elements and run under this object's lock. A redemption is not taken
 * from the balance when it is held or when its code is confirmed, only when
 * ConfirmEasyPointsRedemption runs.
 */
public class EasyRewardz implements HttpHandler {

    public static final String RETURN_SUCCESS = "0";
    public static final String RETURN_MEMBER_NOT_FOUND = "172";
    public static final String RETURN_ALREADY_REGISTERED = "207";
    public static final String RETURN_INVALID_TOKEN = "101";
    public static final String RETURN_INVALID_OTP = "102";
    public static final String RETURN_INVALID_REQUEST = "103";
    public static final String RETURN_INSUFFICIENT_POINTS = "104";
    public static final String RETURN_INVALID_TRANSACTION = "105";

    /** Points given to a member on registration. */
    public static final int JOINING_BONUS = 100;

    public static final String BILL_HELD = "HELD";
    public static final String BILL_CONFIRMED = "CONFIRMED";
    public static final String BILL_RELEASED = "RELEASED";
    public static final String BILL_REDEEMED = "REDEEMED";

    private static final String TAG = "easyrewardz";

    private final Random random = new SecureRandom();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();

    public EasyRewardz() {
        addMember("9876543210", "Asha", "Rao", "user@shop.example", "Female", 500);
    }

    private static class Member {
        String mobile;
        String firstName;
        String lastName;
        String email;
        String gender;
        int points;
    }

    private static class Otp {
        String mobile;
        String code;
        boolean used;
    }

    private static class Bill {
        String billNo;
        String mobile;
        int points;
        String smsCode;
        String status;
        String orderId;
    }

    // ---- what tests may read or set up ----

    public synchronized void addMember(String mobile, String firstName, String lastName, String email,
                                       String gender, int points) {
        Member member = new Member();
        member.mobile = mobile;
        member.firstName = firstName;
        member.lastName = lastName;
        member.email = email;
        member.gender = gender;
        member.points = points;
        members.put(mobile, member);
    }

    public synchronized boolean isMember(String mobile) {
        return members.containsKey(mobile);
    }

    /** The member's balance, including points held by redemptions not yet finalised. */
    public synchronized int points(String mobile) {
        Member member = members.get(mobile);
        return member == null ? -1 : member.points;
    }

    /** Points held by redemptions that are neither released nor finalised. */
    public synchronized int heldPoints(String mobile) {
        int held = 0;
        for (Bill bill : bills.values()) {
            if (bill.mobile.equals(mobile) && (BILL_HELD.equals(bill.status) || BILL_CONFIRMED.equals(bill.status))) {
                held += bill.points;
            }
        }
        return held;
    }

    /** Balance less held points: what CustomerAvailablePoints answers. */
    public synchronized int availablePoints(String mobile) {
        Member member = members.get(mobile);
        return member == null ? -1 : member.points - heldPoints(mobile);
    }

    /** The last code sent by "SMS" to this mobile (sign-up OTP or redemption SMS code), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** HELD, CONFIRMED, RELEASED or REDEEMED; null for an unknown bill number. */
    public synchronized String billStatus(String billNo) {
        Bill bill = bills.get(billNo);
        return bill == null ? null : bill.status;
    }

    /** The order id recorded by ConfirmEasyPointsRedemption for this bill, or null. */
    public synchronized String billOrderId(String billNo) {
        Bill bill = bills.get(billNo);
        return bill == null ? null : bill.orderId;
    }

    /** Number of bills (redemption checks) made so far. */
    public synchronized int billCount() {
        return bills.size();
    }

    /** The member's details as SearchMember reports them (FirstName, LastName, Email, Mobile, Gender), or null. */
    public synchronized Map<String, String> member(String mobile) {
        Member member = members.get(mobile);
        if (member == null) {
            return null;
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("FirstName", member.firstName);
        details.put("LastName", member.lastName);
        details.put("Email", member.email);
        details.put("Mobile", member.mobile);
        details.put("Gender", member.gender);
        details.put("AvailablePoints", String.valueOf(availablePoints(mobile)));
        return details;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = StubServer.pathAfterHost(exchange);
        String body = StubServer.readBodyText(exchange);
        String xml = body.trim();
        if (!xml.startsWith("<")) {
            xml = "";
            for (String value : StubServer.parseForm(body).values()) {
                if (value.trim().startsWith("<")) {
                    xml = value.trim();
                    break;
                }
            }
        }
        if (!path.startsWith("/api/")) {
            StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "Not found");
            return;
        }
        String method = path.substring("/api/".length());
        Map<String, String> request;
        try {
            request = parse(xml);
        } catch (Exception e) {
            answer(exchange, method, reply(RETURN_INVALID_REQUEST, "Invalid request"));
            return;
        }
        Map<String, String> result;
        synchronized (this) {
            result = call(method, request);
        }
        if (result == null) {
            StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "Unknown method " + method);
            return;
        }
        answer(exchange, method, result);
    }

    private Map<String, String> call(String method, Map<String, String> request) {
        switch (method) {
            case "GenerateSecurityToken":
                return generateSecurityToken(request);
            case "GenerateOTP":
                return checkToken(request) ? generateOtp(request) : invalidToken();
            case "ValidateOTP":
                return checkToken(request) ? validateOtp(request) : invalidToken();
            case "SearchMember":
                return checkToken(request) ? searchMember(request) : invalidToken();
            case "RegisterEasyAccount":
                return checkToken(request) ? registerEasyAccount(request) : withBonus(invalidToken(), 0);
            case "CustomerAvailablePoints":
                return checkToken(request) ? customerAvailablePoints(request) : invalidToken();
            case "CheckForEasyPointsRedemption":
                return checkToken(request) ? checkForRedemption(request) : invalidToken();
            case "ConfirmOTP":
                return checkToken(request) ? confirmOtp(request) : invalidToken();
            case "ReleaseRedemptionPoints":
                return checkToken(request) ? releaseRedemptionPoints(request) : invalidToken();
            case "ResendOTP":
                return checkToken(request) ? resendOtp(request) : invalidToken();
            case "ConfirmEasyPointsRedemption":
                return checkToken(request) ? confirmEasyPointsRedemption(request) : invalidToken();
            default:
                return null;
        }
    }

    private Map<String, String> generateSecurityToken(Map<String, String> request) {
        // Any non-empty user name with this program code gets a token, and no password is read,
        // unlike the real service, which issues tokens only for valid credentials. Each token
        // stays valid for the life of this object.
        if (empty(request.get("UserName")) || !"Bataclub".equals(request.get("ProgramCode"))) {
            return reply(RETURN_INVALID_REQUEST, "Invalid user name or program code");
        }
        String token = hex(16);
        tokens.add(token);
        Map<String, String> result = reply(RETURN_SUCCESS, "Success");
        result.put("SecurityToken", token);
        return result;
    }

    private Map<String, String> generateOtp(Map<String, String> request) {
        String mobile = request.get("MobileNumber");
        if (!validMobile(mobile)) {
            return reply(RETURN_INVALID_REQUEST, "Invalid mobile number");
        }
        Otp otp = new Otp();
        otp.mobile = mobile;
        otp.code = StubServer.digits(6);
        String requestId = StubServer.digits(9);
        otps.put(requestId, otp);
        sms(mobile, otp.code, "OTP " + otp.code);
        Map<String, String> result = reply(RETURN_SUCCESS, "OTP sent successfully");
        result.put("RequestID", requestId);
        return result;
    }

    private Map<String, String> validateOtp(Map<String, String> request) {
        Otp otp = otps.get(request.get("RequestID"));
        if (otp == null) {
            return reply(RETURN_INVALID_REQUEST, "Invalid request id");
        }
        if (otp.used || !otp.code.equals(request.get("OTP"))) {
            return reply(RETURN_INVALID_OTP, "Invalid OTP");
        }
        otp.used = true;
        return reply(RETURN_SUCCESS, "OTP validated successfully");
    }

    private Map<String, String> searchMember(Map<String, String> request) {
        Member member = members.get(request.get("EasyId"));
        if (member == null) {
            return reply(RETURN_MEMBER_NOT_FOUND, "Member not found");
        }
        Map<String, String> result = reply(RETURN_SUCCESS, "Success");
        result.put("TotalRecords", "1");
        result.put("EasyId", member.mobile);
        result.put("FirstName", member.firstName);
        result.put("LastName", member.lastName);
        result.put("Email", member.email);
        result.put("Mobile", member.mobile);
        result.put("Gender", member.gender);
        result.put("AvailablePoints", String.valueOf(availablePoints(member.mobile)));
        return result;
    }

    private Map<String, String> registerEasyAccount(Map<String, String> request) {
        String mobile = request.get("MobileNo");
        if (!validMobile(mobile) || empty(request.get("FirstName"))) {
            return withBonus(reply(RETURN_INVALID_REQUEST, "Mobile number and first name are required"), 0);
        }
        if (members.containsKey(mobile)) {
            return withBonus(reply(RETURN_ALREADY_REGISTERED, "Member already registered with this mobile number"), 0);
        }
        addMember(mobile, request.get("FirstName"), nullToEmpty(request.get("LastName")),
                nullToEmpty(request.get("EmailId")), nullToEmpty(request.get("Gender")), JOINING_BONUS);
        Map<String, String> result = withBonus(reply(RETURN_SUCCESS, "Member registered successfully"), JOINING_BONUS);
        result.put("EasyId", mobile);
        return result;
    }

    private Map<String, String> customerAvailablePoints(Map<String, String> request) {
        Member member = members.get(request.get("EasyId"));
        if (member == null) {
            return reply(RETURN_MEMBER_NOT_FOUND, "Member not found");
        }
        Map<String, String> result = reply(RETURN_SUCCESS, "Success");
        result.put("AvailablePoints", String.valueOf(availablePoints(member.mobile)));
        return result;
    }

    private Map<String, String> checkForRedemption(Map<String, String> request) {
        Member member = members.get(request.get("EasyId"));
        if (member == null) {
            return reply(RETURN_MEMBER_NOT_FOUND, "Member not found");
        }
        BigDecimal points = number(request.get("EasyPoints"));
        BigDecimal amount = number(request.get("Amount"));
        if (points == null || amount == null || points.signum() <= 0 || amount.signum() <= 0) {
            return reply(RETURN_INVALID_REQUEST, "Invalid points or amount");
        }
        int available = availablePoints(member.mobile);
        int requested = points.setScale(0, RoundingMode.DOWN).intValue();
        if (requested > available) {
            return reply(RETURN_INSUFFICIENT_POINTS, "Insufficient points balance");
        }
        // one point is worth one rupee; no more points than the bill amount are taken
        int used = Math.min(requested, amount.setScale(0, RoundingMode.DOWN).intValue());
        if (used <= 0) {
            return reply(RETURN_INSUFFICIENT_POINTS, "Insufficient points balance");
        }
        Bill bill = new Bill();
        bill.billNo = "ER" + StubServer.digits(10);
        bill.mobile = member.mobile;
        bill.points = used;
        bill.smsCode = StubServer.digits(6);
        bill.status = BILL_HELD;
        bills.put(bill.billNo, bill);
        sms(member.mobile, bill.smsCode, "redemption code " + bill.smsCode + " for " + used + " points, bill " + bill.billNo);

        Map<String, String> result = reply(RETURN_SUCCESS, "OTP sent to registered mobile number");
        result.put("BalanceToPay", amount.subtract(BigDecimal.valueOf(used)).toPlainString());
        result.put("CashWorthPoints", String.valueOf(used));
        result.put("BillNo", bill.billNo);
        result.put("BillAmountPoints", String.valueOf(used));
        return result;
    }

    private Map<String, String> confirmOtp(Map<String, String> request) {
        Bill bill = memberBill(request);
        if (bill == null || !BILL_HELD.equals(bill.status)) {
            return reply(RETURN_INVALID_TRANSACTION, "Invalid transaction code");
        }
        if (!bill.smsCode.equals(request.get("SmsCode"))) {
            return reply(RETURN_INVALID_OTP, "Invalid OTP");
        }
        bill.status = BILL_CONFIRMED;
        return reply(RETURN_SUCCESS, "OTP verified successfully");
    }

    private Map<String, String> releaseRedemptionPoints(Map<String, String> request) {
        Bill bill = memberBill(request);
        if (bill == null || !(BILL_HELD.equals(bill.status) || BILL_CONFIRMED.equals(bill.status))) {
            return reply(RETURN_INVALID_TRANSACTION, "Invalid transaction code");
        }
        bill.status = BILL_RELEASED;
        return reply(RETURN_SUCCESS, bill.points + " points released");
    }

    private Map<String, String> resendOtp(Map<String, String> request) {
        Bill bill = bills.get(request.get("TransactionCode"));
        if (bill == null || !BILL_HELD.equals(bill.status)) {
            return reply(RETURN_INVALID_TRANSACTION, "Invalid transaction code");
        }
        sms(bill.mobile, bill.smsCode, "redemption code " + bill.smsCode + " for " + bill.points + " points, bill " + bill.billNo);
        return reply(RETURN_SUCCESS, "OTP resent to registered mobile number");
    }

    private Map<String, String> confirmEasyPointsRedemption(Map<String, String> request) {
        Bill bill = memberBill(request);
        if (bill == null) {
            return reply(RETURN_INVALID_TRANSACTION, "Invalid transaction code");
        }
        if (!BILL_CONFIRMED.equals(bill.status)) {
            return reply(RETURN_INVALID_TRANSACTION, BILL_HELD.equals(bill.status)
                    ? "Redemption OTP not verified" : "Redemption is not pending");
        }
        Member member = members.get(bill.mobile);
        member.points -= bill.points;
        bill.status = BILL_REDEEMED;
        bill.orderId = request.get("NewTransactionCode");
        Map<String, String> result = reply(RETURN_SUCCESS, bill.points + " points redeemed successfully");
        result.put("AvailablePoints", String.valueOf(availablePoints(member.mobile)));
        return result;
    }

    // ---- helpers ----

    private boolean checkToken(Map<String, String> request) {
        return tokens.contains(request.get("SecurityToken"));
    }

    private Map<String, String> invalidToken() {
        return reply(RETURN_INVALID_TOKEN, "Invalid security token");
    }

    private Bill memberBill(Map<String, String> request) {
        Bill bill = bills.get(request.get("TransactionCode"));
        if (bill == null || !bill.mobile.equals(request.get("EasyId"))) {
            return null;
        }
        return bill;
    }

    private void sms(String mobile, String code, String text) {
        lastCodes.put(mobile, code);
        System.out.println("[" + TAG + " SMS to " + mobile + "] " + text);
    }

    private static Map<String, String> reply(String code, String message) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("ReturnCode", code);
        result.put("ReturnMessage", message);
        return result;
    }

    private static Map<String, String> withBonus(Map<String, String> result, int bonus) {
        result.put("BonusPoints", String.valueOf(bonus));
        return result;
    }

    private void answer(HttpExchange exchange, String method, Map<String, String> result) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<").append(method).append("Response>");
        for (Map.Entry<String, String> entry : result.entrySet()) {
            xml.append("<").append(entry.getKey()).append(">").append(StubServer.escape(entry.getValue()))
                    .append("</").append(entry.getKey()).append(">");
        }
        xml.append("</").append(method).append("Response>");
        StubServer.send(exchange, 200, "application/xml; charset=utf-8", xml.toString());
    }

    private static Map<String, String> parse(String xml) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (xml.isEmpty()) {
            return values;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new InputSource(new StringReader(xml)));
        NodeList children = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element element = (Element) children.item(i);
                values.put(element.getTagName(), element.getTextContent().trim());
            }
        }
        return values;
    }


    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{10}");
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private static BigDecimal number(String value) {
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
