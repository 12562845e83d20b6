/*
 * Binds each order line to a list_item_articolo_ord row: the item at the position is read through
 * its getters and written into six text views, with the three quantities labelled Ordinata, Letta
 * and Esistenza and the location description shown last.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Order lines shown by InfoOrdine: code, description, ordered / read / stock quantities and the
 * locations of the article. The resource argument is not used: rows use list_item_articolo_ord.
 */
public class ArticoloOrdAdapter extends ArrayAdapter<RIGA_ARTICOLI> {

    public ArticoloOrdAdapter(Context context, int resource, List<RIGA_ARTICOLI> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // convertView is a recycled row of this list; inflating only when it is null avoids a new
        // view per scroll, and every field is overwritten below, so no value from the previous row
        // survives.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_articolo_ord, parent, false);
        }

        // ArrayAdapter reads from the list given to the constructor, so changes to that list
        // appear after notifyDataSetChanged.
        RIGA_ARTICOLI r = getItem(position);

        ((TextView) v.findViewById(R.id.tvCodice)).setText(r.getCodice_articolo());
        ((TextView) v.findViewById(R.id.tvDescrizione)).setText(r.getDescrizione_articolo());
        ((TextView) v.findViewById(R.id.tvQtaOrdinata)).setText("Ordinata: " + r.getQta_ordinata());
        ((TextView) v.findViewById(R.id.tvQtaLetta)).setText("Letta: " + r.getQta_letta());
        ((TextView) v.findViewById(R.id.tvEsistenza)).setText("Esistenza: " + r.getQta_esistetnza());
        ((TextView) v.findViewById(R.id.tvUbicazione)).setText(r.getDes_ubicazione());

        return v;
    }
}
