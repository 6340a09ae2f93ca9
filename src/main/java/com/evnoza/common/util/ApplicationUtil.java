package com.evnoza.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Category;

import java.util.List;

public class ApplicationUtil {

    /**
     * How long a saved catalog is used before it is downloaded again: one day, in milliseconds.
     */
    private static final long CACHE_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * True while the catalog saved by PreferenceUtil.setCatalog is younger than CACHE_INTERVAL.
     * False when no catalog was ever saved.
     */
    public static boolean isValidCacheInterval(Context context) {
        long savedAt = PreferenceUtil.getCatalogTime(context);
        if (savedAt <= 0) {
            return false;
        }
        long age = System.currentTimeMillis() - savedAt;
        return age >= 0 && age < CACHE_INTERVAL;
    }

    /**
     * Finds a top-level category of the cached catalog by name, ignoring case and surrounding
     * spaces. Returns null when there is no catalog or no such category.
     */
    public static Category getCategoryByName(Context context, String name) {
        List<Category> categories = ApplicationHelper.getInstance().getCategories(context);
        if (categories == null || name == null) {
            return null;
        }
        for (Category category : categories) {
            if (category != null && category.getCategoryName() != null
                    && category.getCategoryName().trim().equalsIgnoreCase(name.trim())) {
                return category;
            }
        }
        return null;
    }

    /**
     * Sets the list's height to the sum of its visible group and child rows, so that it can sit
     * inside a ScrollView. Call it again after every expand and collapse.
     */
    public static void setListViewHeight(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }
        int widthSpec;
        if (listView.getWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;
        int rows = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupView = listAdapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
            groupView.measure(widthSpec, heightSpec);
            totalHeight += groupView.getMeasuredHeight();
            rows++;

            if (listView.isGroupExpanded(i)) {
                int childCount = listAdapter.getChildrenCount(i);
                for (int j = 0; j < childCount; j++) {
                    View childView = listAdapter.getChildView(i, j, j == childCount - 1, null, listView);
                    childView.measure(widthSpec, heightSpec);
                    totalHeight += childView.getMeasuredHeight();
                    rows++;
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        if (rows > 1) {
            height += listView.getDividerHeight() * (rows - 1);
        }
        if (params != null) {
            params.height = height;
            listView.setLayoutParams(params);
        }
        listView.requestLayout();
    }

    /**
     * Hides the soft keyboard from the view that has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
