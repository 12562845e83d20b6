/*
 * Binds a list of RIGA_LETTURA reading rows to a ListView, inflating either the default row layout
 * or a layout passed to the constructor, and checks the radio button of the row at index
 * idselected. Each notifyDataSetChanged call re-sums the row quantities into TotQuantita. If the
 * context is an activity implementing MagDetachChanges, it then calls that activity's
 * OnDataChanged before the list redraws.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {



    /**
     * Position of the checked row; it starts at 0, so the first row shows as selected until this
     * changes and the list is redrawn.
     */
    public int idselected = 0;
    public int TotQuantita = 0;
    Context mContext;
    public ListView ListOrig = null;
    /**
     * These fields are overwritten on every getView call, so afterwards they point at the views of
     * the last row bound.
     */
    public TextView tvCodice, tvDescrizione, tvUbicazione, tvEtichetta, tvQuantita, tvPrezzo,tvCxP;
    ArrayList<RIGA_LETTURA> riga =  new ArrayList<RIGA_LETTURA>();


    public int tipo_riga = R.layout.listview_item;


    public CustomAdapter(Context context, ArrayList<RIGA_LETTURA> riga,int Tipo_riga, ListView ListOrig_) {
        mContext = context;
        this.riga = riga;
        // Passing 0 keeps the default listview_item layout.
        if (Tipo_riga!=0) {this.tipo_riga = Tipo_riga;};
        this.ListOrig =  ListOrig_;
    }

    // Recomputes the total quantity and notifies the hosting activity, if it listens for changes
    @Override
    public void notifyDataSetChanged() {
        // Reset before summing so repeated notifications don't accumulate; rows with quantities 2,
        // 3 and 5 give 10.
        TotQuantita = 0;
        for (RIGA_LETTURA singola: riga) {
            TotQuantita += singola.quantita;
        }

        // If the context is not an AppCompatActivity, the cast throws and the empty catch skips
        // the callback. The listener runs before the redraw but already sees the new total.
        try {
            AppCompatActivity ap = ((AppCompatActivity) mContext);
            if (ap instanceof MagDetachChanges) {
                ((MagDetachChanges) ap).OnDataChanged();
            }
        }
        catch (Exception e) {}

        super.notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView keeps its old content, so every view below is rebound on each
            // call.
            convertView = LayoutInflater.from(mContext).inflate(tipo_riga, parent, false);
        }


        RIGA_LETTURA tempRiga = (RIGA_LETTURA) getItem(position);

        tvCodice = convertView.findViewById(R.id.tvCodice);
        tvDescrizione = convertView.findViewById(R.id.tvDescrizione);
        tvUbicazione = convertView.findViewById(R.id.tvUbicazione);
        tvQuantita = convertView.findViewById(R.id.tvQuantita);

        // Only the default layout has label and price views; other layouts still need the code,
        // description, location, quantity and radio1 views.
        if (tipo_riga == R.layout.listview_item) {
            tvEtichetta = convertView.findViewById(R.id.tvEtichetta);
            tvPrezzo = convertView.findViewById(R.id.tvPrezzo);
        } else {
            tvEtichetta = null;
        }

        tvCxP = convertView.findViewById(R.id.tvCxP);

        tvCodice.setText(tempRiga.getCodice_articolo());
        tvDescrizione.setText(tempRiga.getDescrizione());
        tvUbicazione.setText(tempRiga.getDes_ubicazione());
        tvQuantita.setText(String.valueOf(tempRiga.getQuantita()));

        if (tipo_riga == R.layout.listview_item) {tvEtichetta.setText(String.valueOf(tempRiga.getEtichetta()));};

        if (tipo_riga == R.layout.listview_item) {
            // A zero price leaves the field blank; any other price gets a trailing euro sign.
            if (tempRiga.getPrezzo() != 0) {
                tvPrezzo.setText(String.valueOf(tempRiga.getPrezzo()) + " €");
            } else tvPrezzo.setText("");
        }



        // A value whose text is "0" clears the field, while 6 shows "6 CxP".
        if (!String.valueOf(tempRiga.getcXp()).equals("0"))
            tvCxP.setText(String.valueOf(tempRiga.getcXp())+" CxP");
        else
            try {tvCxP.setText("");
            } catch (Exception e) { }



        final RadioButton rbSelect = convertView.findViewById(R.id.radio1);
        // Both branches set the state, so a recycled row never keeps a stale check.
        if (idselected==position) {rbSelect.setChecked(true);}
        else {rbSelect.setChecked(false);}

        // Articles managed by lots are highlighted in blue
        if (tempRiga.con_lotti) {
            // Colours are set in both branches so a recycled row doesn't stay blue.
            tvCodice.setTextColor(Color.BLUE);
            tvDescrizione.setTextColor(Color.BLUE);
        } else {
            tvCodice.setTextColor(Color.BLACK);
            tvDescrizione.setTextColor(Color.BLACK);
        }

        return convertView;
    }


}
