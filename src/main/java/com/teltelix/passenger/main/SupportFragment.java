/*
 * Builds the help screen from a server response. It posts the session id and language to the
 * "support" endpoint, then inflates one row per top-level support entry into mainllout. Entries
 * without children open their link in WebViewActivity. Entries with children work as an accordion:
 * a tap inserts their child rows directly under the tapped row, and a second tap removes them.
 * Only one entry is open at a time, tracked by previousView and totalCount, which every row's
 * click handler reads and updates. The hosting activity must be MainActivity, whose title and
 * action bar are adjusted on creation.
 */
package com.teltelix.passenger.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.Support_new_pojo;
import com.dalvetra.utilities.OkHttpRequestObject;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Support screen used to set the support content in it by getting the json from server as an array and creating multiple views dynamically.
 * </p>
 */
public class SupportFragment extends Fragment {
    /**
     * previousView is the open entry's position plus one, which is the index in mainllout where
     * its children begin; 0 means nothing is open. totalCount is how many child rows were inserted
     * there. Example: opening the entry at position 2 with 3 children sets previousView 3 and
     * totalCount 3, and the children sit at indices 3, 4 and 5.
     */
    private int previousView = 0, totalCount = 0;
    private RelativeLayout progress_bar_layout;
    /**
     * Holds the arrow of every top-level row so all of them can be passed to Utility.resetAll
     * whenever the open entry changes.
     */
    private ArrayList<ImageView> rightArrowImages;
    /**
     * mainllout holds every row, parents and inserted children alike; child_layout is used only as
     * the parent when inflating child rows, which gives them its layout parameters without
     * attaching them to it.
     */
    private LinearLayout mainllout, child_layout;

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.support_fragment, container, false);
        initializeVariables(view);
        return view;
    }

    private void initializeVariables(View view) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        MainActivity activity = (MainActivity) getActivity();
        activity.fragment_title.setText(getResources().getString(R.string.need_help));
        progress_bar_layout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
        mainllout = (LinearLayout) view.findViewById(R.id.mainllout);
        child_layout = (LinearLayout) view.findViewById(R.id.child_layout);
        rightArrowImages = new ArrayList<>();
        activity.action_bar.setVisibility(View.VISIBLE);
        activity.edit_profile.setVisibility(View.GONE);
        // Without a network the request is skipped and the progress layout stays visible.
        if (Utility.isNetworkAvailable(getActivity())) {
            getSupportService();
        } else {
            Utility.showToast(getActivity(), getResources().getString(R.string.something_went_wrong));
        }
    }

    private void getSupportService() {
        final SessionManager sessionManager = new SessionManager(getActivity());
        JSONObject params = new JSONObject();
        try {
            // ent_sid and ent_lan come from the stored session; a JSONException here is only
            // printed, and the request is still sent.
            params.put("ent_sid", sessionManager.getSid());
            params.put("ent_lan", sessionManager.getLanguage());
            Utility.printLog("params to supprt " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Callbacks may arrive after the fragment has left its activity, which is why both
        // branches check isAdded before touching views or resources.
        OkHttpRequestObject.postRequest(getString(R.string.url) + "support", params, new OkHttpRequestObject.JsonRequestCallback() {
            @Override
            public void onSuccess(final String result) {
                Utility.printLog("result for support API " + result);
                if (null != result) {
                    // Parsing happens before the isAdded check, so a response that arrives after
                    // detach is still parsed but then ignored.
                    final Support_new_pojo support_pojo = new Gson().fromJson(result, Support_new_pojo.class);
                    if (isAdded()) {
                        // Any errFlag other than "0" counts as failure and shows the generic error
                        // toast.
                        if (support_pojo.getErrFlag().equals("0")) {
                            progress_bar_layout.setVisibility(View.GONE);
                            final LayoutInflater inflater = LayoutInflater.from(getActivity());
                            for (int i = 0; i < support_pojo.getSupport().size(); i++) {
                                // Inflated with mainllout as parent only to get layout parameters;
                                // addView below attaches the row, so rows appear in the server's
                                // order.
                                View viewtoadd = inflater.inflate(R.layout.support_child, mainllout, false);
                                final TextView title = (TextView) viewtoadd.findViewById(R.id.title);
                                RelativeLayout mail_layout = (RelativeLayout) viewtoadd.findViewById(R.id.mail_layout);
                                final ImageView right_arrow = (ImageView) viewtoadd.findViewById(R.id.right_arrow);
                                if (sessionManager != null) {
                                    if (sessionManager.getLanguageCode().equals("en")) {
                                        Utility.setTypefaceHindSemiBold(getActivity(), title);
                                    }
                                }
                                rightArrowImages.add(right_arrow);
                                if (sessionManager != null) {
                                    if (sessionManager.getLanguageCode().equals("ar")) {
                                        // A negative X scale mirrors the arrow for Arabic
                                        // right-to-left layout.
                                        right_arrow.setScaleX(-1);
                                    }
                                }
                                title.setText(support_pojo.getSupport().get(i).getTag());
                                if (support_pojo.getSupport().get(i).getChilds().isEmpty()) {
                                    // INVISIBLE rather than GONE keeps the arrow's space, so the
                                    // titles of leaf rows line up with those of expandable rows.
                                    right_arrow.setVisibility(View.INVISIBLE);
                                }
                                mainllout.addView(viewtoadd);
                                // Copied into a final local so the click handler keeps this row's
                                // index instead of the changing loop variable.
                                final int position = i;
                                mail_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (support_pojo.getSupport().get(position).getChilds().isEmpty()) {
                                            // A leaf entry with an empty link does nothing when
                                            // tapped.
                                            if (!support_pojo.getSupport().get(position).getLink().equals("")) {
                                                Intent webView = new Intent(getActivity(), WebViewActivity.class);
                                                webView.putExtra("URL", support_pojo.getSupport().get(position).getLink());
                                                // Every link opens with the same title string,
                                                // whichever entry was tapped.
                                                webView.putExtra("TITLE", getResources().getString(R.string.how_teltelix_works));
                                                startActivity(webView);
                                                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                                            }
                                        } else {
                                            // A different entry was tapped, so the old children
                                            // are removed first. Removal has to come before
                                            // insertion, because the list positions used below
                                            // match mainllout indices only when no children are
                                            // present. Example: with entry 0 open over 2 children,
                                            // tapping entry 2 removes indices 1 and 2, which puts
                                            // entry 2 back at index 2 so its children go in from
                                            // index 3.
                                            if (previousView != (position + 1)) {
                                                if (previousView != 0) {
                                                    mainllout.removeViews(previousView, totalCount);
                                                }
                                                Utility.resetAll(rightArrowImages, getActivity());
                                                right_arrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.up_arrow_icon));
                                                previousView = (position + 1);
                                                // Records how many rows are about to be inserted so
                                                // a later removeViews takes out exactly these rows.
                                                totalCount = support_pojo.getSupport().get(position).getChilds().size();

                                                for (int j = 0; j < support_pojo.getSupport().get(position).getChilds().size(); j++) {
                                                    View childView = inflater.inflate(R.layout.child_fragment_facebook_layout, child_layout, false);
                                                    Utility.printLog("tags for need help " + support_pojo.getSupport().get(position).getChilds().get(j).getTag());
                                                    TextView title = (TextView) childView.findViewById(R.id.title);
                                                    RelativeLayout mail_layout = (RelativeLayout) childView.findViewById(R.id.mail_layout);
                                                    if (sessionManager != null) {
                                                        if (sessionManager.getLanguageCode().equals("en")) {
                                                            Utility.setTypefaceMuliRegular(getActivity(), title);
                                                        }
                                                    }
                                                    // A final copy of j so each child's click handler
                                                    // opens its own link.
                                                    final int childIndex = j;
                                                    mail_layout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent webView = new Intent(getActivity(), WebViewActivity.class);
                                                            webView.putExtra("URL", support_pojo.getSupport().get(position).getChilds().get(childIndex).getLink());
                                                            webView.putExtra("TITLE", getResources().getString(R.string.how_teltelix_works));
                                                            startActivity(webView);
                                                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                                                        }
                                                    });
                                                    title.setText(support_pojo.getSupport().get(position).getChilds().get(j).getTag());
                                                    // Each child row is inserted under the one before
                                                    // it, so the rows keep the server's order.
                                                    mainllout.addView(childView, position + 1 + j);
                                                }
                                            } else {
                                                // Tapping the open entry again collapses it.
                                                // totalCount is left unchanged, but setting
                                                // previousView to 0 keeps the next tap from removing
                                                // anything.
                                                Utility.resetAll(rightArrowImages, getActivity());
                                                mainllout.removeViews(previousView, totalCount);
                                                previousView = 0;
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            if (isAdded()) {
                                progress_bar_layout.setVisibility(View.GONE);
                                Utility.showToast(getActivity(), getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    progress_bar_layout.setVisibility(View.GONE);
                    Utility.showToast(getActivity(), getResources().getString(R.string.something_went_wrong));
                }
            }
        });
    }
}
