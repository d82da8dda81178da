/*
 * Inflates the about layout and updates the host's shared title bar: it sets the title, shows the
 * bar and hides the edit-profile button. It then fills in the app name and a version line built
 * from a label plus Utility.currentVersion.
 */
package com.teltelix.passenger.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.dalvetra.utilities.Utility;

/** Drawer screen with the app's name and version. */
public class AboutFragment extends Fragment {

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The cast means only MainActivity can host this fragment; any other host throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        activity.fragment_title.setText(getString(R.string.about_app));
        activity.action_bar.setVisibility(View.VISIBLE);
        activity.edit_profile.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_about_app_name)).setText(getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(
                getString(R.string.app_version) + " " + Utility.currentVersion(getActivity()));
        return view;
    }
}
