/*
 * Builds the invite screen: it sets up the host activity's action bar and shows an invite text
 * that contains the app name. Its button sends that same text through a chooser of apps that
 * accept plain text.
 */
package com.teltelix.passenger.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pinkdriver.passenger.R;

/**
 * Drawer screen that lets the user invite friends: the invite text goes out through the
 * system share sheet.
 */
public class InviteFragment extends Fragment {

    public InviteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves it to the fragment manager to add the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        // The fragment is hosted by MainActivity, whose action bar shows the title.
        MainActivity activity = (MainActivity) getActivity();
        activity.fragment_title.setText(getString(R.string.invite_friends));
        activity.action_bar.setVisibility(View.VISIBLE);
        activity.edit_profile.setVisibility(View.GONE);

        // This is final so the click listener can read it. The subject and the text each insert
        // the app name into their own format string.
        final String message = getString(R.string.invite_message, getString(R.string.app_name));
        ((TextView) view.findViewById(R.id.tv_invite_message)).setText(message);
        Button share = (Button) view.findViewById(R.id.btn_invite_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject, getString(R.string.app_name)));
                send.putExtra(Intent.EXTRA_TEXT, message);
                // The chooser lists each app that can take text/plain, under the same title as the
                // screen.
                startActivity(Intent.createChooser(send, getString(R.string.invite_friends)));
            }
        });
        return view;
    }
}
