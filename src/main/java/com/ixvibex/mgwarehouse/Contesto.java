package com.ixvibex.mgwarehouse;

public class Contesto {
    String FunzioneCorrente = ""; //variabile che contiene la funzione corrente dell' applicazione
}
