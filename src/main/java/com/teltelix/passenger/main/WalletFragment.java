/*
 * Shows the stored wallet balance and a row of preset amounts, sends the chosen amount to the
 * payment page in WebViewActivity, and refreshes the balance from the profile service after a
 * successful payment. SessionManager holds the shared state, and showBalance only reads the
 * balance saved there, so a refresh must store the new amount before it redraws. onCreateView sets
 * session and the views that the other methods use, so it has to run before them. The payment
 * screen is started for a result with request code 0, and only that code together with RESULT_OK
 * leads to getWalletBalance.
 */
package com.teltelix.passenger.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.GetMyProfileResponse;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet screen: the balance, the default top-up amounts stored at login, adding money through
 * the payment page in WebViewActivity, the wallet history and adding a card (AddCardActivity).
 * With the argument REMOVE_RESTRICTION false (every caller today) money is added only in one of
 * the default amounts, which the amount field shows; with true, any amount can be typed there.
 */
public class WalletFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView from the host activity, then read by showBalance, addDefaultAmounts,
     * onClick and getWalletBalance.
     */
    private SessionManager session;
    private TextView tvBalance;
    /**
     * Holds the amount sent to the payment page. A preset button fills it, and the user can type
     * into it only when removeRestriction is true.
     */
    private EditText etAmount;
    /**
     * Container that addDefaultAmounts fills with one inflated view per preset amount.
     */
    private LinearLayout llAmounts;
    /**
     * Stays false unless the arguments carry REMOVE_RESTRICTION as true, because getBoolean also
     * returns false when the key is missing.
     */
    private boolean removeRestriction;

    public WalletFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        session = new SessionManager(getActivity());
        if (getArguments() != null) {
            removeRestriction = getArguments().getBoolean("REMOVE_RESTRICTION");
        }
        // The cast makes MainActivity the only workable host: any other activity throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        activity.fragment_title.setText(getString(R.string.wallet));
        activity.action_bar.setVisibility(View.VISIBLE);
        activity.edit_profile.setVisibility(View.GONE);

        tvBalance = (TextView) view.findViewById(R.id.tv_wallet_balance);
        etAmount = (EditText) view.findViewById(R.id.et_wallet_amount);
        llAmounts = (LinearLayout) view.findViewById(R.id.ll_wallet_amounts);
        Button addMoney = (Button) view.findViewById(R.id.btn_wallet_add_money);
        TextView history = (TextView) view.findViewById(R.id.tv_wallet_history);
        addMoney.setOnClickListener(this);
        history.setOnClickListener(this);
        view.findViewById(R.id.tv_wallet_add_card).setOnClickListener(this);
        // The user cannot edit a disabled field, but setText from a preset button still fills it.
        etAmount.setEnabled(removeRestriction);
        // The custom typefaces apply only for language code "en"; other languages keep the fonts
        // from the layout.
        if (session.getLanguageCode().equals("en")) {
            Utility.setTypefaceHindSemiBold(getActivity(), tvBalance);
            Utility.setTypefaceMuliRegular(getActivity(), history);
        }

        showBalance();
        addDefaultAmounts(inflater);
        return view;
    }

    private void showBalance() {
        // A null or empty stored balance shows as "0.00", and any other stored text is shown
        // unchanged, so "125.5" stays "125.5".
        String balance = TextUtils.isEmpty(session.getWalletBal()) ? "0.00" : session.getWalletBal();
        tvBalance.setText(balance);
        // Gets the same string that is displayed, so it sees "0.00" when nothing is stored.
        Utility.setCurrencyDirection(tvBalance, getActivity(), balance);
    }

    /**
     * One button per amount of the JSON list stored with setDefaultWallet, for example
     * ["50","100","200"]. Tapping one puts it in the amount field.
     */
    private void addDefaultAmounts(LayoutInflater inflater) {
        // With no stored list no buttons are added, and the amount field stays empty unless
        // removeRestriction allows typing.
        String json = session.getDefaultWallet();
        if (TextUtils.isEmpty(json))
            return;
        List<String> amounts = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        for (final String amount : amounts) {
            // Inflated with attachToRoot false so that llAmounts supplies the layout params
            // without attaching the view; addView below attaches it once.
            TextView amountView = (TextView) inflater.inflate(R.layout.wallet_amount_item, llAmounts, false);
            amountView.setText(amount);
            Utility.setCurrencyDirection(amountView, getActivity(), amount);
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own amount, so tapping the "100" button sets
                    // "100" whichever button was built last.
                    etAmount.setText(amount);
                }
            });
            llAmounts.addView(amountView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wallet_add_money:
                // The text is trimmed, so input of only spaces counts as empty and shows the
                // select-amount toast.
                String amount = etAmount.getText().toString().trim();
                if (amount.equals("")) {
                    Utility.showToast(getActivity(), getString(R.string.select_wallet_amount));
                } else if (!Utility.isNetworkAvailable(getActivity())) {
                    // The amount is checked before the network, so an empty amount gives its own
                    // warning even when offline.
                    Utility.showToast(getActivity(), getString(R.string.no_internet));
                } else {
                    // The payment page gets the amount as a query value; WebViewActivity adds
                    // the language after it.
                    Intent in = new Intent(getActivity(), WebViewActivity.class);
                    // For amount "100", the URL is the stored payment URL followed by &amount=100.
                    in.putExtra("URL", session.getPaymentUrl() + "&amount=" + amount);
                    in.putExtra("PAYMENT", "1");
                    in.putExtra("TITLE", getString(R.string.add_money));
                    // Started from the fragment rather than the activity, so the result returns to
                    // this fragment's onActivityResult with request code 0.
                    startActivityForResult(in, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;
            case R.id.tv_wallet_history:
                startActivity(new Intent(getActivity(), WalletHistoryActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.tv_wallet_add_card:
                // Unlike the other two screens, this one gets no slide animation.
                startActivity(new Intent(getActivity(), AddCardActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the payment page's success; the new balance is then read from the profile.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Any other result, such as a cancelled payment, leaves the shown balance as it was.
            getWalletBalance();
        }
    }

    private void getWalletBalance() {
        JSONObject params = new JSONObject();
        try {
            // The session token, the device id and the current GMT time go into the request body.
            params.put("ent_sess_token", session.getSessionToken());
            params.put("ent_dev_id", session.getDeviceId());
            params.put("ent_date_time", new Utility().getCurrentGmtTime());
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }
        OkHttpRequestObject.postRequest(getString(R.string.customer_service_url) + "getProfile", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("wallet balance from profile " + result);
                GetMyProfileResponse response = new Gson().fromJson(result, GetMyProfileResponse.class);
                // The answer can come after the fragment is detached.
                if (isAdded() && response != null && response.getErrFlag().equals("0")) {
                    // An errFlag other than "0" leaves both the stored and the shown balance
                    // unchanged; an empty walletAmt would show as "0.00".
                    session.setWalletBal(response.getWalletAmt());
                    showBalance();
                    ((MainActivity) getActivity()).setWallet();
                }
            }

            @Override
            public void onError(String error) {
                // Skipped when detached, because getString and getActivity need an attached
                // fragment.
                if (isAdded()) {
                    Utility.showToast(getActivity(), getString(R.string.error_occured));
                }
            }
        });
    }
}
