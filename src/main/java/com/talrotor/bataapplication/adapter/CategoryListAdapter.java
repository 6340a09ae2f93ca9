/*
 * Lists categories as plain text rows with an arrow when a category has child categories. Tapping
 * a row opens CategoryActivity with that category as JSON under the "category" extra. Items are
 * loaded through swap, which copies them into the adapter's own list. The fragment manager passed
 * in is kept for fragment transactions on the navigation drawer's frame.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.CategoryActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.fragment.home.SubCategoryListFragment;
import com.google.gson.Gson;
import com.evnoza.common.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CustomViewHolder> {

    /**
     * Owned by the adapter and created empty. It is changed only through swap.
     */
    private List<Category> categories;
    private FragmentManager fragmentManager;
    private Activity activity;

    public CategoryListAdapter(Activity activity, FragmentManager fragmentManager) {
        this.categories = new ArrayList<>();
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    /**
     * Clears the current items, copies in the given list and redraws all rows. The argument must
     * be non-null, because addAll is called on it.
     */
    public void swap(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_category_list_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Category category = categories.get(position);

        // The name is set only when non-null, so a null name leaves whatever text a recycled row
        // showed before.
        if (category.getCategoryName() != null) {
            holder.txtCategoryName.setText(category.getCategoryName());
        }

        // The has-more arrow appears only when the category has at least one child. A null or
        // empty child list hides it.
        if (category.getCategories() != null && category.getCategories().size() > 0) {
            holder.imgHasMore.setVisibility(View.VISIBLE);
        } else {
            holder.imgHasMore.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped category is serialized whole, including its child list, so the next
                // screen receives the full subtree.
                Intent intent = new Intent(activity, CategoryActivity.class);
                intent.putExtra("category", new Gson().toJson(category));
                activity.startActivity(intent);
            }
        });
    }

    private void addSubCategory(Category category) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = SubCategoryListFragment.newInstance(category);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.add(R.id.frame_navigation_drawer, fragment, category.getCategoryName());
        ft.addToBackStack(category.getCategoryName());
        ft.commit();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (categories != null) ? categories.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCategoryName;
        public ImageView imgHasMore;
        /**
         * Holds the row's LinearLayout, which is the view that takes the click.
         */
        public LinearLayout cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = itemView.findViewById(R.id.txt_category_name);
            imgHasMore = itemView.findViewById(R.id.img_has_more);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
