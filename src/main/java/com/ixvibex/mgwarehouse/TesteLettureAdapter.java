/*
 * Draws each reading header as a list row: date, name, notes, an operation label and a print
 * label, with a radio button on the selected row. The adapter keeps the caller's ArrayList itself,
 * so the caller fills that list and then calls notifyDataSetChanged. tipo_riga is both the row
 * layout to inflate and the switch that decides whether operation codes are spelled out and the
 * print label is set.
 */
package com.ixvibex.mgwarehouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class TesteLettureAdapter extends BaseAdapter {

    //Contesto generale
    Context mContext;

    /**
     * Layout resource ID for rows, set by the constructor.
     */
    public int tipo_riga=0;

    /**
     * Position whose radio button is checked; starts at 0, matching the first row the history
     * screen clicks on load.
     */
    public int idselected = 0;

    TextView data_teste;
    TextView nome_teste;
    TextView note_teste;
    TextView operaz_teste;
    TextView stampa_teste;

    //Contenitore Records generale
    ArrayList<RIGA_TESTELETT> riga = new ArrayList<RIGA_TESTELETT>();

    @Override
    public int getCount() {
        return riga.size();
    }


    @Override
    public RIGA_TESTELETT getItem(int position) {
        return riga.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID; the header's database ID is read through getItem
        // instead.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = view;
        // Reuse the recycled row the list passes in, and inflate a new one only when there is
        // none.
        if(v == null) {
            v = LayoutInflater.from(mContext).inflate(tipo_riga,parent, false);
        }


        final RIGA_TESTELETT TempRiga = getItem(position);

        data_teste =  v.findViewById(R.id.data_teste);
        nome_teste =  v.findViewById(R.id.nome_teste);
        note_teste = v.findViewById(R.id.note_teste);
        operaz_teste = v.findViewById(R.id.operaz_teste);
        stampa_teste = v.findViewById(R.id.stampa_teste);

        data_teste.setText(TempRiga.data_lettura);
        nome_teste.setText(TempRiga.nome_lettura);
        note_teste.setText(TempRiga.note_lettura);

        // Codes map to group labels with the code in brackets, so "OC" gives "CONSEGNA CLI (OC)";
        // unlisted codes, including the empty string, show "...". Other layouts get the raw code.
        if (tipo_riga==R.layout.listview_storicoteste) {

            switch (TempRiga.tipo_lettura) {
                case "IC":
                case "IN":
                case "CL":
                    operaz_teste.setText("INVENTARIO (" + TempRiga.tipo_lettura + ")");
                    break;
                case "BC":
                case "OC":
                case "PR":
                case "PX":
                case "OX":
                    operaz_teste.setText("CONSEGNA CLI (" + TempRiga.tipo_lettura + ")");
                    break;
                case "BF":
                    operaz_teste.setText("CARICO MERCE");
                    break;
                case "BD":
                    operaz_teste.setText("TRASFERIMENTO");
                    break;
                case "ER":
                    operaz_teste.setText("--ERRORE--");
                    break;
                default:
                    operaz_teste.setText("...");
                    break;
            }

        } else {
            operaz_teste.setText(TempRiga.tipo_lettura);
        }

        // The print label is set only for the history layout; other layouts keep whatever text the
        // row view already held.
        if (tipo_riga==R.layout.listview_storicoteste) {
            if (TempRiga.con_stampa) {
                stampa_teste.setText("CON STAMPA DOCUMENTO");
            } else {
                stampa_teste.setText("SENZA STAMPA DOCUMENTO");
            }
        }

        RadioButton rbSelect = (RadioButton) v.findViewById(R.id.radio1);
        // The radio button is set in both cases because a recycled row may still carry the check
        // from another position.
        if(idselected == position) {
            rbSelect.setChecked(true);
        } else {
            rbSelect.setChecked(false);
        }



        return v;
    }



//Costruttore generale
    public TesteLettureAdapter(Context context,ArrayList<RIGA_TESTELETT> righe,int tp_T_riga) {

        this.mContext = context;
        this.riga = righe;
        this.tipo_riga = tp_T_riga;

    }
}
