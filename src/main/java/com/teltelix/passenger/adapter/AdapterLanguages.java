/*
 * Shows languages as rows that each have a check box, and stores the checked language's id and
 * code in SessionManager, then applies its locale. Each bind records the row's box in checkboxes.
 * Checking a box first clears every recorded box through resetAll, then saves the choice.
 * Unchecking a box stores "0" as the language. A row whose id equals the saved language is shown
 * checked when it is bound.
 */
package com.teltelix.passenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pinkdriver.passenger.R;
import com.teltelix.passenger.pojo.LanguagesClass;
import com.dalvetra.utilities.SessionManager;
import com.dalvetra.utilities.Utility;

import java.util.ArrayList;

public class AdapterLanguages extends RecyclerView.Adapter<AdapterLanguages.MyViewHolder> {
    private ArrayList<LanguagesClass> mData;
    /**
     * Every box bound so far, appended on each bind and never removed, so a recycled box can
     * appear more than once; resetAll walks all of them.
     */
    private final    ArrayList<CheckBox>checkboxes=new ArrayList<>();
    private Context context;
    private SessionManager sessionManager;
    public AdapterLanguages(ArrayList<LanguagesClass>data, Activity activity){
        mData=data;
        context=activity;
        sessionManager = new SessionManager(context);
    }

    @Override
    public AdapterLanguages.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        View view=layoutInflater.inflate(R.layout.language_list,parent,false);
        return new AdapterLanguages.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterLanguages.MyViewHolder holder, final int position) {
        holder.tvLanguage.setText(mData.get(position).getName());
        holder.checkboxlayout.setTag(position);
        // A recycled box is cleared before the new listener is set, so the clearing stores nothing.
        holder.checkboxlayout.setOnCheckedChangeListener(null);
        holder.checkboxlayout.setChecked(false);
        holder.checkboxlayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    // Clearing runs the other boxes' listeners, which store "0", so the chosen id
                    // must be saved after this; it unchecks this box too, hence the
                    // setChecked(true) below.
                    resetAll();
                    try{
                        sessionManager.setLanguage(mData.get(position).getId());
                        sessionManager.setLanguageCode(mData.get(position).getCode());
                        Utility.setLocale(mData.get(position).getCode(), context);
                    }catch (Exception e){
                        e.printStackTrace();
                        // If any of the three calls fails, "0" becomes the stored language, even
                        // if the id was already saved.
                        sessionManager.setLanguage("0");
                    }
                    compoundButton.setChecked(true);
                }else if(!isChecked){
                    holder.checkboxlayout.setChecked(false);
                    sessionManager.setLanguage("0");
                }
            }
        });
        checkboxes.add(holder.checkboxlayout);
        // The listener is already set, so checking the saved language here runs it: other boxes
        // are cleared and the same id, code and locale are applied again.
        if(mData.get(position).getId().equals(sessionManager.getLanguage()))
        holder.checkboxlayout.setChecked(true);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvLanguage;
        CheckBox checkboxlayout;
        MyViewHolder(View itemView) {
            super(itemView);
            tvLanguage=(TextView)itemView.findViewById(R.id.tv_language);
            checkboxlayout=(CheckBox)itemView.findViewById(R.id.checkboxlayout);
        }
    }
    private void resetAll(){
        for(int i=0;i<checkboxes.size();i++){
            checkboxes.get(i).setChecked(false);
        }
    }

}
