/*
 * Lets the user pick product filters on four tabs (size, brand, color, price) and returns the
 * picks to the caller as JSON lists. The caller passes the available filters and the current picks
 * as JSON string extras, which onCreate parses. Each tab click highlights that tab and puts a
 * FilterFragment for its values in frame_filter; price values are built by generatePriceList from
 * min and max. Apply returns the four public pick lists with RESULT_OK, and back returns code 102
 * with the applied, cleared or original picks, chosen by two flags.
 */
package com.talrotor.bataapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.fragment.filter.FilterFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Filter;
import com.evnoza.common.model.FilterValue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {
    private TextView txtSize;
    private TextView txtBrand;
    private TextView txtColor;
    private TextView txtPrice;
    private TextView txtSizeCount;
    private TextView txtBrandCount;
    private TextView txtColorCount;
    private TextView txtPriceCount;
    private LinearLayout layoutSize;
    private LinearLayout layoutBrand;
    private LinearLayout layoutColor;
    private LinearLayout layoutPrice;
    /**
     * Available filters, read by position: index 0 is size, 1 brand, 2 color and 3 price. The
     * price entry supplies min and max instead of values.
     */
    private List<Filter> filters;
    /**
     * Current picks per tab. onCreate replaces them with the lists parsed from the intent, and
     * their sizes drive the tab counts.
     */
    public List<String> sizes = new ArrayList<String>();
    public List<String> brands = new ArrayList<String>();
    public List<String> colors = new ArrayList<String>();
    public List<String> prices = new ArrayList<String>();

    /**
     * These flags decide what onBackPressed returns: filterApply sends the current lists,
     * clearFilter sends empty lists, and neither sends the intent's original strings. applyFilter
     * and clearFilter each set one and reset the other.
     */
    private boolean filterApply = false;
    private boolean clearFilter = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String filterString = getIntent().getStringExtra("filters");
        // Gson needs TypeToken types to rebuild generic List<Filter> and List<String>, since a
        // plain List class loses the element type.
        Type listType = new TypeToken<List<Filter>>() {}.getType();
        Type listStringType = new TypeToken<List<String>>() {}.getType();
        Gson gson = new Gson();
        filters = gson.fromJson(filterString, listType);

        String sizeString = getIntent().getStringExtra("sizes");
        String colorString = getIntent().getStringExtra("colors");
        String brandString = getIntent().getStringExtra("brands");
        String priceString = getIntent().getStringExtra("prices");

        sizes = gson.fromJson(sizeString, listStringType);
        colors = gson.fromJson(colorString, listStringType);
        brands = gson.fromJson(brandString, listStringType);
        prices = gson.fromJson(priceString, listStringType);

        layoutSize = findViewById(R.id.layout_size);
        layoutSize.setOnClickListener(this);

        layoutBrand = findViewById(R.id.layout_brand);
        layoutBrand.setOnClickListener(this);

        layoutColor = findViewById(R.id.layout_color);
        layoutColor.setOnClickListener(this);

        layoutPrice = findViewById(R.id.layout_price);
        layoutPrice.setOnClickListener(this);

        txtSize = findViewById(R.id.txt_size);
        txtBrand = findViewById(R.id.txt_brand);
        txtColor = findViewById(R.id.txt_color);
        txtPrice = findViewById(R.id.txt_price);

        txtSizeCount = findViewById(R.id.txt_size_count);
        txtBrandCount = findViewById(R.id.txt_brand_count);
        txtColorCount = findViewById(R.id.txt_color_count);
        txtPriceCount = findViewById(R.id.txt_price_count);

        // Opens on the size tab: counts shown, size highlighted and its values loaded into the
        // frame.
        updateFilterCount();
        updateFilterUI(0);

        if (filters.get(0) != null && filters.get(0).getFilterValues() != null) {
            addFilter(filters.get(0).getFilterValues(), "size");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_apply) {
            applyFilter();
        } else if (id == R.id.action_clear) {
            clearFilter();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With at least one pick the lists go back with RESULT_OK. With none, it falls through to
     * onBackPressed, which returns code 102; filterApply was just set, so that result carries the
     * current, empty lists.
     */
    private void applyFilter() {
        filterApply = true;
        clearFilter = false;
        if (sizes.size() > 0 || brands.size() > 0 || colors.size() > 0 || prices.size() > 0 ) {
            Intent intent = new Intent();

            Gson gson = new Gson();
            intent.putExtra("sizes", gson.toJson(sizes));
            intent.putExtra("brands", gson.toJson(brands));
            intent.putExtra("colors", gson.toJson(colors));
            intent.putExtra("prices", gson.toJson(prices));

            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            onBackPressed();
        }
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        // Each tab highlights itself, then loads values only when the filter at its index has
        // them; otherwise the previous tab's fragment stays in the frame under the new highlight.
        switch (view.getId()) {
            case R.id.layout_size:
                updateFilterUI(0);
                if (filters.get(0) != null && filters.get(0).getFilterValues() != null) {
                    addFilter(filters.get(0).getFilterValues(), "size");
                }
                break;
            case R.id.layout_brand:
                updateFilterUI(1);
                if (filters.get(1) != null && filters.get(1).getFilterValues() != null) {
                    addFilter(filters.get(1).getFilterValues(), "brand");
                }
                break;
            case R.id.layout_color:
                updateFilterUI(2);
                if (filters.get(2) != null && filters.get(2).getFilterValues() != null) {
                    addFilter(filters.get(2).getFilterValues(), "color");
                }
                break;
            case R.id.layout_price:
                updateFilterUI(3);
                if (filters.get(3) != null && filters.get(3).getMin() != null && filters.get(3).getMax() != null) {
                    // Min and max arrive as strings and are parsed as doubles, then truncated to
                    // whole numbers, so "899.99" becomes 899 before the ranges are built.
                    addFilter(generatePriceList((long) Double.parseDouble(filters.get(3).getMin()), (long) Double.parseDouble(filters.get(3).getMax())), "price");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds price ranges in steps of 500. Equal bounds give a single "min - max" entry, and max
     * up to 500 gives "0 - max". Example, min 100 and max 1200: "0 - 500", "501 - 1000", "1001 -
     * 1500". The loop stops at the first start above max, so the last range may end past max.
     */
    private List<FilterValue> generatePriceList(Long min, Long max) {
        List<FilterValue> filterValues =  new ArrayList<>();
        // The boxed Longs are compared with equals, which compares values; the <= checks below
        // unbox them.
        if (min.equals(max)) {
            String price = min + " - " + max;
            FilterValue filterValue = new FilterValue();
            filterValue.setFilterValue(price);
            filterValues.add(filterValue);
        } else if (max <= 500) {
            String price = "0 - " + max;
            FilterValue filterValue = new FilterValue();
            filterValue.setFilterValue(price);
            filterValues.add(filterValue);
        } else if (min <= 500) {
            FilterValue filterValue = new FilterValue();
            filterValue.setFilterValue("0 - 500");
            filterValues.add(filterValue);
            Long last = 500L;
            // last stays 500, so each pass yields the range from j + 1 to j + 500.
            for (Long j = 500L; j <= max; j += 500L) {
                String price = (j + 1L) + " - " + (last + j);
                filterValue = new FilterValue();
                filterValue.setFilterValue(price);
                filterValues.add(filterValue);
            }
        } else {
            // When min is above 500, the start is the largest multiple of 500 below min, but never
            // below 500. Example, min 1700 and max 2600: 1699 / 500 = 3, so the start is 1500,
            // giving "1501 - 2000", "2001 - 2500", "2501 - 3000". Min 700 or 1000 gives 1, so the
            // start stays 500 and 1000 falls in "501 - 1000".
            Long step = 500L;
            Long first = (min - 1) / step;
            if (first > 1) {
                first = first * 500L;
            } else {
                first = 500L;
            }

            for (Long j = first; j <= max; j += 500L) {
                String price = (j + 1L) + " - " + (step + j);
                FilterValue filterValue = new FilterValue();
                filterValue.setFilterValue(price);
                filterValues.add(filterValue);
            }
        }
        return filterValues;
    }
    /**
     * Always finishes with result code 102 rather than RESULT_OK, and always includes all four
     * extras, so the caller can read them the same way in every case.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (filterApply) {
            Gson gson = new Gson();
            intent.putExtra("sizes", gson.toJson(sizes));
            intent.putExtra("brands", gson.toJson(brands));
            intent.putExtra("colors", gson.toJson(colors));
            intent.putExtra("prices", gson.toJson(prices));
        } else if (clearFilter) {
            Gson gson = new Gson();
            intent.putExtra("sizes", gson.toJson(new ArrayList<String>()));
            intent.putExtra("brands", gson.toJson(new ArrayList<String>()));
            intent.putExtra("colors", gson.toJson(new ArrayList<String>()));
            intent.putExtra("prices", gson.toJson(new ArrayList<String>()));
        } else {
            // Neither applied nor cleared: the original JSON strings go back untouched, so changes
            // made here without applying are not returned.
            intent.putExtra("sizes", getIntent().getStringExtra("sizes"));
            intent.putExtra("brands", getIntent().getStringExtra("brands"));
            intent.putExtra("colors", getIntent().getStringExtra("colors"));
            intent.putExtra("prices", getIntent().getStringExtra("prices"));
        }
        setResult(102, intent);
        finish();
    }

    /**
     * replace drops the previous tab's fragment, and nothing goes on the back stack, so back
     * reaches onBackPressed directly.
     */
    private void addFilter(List<FilterValue> filterValues, String filterName) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_filter, FilterFragment.newInstance(filterValues, filterName));
        fragmentTransaction.commit();
    }

    /**
     * Resets all four tabs to the unselected look, then highlights the one at index tab (0 size
     * through 3 price); any other index leaves all four unselected.
     */
    private void updateFilterUI(int tab) {
        layoutSize.setBackgroundResource(0);
        layoutBrand.setBackgroundResource(0);
        layoutColor.setBackgroundResource(0);
        layoutPrice.setBackgroundResource(0);

        txtSize.setTextColor(getResources().getColor(R.color.color_text_primary));
        txtBrand.setTextColor(getResources().getColor(R.color.color_text_primary));
        txtColor.setTextColor(getResources().getColor(R.color.color_text_primary));
        txtPrice.setTextColor(getResources().getColor(R.color.color_text_primary));

        txtSizeCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtBrandCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtColorCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtPriceCount.setTextColor(getResources().getColor(R.color.color_accent));
        if (tab == 0) {
            layoutSize.setBackgroundResource(R.color.color_accent);
            txtSize.setTextColor(getResources().getColor(R.color.color_white));
            txtSizeCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (tab == 1) {
            layoutBrand.setBackgroundResource(R.color.color_accent);
            txtBrand.setTextColor(getResources().getColor(R.color.color_white));
            txtBrandCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (tab == 2) {
            layoutColor.setBackgroundResource(R.color.color_accent);
            txtColor.setTextColor(getResources().getColor(R.color.color_white));
            txtColorCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (tab == 3) {
            layoutPrice.setBackgroundResource(R.color.color_accent);
            txtPrice.setTextColor(getResources().getColor(R.color.color_white));
            txtPriceCount.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    /**
     * Empties the lists in place, so every holder of these list objects sees the cleared picks,
     * then shows the size tab again. clearFilter is set last, so a later back press returns empty
     * lists.
     */
    private void clearFilter() {
        sizes.clear();
        brands.clear();
        colors.clear();
        prices.clear();
        updateFilterUI(0);
        updateFilterCount();
        if (filters.get(0) != null && filters.get(0).getFilterValues() != null) {
            addFilter(filters.get(0).getFilterValues(), "size");
        }
        filterApply = false;
        clearFilter = true;
    }

    /**
     * Shows each list's size on its tab, or blank text when the list is empty, so a count of zero
     * is never displayed.
     */
    public void updateFilterCount() {
        if (sizes.size() > 0) {
            txtSizeCount.setText(String.valueOf(sizes.size()));
        } else {
            txtSizeCount.setText("");
        }

        if (brands.size() > 0) {
            txtBrandCount.setText(String.valueOf(brands.size()));
        } else {
            txtBrandCount.setText("");
        }

        if (colors.size() > 0) {
            txtColorCount.setText(String.valueOf(colors.size()));
        } else {
            txtColorCount.setText("");
        }

        if (prices.size() > 0) {
            txtPriceCount.setText(String.valueOf(prices.size()));
        } else {
            txtPriceCount.setText("");
        }
    }
}
