/*
 * Shows the wish list of the order held by the shared ApplicationHelper in a two-column grid
 * through WishListAdapter. When there is nothing to show, it displays a message and a
 * continue-shopping button instead. updateWishListView rereads the shared order on each call, and
 * the button only finishes the host activity.
 */
package com.talrotor.bataapplication.fragment.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.adapter.WishListAdapter;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;

import java.util.ArrayList;

public class WishListFragment extends Fragment implements View.OnClickListener, HelperInterface {
    private WishListAdapter wishListAdapter;

    private RecyclerView recyclerView;
    private TextView txtYourWishlist;
    private Button btnContinue;

    public static Fragment newInstance() {
        return new WishListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wish_list, container, false);

        txtYourWishlist = view.findViewById(R.id.txt_your_wishlist);

        btnContinue = view.findViewById(R.id.btn_continue_shopping);
        btnContinue.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Runs after the views are bound, since updateWishListView uses all three of them.
        updateWishListView();

        return view;
    }

    /**
     * A null order, a null wish list and an empty list all take the empty branch. That branch
     * still sets a fresh empty adapter, so earlier items are cleared. The continue button is
     * visible only in that branch.
     */
    public void updateWishListView() {
        Order order = getHelper().getOrder();
        if (order != null && order.getWishList() != null && order.getWishList().size() > 0) {
            txtYourWishlist.setText(getResources().getString(R.string.your_wishlist));
            btnContinue.setVisibility(View.GONE);
            wishListAdapter = new WishListAdapter(order.getWishList(), getActivity(), WishListFragment.this);
            recyclerView.setAdapter(wishListAdapter);
            wishListAdapter.notifyDataSetChanged();
        } else {
            txtYourWishlist.setText(getResources().getString(R.string.whishlist_message));
            btnContinue.setVisibility(View.VISIBLE);
            wishListAdapter = new WishListAdapter(new ArrayList<>(), getActivity(), WishListFragment.this);
            recyclerView.setAdapter(wishListAdapter);
            wishListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue_shopping:
                getActivity().finish();
                break;
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the same singleton that CartFragment uses, so both pages read one shared order.
        return ApplicationHelper.getInstance();
    }

}
