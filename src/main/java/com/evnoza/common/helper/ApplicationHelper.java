/*
 * Keeps one shared helper that caches the app details, the signed-in user, the cart order and the
 * category list for the whole process. The user and categories are read from PreferenceUtil on
 * first access. Their setters write to preferences first and then replace the cached field under a
 * shared lock. The order is held only in memory. Every instance method reads and writes fields
 * through the static instance, so getInstance must have run before any of them is used.
 */
package com.evnoza.common.helper;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.model.AppDetails;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.User;
import com.evnoza.common.util.PreferenceUtil;

import java.util.List;

public class ApplicationHelper {

    /**
     * The single helper. It is created by the first getInstance call, and destroy sets it back to
     * null.
     */
    private static ApplicationHelper _instance = null;

    private static String TAG = "marlow";

    /**
     * Guards the field writes in the setters. getInstance and destroy use method-level
     * synchronization instead.
     */
    private static final Object _lock = new Object();

    private AppDetails appDetails;
    private Order order;
    private User user;
    private List<Category> categories;

    /**
     * Get singleton instance of this
     */
    public synchronized static ApplicationHelper getInstance() {
        if (_instance == null) {
            _instance = new ApplicationHelper();
            Log.d(TAG, "instance of ActivityHelper created.");
        }
        return _instance;
    }

    /**
     * Destroys the ApplicationHelper instance from memory
     */
    public synchronized void destroy() {
        // Only the static reference is cleared, so the next getInstance call builds a new helper
        // whose caches start empty.
        if (_instance != null) {
            _instance = null;
            Log.d(TAG, "ActivityHelper instance destroyed.");
        } else {
            Log.d(TAG, "nothing found to destroy.");
        }
    }

    public AppDetails getAppDetails() {
        // Built on first access and reused afterwards. Nothing else in this helper ever replaces
        // it.
        if (_instance.appDetails == null) {
            _instance.appDetails = new AppDetails();
        }
        return _instance.appDetails;
    }

    public User getUser(Context context) {
        // A null result from preferences is not remembered, so each call reads preferences again
        // until a user is stored.
        if (_instance.user == null) {
            _instance.user = PreferenceUtil.getUser(context);
        }
        return _instance.user;
    }

    public void setUser(Context context, User user) {
        // Preferences are written before the cached field, so a helper created after destroy
        // reloads this same user.
        PreferenceUtil.setUser(context, user);
        synchronized (_lock) {
            _instance.user = user;
        }
    }

    public Order getOrder() {
        return _instance.order;
    }

    public void setOrder(Order order) {
        synchronized (_lock) {
            _instance.order = order;
        }
    }

    public List<Category> getCategories(Context context) {
        if (_instance.categories == null) {
            _instance.categories = PreferenceUtil.getCatalog(context);
        }
        return _instance.categories;
    }

    public void setCategories(Context context, List<Category> categories) {
        // Written to preferences first so that getCategories on a fresh helper returns this list.
        PreferenceUtil.setCatalog(context, categories);
        synchronized (_lock) {
            _instance.categories = categories;
        }
    }
}
