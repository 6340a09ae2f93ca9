/*
 * Builds a checkbox list for one filter option from the values passed in at creation. newInstance
 * turns the values into JSON in the arguments. onCreate reads them back into filterValues and
 * filterName. onCreateView then hands both fields to a FilterAdapter, along with the empty-state
 * text view. onCreate always runs before onCreateView, so both fields are set by the time the
 * adapter is built.
 */
package com.talrotor.bataapplication.fragment.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.FilterValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.adapter.FilterAdapter;

import java.util.List;

/**
 * The values of one filter option ("size", "brand", "color" or "price") as a checkbox list. The
 * values travel in the arguments as JSON, so they survive a recreation.
 */
public class FilterFragment extends Fragment {

    private List<FilterValue> filterValues;
    private String filterName;

    public static Fragment newInstance(List<FilterValue> filterValues, String filterName) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("filter_values", new Gson().toJson(filterValues));
        args.putString("filter_name", filterName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The TypeToken keeps the element type, so Gson returns a list of FilterValue rather than
        // a list of generic maps.
        filterValues = new Gson().fromJson(args.getString("filter_values"), new TypeToken<List<FilterValue>>() {
        }.getType());
        filterName = args.getString("filter_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_list, container, false);
        TextView txtEmpty = view.findViewById(R.id.txt_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets the option name and the text view from the layout that is meant for an
        // empty list.
        FilterAdapter filterAdapter = new FilterAdapter(getActivity(), txtEmpty, filterName);
        recyclerView.setAdapter(filterAdapter);
        filterAdapter.swap(filterValues);
        return view;
    }
}
