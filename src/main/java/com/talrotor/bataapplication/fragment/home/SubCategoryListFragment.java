/*
 * Shows one category's children in an expandable list, where each group is a sub-category and its
 * rows are that sub-category's own children. The category arrives as JSON in the arguments and is
 * rebuilt in onCreate. onCreateView then builds a SubCategoryAdapter over its children and wires
 * two click handlers. Both handlers end in startProductList, which stamps the parent id and opens
 * ProductListActivity with the chosen category as JSON.
 */
package com.talrotor.bataapplication.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.evnoza.common.model.Category;
import com.google.gson.Gson;
import com.talrotor.bataapplication.ProductListActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.adapter.SubCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-categories of one category, each with its own sub-categories below it. Like
 * CategoryActivity, a sub-category without children and a child open the product list.
 */
public class SubCategoryListFragment extends Fragment {

    private static final String TAG = "subcategory";

    private Category category;

    public static Fragment newInstance(Category category) {
        SubCategoryListFragment fragment = new SubCategoryListFragment();
        Bundle args = new Bundle();
        args.putString("category", new Gson().toJson(category));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category is rebuilt from the JSON in the arguments, with its whole tree of children,
        // so it comes back after the fragment is recreated.
        category = new Gson().fromJson(getArguments().getString("category"), Category.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category_list, container, false);

        // A category without children gives an empty list, so the adapter and the click handlers
        // never see null.
        final List<Category> categories = category.getCategories() != null
                ? category.getCategories() : new ArrayList<Category>();
        ExpandableListView expandableListView = view.findViewById(R.id.expandable_list_sub_category);
        expandableListView.setAdapter(new SubCategoryAdapter(getActivity(), categories));

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Category group = categories.get(groupPosition);
                if (group.getCategories() == null || group.getCategories().size() == 0) {
                    startProductList(group);
                }
                // Returning false lets the list do its own expand and collapse. A group with
                // children opens in place, while a group without children has already started the
                // product list.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child row exists only under a group that has children, so the group's list is
                // not null here.
                startProductList(categories.get(groupPosition).getCategories().get(childPosition));
                return false;
            }
        });
        return view;
    }

    private void startProductList(Category subCategory) {
        Log.d(TAG, "Category : " + subCategory.getCategoryName());
        Intent productList = new Intent(getActivity(), ProductListActivity.class);
        // This sets the parent id on the very object held in categories, so the entry keeps it
        // after the product list opens.
        subCategory.setParentId(category.getCategoryId());
        productList.putExtra("category", new Gson().toJson(subCategory));
        startActivity(productList);
    }
}
