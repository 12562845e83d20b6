package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

/**
 * Locations of an article (row layout passed in, ubicazione_item: tvUbicazione, tvEsistenza,
 * tvQtaMassima, radio1). With selezionabile true (ModificaRiga) the radio is shown, checked on
 * ModificaRiga.mSelectedPosition, and a tap on the row selects it; otherwise the radio is hidden
 * and the list/dialog handles the clicks.
 */
public class AdapterUbicazione extends ArrayAdapter<UBICAZIONE> {

    private final int resource;
    private final boolean selezionabile;

    public AdapterUbicazione(Context context, int resource, List<UBICAZIONE> objects, boolean selezionabile) {
        super(context, resource, objects);
        this.resource = resource;
        this.selezionabile = selezionabile;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        UBICAZIONE ubic = getItem(position);

        ((TextView) v.findViewById(R.id.tvUbicazione)).setText(ubic.getDescrizione());
        ((TextView) v.findViewById(R.id.tvEsistenza)).setText("Esistenza: " + ubic.getEsistenza());
        ((TextView) v.findViewById(R.id.tvQtaMassima)).setText("Max: " + ubic.getQta_massima());

        RadioButton radio = (RadioButton) v.findViewById(R.id.radio1);
        radio.setVisibility(selezionabile ? View.VISIBLE : View.GONE);
        radio.setChecked(selezionabile && position == ModificaRiga.mSelectedPosition);

        if (selezionabile) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModificaRiga.mSelectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        return v;
    }
}
