package com.evnoza.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnoza.common.constant.ParamConstants;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes the values kept in the app's shared preferences. Objects are stored as Gson
 * JSON strings under the ParamConstants keys.
 */
public class PreferenceUtil {

    /**
     * Name of the preference file. Changing it loses everything stored so far.
     */
    private static final String PREFERENCE_NAME = "EvnozaCommon";

    /**
     * Most products kept in the recently viewed list. The newest is first, so the oldest drops
     * off when the list is full.
     */
    private static final int RECENTLY_VIEW_SIZE = 10;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getLogin(Context context) {
        return getPreferences(context).getBoolean(ParamConstants.PARAM_LOGIN, false);
    }

    public static void setLogin(Context context, boolean login) {
        getPreferences(context).edit().putBoolean(ParamConstants.PARAM_LOGIN, login).apply();
    }

    public static User getUser(Context context) {
        String user = getPreferences(context).getString(ParamConstants.PARAM_USER, null);
        if (user == null) {
            return null;
        }
        return new Gson().fromJson(user, User.class);
    }

    /**
     * A null user removes the stored one, as on logout.
     */
    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (user == null) {
            editor.remove(ParamConstants.PARAM_USER);
        } else {
            editor.putString(ParamConstants.PARAM_USER, new Gson().toJson(user));
        }
        editor.apply();
    }

    public static List<Category> getCatalog(Context context) {
        String catalog = getPreferences(context).getString(ParamConstants.PARAM_CATALOG, null);
        if (catalog == null) {
            return null;
        }
        return new Gson().fromJson(catalog, new TypeToken<List<Category>>() {
        }.getType());
    }

    /**
     * Stores the catalog together with the time it was saved, which
     * ApplicationUtil.isValidCacheInterval compares against. A null catalog removes both.
     */
    public static void setCatalog(Context context, List<Category> categories) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (categories == null) {
            editor.remove(ParamConstants.PARAM_CATALOG);
            editor.remove(ParamConstants.PARAM_CACHE_INTERVAL);
        } else {
            editor.putString(ParamConstants.PARAM_CATALOG, new Gson().toJson(categories));
            editor.putLong(ParamConstants.PARAM_CACHE_INTERVAL, System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Time in milliseconds when the catalog was last saved, or 0 when it never was.
     */
    static long getCatalogTime(Context context) {
        return getPreferences(context).getLong(ParamConstants.PARAM_CACHE_INTERVAL, 0);
    }

    /**
     * The counter is kept as a long and is 0 when nothing was stored.
     */
    public static Long getUnreadNotifications(Context context) {
        return getPreferences(context).getLong(ParamConstants.PARAM_UNREAD_NOTIFICATIONS, 0);
    }

    public static void setUnreadNotifications(Context context, long count) {
        getPreferences(context).edit().putLong(ParamConstants.PARAM_UNREAD_NOTIFICATIONS, count).apply();
    }

    public static void setClearNotifications(Context context) {
        getPreferences(context).edit().putLong(ParamConstants.PARAM_UNREAD_NOTIFICATIONS, 0).apply();
    }

    public static List<Product> getRecentlyViewList(Context context) {
        String products = getPreferences(context).getString(ParamConstants.PARAM_RECENTLY_VIEW, null);
        if (products == null) {
            return null;
        }
        return new Gson().fromJson(products, new TypeToken<List<Product>>() {
        }.getType());
    }

    /**
     * Puts the product first in the recently viewed list. An earlier entry with the same product
     * id is removed, so a product appears only once.
     */
    public static void setRecentlyViewProduct(Context context, Product product) {
        if (product == null) {
            return;
        }
        List<Product> products = getRecentlyViewList(context);
        if (products == null) {
            products = new ArrayList<Product>();
        }

        Iterator<Product> iterator = products.iterator();
        while (iterator.hasNext()) {
            Product p = iterator.next();
            if (p == null || (p.getProductId() != null && p.getProductId().equals(product.getProductId()))) {
                iterator.remove();
            }
        }
        products.add(0, product);

        while (products.size() > RECENTLY_VIEW_SIZE) {
            products.remove(products.size() - 1);
        }

        getPreferences(context).edit().putString(ParamConstants.PARAM_RECENTLY_VIEW, new Gson().toJson(products)).apply();
    }

    public static String getPincode(Context context) {
        return getPreferences(context).getString(ParamConstants.PARAM_PINCODE, null);
    }

    public static void setPincode(Context context, String pincode) {
        getPreferences(context).edit().putString(ParamConstants.PARAM_PINCODE, pincode).apply();
    }
}
