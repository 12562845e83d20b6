/*
 * Lists lots with a checkbox per row and keeps a count of the selected lots that the hosting
 * context must approve. Each check change is refused for rows with negative esistenza. When
 * Deposito_ctrl is set, checking a row is also refused if Procedure.CTRLEsistenzaLotto reports the
 * lot as already loaded. Otherwise the count moves by one and is passed to the context's
 * CambiaConta. A false return rolls back both the count and the checkbox. Programmatic checkbox
 * changes are shielded by detaching the listener or by turning clickability off.
 */
package com.ixvibex.mgwarehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LottoAdapter extends BaseAdapter {
    ArrayList<RIGA_LOTTO> riga=new ArrayList<RIGA_LOTTO>();
    Context mContext;
    CheckBox chkLotto;
    TextView tvLotto;
    TextView tvEsistenza,tvImpegno,tvOrdinato,tvDisponibile;
    TextView tvDataLotto;
    ImageView imgStop;
    /**
     * Starts at the selected count given by the caller and moves by exactly one per accepted
     * toggle.
     */
    public int contaQuantita=0;
    /**
     * An empty value turns off the already-loaded lot check when a row is checked.
     */
    public String Deposito_ctrl = "";

    /**
     * The context must implement CountBase, since the checkbox listener casts mContext to call
     * CambiaConta.
     */
    public LottoAdapter(Context context, ArrayList<RIGA_LOTTO> riga_,int selezionati,String Deposito_ctrl_) {
        mContext=context;
        riga = riga_;
        contaQuantita = selezionati;
        Deposito_ctrl  = Deposito_ctrl_;
    }

    /**
     * Swaps the list reference and redraws. contaQuantita is not recalculated, so the caller must
     * keep it in line with the new rows.
     */
    public void UpdateSource(ArrayList<RIGA_LOTTO> refr) {
        riga = refr;
        notifyDataSetChanged();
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
            v = LayoutInflater.from(mContext).inflate(R.layout.listiview_lotti, parent, false);
        } else {
            v = convertView;
        }

        RIGA_LOTTO tempRiga = (RIGA_LOTTO) getItem(position);

        tvLotto = (TextView) v.findViewById(R.id.tvLotto);
        tvDataLotto = (TextView) v.findViewById(R.id.tvDataLotto);
        tvEsistenza = (TextView) v.findViewById(R.id.tvEsistenza);
        tvImpegno = (TextView) v.findViewById(R.id.tvImpegnato);
        tvOrdinato = (TextView) v.findViewById(R.id.tvOrdinato);
        tvDisponibile = (TextView) v.findViewById(R.id.tvDisponibile);

        chkLotto = (CheckBox) v.findViewById(R.id.chkLotto);
        // The tag ties the recycled checkbox to the row it currently shows, so the listener
        // updates that row and not the one the listener was created for.
        chkLotto.setTag(tempRiga); //memorizza l'istanza dell'oggetto trovato

        imgStop = (ImageView) v.findViewById(R.id.imgStop);

        //la selezione del lotto è gestita solo se esistenza >= 0
        if (tempRiga.esistenza >= 0) {
            chkLotto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final CheckBox chkATT = (CheckBox) buttonView;

                    // getView turns clickability off while restoring the saved state, so those
                    // setChecked calls are not counted as user toggles.
                    if (!chkATT.isClickable())
                        return;

                    RIGA_LOTTO record_att = (RIGA_LOTTO) chkATT.getTag();

                    if (record_att.esistenza < 0) {
                        chkATT.setOnCheckedChangeListener(null);//scollega il listener durante il reset
                        chkATT.setChecked(false);
                        chkATT.setOnCheckedChangeListener(this);//ricollega il listener
                        record_att.Messaggio(chkATT.getContext(),"ESISTENZA < 0, Impossibile Selezionare!");
                        return;
                    }

                    record_att.setSelezionato(isChecked);

                    boolean con_lotto = false;

                    //al cambiare della spunta controlla se è già stato caricato
                    //un articolo con lo stesso lotto e deposito
                     if (isChecked&&!Deposito_ctrl.equals("")) {
                            con_lotto = Procedure.CTRLEsistenzaLotto(record_att.codice_articolo, record_att.lotto_matricola, Deposito_ctrl, chkLotto.getContext(), record_att.id_ubicazione);
                    }

                    if (!con_lotto) {
                        int preQta = contaQuantita;

                        if (isChecked)
                            contaQuantita++;
                        else
                            contaQuantita--;

                        // Example: with contaQuantita at 2, checking a row sends 3. If
                        // CambiaConta(3) returns false, the count returns to 2, the row is
                        // deselected and the box is unchecked without firing the listener.
                        if (!((CountBase) mContext).CambiaConta(contaQuantita)) {
                            contaQuantita = preQta;
                            record_att.setSelezionato(!isChecked);
                            chkATT.setOnCheckedChangeListener(null);//scollega il listener durante il reset
                            chkATT.setChecked(!isChecked);
                            chkATT.setOnCheckedChangeListener(this);//ricollega il listener
                        }
                    } else {
                        record_att.setSelezionato(false);
                        chkATT.setOnCheckedChangeListener(null);//scollega il listener durante il reset
                        chkATT.setChecked(false);
                        chkATT.setOnCheckedChangeListener(this);//ricollega il listener

                        if (Deposito_ctrl.equals("")){
                            record_att.Messaggio(chkATT.getContext(), "Lotto/Matricola GIÀ CARICATO\nper questo Articolo!");
                        } else {
                            record_att.Messaggio(chkATT.getContext(), "MAGAZZINO " + Deposito_ctrl + ":\nLotto/Matricola GIÀ CARICATO\nper questo Articolo!");
                        }
                    }

                } });
        }
        imgStop.setBackgroundResource(tempRiga.ResIDImage);

        tvLotto.setText(tempRiga.lotto_matricola);
        tvDataLotto.setText(tempRiga.data_creazione);
        tvEsistenza.setText(String.valueOf(tempRiga.esistenza));
        tvImpegno.setText(String.valueOf(tempRiga.impegnato));
        tvOrdinato.setText(String.valueOf(tempRiga.ordinato));
        tvDisponibile.setText(String.valueOf(tempRiga.disponibilita));
        // Clickability is off only around setChecked, so binding a row cannot change contaQuantita
        // or call CambiaConta.
        chkLotto.setClickable(false);
        chkLotto.setChecked(tempRiga.selezionato);
        chkLotto.setClickable(true);
        return v;
    }
}
