/*
 * Builds a command envelope with company, date, names and input data. An empty or null command
 * falls back to "EseguiEticCollageRemoto". SottoAzienda and CodiceAppEst are always empty. The
 * nested MinServer identifies the client type and version.
 */
package com.ixvibex.mgwarehouse;

public class MxWEBServer {
    MinServer Client = new MinServer();
    String cmd;
    String SiglaAzienda;
    String SottoAzienda;
    String Data;
    String CodiceApp;
    String CodiceAppEst;
    String NomeCollage;
    String NomeEtichetta;
    Object DatiInput;

    public MxWEBServer(String siglaAzienda, String data, String nomeCollage,
                       String nomeEtichetta, Object datiInput, String comando) {
        if (comando != null && !comando.equals("")) {
            cmd = comando;
        } else {
            cmd = "EseguiEticCollageRemoto";
        }
        SiglaAzienda = siglaAzienda; //Sigla azienda dove sono !
        SottoAzienda = ""; //Sempre vuoto per ora !
        Data = data;
        CodiceApp = "YOUR_APP_CODE";
        CodiceAppEst = "";
        NomeCollage = nomeCollage;
        NomeEtichetta = nomeEtichetta;
        DatiInput= datiInput;

    }



    //Classe annidata !!
    public class MinServer {
        //VERSIONE WebShaker=1000
        public String Tipo="WebShaker";
        /**
         * Fixed values. Every MxWEBServer gets its own instance at construction.
         */
        public int Versione=1000;
    }






}
