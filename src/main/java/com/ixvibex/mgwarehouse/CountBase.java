package com.ixvibex.mgwarehouse;

//Interfaccia per la gestione degli eventi di cambiaConta
public interface CountBase {

    /*
    Azione al cambio della conta
    @param index indice passato dal chiamante
     */
    public boolean CambiaConta(int index);
}
