/*
 * Shows lots as a single-choice list. Each row shows the lot text and a radio button that is
 * checked only at position idselected. The caller changes idselected and refreshes the adapter to
 * move the choice. Binding sets the radio state on every call, so recycled rows never keep an old
 * check.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class LottoCreaAdapter extends BaseAdapter {
    ArrayList<RIGA_LOTTO> riga=new ArrayList<RIGA_LOTTO>();
    Context mContext;
    TextView tvLotto;

    /**
     * Starts at 0, so the first row shows as chosen until the caller sets another position. A
     * value outside the list range leaves every radio unchecked.
     */
    public int idselected = 0 ;

    public LottoCreaAdapter(Context context, ArrayList<RIGA_LOTTO> riga_) {
        mContext=context;
        riga = riga_;
    }

    @Override
    public int getCount() {
        return riga.size();
    }

    @Override
    public Object getItem(int position) {
        return riga.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.listiview_lotticrea, parent, false);
        } else {
            v = convertView;
        }

        RIGA_LOTTO tempRiga = (RIGA_LOTTO) getItem(position);

        tvLotto = (TextView) v.findViewById(R.id.tvLotto);
        tvLotto.setText(tempRiga.lotto_matricola);

        RadioButton rbSelect = (RadioButton) v.findViewById(R.id.radiosel);

        // Both branches set the state explicitly because a recycled view may still be checked from
        // the row it showed before.
        if (idselected == position) {
            rbSelect.setChecked(true);
        } else {
            rbSelect.setChecked(false);
        }

        return v;
    }
}
