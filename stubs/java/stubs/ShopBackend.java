// Stands in for the shop's own backend at www.shop.example and shop.example: the JSON services
// behind apiService.jsp (catalogue, accounts, addresses, cart and wish list, orders, reviews,
// testimonials, partners), the merchant pages of the payment flow (GetRSA.jsp,
// ccavResponseHandler.jsp) and the catalogue images, served as plain solid-colour PNGs. All state
// is in memory and starts from the class path resource /stubs/seed.json.
package stubs;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ShopBackend implements HttpHandler {

    /** Marks members kept by the stand-in but never sent to the app. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Hidden {
    }

    private static final Gson IN = new Gson();
    private static final Gson OUT = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Hidden.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    private static final String IMAGES = "https://www.shop.example/images/";
    private static final String UPLOADS = "https://www.shop.example/uploads/";

    // ---- state types (public fields, named as the app's JSON members) ----

    public static class User {
        public String userId, email, mobile, firstName, lastName, gender, dob, photo,
                relationshipStatus, jobProfile, subsNotification, subsPromotion, subsProductAvail,
                verificationCode, gcmRegistrationId, status;
        @Hidden public String password;
        @Hidden public Double walletAmount = 0.0;
        @Hidden public String ubiisloyaltyuser = "N";
    }

    public static class Address {
        public String addressId, firstName, lastName, address1, address2, address3, city, state,
                zipcode, mobile, phone, country, isBilling, isShipping;
    }

    /** A line of a cart, a wish list or a placed order (the app's SubOrder). */
    public static class Line {
        public String sclRfNum, subOrderId, isWishListCart, productId, productName, productImage,
                productSize, productColor, pilSkuCode, eanNo, batchNo, sellerId, isCancel, isRefund,
                returnReason, pickupAddress, subOrderStatus;
        public Double offerPrice, mrp, percentageDiscount, savedAmount, gstDiscount;
        public Long quantity, maxPurchaseQty;
    }

    public static class Cart {
        public final List<Line> bag = new ArrayList<>();
        public final List<Line> wish = new ArrayList<>();
    }

    public static class Order {
        public String orderId, orderDate, orderStatus, status, userId, userEmail, userMobile,
                paymentId, paymentMode, source, billingAddressId, shippingAddressId, billingAddress,
                shippingAddress, couponId, couponCode, creditOTP, cashWorthPoints, refId, trackId,
                ubiisloyaltyuser, loyaltyPointTOShow;
        public Double orderAmount, totalPayable, shippingCharges, savedAmount, gstDiscount,
                netPayable, couponAmount, walletAmount;
        public Long creditPoint;
        public List<Line> subOrders, wishList;
        /** Order-level state before any line was cancelled, refunded or returned. */
        @Hidden public String baseStatus;
        @Hidden public boolean stockReleased;
    }

    public static class Review {
        public String reviewId, productId, userId, userName, title, review, date;
        public Long rating, like, dislike;
        @Hidden public Map<String, String> votes = new HashMap<>();
        @Hidden public long abuseReports;
    }

    public static class Testimonial {
        public String testimonialId, userId, userName, feedback, date;
    }

    public static class Partner {
        public String name, email, mobile, city, state, date;
    }

    public static class Colour {
        public String colorName, colorCode;
    }

    public static class Gallery {
        public String image, zoomImage;
    }

    /** One variant (colour and size) of a product, with its own SKU and stock. */
    public static class Pil {
        public String pilId, pilSkuCode, eanNo, batchNo, sellerId, size, colorName, colorCode;
        public Double offerPrice, mrp, percentageDiscount;
        public Long stockQuantity;
        public List<Gallery> galleries;
        transient Prod product;
    }

    public static class Prod {
        public String productId, skuCode, productName, categoryId, brandId, createDate, tag,
                productDesc, careInstructions, styleTip, features;
        public List<String> entities = new ArrayList<>(), sizes;
        public List<Colour> colors;
        public Double mrp, offerPrice;
        public Long maxPurchaseQty = 2L, stock = 10L;
        public boolean gstDiscount;
        public Boolean codAvailable;
        public Map<String, Long> stockOverrides = new HashMap<>();
        transient List<Pil> pils = new ArrayList<>();
    }

    static class Coupon {
        String couponId, couponCode, type, validTill;
        Double value, minOrderAmount, maxDiscount;
    }

    static class Seed {
        JsonObject appVersion, shipping;
        Double codMinimum, gstDiscountPercent;
        Integer deliveryDays;
        String careInstructions, styleTip;
        JsonArray categories, brands, promotions, deals, blogs, stores, pincodes, paymentOptions;
        List<Prod> products;
        List<Coupon> coupons;
        List<User> users;
        Map<String, List<Address>> addresses;
        List<Testimonial> testimonials;
        List<Review> reviews;
    }

    record Reply(String status, String message, String response) {
    }

    record Part(String fileName, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    // ---- state ----

    /** apiName of every apiService.jsp call, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /** apiName of each service that answers "fail" with no response, as on a server-side error. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** apiName of each service whose response is not the JSON the app expects. */
    public final Set<String> garbledResponse = ConcurrentHashMap.newKeySet();

    private final Seed seed;
    private final Map<String, Prod> products = new LinkedHashMap<>();
    private final Map<String, Pil> pils = new HashMap<>();
    private final Map<String, JsonObject> brands = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Address>> addresses = new HashMap<>();
    private final Map<String, Cart> carts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, List<Review>> reviews = new HashMap<>();
    private final List<Testimonial> testimonials = new ArrayList<>();
    private final List<Partner> partners = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<String, Map<String, String>> gatewayResults = new LinkedHashMap<>();
    private KeyPair rsaKeys;
    private int sequence = 1000;

    public ShopBackend() {
        InputStream in = ShopBackend.class.getResourceAsStream("/stubs/seed.json");
        if (in == null) {
            throw new IllegalStateException("class path resource /stubs/seed.json is missing");
        }
        seed = IN.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        for (JsonElement b : seed.brands) {
            brands.put(str(b.getAsJsonObject(), "brandId"), b.getAsJsonObject());
        }
        indexCategories(seed.categories, null);
        for (Prod p : seed.products) {
            products.put(p.productId, p);
            expand(p);
        }
        for (Coupon c : seed.coupons) {
            coupons.put(c.couponCode.toUpperCase(Locale.ROOT), c);
        }
        for (User u : seed.users) {
            users.put(u.userId, u);
        }
        seed.addresses.forEach((id, list) -> addresses.put(id, new ArrayList<>(list)));
        testimonials.addAll(seed.testimonials);
        for (Review r : seed.reviews) {
            reviews.computeIfAbsent(r.productId, k -> new ArrayList<>()).add(r);
        }
    }

    private void indexCategories(JsonArray list, String parentId) {
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            String id = str(c, "categoryId");
            // Children of NEW ARRIVALS / BESTSELLERS reuse the top ids; the first (real) one wins.
            if (!categories.containsKey(id)) {
                categories.put(id, c);
                if (parentId != null) {
                    parents.put(id, parentId);
                }
                indexCategories(c.getAsJsonArray("categories"), id);
            }
        }
    }

    /** Builds the variants of a seed product: one per colour and size. */
    private void expand(Prod p) {
        int n = 0;
        for (Colour c : p.colors) {
            String slug = c.colorName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            List<Gallery> galleries = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                Gallery g = new Gallery();
                g.image = IMAGES + p.productId.toLowerCase(Locale.ROOT) + "-" + slug + "-" + i + ".png";
                g.zoomImage = IMAGES + p.productId.toLowerCase(Locale.ROOT) + "-" + slug + "-zoom-" + i + ".png";
                galleries.add(g);
            }
            for (String size : p.sizes) {
                Pil v = new Pil();
                n++;
                v.pilId = p.productId + "-" + n;
                v.pilSkuCode = p.skuCode + "-" + c.colorName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "") + "-" + size.toUpperCase(Locale.ROOT);
                v.eanNo = String.format("890%04d%03d", Integer.parseInt(p.productId.substring(1)), n);
                v.batchNo = "B" + p.createDate.replace("-", "");
                v.sellerId = "SELLER1";
                v.size = size;
                v.colorName = c.colorName;
                v.colorCode = c.colorCode;
                v.mrp = p.mrp;
                v.offerPrice = p.offerPrice;
                v.percentageDiscount = discount(p);
                v.stockQuantity = p.stockOverrides.getOrDefault(c.colorName + "/" + size, p.stock);
                v.galleries = galleries;
                v.product = p;
                p.pils.add(v);
                pils.put(v.pilSkuCode, v);
            }
        }
    }

    // ---- public state for tests ----

    /** Sets the version code and update flag CheckConnection announces (seed: "1", "Y"). */
    public synchronized void appVersion(String andVersion, String andUpdate) {
        seed.appVersion.addProperty("andVersion", andVersion);
        seed.appVersion.addProperty("andUpdate", andUpdate);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The user with this id, e-mail or mobile number, or null. */
    public synchronized User user(String idEmailOrMobile) {
        for (User u : users.values()) {
            if (idEmailOrMobile.equals(u.userId) || idEmailOrMobile.equalsIgnoreCase(u.email)
                    || idEmailOrMobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Address> addresses(String userId) {
        return new ArrayList<>(addresses.getOrDefault(userId, List.of()));
    }

    public synchronized Cart cart(String userId) {
        return carts.computeIfAbsent(userId, k -> new Cart());
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized Order order(String orderId) {
        return findOrder(orderId);
    }

    public synchronized List<Review> reviews(String productId) {
        return new ArrayList<>(reviews.getOrDefault(productId, List.of()));
    }

    public synchronized List<Testimonial> testimonials() {
        return new ArrayList<>(testimonials);
    }

    public synchronized List<Partner> partners() {
        return new ArrayList<>(partners);
    }

    /** Uploaded images by the photo URL they are served under. */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** E-mail addresses a password reset was sent to. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** Gateway results posted to ccavResponseHandler.jsp, by order_id. */
    public synchronized Map<String, Map<String, String>> gatewayResults() {
        return new LinkedHashMap<>(gatewayResults);
    }

    /** Stock of one variant, or null for an unknown SKU. */
    public synchronized Long stock(String pilSkuCode) {
        Pil v = pils.get(pilSkuCode);
        return v == null ? null : v.stockQuantity;
    }

    public synchronized Collection<Prod> products() {
        return new ArrayList<>(products.values());
    }

    /** The variants (colour and size, with SKU and stock) of a product. */
    public synchronized List<Pil> variants(String productId) {
        return new ArrayList<>(products.get(productId).pils);
    }

    /** The key pair behind GetRSA.jsp (made on first use). */
    public synchronized KeyPair rsaKeyPair() {
        if (rsaKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                rsaKeys = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return rsaKeys;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.endsWith("/apiService.jsp")) {
                api(ex, body, type);
            } else if (path.endsWith("/GetRSA.jsp")) {
                Map<String, String> form = params(ex, body);
                String orderId = form.get("order_id");
                if (orderId == null || orderId.isBlank()) {
                    StubServer.send(ex, 200, "text/plain; charset=UTF-8", "!ERROR!order_id is missing");
                } else {
                    String key = Base64.getEncoder().encodeToString(rsaKeyPair().getPublic().getEncoded());
                    StubServer.send(ex, 200, "text/plain; charset=UTF-8", key);
                }
            } else if (path.endsWith("/ccavResponseHandler.jsp")) {
                StubServer.send(ex, 200, "text/html; charset=UTF-8", gatewayPage(params(ex, body)));
            } else if (path.contains("/uploads/") && uploaded(path) != null) {
                StubServer.send(ex, 200, "image/" + (path.endsWith(".png") ? "png" : "jpeg"), uploaded(path));
            } else if (path.contains("/images/") && path.endsWith(".png")) {
                StubServer.send(ex, 200, "image/png", png(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                StubServer.send(ex, 404, "text/plain; charset=UTF-8", "Not found: " + path);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized byte[] uploaded(String path) {
        return uploads.get(UPLOADS + path.substring(path.lastIndexOf('/') + 1));
    }

    private void api(HttpExchange ex, byte[] body, String contentType) throws IOException {
        Map<String, String> form = new HashMap<>();
        Part file = null;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            for (Map.Entry<String, Part> e : multipart(body, contentType).entrySet()) {
                if (e.getValue().fileName() != null) {
                    file = e.getValue();
                } else {
                    form.put(e.getKey(), e.getValue().text());
                }
            }
        } else {
            form.putAll(params(ex, body));
        }
        JsonObject common = object(form.get("request"));
        String apiName = str(common, "apiName");
        JsonElement req = parse(str(common, "request"));
        String userId = str(object(form.get("user")), "userId");
        Reply reply;
        try {
            reply = dispatch(apiName, req, userId, file);
        } catch (RuntimeException e) {
            System.err.println("ShopBackend: " + apiName + " failed: " + e);
            StubServer.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", reply.status());
        envelope.addProperty("message", reply.message());
        envelope.addProperty("response", garbledResponse.contains(apiName) ? "<html>Bad gateway</html>" : reply.response());
        StubServer.send(ex, 200, "application/json; charset=UTF-8", OUT.toJson(envelope));
    }

    private synchronized Reply dispatch(String api, JsonElement req, String sessionUserId, Part file) {
        calls.add(String.valueOf(api));
        JsonObject q = req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
        String id = str(q, "userId");
        User caller = users.get(id != null && !id.isBlank() ? id : String.valueOf(sessionUserId));
        if (api == null) {
            return new Reply("fail", "apiName is missing", null);
        }
        if (failing.contains(api)) {
            return new Reply("fail", api + " failed", null);
        }
        return switch (api) {
            case "CheckConnection" -> new Reply("success", "connected", OUT.toJson(seed.appVersion));
            case "GetCategory" -> ok(seed.categories);
            case "GetPromotion" -> ok(seed.promotions);
            case "GetDeal" -> ok(seed.deals);
            case "GetBrandList" -> ok(brandList(str(q, "categoryId")));
            case "GetBlogList" -> ok(blogList(str(q, "categoryName")));
            case "TrendsDetail" -> ok(trends(str(q, "categoryId")));
            case "GetProductList" -> ok(productList(q));
            case "GetProductDetail" -> ok(productDetail(q));
            case "GetYouMayAlsoLike" -> ok(youMayAlsoLike(q));
            case "GetSearchResult" -> ok(search(req.isJsonPrimitive() ? req.getAsString() : str(q, "categoryName")));
            case "GetPincodeServiceability" -> ok(serviceability(q));
            case "GetPincodeAddressDetail" -> ok(pincodeDetail(str(q, "zipcode")));
            case "GetStoreList" -> ok(storeList(q));
            case "SignUp" -> ok(signUp(q));
            case "ResendOTP" -> ok(resendOtp(q));
            case "Login" -> ok(login(q));
            case "ForgotPassword" -> ok(forgotPassword(q));
            case "ChangePassword" -> ok(changePassword(q, caller));
            case "UpdateProfile" -> ok(updateProfile(q, caller));
            case "UploadUserImage" -> ok(uploadImage(caller, file));
            case "AddFcmId" -> ok(addFcmId(q, caller));
            case "PartnerRegistration" -> ok(partner(q));
            case "GetAddressList" -> ok(caller == null ? List.of() : addresses.getOrDefault(caller.userId, List.of()));
            case "AddAddress" -> text(addAddress(q, caller));
            case "ProcessSubOrder" -> ok(processSubOrder(q, caller));
            case "RedeemCoupon" -> ok(redeemCoupon(q, caller));
            case "GetPaymentOption" -> ok(paymentOptions(req));
            case "PlaceOrder" -> ok(placeOrder(q, caller));
            case "UpdateOrder" -> ok(updateOrder(q));
            case "GetOrderList" -> ok(orderList(q, caller));
            case "GetOrderDetail" -> ok(orderDetail(q, caller));
            case "TrackOrder" -> ok(trackOrder(q, caller));
            case "UpdateSuborder" -> ok(updateSubOrder(q, caller));
            case "ReviewAndRating" -> ok("ADD".equals(str(q, "action")) ? addReview(q, caller) : rating(q));
            case "ReviewHelpful" -> ok(reviewHelpful(q, caller));
            case "GetTestimonial" -> ok(testimonials);
            case "AddTestimonial" -> text(addTestimonial(q, caller));
            default -> new Reply("fail", "unknown service " + api, null);
        };
    }

    private static Reply ok(Object payload) {
        return new Reply("success", "success", OUT.toJson(payload));
    }

    private static Reply text(String response) {
        return new Reply("success", "success", response);
    }

    // ---- catalogue ----

    private List<JsonObject> brandList(String categoryId) {
        Set<String> used = products.values().stream()
                .filter(p -> blank(categoryId) || inCategory(p, categoryId))
                .map(p -> p.brandId).collect(Collectors.toSet());
        return brands.values().stream().filter(b -> used.contains(str(b, "brandId"))).collect(Collectors.toList());
    }

    private List<JsonObject> blogList(String categoryName) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.blogs) {
            JsonObject b = e.getAsJsonObject();
            if (blank(categoryName) || b.getAsJsonArray("categories").toString().toUpperCase(Locale.ROOT)
                    .contains("\"" + categoryName.toUpperCase(Locale.ROOT) + "\"")) {
                list.add(b);
            }
        }
        return list;
    }

    private JsonArray trends(String categoryId) {
        JsonObject c = categories.get(categoryId);
        return c == null || c.getAsJsonArray("categories") == null ? new JsonArray() : c.getAsJsonArray("categories");
    }

    private boolean inCategory(Prod p, String categoryId) {
        for (String id = p.categoryId; id != null; id = parents.get(id)) {
            if (id.equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEntity(String id) {
        JsonObject c = categories.get(id);
        return c != null && "E".equals(str(c, "categoryType")) && !parents.containsKey(id);
    }

    /**
     * The NEW ARRIVALS / BESTSELLERS entity meant by a request for a top category id: the one
     * named categoryName, or the one with a child of that id named categoryName.
     */
    private String entityFor(String categoryId, String categoryName) {
        for (JsonElement e : seed.categories) {
            JsonObject entity = e.getAsJsonObject();
            if (!"E".equals(str(entity, "categoryType"))) {
                continue;
            }
            if (str(entity, "categoryName").equalsIgnoreCase(String.valueOf(categoryName))) {
                return str(entity, "categoryId");
            }
            for (JsonElement child : entity.getAsJsonArray("categories")) {
                JsonObject c = child.getAsJsonObject();
                if (Objects.equals(str(c, "categoryId"), categoryId) && str(c, "categoryName").equalsIgnoreCase(String.valueOf(categoryName))) {
                    return str(entity, "categoryId");
                }
            }
        }
        return null;
    }

    /** Products for a ProductList request (C, E, B, S), in seed order. */
    private List<Prod> select(JsonObject q) {
        String type = String.valueOf(str(q, "categoryType"));
        String name = str(q, "categoryName");
        String categoryId = str(q, "categoryId");
        List<Prod> list = new ArrayList<>();
        for (Prod p : products.values()) {
            boolean keep = switch (type) {
                case "C" -> blank(categoryId) || inCategory(p, categoryId);
                case "E" -> {
                    String entityId = str(q, "entityId");
                    if (blank(entityId)) {
                        yield !p.entities.isEmpty();
                    } else if (isEntity(entityId)) {
                        yield p.entities.contains(entityId);
                    }
                    String entity = entityFor(entityId, name);
                    yield inCategory(p, entityId) && (entity == null ? !p.entities.isEmpty() : p.entities.contains(entity));
                }
                case "B" -> {
                    String brandId = str(q, "brandId");
                    String within = categoryId;
                    if (blank(brandId) && brands.containsKey(categoryId)) {
                        brandId = categoryId;
                        within = null;
                    }
                    yield (blank(brandId) || brandId.equals(p.brandId)) && (blank(within) || inCategory(p, within));
                }
                case "S" -> matches(p, name);
                default -> true;
            };
            // Deal banners send no ids for E and B: a deal lists the discounted products.
            if (keep && "Deals".equals(name)) {
                keep = discount(p) > 0;
            }
            if (keep) {
                list.add(p);
            }
        }
        return list;
    }

    private JsonObject productList(JsonObject q) {
        List<Prod> all = select(q);
        long pageNo = Math.max(1, lng(q, "pageNo", 1L));
        long pageSize = Math.max(1, lng(q, "pageSize", 10L));
        JsonArray page = new JsonArray();
        all.stream().skip((pageNo - 1) * pageSize).limit(pageSize).forEach(p -> page.add(listItem(p)));
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        o.addProperty("totalProduct", all.size());
        o.add("products", page);
        o.add("filters", filters(all));
        return o;
    }

    private JsonObject listItem(Prod p) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", p.productId);
        o.addProperty("skuCode", p.skuCode);
        o.addProperty("productName", p.productName);
        o.addProperty("tag", p.tag);
        o.addProperty("offerPrice", p.offerPrice);
        o.addProperty("mrp", p.mrp);
        o.addProperty("percentageDiscount", discount(p));
        o.addProperty("productImage", p.pils.get(0).galleries.get(0).image);
        o.addProperty("brandLogo", str(brands.get(p.brandId), "brandLogo"));
        o.addProperty("brandName", str(brands.get(p.brandId), "brandName"));
        o.addProperty("highlighterLogo", p.entities.contains("4") ? IMAGES + "tag-new.png"
                : p.entities.contains("5") ? IMAGES + "tag-bestseller.png" : null);
        o.addProperty("createDate", p.createDate);
        o.add("sizes", IN.toJsonTree(p.sizes));
        o.add("colors", IN.toJsonTree(p.colors.stream().map(c -> c.colorName).collect(Collectors.toList())));
        return o;
    }

    private static final Comparator<String> SIZE_ORDER = (a, b) -> {
        boolean na = a.matches("[0-9]+"), nb = b.matches("[0-9]+");
        if (na && nb) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return na != nb ? (na ? -1 : 1) : a.compareTo(b);
    };

    /** The four positional filter lists: size, brand, colour, price. */
    private JsonArray filters(List<Prod> list) {
        TreeSet<String> sizes = new TreeSet<>(SIZE_ORDER);
        Map<String, String> brandNames = new TreeMap<>();
        Map<String, String> colours = new TreeMap<>();
        double min = Double.MAX_VALUE, max = 0;
        for (Prod p : list) {
            sizes.addAll(p.sizes);
            brandNames.put(str(brands.get(p.brandId), "brandName"), p.brandId);
            p.colors.forEach(c -> colours.put(c.colorName, c.colorCode));
            min = Math.min(min, p.offerPrice);
            max = Math.max(max, p.offerPrice);
        }
        Map<String, String> sizeMap = new LinkedHashMap<>();
        sizes.forEach(s -> sizeMap.put(s, s));
        JsonArray filters = new JsonArray();
        filters.add(filter("size", sizeMap));
        filters.add(filter("brand", brandNames));
        filters.add(filter("color", colours));
        JsonObject price = filter("price", Map.of());
        price.addProperty("min", String.valueOf(list.isEmpty() ? 0.0 : min));
        price.addProperty("max", String.valueOf(max));
        filters.add(price);
        return filters;
    }

    private static JsonObject filter(String name, Map<String, String> valueToId) {
        JsonArray values = new JsonArray();
        valueToId.forEach((value, id) -> {
            JsonObject v = new JsonObject();
            v.addProperty("filterValue", value);
            v.addProperty("filterId", id);
            values.add(v);
        });
        JsonObject f = new JsonObject();
        f.addProperty("filterName", name);
        f.add("filterValues", values);
        return f;
    }

    private boolean matches(Prod p, String query) {
        if (blank(query)) {
            return false;
        }
        StringBuilder text = new StringBuilder(p.productName).append(' ').append(str(brands.get(p.brandId), "brandName"));
        for (String id = p.categoryId; id != null; id = parents.get(id)) {
            text.append(' ').append(str(categories.get(id), "categoryName"));
        }
        p.colors.forEach(c -> text.append(' ').append(c.colorName));
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (!word.isEmpty() && !haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private List<String> search(String query) {
        return products.values().stream().filter(p -> matches(p, query)).map(p -> p.productName)
                .distinct().limit(10).collect(Collectors.toList());
    }

    private Prod findProduct(JsonObject q) {
        Prod p = products.get(String.valueOf(str(q, "productId")));
        if (p == null) {
            p = products.values().stream().filter(x -> x.skuCode.equals(str(q, "skuCode"))).findFirst().orElse(null);
        }
        return p;
    }

    private JsonObject productDetail(JsonObject q) {
        Prod p = findProduct(q);
        JsonObject o = new JsonObject();
        if (p == null) {
            o.addProperty("status", "Product not found");
            o.add("pilDetails", new JsonArray());
            return o;
        }
        o.addProperty("productId", p.productId);
        o.addProperty("skuCode", p.skuCode);
        o.addProperty("productName", p.productName);
        o.addProperty("productDesc", p.productDesc);
        o.addProperty("careInstructions", p.careInstructions != null ? p.careInstructions : seed.careInstructions);
        o.addProperty("styleTip", p.styleTip != null ? p.styleTip : seed.styleTip);
        o.addProperty("features", p.features != null ? p.features : "<ul><li>Brand: " + str(brands.get(p.brandId), "brandName")
                + "</li><li>Colours: " + p.colors.stream().map(c -> c.colorName).collect(Collectors.joining(", "))
                + "</li><li>Sizes: " + String.join(", ", p.sizes) + "</li></ul>");
        o.addProperty("maxPurchaseQty", p.maxPurchaseQty);
        o.addProperty("tag", p.tag);
        o.add("pilDetails", OUT.toJsonTree(p.pils));
        return o;
    }

    private JsonArray youMayAlsoLike(JsonObject q) {
        Prod p = findProduct(q);
        JsonArray list = new JsonArray();
        if (p == null) {
            return list;
        }
        String top = p.categoryId;
        while (parents.containsKey(top)) {
            top = parents.get(top);
        }
        String parent = parents.getOrDefault(p.categoryId, p.categoryId);
        List<Prod> near = new ArrayList<>(), far = new ArrayList<>();
        for (Prod o : products.values()) {
            if (o != p && !"soldOut".equals(o.tag)) {
                if (inCategory(o, parent)) {
                    near.add(o);
                } else if (inCategory(o, top)) {
                    far.add(o);
                }
            }
        }
        near.addAll(far);
        near.stream().limit(6).forEach(o -> list.add(listItem(o)));
        return list;
    }

    private JsonObject pincode(String zipcode) {
        for (JsonElement e : seed.pincodes) {
            if (e.getAsJsonObject().get("pincode").getAsString().equals(zipcode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject serviceability(JsonObject q) {
        JsonObject pin = pincode(str(q, "pincode"));
        JsonObject o = new JsonObject();
        o.addProperty("pincode", str(q, "pincode"));
        o.addProperty("productId", str(q, "productId"));
        boolean ok = pin != null && pin.get("serviceable").getAsBoolean();
        o.addProperty("status", ok ? "Pincode is Serviceable" : "Pincode is not Serviceable");
        return o;
    }

    private JsonObject pincodeDetail(String zipcode) {
        JsonObject pin = pincode(zipcode);
        JsonObject o = new JsonObject();
        if (pin == null) {
            o.addProperty("zipcode", "Pincode not exist in record.");
        } else {
            o.addProperty("zipcode", zipcode);
            o.addProperty("city", str(pin, "city"));
            o.addProperty("state", str(pin, "state"));
        }
        return o;
    }

    /** Stores in the given city, state and/or pincode (each optional); all stores for none. */
    private List<JsonObject> storeList(JsonObject q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.stores) {
            JsonObject s = e.getAsJsonObject();
            boolean keep = true;
            for (String key : List.of("city", "state", "zipcode")) {
                String wanted = str(q, key);
                keep &= blank(wanted) || wanted.trim().equalsIgnoreCase(str(s, key));
            }
            if (keep) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- accounts ----

    private User reply(User u, String status, boolean withCode) {
        User r = IN.fromJson(IN.toJson(u), User.class);
        r.status = status;
        if (!withCode) {
            r.verificationCode = null;
        }
        return r;
    }

    private static User status(String status) {
        User r = new User();
        r.status = status;
        return r;
    }

    private static String gender(String g) {
        return "M".equalsIgnoreCase(g) ? "Male" : "F".equalsIgnoreCase(g) ? "Female" : g;
    }

    private User signUp(JsonObject q) {
        String email = str(q, "email"), mobile = str(q, "mobile"), password = str(q, "password");
        if (blank(email) || blank(mobile) || password == null || password.length() < 6) {
            return status("invalid sign up details");
        }
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return status("user already exist");
            }
            if (mobile.equals(u.mobile)) {
                return status("user mobile number already exist");
            }
        }
        User u = new User();
        do {
            u.userId = "U" + (++sequence);
        } while (users.containsKey(u.userId));
        u.email = email.trim();
        u.password = password;
        u.mobile = mobile;
        u.firstName = str(q, "firstName");
        u.lastName = str(q, "lastName");
        u.gender = gender(str(q, "gender"));
        u.subsNotification = "Y";
        u.subsPromotion = "Y";
        u.subsProductAvail = "Y";
        u.verificationCode = StubServer.digits(6);
        users.put(u.userId, u);
        return reply(u, "user successfully registered", true);
    }

    private User resendOtp(JsonObject q) {
        User u = users.get(String.valueOf(str(q, "userId")));
        if (u == null) {
            u = user(String.valueOf(str(q, "email")));
        }
        if (u == null) {
            return status("invalid user");
        }
        u.verificationCode = StubServer.digits(6);
        return reply(u, "code sent", true);
    }

    private User login(JsonObject q) {
        String email = str(q, "email");
        for (User u : users.values()) {
            if (email != null && email.trim().equalsIgnoreCase(u.email) && Objects.equals(u.password, str(q, "password"))) {
                return reply(u, "login success", false);
            }
        }
        return status("invalid user login and password");
    }

    private User forgotPassword(JsonObject q) {
        String email = str(q, "email");
        for (User u : users.values()) {
            if (email != null && email.trim().equalsIgnoreCase(u.email)) {
                passwordResets.add(u.email);
                return status("email sent");
            }
        }
        return status("invalid user");
    }

    private User changePassword(JsonObject q, User u) {
        if (u == null) {
            return status("invalid user");
        }
        if (!Objects.equals(u.password, str(q, "password"))) {
            return status("old password does not match");
        }
        String newPassword = str(q, "newPassword");
        if (newPassword == null || newPassword.length() < 6) {
            return status("new password must have at least 6 characters");
        }
        u.password = newPassword;
        return reply(u, "Your password has been changed.", false);
    }

    private User updateProfile(JsonObject q, User u) {
        if (u == null) {
            return status("invalid user");
        }
        String email = str(q, "email"), mobile = str(q, "mobile");
        for (User other : users.values()) {
            if (other != u && email != null && email.equalsIgnoreCase(other.email)) {
                return status("user already exist");
            }
            if (other != u && mobile != null && mobile.equals(other.mobile)) {
                return status("user mobile number already exist");
            }
        }
        if (!blank(email)) {
            u.email = email.trim();
        }
        if (!blank(mobile)) {
            u.mobile = mobile;
        }
        for (String key : List.of("firstName", "lastName", "dob", "jobProfile", "relationshipStatus",
                "subsNotification", "subsPromotion", "subsProductAvail")) {
            if (q.has(key) && !q.get(key).isJsonNull()) {
                String v = q.get(key).getAsString();
                switch (key) {
                    case "firstName" -> u.firstName = v;
                    case "lastName" -> u.lastName = v;
                    case "dob" -> u.dob = v;
                    case "jobProfile" -> u.jobProfile = v;
                    case "relationshipStatus" -> u.relationshipStatus = v;
                    case "subsNotification" -> u.subsNotification = v;
                    case "subsPromotion" -> u.subsPromotion = v;
                    default -> u.subsProductAvail = v;
                }
            }
        }
        if (!blank(str(q, "gender"))) {
            u.gender = gender(str(q, "gender"));
        }
        if (!blank(str(q, "photo"))) {
            u.photo = str(q, "photo");
        }
        return reply(u, "successfully updated exist record", false);
    }

    private User uploadImage(User u, Part file) {
        if (u == null) {
            return status("invalid user");
        }
        if (file == null || file.data().length == 0) {
            return status("no image received");
        }
        String name = file.fileName().toLowerCase(Locale.ROOT);
        String url = UPLOADS + u.userId.toLowerCase(Locale.ROOT) + "-" + (++sequence) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(url, file.data());
        u.photo = url;
        return reply(u, "image uploaded", false);
    }

    private User addFcmId(JsonObject q, User u) {
        if (u == null) {
            return status("invalid user");
        }
        u.gcmRegistrationId = str(q, "gcmRegistrationId");
        return reply(u, "success", false);
    }

    private JsonObject partner(JsonObject q) {
        JsonObject o = new JsonObject();
        String email = str(q, "email"), mobile = str(q, "mobile");
        if (blank(str(q, "name")) || blank(email) || mobile == null || mobile.length() != 10) {
            o.addProperty("message", "please fill in name, e-mail and a 10 digit mobile number");
            return o;
        }
        for (Partner p : partners) {
            if (p.email.equalsIgnoreCase(email) || p.mobile.equals(mobile)) {
                o.addProperty("message", "partner already registered");
                return o;
            }
        }
        Partner p = IN.fromJson(q, Partner.class);
        p.date = LocalDate.now().toString();
        partners.add(p);
        o.addProperty("message", "partner registered successfully");
        return o;
    }

    // ---- addresses ----

    private String addAddress(JsonObject q, User u) {
        if (u == null) {
            return "invalid user";
        }
        List<Address> list = addresses.computeIfAbsent(u.userId, k -> new ArrayList<>());
        String action = String.valueOf(str(q, "action"));
        Address existing = list.stream().filter(a -> a.addressId.equals(str(q, "addressId"))).findFirst().orElse(null);
        if (action.equals("delete")) {
            return existing != null && list.remove(existing) ? "success" : "address not found";
        }
        if (!action.equals("add") && !action.equals("edit")) {
            return "invalid action";
        }
        if (action.equals("edit") && existing == null) {
            return "address not found";
        }
        if (pincode(str(q, "zipcode")) == null) {
            return "Pincode not exist in record.";
        }
        Address a = IN.fromJson(q, Address.class);
        if (action.equals("add")) {
            do {
                a.addressId = "A" + (++sequence);
            } while (addresses.values().stream().flatMap(List::stream).anyMatch(x -> x.addressId.equals(a.addressId)));
            list.add(a);
        } else {
            list.set(list.indexOf(existing), a);
        }
        return "success";
    }

    private Address address(User u, String addressId) {
        return addresses.getOrDefault(u.userId, List.of()).stream()
                .filter(a -> a.addressId.equals(addressId)).findFirst().orElse(null);
    }

    private static String display(Address a) {
        return List.of(String.join(" ", nz(a.firstName), nz(a.lastName)).trim(), nz(a.address1), nz(a.address2), nz(a.address3),
                nz(a.city), nz(a.state) + " - " + nz(a.zipcode), "Mobile: " + nz(a.mobile))
                .stream().filter(s -> !s.isBlank()).collect(Collectors.joining(", "));
    }

    // ---- cart and wish list ----

    private static Order orderStatus(String status) {
        Order o = new Order();
        o.status = status;
        return o;
    }

    private Line newLine(Pil v, long quantity, boolean wish) {
        Prod p = v.product;
        Line l = new Line();
        l.sclRfNum = "SCL" + (++sequence);
        l.isWishListCart = wish ? "Y" : "N";
        l.productId = p.productId;
        l.productName = p.productName;
        l.productImage = v.galleries.get(0).image;
        l.productSize = v.size;
        l.productColor = v.colorName;
        l.pilSkuCode = v.pilSkuCode;
        l.eanNo = v.eanNo;
        l.batchNo = v.batchNo;
        l.sellerId = v.sellerId;
        l.offerPrice = v.offerPrice;
        l.mrp = v.mrp;
        l.percentageDiscount = v.percentageDiscount;
        l.savedAmount = round(v.mrp - v.offerPrice);
        l.gstDiscount = p.gstDiscount ? round(v.offerPrice * seed.gstDiscountPercent / 100) : 0.0;
        l.maxPurchaseQty = p.maxPurchaseQty;
        l.quantity = quantity;
        return l;
    }

    private static Line find(List<Line> list, JsonObject q) {
        String ref = str(q, "sclRfNum"), sku = str(q, "pilSkuCode");
        for (Line l : list) {
            if (!blank(ref) ? ref.equals(l.sclRfNum) : Objects.equals(sku, l.pilSkuCode)) {
                return l;
            }
        }
        return null;
    }

    private static Line findSku(List<Line> list, String sku) {
        return list.stream().filter(l -> l.pilSkuCode.equals(sku)).findFirst().orElse(null);
    }

    private Order processSubOrder(JsonObject q, User u) {
        if (u == null) {
            return orderStatus("Please login to continue.");
        }
        Cart cart = carts.computeIfAbsent(u.userId, k -> new Cart());
        String action = String.valueOf(str(q, "action"));
        String error = switch (action) {
            case "GET" -> null;
            case "ADD" -> {
                boolean wish = "Y".equals(str(q, "isWishListCart"));
                Pil v = pils.get(String.valueOf(str(q, "pilSkuCode")));
                if (v == null) {
                    yield "Product not found.";
                } else if (findSku(cart.bag, v.pilSkuCode) != null) {
                    yield "Product already present in cart.";
                } else if (findSku(cart.wish, v.pilSkuCode) != null) {
                    yield "Product already present in saved items.";
                } else if ("soldOut".equals(v.product.tag) || (!wish && v.stockQuantity <= 0)) {
                    yield "This product is out of stock.";
                }
                long quantity = wish ? 1 : Math.max(1, Math.min(lng(q, "quantity", 1L), Math.min(v.product.maxPurchaseQty, v.stockQuantity)));
                (wish ? cart.wish : cart.bag).add(newLine(v, quantity, wish));
                yield null;
            }
            case "UPDATE" -> {
                Line l = find(cart.bag, q);
                long quantity = lng(q, "quantity", 0L);
                if (l == null) {
                    yield "Product not found in cart.";
                } else if (quantity < 1 || quantity > l.maxPurchaseQty) {
                    yield "Quantity must be between 1 and " + l.maxPurchaseQty + ".";
                } else if (quantity > pils.get(l.pilSkuCode).stockQuantity) {
                    yield "Only " + pils.get(l.pilSkuCode).stockQuantity + " left in stock.";
                }
                l.quantity = quantity;
                yield null;
            }
            case "DELETE" -> {
                List<Line> first = "Y".equals(str(q, "isWishListCart")) ? cart.wish : cart.bag;
                List<Line> second = first == cart.bag ? cart.wish : cart.bag;
                Line l = find(first, q);
                if (l != null) {
                    first.remove(l);
                } else if ((l = find(second, q)) != null) {
                    second.remove(l);
                }
                yield l == null ? "Product not found in cart." : null;
            }
            case "MOVE_TO_WISH_LIST" -> {
                Line l = find(cart.bag, q);
                if (l == null) {
                    yield "Product not found in cart.";
                }
                cart.bag.remove(l);
                if (findSku(cart.wish, l.pilSkuCode) == null) {
                    l.isWishListCart = "Y";
                    l.quantity = 1L;
                    cart.wish.add(l);
                }
                yield null;
            }
            case "MOVE_TO_CART" -> {
                Line l = find(cart.wish, q);
                if (l == null) {
                    yield "Product not found in saved items.";
                } else if (findSku(cart.bag, l.pilSkuCode) == null && pils.get(l.pilSkuCode).stockQuantity <= 0) {
                    yield "This product is out of stock.";
                }
                cart.wish.remove(l);
                if (findSku(cart.bag, l.pilSkuCode) == null) {
                    l.isWishListCart = "N";
                    l.quantity = 1L;
                    cart.bag.add(l);
                }
                yield null;
            }
            default -> "Invalid action.";
        };
        return error != null ? orderStatus(error) : cartOrder(u);
    }

    /** The user's cart and wish list as an Order with its totals. */
    private Order cartOrder(User u) {
        Cart cart = carts.computeIfAbsent(u.userId, k -> new Cart());
        Order o = new Order();
        o.userId = u.userId;
        o.userEmail = u.email;
        o.userMobile = u.mobile;
        o.subOrders = new ArrayList<>(cart.bag);
        o.wishList = new ArrayList<>(cart.wish);
        double mrp = 0, offer = 0, gst = 0;
        for (Line l : cart.bag) {
            mrp += l.mrp * l.quantity;
            offer += l.offerPrice * l.quantity;
            gst += l.gstDiscount * l.quantity;
        }
        double freeAbove = seed.shipping.get("freeAbove").getAsDouble();
        o.orderAmount = round(mrp);
        o.totalPayable = round(offer);
        o.savedAmount = round(mrp - offer);
        o.gstDiscount = round(gst);
        o.shippingCharges = cart.bag.isEmpty() || offer >= freeAbove ? 0.0 : seed.shipping.get("charge").getAsDouble();
        o.netPayable = round(offer + o.shippingCharges - gst);
        o.ubiisloyaltyuser = u.ubiisloyaltyuser;
        o.loyaltyPointTOShow = "Y";
        o.walletAmount = u.walletAmount;
        return o;
    }

    // ---- coupons, payment, orders ----

    /** The discount of a coupon on an amount, or a refusal text (as a String). */
    private Object couponAmount(Coupon c, double applicable, User u) {
        if (LocalDate.now().isAfter(LocalDate.parse(c.validTill))) {
            return "Coupon has expired.";
        }
        if (applicable < c.minOrderAmount) {
            return "Coupon is applicable on orders of \u20b9" + c.minOrderAmount + " and above.";
        }
        if (u != null && orders.stream().anyMatch(o -> u.userId.equals(o.userId) && c.couponId.equals(o.couponId) && !"Payment decline".equals(o.baseStatus))) {
            return "Coupon already used.";
        }
        double amount = "PERCENT".equals(c.type) ? applicable * c.value / 100 : Math.min(c.value, applicable);
        return round(c.maxDiscount != null ? Math.min(amount, c.maxDiscount) : amount);
    }

    /** The amount a coupon applies to: lines without their own discount, or the MRP for loyalty users. */
    private static double couponBase(Order cart) {
        if ("Y".equals(cart.ubiisloyaltyuser)) {
            return cart.orderAmount;
        }
        return cart.subOrders.stream().filter(l -> l.percentageDiscount == null || l.percentageDiscount <= 0)
                .mapToDouble(l -> l.offerPrice * l.quantity).sum();
    }

    private JsonObject redeemCoupon(JsonObject q, User u) {
        JsonObject o = new JsonObject();
        Coupon c = coupons.get(String.valueOf(str(q, "couponCode")).trim().toUpperCase(Locale.ROOT));
        if (c == null) {
            o.addProperty("status", "Invalid Coupon");
            return o;
        }
        Order cart = u == null ? null : cartOrder(u);
        boolean serverCart = cart != null && !cart.subOrders.isEmpty();
        double applicable = serverCart ? Math.min(couponBase(cart), dbl(q, "orderAmount", Double.MAX_VALUE)) : dbl(q, "orderAmount", 0.0);
        Object amount = couponAmount(c, applicable, u);
        if (amount instanceof String refusal) {
            o.addProperty("status", refusal);
            return o;
        }
        double net = serverCart ? cart.netPayable : dbl(q, "totalPayable", 0.0);
        o.addProperty("couponId", c.couponId);
        o.addProperty("couponCode", c.couponCode);
        o.addProperty("couponAmount", (Double) amount);
        o.addProperty("orderAmount", serverCart ? cart.totalPayable : dbl(q, "totalPayable", 0.0));
        o.addProperty("totalPayable", round(Math.max(0, net - (Double) amount)));
        o.addProperty("gstDiscount", serverCart ? cart.gstDiscount : 0.0);
        o.addProperty("status", "Valid Coupon");
        return o;
    }

    private List<JsonObject> paymentOptions(JsonElement productIds) {
        boolean cod = true;
        if (productIds.isJsonArray()) {
            for (JsonElement e : productIds.getAsJsonArray()) {
                Prod p = products.get(e.getAsString());
                cod &= p == null || p.codAvailable == null || p.codAvailable;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.paymentOptions) {
            if (cod || !"Cash On Delivery".equals(str(e.getAsJsonObject(), "paymentName"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private Order placeOrder(JsonObject q, User u) {
        if (u == null) {
            return orderStatus("Please login to continue.");
        }
        Order cart = cartOrder(u);
        if (cart.subOrders.isEmpty()) {
            return orderStatus("Your cart is empty.");
        }
        Address ship = address(u, str(q, "shippingAddressId"));
        Address bill = blank(str(q, "billingAddressId")) ? ship : address(u, str(q, "billingAddressId"));
        if (ship == null || bill == null) {
            return orderStatus("Please select a valid shipping and billing address.");
        }
        String mode = str(q, "paymentMode");
        JsonObject payment = paymentOptions(IN.toJsonTree(cart.subOrders.stream().map(l -> l.productId).collect(Collectors.toList())))
                .stream().filter(p -> str(p, "paymentName").equals(mode) || str(p, "paymentId").equals(str(q, "paymentId")))
                .findFirst().orElse(null);
        if (payment == null) {
            return orderStatus("Please select a payment mode available for these products.");
        }
        boolean cod = "Cash On Delivery".equals(str(payment, "paymentName"));
        for (Line l : cart.subOrders) {
            if (pils.get(l.pilSkuCode).stockQuantity < l.quantity) {
                return orderStatus(l.productName + " (size " + l.productSize + ") is out of stock.");
            }
        }
        double coupon = 0;
        Coupon c = null;
        if (!blank(str(q, "couponId"))) {
            c = coupons.values().stream().filter(x -> x.couponId.equals(str(q, "couponId"))).findFirst().orElse(null);
            Object amount = c == null ? "Invalid Coupon" : couponAmount(c, couponBase(cart), u);
            if (amount instanceof String refusal) {
                return orderStatus(refusal);
            }
            coupon = (Double) amount;
        }
        double wallet = dbl(q, "walletAmount", 0.0);
        if (wallet > u.walletAmount) {
            return orderStatus("Insufficient wallet balance.");
        }
        long credit = lng(q, "creditPoint", 0L);
        double cashWorth = dbl(q, "cashWorthPoints", 0.0);
        double net = round(Math.max(0, cart.netPayable - coupon - credit - wallet - cashWorth));
        if (cod && net < seed.codMinimum) {
            return orderStatus("Cash On Delivery is available on orders of \u20b9" + seed.codMinimum + " and above.");
        }

        Order o = cart;
        o.orderId = "ORD" + (++sequence);
        o.orderDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        o.paymentMode = str(payment, "paymentName");
        o.paymentId = str(payment, "paymentId");
        o.source = str(q, "source");
        o.shippingAddressId = ship.addressId;
        o.billingAddressId = bill.addressId;
        o.shippingAddress = display(ship);
        o.billingAddress = display(bill);
        if (c != null) {
            o.couponId = c.couponId;
            o.couponCode = c.couponCode;
            o.couponAmount = coupon;
        }
        o.walletAmount = wallet;
        o.creditPoint = credit;
        o.creditOTP = str(q, "creditOTP");
        o.cashWorthPoints = str(q, "cashWorthPoints");
        o.netPayable = net;
        o.wishList = null;
        o.baseStatus = cod ? "Order Placed" : "Payment Pending";
        List<Line> lines = new ArrayList<>();
        int n = 0;
        for (Line l : cart.subOrders) {
            Line copy = IN.fromJson(IN.toJson(l), Line.class);
            copy.subOrderId = o.orderId + "-" + (++n);
            copy.isWishListCart = null;
            copy.isCancel = "Y";
            copy.isRefund = "N";
            lines.add(copy);
            pils.get(l.pilSkuCode).stockQuantity -= l.quantity;
        }
        o.subOrders = lines;
        o.orderStatus = summary(o);
        u.walletAmount = round(u.walletAmount - wallet);
        carts.get(u.userId).bag.clear();
        orders.add(o);
        return o;
    }

    private Order findOrder(String orderId) {
        return orders.stream().filter(o -> o.orderId.equals(orderId)).findFirst().orElse(null);
    }

    private void releaseStock(Order o) {
        if (!o.stockReleased) {
            o.stockReleased = true;
            for (Line l : o.subOrders) {
                if (l.subOrderStatus == null || !l.subOrderStatus.startsWith("Cancelled")) {
                    pils.get(l.pilSkuCode).stockQuantity += l.quantity;
                }
            }
        }
    }

    private JsonObject updateOrder(JsonObject q) {
        Order o = findOrder(str(q, "orderId"));
        JsonObject r = new JsonObject();
        if (o == null) {
            r.addProperty("status", "Order not found");
            return r;
        }
        if ("Payment Pending".equals(o.baseStatus)) {
            // The gateway's own report, when it reached the return page, outweighs the app's claim.
            Map<String, String> gateway = gatewayResults.get(o.orderId);
            boolean paid = "payment_success".equals(str(q, "orderStatus"));
            if (gateway != null) {
                paid &= "Success".equals(gateway.get("order_status")) && amountEquals(gateway.get("amount"), o.netPayable);
            }
            o.refId = str(q, "refId");
            o.trackId = str(q, "trackId");
            o.baseStatus = paid ? "Payment Received" : "Payment decline";
            for (Line l : o.subOrders) {
                l.isCancel = paid ? "Y" : "N";
                l.isRefund = paid ? "Y" : "N";
            }
            if (!paid) {
                releaseStock(o);
                User u = users.get(o.userId);
                u.walletAmount = round(u.walletAmount + o.walletAmount);
            }
            o.orderStatus = summary(o);
        }
        r.addProperty("orderId", o.orderId);
        r.addProperty("orderStatus", o.orderStatus);
        r.addProperty("netPayable", o.netPayable);
        return r;
    }

    private static boolean amountEquals(String amount, Double net) {
        try {
            return amount != null && net != null && Double.parseDouble(amount) == net;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private List<Order> orderList(JsonObject q, User u) {
        String email = str(q, "userEmail");
        return orders.stream().filter(o -> u != null ? u.userId.equals(o.userId) : o.userEmail.equalsIgnoreCase(String.valueOf(email)))
                .collect(Collectors.toList());
    }

    private Order ownOrder(JsonObject q, User u) {
        Order o = findOrder(str(q, "orderId"));
        return o != null && u != null && u.userId.equals(o.userId) ? o : null;
    }

    private Order orderDetail(JsonObject q, User u) {
        Order o = ownOrder(q, u);
        return o != null ? o : orderStatus("Order not found");
    }

    private JsonObject trackOrder(JsonObject q, User u) {
        Order o = ownOrder(q, u);
        JsonObject r = new JsonObject();
        if (o == null) {
            r.addProperty("status", "Order not found");
            return r;
        }
        String text = o.orderStatus;
        if (text.equals("Order Placed") || text.equals("Payment Received")) {
            LocalDate by = LocalDate.parse(o.orderDate.substring(0, 10)).plusDays(seed.deliveryDays);
            text += " - expected delivery by " + by.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        }
        r.addProperty("orderId", o.orderId);
        r.addProperty("orderStatus", text);
        return r;
    }

    /** The order status: its own state, followed by the lines that were changed since. */
    private static String summary(Order o) {
        String changed = o.subOrders.stream().filter(l -> l.subOrderStatus != null)
                .map(l -> l.subOrderId + " " + l.subOrderStatus).collect(Collectors.joining(", "));
        if (!changed.isEmpty() && o.subOrders.stream().allMatch(l -> l.subOrderStatus != null)
                && o.subOrders.stream().map(l -> l.subOrderStatus).distinct().count() == 1) {
            return o.subOrders.get(0).subOrderStatus;
        }
        return changed.isEmpty() ? o.baseStatus : o.baseStatus + "; " + changed;
    }

    /**
     * Cancels, refunds or returns one line. The app sends an Order: {userId, orderId?, orderStatus:
     * "cancel_order" | "refund_order" | "return_order", subOrders: [{subOrderId, returnReason}],
     * address?: {address1, address2, city, state, zipcode}} (the pick-up address of a return).
     */
    private Order updateSubOrder(JsonObject q, User u) {
        JsonObject line = q.has("subOrders") ? q.getAsJsonArray("subOrders").get(0).getAsJsonObject() : q;
        JsonObject at = q.has("address") ? q.getAsJsonObject("address") : q;
        String subOrderId = String.valueOf(str(line, "subOrderId"));
        Order o = blank(str(q, "orderId"))
                ? orders.stream().filter(x -> x.subOrders.stream().anyMatch(l -> subOrderId.equals(l.subOrderId))).findFirst().orElse(null)
                : findOrder(str(q, "orderId"));
        if (o == null || u == null || !u.userId.equals(o.userId)) {
            return orderStatus("Order not found");
        }
        Line l = o.subOrders.stream().filter(x -> subOrderId.equals(x.subOrderId)).findFirst().orElse(null);
        if (l == null) {
            return orderStatus("Sub order not found");
        }
        boolean paid = "Payment Received".equals(o.baseStatus);
        switch (String.valueOf(str(q, "orderStatus"))) {
            case "cancel_order" -> {
                if (!"Y".equals(l.isCancel)) {
                    return orderStatus("This item can no longer be cancelled.");
                }
                l.subOrderStatus = paid ? "Cancelled, refund initiated" : "Cancelled";
                if (!o.stockReleased) {
                    pils.get(l.pilSkuCode).stockQuantity += l.quantity;
                }
            }
            case "refund_order" -> {
                if (!"Y".equals(l.isRefund)) {
                    return orderStatus("This item cannot be refunded.");
                }
                l.subOrderStatus = "Refund initiated";
            }
            case "return_order" -> {
                if (l.subOrderStatus != null || !(paid || "Order Placed".equals(o.baseStatus))) {
                    return orderStatus("This item cannot be returned.");
                }
                l.subOrderStatus = "Return requested";
                l.returnReason = str(line, "returnReason");
                String pickup = List.of("address1", "address2", "city", "state", "zipcode").stream()
                        .map(k -> nz(str(at, k))).filter(s -> !s.isBlank()).collect(Collectors.joining(", "));
                l.pickupAddress = pickup.isEmpty() ? o.shippingAddress : pickup;
            }
            default -> {
                return orderStatus("Invalid order status.");
            }
        }
        l.isCancel = "N";
        l.isRefund = "N";
        o.orderStatus = summary(o);
        return o;
    }

    // ---- reviews and testimonials ----

    private static String name(User u) {
        return (nz(u.firstName) + " " + nz(u.lastName)).trim();
    }

    private JsonObject addReview(JsonObject q, User u) {
        JsonObject r = new JsonObject();
        long rating = lng(q, "rating", 0L);
        Prod p = products.get(String.valueOf(str(q, "productId")));
        if (u == null || p == null || rating < 1 || rating > 5) {
            r.addProperty("status", u == null ? "invalid user" : p == null ? "Product not found" : "rating must be from 1 to 5");
            return r;
        }
        List<Review> list = reviews.computeIfAbsent(p.productId, k -> new ArrayList<>());
        Review review = list.stream().filter(x -> u.userId.equals(x.userId)).findFirst().orElse(null);
        boolean update = review != null;
        if (!update) {
            review = new Review();
            review.reviewId = "R" + (++sequence);
            review.productId = p.productId;
            review.userId = u.userId;
            review.like = 0L;
            review.dislike = 0L;
            list.add(review);
        }
        review.userName = name(u);
        review.title = str(q, "title");
        review.review = str(q, "review");
        review.rating = rating;
        review.date = blank(str(q, "date")) ? new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).format(new Date()) : str(q, "date");
        r.addProperty("reviewId", review.reviewId);
        r.addProperty("status", update ? "successfully updated exist record" : "success");
        return r;
    }

    private JsonObject rating(JsonObject q) {
        List<Review> list = reviews.getOrDefault(String.valueOf(str(q, "productId")), List.of());
        JsonObject r = new JsonObject();
        r.addProperty("productId", str(q, "productId"));
        if (list.isEmpty()) {
            r.addProperty("status", "There is no review and rating for this product.");
            r.addProperty("totalReview", 0);
            return r;
        }
        long[] stars = new long[6];
        long sum = 0;
        for (Review x : list) {
            stars[x.rating.intValue()]++;
            sum += x.rating;
        }
        r.addProperty("status", "success");
        r.addProperty("totalReview", list.size());
        r.addProperty("totalAvg", Math.round(10.0 * sum / list.size()) / 10.0);
        for (int s = 1; s <= 5; s++) {
            r.addProperty("star" + s, stars[s]);
            r.addProperty("star" + s + "Avg", round(100.0 * stars[s] / list.size()));
        }
        long pageNo = Math.max(1, lng(q, "pageNo", 1L));
        List<Review> newestFirst = new ArrayList<>(list);
        Collections.reverse(newestFirst);
        r.add("reviews", OUT.toJsonTree(newestFirst.stream().skip((pageNo - 1) * 10).limit(10).collect(Collectors.toList())));
        return r;
    }

    private JsonObject reviewHelpful(JsonObject q, User u) {
        JsonObject r = new JsonObject();
        String reviewId = str(q, "reviewId"), vote = str(q, "helpful");
        Review review = reviews.values().stream().flatMap(List::stream).filter(x -> x.reviewId.equals(reviewId)).findFirst().orElse(null);
        if (u == null || review == null || !List.of("Y", "N", "reportAbuse").contains(vote)) {
            r.addProperty("status", u == null ? "invalid user" : review == null ? "Review not found" : "invalid vote");
            return r;
        }
        if ("reportAbuse".equals(vote)) {
            review.abuseReports++;
        } else {
            String previous = review.votes.put(u.userId, vote);
            if ("Y".equals(previous)) {
                review.like--;
            } else if ("N".equals(previous)) {
                review.dislike--;
            }
            if (vote.equals("Y")) {
                review.like++;
            } else {
                review.dislike++;
            }
        }
        r.addProperty("reviewId", review.reviewId);
        r.addProperty("like", review.like);
        r.addProperty("dislike", review.dislike);
        r.addProperty("status", "vote recorded");
        return r;
    }

    private String addTestimonial(JsonObject q, User u) {
        if (u == null) {
            return "invalid user";
        }
        if (blank(str(q, "feedback"))) {
            return "feedback is empty";
        }
        Testimonial t = new Testimonial();
        t.testimonialId = "T" + (++sequence);
        t.userId = u.userId;
        t.userName = blank(str(q, "userName")) ? name(u) : str(q, "userName");
        t.feedback = str(q, "feedback").trim();
        t.date = LocalDate.now().toString();
        testimonials.add(t);
        return "success";
    }

    // ---- payment gateway return page ----

    private String gatewayPage(Map<String, String> form) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : List.of("order_id", "tracking_id", "bank_ref_no", "order_status", "amount")) {
            result.put(key, nz(form.get(key)));
        }
        synchronized (this) {
            gatewayResults.put(result.get("order_id"), result);
        }
        StringBuilder page = new StringBuilder("<html><head><title>Payment Response</title></head><body><center><table border=\"1\">");
        result.forEach((k, v) -> page.append("<tr><td>").append(k).append("</td><td>")
                .append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</td></tr>"));
        return page.append("</table></center></body></html>").toString();
    }

    // ---- images ----

    /** A small PNG of one colour, derived from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    /** Query string and url-encoded body parameters. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> map = StubServer.query(ex);
        map.putAll(StubServer.parseForm(new String(body, StandardCharsets.UTF_8)));
        return map;
    }

    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; *filename=\"([^\"]*)\")?");

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char, so indexes are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = text.indexOf(boundary);
        while (pos >= 0 && !text.startsWith("--", pos + boundary.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headerEnd);
            if (next < 0) {
                break;
            }
            Matcher m = DISPOSITION.matcher(text.substring(start, headerEnd));
            if (m.find()) {
                parts.put(m.group(1), new Part(m.group(2), text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = next + 2;
        }
        return parts;
    }

    private static JsonElement parse(String json) {
        if (json == null || json.isBlank()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static JsonObject object(String json) {
        JsonElement e = parse(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long lng(JsonObject o, String key, long fallback) {
        try {
            String s = str(o, key);
            return blank(s) ? fallback : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dbl(JsonObject o, String key, double fallback) {
        try {
            String s = str(o, key);
            return blank(s) ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double discount(Prod p) {
        return p.mrp > 0 ? (double) Math.round(100 * (p.mrp - p.offerPrice) / p.mrp) : 0.0;
    }
}
