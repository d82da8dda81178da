package com.teltelix.passenger.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.Utility;

/**
 * Drawer screen with the app's name and version, and links to the privacy policy (the page the
 * drawer's legal entry opens) and to the terms.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.fragment_title.setText(getString(R.string.about_app));
        activity.action_bar.setVisibility(View.VISIBLE);
        activity.edit_profile.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_about_app_name)).setText(getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(
                getString(R.string.app_version) + " " + Utility.currentVersion(getActivity()));
        view.findViewById(R.id.tv_about_privacy).setOnClickListener(this);
        view.findViewById(R.id.tv_about_terms).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about_privacy:
                if (Utility.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://passenger-app.example/Privacy%20Policy.html"));
                    startActivity(intent);
                } else {
                    Utility.ShowAlert(getString(R.string.no_network), getActivity());
                }
                break;
            case R.id.tv_about_terms:
                startActivity(new Intent(getActivity(), TermsActivity.class));
                break;
        }
    }
}
