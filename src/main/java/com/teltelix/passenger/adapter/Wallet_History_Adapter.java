/*
 * Shows wallet transactions as rows with the amount, the amount again followed by a wallet balance
 * suffix, a reformatted date and an arrow icon. Type "1" gets the up arrow and any other type gets
 * the down arrow. Muli typefaces are applied only when the session language is "0"; other
 * languages keep the layout's fonts. convertToRequiredFormat turns the server's date string into a
 * longer US-locale form for display.
 */
package com.teltelix.passenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.WalletList;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Wallet_History_Adapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list, which is used by reference.
     */
    private ArrayList<WalletList> wallet_list = new ArrayList<>();

    public Wallet_History_Adapter(Context context, ArrayList<WalletList> wallet_list) {
        this.context = context;
        this.wallet_list = wallet_list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.row_wallet_history, parent, false);
        return new ViewHldr(rootView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHldr) {
            final ViewHldr hldr = (ViewHldr) holder;
            Utility.setCurrencyDirection(hldr.amount, context, wallet_list.get(position).getAmount());
            // The balance line reuses the transaction amount rather than a separate balance value,
            // with the suffix string appended after a space.
            Utility.setCurrencyDirection(hldr.wallet_bal, context, wallet_list.get(position).getAmount() + " " + context.getResources().getString(R.string.wallet_balance_suffix));
            hldr.date.setText(convertToRequiredFormat(wallet_list.get(position).getDate()));
            // A new SessionManager is created on each bind to read the language setting.
            if (new SessionManager(context).getLanguage().equals("0")) {
                Utility.setTypefaceMuliRegular(context, hldr.wallet_bal);
                Utility.setTypefaceMuliRegular(context, hldr.date);
                Utility.setTypefaceMuliLight(context, hldr.amount);
            }

            if (wallet_list.get(position).getType().equals("1"))
                hldr.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet_up_arrow_icon));
            else
                hldr.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet_down_arrow_icon));

        }
    }


    @Override
    public int getItemCount() {
        return wallet_list.size();
    }

    private String convertToRequiredFormat(String resp_date) {
        // The input must be year-month-day followed by a space and 24-hour time; on a
        // ParseException the stack trace is printed and null is returned, so the date view is set
        // to null.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The output uses Locale.US abbreviated weekday and month names and keeps the hour in
        // 24-hour form while also appending the AM/PM marker, so 14:05:00 prints as 14:05:00 PM.
        DateFormat outputFormat = new SimpleDateFormat("EEE, dd MMM, yyyy HH:mm:ss a", Locale.US);
        Date date = null;
        String outputText = null;
        try {
            date = inputFormat.parse(resp_date);
            outputText = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Utility.printLog("required format " + outputText);
        return outputText;
    }


    private class ViewHldr extends RecyclerView.ViewHolder {
        TextView amount, date, wallet_bal;
        ImageView arrowImage;

        ViewHldr(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.amount_tv);
            date = (TextView) itemView.findViewById(R.id.date_tv);
            wallet_bal = (TextView) itemView.findViewById(R.id.wallet_bal_tv);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_iv);
        }
    }
}
