/*
 * Feeds a list view with RIGA_RIGHELETT rows, one view per row, showing article code, description,
 * quantity, label count and price as text in the layout named by tipo_riga.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RigheLettureAdapter extends BaseAdapter {

    Context           				mContext;
    ArrayList<RIGA_RIGHELETT>			riga = new ArrayList<>();
    TextView       		codice_riga,descri_riga,qta_riga,qta_etich,prezzo;
    /**
     * Layout inflated for new row views; a change only affects views created after it, because
     * recycled views are reused as they are.
     */
    public int              tipo_riga         = R.layout.listview_storicorighe;

    public RigheLettureAdapter(Context context, ArrayList<RIGA_RIGHELETT> righeletture) {
        super();
        mContext	=	context ;
        // The list is stored by reference, so later changes to the caller's list appear after
        // notifyDataSetChanged; a null list makes getCount throw.
        riga        =   righeletture;

    }

    @Override
    public int getCount() {
        return riga.size();
    }

    @Override
    public RIGA_RIGHELETT getItem(int position) {
        return riga.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are added or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; a recycled one keeps its old texts until every field is
        // set again below.
        if(convertView == null )  {

            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(tipo_riga, parent, false);

        }

        RIGA_RIGHELETT temp = getItem(position);
        TextView codice_riga      = (TextView) convertView.findViewById(R.id.codice_riga);
        TextView descri_riga      = (TextView) convertView.findViewById(R.id.descri_riga);
        TextView qta_riga         = (TextView) convertView.findViewById(R.id.qta_riga);
        TextView qta_etich        = (TextView) convertView.findViewById(R.id.qta_etich);
        TextView prezzo           = (TextView) convertView.findViewById(R.id.prezzo);

        codice_riga.setText(temp.codice_articolo);
        descri_riga.setText(temp.descrizione);
        // Numbers go through String.valueOf, so a price of 2.0 shows as "2.0" and a quantity of 3
        // as "3".
        qta_riga.setText(String.valueOf(temp.quantita));
        qta_etich.setText(String.valueOf(temp.etichette));
        prezzo.setText(String.valueOf(temp.prezzo));

        return convertView;
    }
}
