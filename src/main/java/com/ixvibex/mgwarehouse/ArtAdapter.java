/*
 * Adapts the list of articles into list_item_articolo rows, reusing the recycled row when one is
 * passed, and marks at most one row through idselected, a public field the caller can set. The
 * radio state is recomputed each time a row is bound, so a change to idselected shows once the
 * list redraws.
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

/**
 * Articles found by ListaArticoli: code and description, with the radio checked on the row at
 * idselected. It starts at -1, meaning no row is selected.
 */
public class ArtAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<RIGA_ARTICOLI> riga;

    /**
     * Compared with the row position in getView; any value outside 0..size-1, such as -1, leaves
     * every radio unchecked.
     */
    public int idselected = -1;

    public ArtAdapter(Context context, ArrayList<RIGA_ARTICOLI> riga_) {
        mContext = context;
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
        // The position doubles as the id, so ids follow list order and shift if rows are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_articolo, parent, false);
        }

        RIGA_ARTICOLI tempRiga = (RIGA_ARTICOLI) getItem(position);

        ((TextView) v.findViewById(R.id.tvCodice)).setText(tempRiga.getCodice_articolo());
        ((TextView) v.findViewById(R.id.tvDescrizione)).setText(tempRiga.getDescrizione());
        ((RadioButton) v.findViewById(R.id.radio1)).setChecked(idselected == position);

        return v;
    }
}
