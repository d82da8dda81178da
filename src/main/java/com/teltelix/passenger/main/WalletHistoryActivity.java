/*
 * Shows the passenger's wallet transactions in three tabs: all, money in and money out. onCreate
 * builds the tabs and back buttons, then calls getWalletHistory if a network is available. That
 * method posts the session token, device id and current GMT time to the GetWalletHistory endpoint.
 * The success callback parses the reply with Gson, sorts the entries by type into the in and out
 * lists, and passes all three lists to a ViewPagerAdapter with the tab count. Tabs and pager stay
 * in step both ways: selecting a tab moves the pager, and swiping the pager selects the matching
 * tab.
 */
package com.teltelix.passenger.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.adapter.ViewPagerAdapter;
import com.teltelix.passenger.pojo.WalletHistoryPojo;
import com.teltelix.passenger.pojo.WalletList;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WalletHistoryActivity class have the UI and functionality for the wallet histroy
 */
public class WalletHistoryActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SessionManager sessionManager;
    /**
     * Progress dialog for the history request; the success callback sets it back to null after
     * dismissing it, so a later null check skips a second dismiss.
     */
    private ProgressDialog dialogL;
    /**
     * These lists are rebuilt on every successful reply: walletHistoryList holds every entry,
     * inMoneyList only type "1" entries and outMoneyList only type "2" entries.
     */
    private ArrayList<WalletList> inMoneyList;
    private ArrayList<WalletList> outMoneyList;
    private ArrayList<WalletList> walletHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_history_activity);
        Utility.setLanguageSupport(this);
        Utility.setStatusBarColor(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        RelativeLayout back_btn = (RelativeLayout) findViewById(R.id.back_button_layout);
        // Null checks here and below let the same code run with layouts that lack the back layout,
        // the title or the back image.
        if (back_btn != null) {
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

                }
            });
        }

        // Tab order fixes the pager positions: 0 is all, 1 is money in and 2 is money out. The
        // lists are passed to ViewPagerAdapter in the same order, with tabLayout.getTabCount(),
        // which is 3 here.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all)));

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_money_in)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_money_out)));


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        sessionManager = new SessionManager(this);
        // The activity is its own tab listener, so onTabSelected moves the pager, and the
        // page-change listener at the end of onCreate moves the tab back. Either control can drive
        // the other.
        tabLayout.setOnTabSelectedListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        AppCompatImageView backButton =  findViewById(R.id.back_btn);
        // The Muli typeface is applied to the title only for English. For Arabic, the back arrow
        // is mirrored horizontally so it points the right way in right-to-left reading.
        if (sessionManager.getLanguageCode().equals("en")) {
            Utility.setTypefaceMuliRegular(this, title);
        }
        if (title != null) {
            title.setText(getResources().getString(R.string.wallet_histoy));
        }
        if (sessionManager.getLanguageCode().equals("ar")) {
            if(backButton != null){
                backButton.setScaleX(-1);
            }
        }
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });
        }


        // Without a network no request is sent and the pager never gets an adapter, so only the
        // tabs show until the screen is opened again.
        if (Utility.isNetworkAvailable(this)) {
            getWalletHistory();
        } else {
            Utility.showToast(this, getResources().getString(R.string.no_internet));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map one to one onto pager items, for example tapping "money out" at
        // position 2 shows page 2.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Method to get the all wallet history
     */
    private void getWalletHistory(){
        // The dialog cannot be cancelled by the user, so it stays up until the request's success
        // or error callback closes it.
        dialogL = Utility.GetProcessDialogNew(this, getResources().getString(R.string.ent_please_wait));
        dialogL.setCancelable(false);
        dialogL.show();
        JSONObject postHistory = new JSONObject();
        try {
            Utility utility = new Utility();
            String time = utility.getCurrentGmtTime();

            // If a put throws JSONException, the trace is printed and the request is still posted
            // with only the fields added before the failure.
            postHistory.put("ent_sess_token",sessionManager.getSessionToken());
            postHistory.put("ent_dev_id", sessionManager.getDeviceId());
            postHistory.put("ent_date_time", time);
            // The history is one page; the shared counter may hold the booking history's last page.
            postHistory.put("ent_page_index", "0");
            Utility.printLog("params to login "+postHistory);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestObject.postRequest(getString(R.string.user_base_url) + "GetWalletHistory", postHistory, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                if(dialogL != null){
                    dialogL.dismiss();
                    dialogL = null;
                }
                Utility.printLog("wllet history result "+result);
                // A null or empty body is reported as no internet. Anything else is parsed, and
                // the lists are filled only when the parsed object carries a history list.
                if(result != null && !result.equals("")){
                    Gson gson = new Gson();
                    WalletHistoryPojo walletHistoryPojo = gson.fromJson(result, WalletHistoryPojo.class);
                    // A refused request (an expired session) carries its message and no history.
                    if (walletHistoryPojo.getWalletHistory() == null) {
                        Utility.showToast(WalletHistoryActivity.this, walletHistoryPojo.getErrMsg());
                        return;
                    }

                    inMoneyList = new ArrayList<>();
                    outMoneyList = new ArrayList<>();
                    walletHistoryList = new ArrayList<>();
                    walletHistoryList.addAll(walletHistoryPojo.getWalletHistory());
                    Utility.printLog("list for wallet in history "+walletHistoryList.size());
                    // Worked example: entries typed "1", "2", "1", "3" give walletHistoryList 4
                    // entries, inMoneyList 2 and outMoneyList 1. The "3" entry falls to default
                    // and appears only under All.
                    for(int i = 0;i<walletHistoryPojo.getWalletHistory().size();i++){
                        String type = walletHistoryPojo.getWalletHistory().get(i).getType();
                        switch (type) {
                            case "1":
                                inMoneyList.add(walletHistoryPojo.getWalletHistory().get(i));
                                break;
                            case "2":
                                outMoneyList.add(walletHistoryPojo.getWalletHistory().get(i));
                                break;
                            default:
                                break;
                        }
                    }


                    // A new adapter is built for each successful reply and replaces any earlier
                    // one on the pager.
                    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), walletHistoryList,inMoneyList,outMoneyList, tabLayout.getTabCount());
                    viewPager.setAdapter(adapter);




                }else{
                    if (dialogL != null) {
                        dialogL.dismiss();
                        dialogL = null;
                    }

                    Utility.showToast(WalletHistoryActivity.this,getResources().getString(R.string.no_internet));
                }

            }

            @Override
            public void onError(String error) {
                // Any transport error shows the same no-internet message as an empty reply, and
                // the lists keep their earlier contents.
                dialogL.cancel();
                Utility.printLog( "on error for the login " + error);
                Utility.showToast(WalletHistoryActivity.this,getResources().getString(R.string.no_internet));
            }
        });

    }

}
