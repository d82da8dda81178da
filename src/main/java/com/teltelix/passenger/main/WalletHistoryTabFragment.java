/*
 * Fills one wallet history tab. It inflates a list layout and shows the WalletList entries stored
 * under "ALL_LIST" in its arguments in a vertical RecyclerView through Wallet_History_Adapter.
 */
package com.teltelix.passenger.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.Wallet_History_Adapter;
import com.teltelix.passenger.pojo.WalletList;

import java.util.ArrayList;

public class WalletHistoryTabFragment extends Fragment {

    /**
     * Root view inflated in onCreateView and returned from it.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.wallethistory_tab, container, false);
         initializeVariables(view);
        return view;
    }

    private void initializeVariables(View view) {
        RecyclerView wallet_list = (RecyclerView) view.findViewById(R.id.all_list);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        wallet_list.setLayoutManager(manager);
        wallet_list.setItemAnimator(new DefaultItemAnimator());
        Bundle bundle = getArguments();
        // Without arguments the RecyclerView gets no adapter and stays empty. Every tab reads the
        // same "ALL_LIST" key, so the list shown depends only on what the fragment's creator
        // stored under it.
        if(bundle!=null) {
            ArrayList<WalletList> list = (ArrayList<WalletList>) bundle.getSerializable("ALL_LIST");
            Wallet_History_Adapter adapter = new Wallet_History_Adapter(getActivity(),list);
            wallet_list.setAdapter(adapter);
        }
    }
}
