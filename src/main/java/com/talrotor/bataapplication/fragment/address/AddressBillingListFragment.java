/*
 * Shows the user's addresses in a swipe-to-refresh RecyclerView backed by AddressAdapter, loading
 * them from the server through the GetAddressList API. newInstance stores an option string that
 * onCreate reads and onCreateView hands to the adapter. updateAddressList, called when the view is
 * built, shows the spinner and calls getAddressList, which starts a GetAddressTask only when none
 * is in flight. The task parses the reply into shippingAddresses on a background thread, and its
 * onPostExecute stops the spinner, clears the guard and swaps the data into the adapter.
 */
package com.talrotor.bataapplication.fragment.address;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.adapter.AddressAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddressBillingListFragment extends Fragment implements HelperInterface,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private SwipeRefreshLayout refreshLayout;
    public AddressAdapter addressAdapter;

    /**
     * Non-null while a fetch is in flight and reset in onPostExecute; getAddressList reads it to
     * keep to one fetch at a time.
     */
    private GetAddressTask getAddressTask = null;
    /**
     * Replaced in doInBackground by the parsed list and read in onPostExecute; Gson returns null
     * for a null or empty reply, which onPostExecute treats as a failure.
     */
    private List<Address> shippingAddresses = new ArrayList<>();
    private String option;

    public static Fragment newInstance(String option) {
        Fragment fragment = new AddressBillingListFragment();

        Bundle args = new Bundle();
        args.putString("option", option);
        fragment.setArguments(args);

        return fragment;
    }

    public AddressBillingListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.option = args.getString("option");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_address_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtEmpty = view.findViewById(R.id.txt_empty);

        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_accent);

        // updateAddressList uses refreshLayout, so it runs only after the layout and adapter are
        // set up.
        addressAdapter = new AddressAdapter(getActivity(), txtEmpty, option);
        recyclerView.setAdapter(addressAdapter);
        updateAddressList();

        return view;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the spinner, so this only fetches; during a running
        // fetch it does nothing, and that fetch stops the spinner when it ends.
        getAddressList();
    }

    public void updateAddressList() {
        // Posting queues the spinner start and fetch on the layout's UI thread instead of running
        // them at once inside the caller.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getAddressList();
            }
        });
    }

    private void getAddressList() {
        // A fetch already in flight turns this into a no-op, so repeated refreshes never run tasks
        // side by side.
        if (getAddressTask == null) {
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                getAddressTask = new GetAddressTask();
                getAddressTask.execute();
            } else {
                // With no connection the spinner set by updateAddressList or the swipe is stopped
                // here, since no task will stop it.
                refreshLayout.setRefreshing(false);
                ActivityHelper.showErrorNoConnection(txtEmpty, getActivity());
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    class GetAddressTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();

            Common common = new Common();
            common.setApiName("GetAddressList");

            HttpInvoker commonInvoker = new HttpInvoker();

            Common commonResult;
            try {
                commonResult = commonInvoker.loadFromNetwork(getActivity(), common);
                if (commonResult != null) {
                    Type collectionType = new TypeToken<List<Address>>() {
                    }.getType();
                    // The reply's response string is parsed as a JSON array of Address, which
                    // needs the TypeToken to keep the element type.
                    shippingAddresses = gson.fromJson(commonResult.getResponse(), collectionType);
                    return true;
                } else {
                    return false;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshLayout.setRefreshing(false);
            // Clearing the guard first lets the next refresh start a new fetch whichever branch
            // follows.
            getAddressTask = null;
            if (result && shippingAddresses != null) {
                addressAdapter.swap(shippingAddresses);
            } else {
                List<Address> addresses = new ArrayList<>();
                addressAdapter.swap(addresses);
                ActivityHelper.showError(txtEmpty, "Error in loading address");
            }
        }
    }
}
