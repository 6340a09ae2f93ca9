/*
 * Feeds a two-level expandable list of categories. Each top-level Category is a group, and the
 * entries of its getCategories list are that group's children. Group and child rows inflate
 * separate layouts, but both show only the category name. The caller's list is kept by reference,
 * not copied, so it is the live data behind every position.
 */
package com.talrotor.bataapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talrotor.bataapplication.R;
import com.evnoza.common.model.Category;

import java.util.List;

public class SubCategoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Category> categories;

    public SubCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Category getChild(int groupPosition, int childPosititon) {
        // Expects the group to have a non-null children list; because getChildrenCount reports 0
        // for a null list, the view does not ask for children of such a group.
        return this.categories.get(groupPosition).getCategories().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so an id does not identify a category
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Category category = getChild(groupPosition, childPosition);
        // Reuses a recycled row when one is given and resets only the text. Inflating with a null
        // parent means the root layout params from the row XML are not applied against the list.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_sub_category_list_row_level2, null);
        }

        TextView txtCategoryName = convertView.findViewById(R.id.txt_category_name);
        txtCategoryName.setText(category.getCategoryName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list counts as zero, so that group expands to nothing.
        if (this.categories.get(groupPosition).getCategories() != null)
            return this.categories.get(groupPosition).getCategories().size();

        return 0;
    }

    @Override
    public Category getGroup(int groupPosition) {
        return this.categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        Category category = getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_sub_category_list_row_level1, null);
        }

        TextView txtCategoryName = convertView.findViewById(R.id.txt_category_name);
        txtCategoryName.setText(category.getCategoryName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so child click listeners on the list receive taps.
        return true;
    }

}
