-- Stand-in data for the SQL Server stand-in (stubs.sqlserver.SqlServerStub), for the app's tests and start:
-- a small company IMP, run after src/main/sql/mgwarehouse.sql. Dates are written 'yyyyMMdd'; the stock is for the
-- year of the server clock at start.

INSERT INTO MAGAZZINI (NKY_DEP, Magazzino) VALUES (1, 'Magazzino Centrale'), (2, 'Deposito Nord'), (3, 'Negozio Centro');
INSERT INTO VALUTE (NKY_VLT, valuta) VALUES (1, 'Euro'), (2, 'Dollaro USA');
INSERT INTO LISTINI (NKY_LIS, listino) VALUES (1, 'Listino base'), (2, 'Listino rivenditori');
INSERT INTO ASPETTO_ESTERIORE_BENI (NKY_ASPBEN, CDS_ASPBEN) VALUES (1, 'Scatola'), (2, 'Bancale'), (3, 'Sfuso');
INSERT INTO CAUSALI_MAG (NKY_CAUM, CDS_CAUM) VALUES (1, 'Vendita'), (2, 'Trasferimento tra depositi'), (3, 'Reso da cliente');

-- articles: ART001 has two barcodes, ART004 is managed by lots
INSERT INTO [imp_rp].[dbo].[IMP_ARTI] (CKY_ART, CDS_ART, CDS_AGGIUN_ART) VALUES
 ('ART001', 'Vite M6x20 zincata', ''),
 ('ART002', 'Bullone M8x40', ''),
 ('ART003', 'Rondella piana 8 mm', ''),
 ('ART004', 'Trapano a percussione 750W', ''),
 ('ART005', 'Nastro adesivo telato 50 mm', '');

INSERT INTO ARTICOLI_LETTI (codice, barcode, alias, descrizione, esistenza, deposito, ART_STR) VALUES
 ('ART001', '8001234000011', 'VITE620', 'Vite M6x20 zincata', 250, 1, 0),
 ('ART001', '8001234000110', 'VITE620', 'Vite M6x20 zincata', 250, 1, 0),
 ('ART001', '8001234000011', 'VITE620', 'Vite M6x20 zincata', 40, 2, 0),
 ('ART001', '8001234000110', 'VITE620', 'Vite M6x20 zincata', 40, 2, 0),
 ('ART002', '8001234000028', 'BUL840', 'Bullone M8x40', 120, 1, 0),
 ('ART002', '8001234000028', 'BUL840', 'Bullone M8x40', 15, 2, 0),
 ('ART003', '8001234000035', 'ROND8', 'Rondella piana 8 mm', 900, 1, 0),
 ('ART003', '8001234000035', 'ROND8', 'Rondella piana 8 mm', 0, 2, 0),
 ('ART004', '8001234000042', 'TRAP750', 'Trapano a percussione 750W', 5, 1, 0),
 ('ART004', '8001234000042', 'TRAP750', 'Trapano a percussione 750W', 1, 2, 0),
 ('ART005', '8001234000059', 'NASTRO50', 'Nastro adesivo telato 50 mm', 36, 1, 0),
 ('ART005', '8001234000059', 'NASTRO50', 'Nastro adesivo telato 50 mm', -2, 2, 0);

INSERT INTO ARTICOLI_PROG_ANNO (codice, deposito, anno, esistenza, ordfor, ordcli, ubicazione, sottoubicazione) VALUES
 ('ART001', 1, YEAR(GETDATE()), 250, 500, 50, 'A01', ''),
 ('ART001', 2, YEAR(GETDATE()), 40, 0, 0, '', ''),
 ('ART002', 1, YEAR(GETDATE()), 120, 200, 20, 'A02', ''),
 ('ART002', 2, YEAR(GETDATE()), 15, 0, 0, '', ''),
 ('ART003', 1, YEAR(GETDATE()), 900, 0, 100, 'B01', ''),
 ('ART003', 2, YEAR(GETDATE()), 0, 0, 0, '', ''),
 ('ART004', 1, YEAR(GETDATE()), 5, 5, 0, 'A01', ''),
 ('ART004', 2, YEAR(GETDATE()), 1, 0, 0, '', ''),
 ('ART005', 1, YEAR(GETDATE()), 36, 0, 10, 'B01', NULL),
 ('ART005', 2, YEAR(GETDATE()), -2, 0, 0, '', '');

INSERT INTO ARTICOLI_LISTINI (CKY_ART, PRG_LISTINI, NPZ_LIS) VALUES
 ('ART001', 1, 0.12), ('ART001', 2, 0.09),
 ('ART002', 1, 0.45), ('ART002', 2, 0.36),
 ('ART003', 1, 0.05), ('ART003', 2, 0.04),
 ('ART004', 1, 89.90), ('ART004', 2, 72.50),
 ('ART005', 1, 4.80), ('ART005', 2, 3.90);

INSERT INTO CAMPO_PERSONALIZZATO (CKY_ART_ZZZ, NMP_001) VALUES ('ART001', 100), ('ART002', 50), ('ART003', 200);

-- lots of ART004
INSERT INTO CTRL_LOTTI_ART (codice_articolo, data_gestione, tipo_lotto) VALUES ('ART004', '20240101', 'L');
INSERT INTO LOTTI_MATRICOLE (codice_articolo, lotto, esistenza) VALUES ('ART004', 'L2025A', 3), ('ART004', 'L2025B', 2);
INSERT INTO LOTTI_MATRICOLE_UBICAZIONI (ID_lotto, codice_articolo, lotto, creazione, esistenza, impegnato, ordinato, deposito, tipo_lotto, id_ubicazione) VALUES
 (1, 'ART004', 'L2025A', '20250110', 3, 0, 5, 1, 'L', 1),
 (2, 'ART004', 'L2025B', '20250301', 2, 1, 0, 1, 'L', 2);

-- locations and what they hold
INSERT INTO [imp_rp].[dbo].[IMP_ANAUBI] (NGL_ID, CDS_COD, CDS_DESC) VALUES
 (1, 'A01', 'Scaffale A ripiano 1'), (2, 'A02', 'Scaffale A ripiano 2'), (3, 'B01', 'Scaffale B ripiano 1');
INSERT INTO [MxIntegrazione_IMP].[dbo].[ESISTENZA_UBICAZIONE] (id_ubicazione, codice_articolo, magazzino, esistenza, qta_massima) VALUES
 (1, 'ART001', 1, 200, 300), (2, 'ART001', 1, 50, 100), (1, 'ART004', 1, 3, 10), (2, 'ART004', 1, 2, 10);
INSERT INTO [IMP_rp].[dbo].[IMP_MMA_D] (CSG_DOC, NGL_DOC, NGB_SR_DOC, ANNO, CKY_ART, NGL_ID_UBI) VALUES
 ('BF', 100, 1, YEAR(GETDATE()), 'ART001', 1),
 ('BF', 100, 1, YEAR(GETDATE()), 'ART001', 2),
 ('BF', 100, 1, YEAR(GETDATE()), 'ART004', 1),
 ('BC', 55, 1, YEAR(GETDATE()), 'ART002', 2);

-- customers, suppliers, consignees, shipping addresses
INSERT INTO CLIENTI_ATT (CKY_CNT, CDS_CNT_RAGSOC, CDS_LOC, CDS_INDIR, CDS_CAP, DTT_ULT_AGG, NGB_LIS, CKY_CNT_AGENTE, nom_agente) VALUES
 ('501.00001', 'Ferramenta Rossi Srl', 'Milano', 'Via Roma 1', '20121', '20250102', 1, '701.00001', 'Mario Verdi'),
 ('501.00002', 'Edilizia Bianchi Spa', 'Torino', 'Corso Francia 20', '10138', '20250102', 2, '701.00001', 'Mario Verdi');
INSERT INTO FORNITORI_ATT (CKY_CNT, CDS_CNT_RAGSOC, CDS_LOC, CDS_INDIR, CDS_CAP, DTT_ULT_AGG) VALUES
 ('601.00001', 'Viteria Lombarda Srl', 'Lecco', 'Via Industria 5', '23900', '20250102'),
 ('601.00002', 'Utensili Italia Spa', 'Bologna', 'Via Emilia 300', '40139', '20250102');
INSERT INTO DESTINATARI (CKY_CNT, CDS_CNT_RAGSOC) VALUES ('501.00001', 'Ferramenta Rossi Srl'), ('801.00001', 'Cantiere Bianchi Via Po');
INSERT INTO INDIRIZZI_SPEDIZIONE (CKY_INDIR_ALT, CDS_DESCR) VALUES ('1', 'Via Roma 1 Milano'), ('2', 'Via Po 10 Torino');

-- open customer orders and their lines
INSERT INTO ORDCLI_ATT (CSG_DOC, NGB_SR_DOC, NGL_DOC, DTT_DOC, CKY_CNT_CLFR) VALUES
 ('OC', 1, 12, '20250520', '501.00001'),
 ('OC', 1, 15, '20250603', '501.00001'),
 ('OC', 1, 16, '20250604', '501.00002');
INSERT INTO SITUA_ORDINATO_CLI (TIPO, NUMERO, SEZIONALE, DATA, PRG_RIGA, CODICE_ARTICOLO, QUANTITA_ORDINATA) VALUES
 ('OC', 12, 1, '20250520', 1, 'ART001', 50),
 ('OC', 12, 1, '20250520', 2, 'ART002', 20),
 ('OC', 15, 1, '20250603', 1, 'ART003', 100),
 ('OC', 16, 1, '20250604', 1, 'ART005', 10);

-- open supplier orders and their lines
INSERT INTO ORDFOR_ATT (NGB_SR_DOC, NGL_DOC, DTT_DOC, CKY_CNT_CLFR) VALUES
 (1, 7, '20250512', '601.00001'),
 (1, 9, '20250601', '601.00002');
INSERT INTO SITUA_ORDINATO (NUMERO, SEZIONALE, DATA, PRG_RIGA, CODICE_ARTICOLO, QUANTITA_ORDINATA) VALUES
 (7, 1, '20250512', 1, 'ART001', 500),
 (7, 1, '20250512', 2, 'ART002', 200),
 (9, 1, '20250601', 1, 'ART004', 5);

-- three past readings: an inventory, a delivery note, an error header
INSERT INTO gesListeMagazzino_T (NOME, STATO, DATA_CREAZIONE, UTENTE_CREAZIONE, STAMPA, TIPO_OPERAZIONE, NOTE) VALUES
 ('00000000000000000001', 'A', '20250610', 'admin', 0, 'IN', 'Inventario scaffale A'),
 ('00000000000000000002', 'A', '20250612', 'admin', 1, 'BC', 'Consegna Ferramenta Rossi'),
 ('00000000000000000003', 'C', '20250613', 'admin', 0, 'ER', 'Documento non generato');
INSERT INTO gesListeMagazzino_R (ID_TESTATA, CODICE_ARTICOLO, QUANTITA, ETICHETTA, PREZZO, ID_UBICAZIONE) VALUES
 (1, 'ART001', 248, 0, 0, 0),
 (1, 'ART002', 118, 0, 0, 0),
 (2, 'ART003', 100, 0, 0.05, 0),
 (2, 'ART001', 50, 1, 0.12, 0);

-- the last reading number handed out
INSERT INTO NUMERATORE_LETTURE (ULTIMO) VALUES (3);

-- transfer between warehouses (BD): a lot article with lots at no location (the only ones a transfer offers),
-- TRF-B already present in the arrival warehouse 2
INSERT INTO ARTICOLI_LETTI (codice, barcode, alias, descrizione, esistenza, deposito, ART_STR) VALUES
 ('TRF01', '8009990000016', 'TRF01', 'Avvitatore per trasferimenti', 2, 1, 0);
INSERT INTO CTRL_LOTTI_ART (codice_articolo, data_gestione, tipo_lotto) VALUES ('TRF01', '20240101', 'L');
INSERT INTO LOTTI_MATRICOLE_UBICAZIONI (ID_lotto, codice_articolo, lotto, creazione, esistenza, impegnato, ordinato, deposito, tipo_lotto, id_ubicazione) VALUES
 (601, 'TRF01', 'TRF-A', '20250110', 1, 0, 0, 1, 'L', 0),
 (602, 'TRF01', 'TRF-B', '20250110', 1, 0, 0, 1, 'L', 0),
 (603, 'TRF01', 'TRF-B', '20250110', 1, 0, 0, 2, 'L', 0);
-- goods receipt (GoodsReceiptTest): a supplier with two open orders; ART003 ordered in both, ART004 (lots) in 2/21
INSERT INTO FORNITORI_ATT (CKY_CNT, CDS_CNT_RAGSOC, CDS_LOC, CDS_INDIR, CDS_CAP, DTT_ULT_AGG) VALUES
 ('601.00006', 'Forniture Carico Srl', 'Parma', 'Via Emilia 6', '43100', '20250102');
INSERT INTO ORDFOR_ATT (NGB_SR_DOC, NGL_DOC, DTT_DOC, CKY_CNT_CLFR) VALUES (2, 21, '20250701', '601.00006'), (2, 22, '20250702', '601.00006');
INSERT INTO SITUA_ORDINATO (NUMERO, SEZIONALE, DATA, PRG_RIGA, CODICE_ARTICOLO, QUANTITA_ORDINATA) VALUES
 (21, 2, '20250701', 1, 'ART003', 10), (21, 2, '20250701', 2, 'ART004', 2), (22, 2, '20250702', 1, 'ART003', 30);
-- customer delivery note and order: a customer whose one open order splits ART004 over two lines,
-- and a second lot of ART004 at location 1
INSERT INTO CLIENTI_ATT (CKY_CNT, CDS_CNT_RAGSOC, CDS_LOC, CDS_INDIR, CDS_CAP, DTT_ULT_AGG, NGB_LIS, CKY_CNT_AGENTE, nom_agente) VALUES
 ('501.00003', 'Ricambi Verdi Snc', 'Genova', 'Via Pre 3', '16126', '20250102', 2, '', '');
INSERT INTO ORDCLI_ATT (CSG_DOC, NGB_SR_DOC, NGL_DOC, DTT_DOC, CKY_CNT_CLFR) VALUES ('OC', 1, 20, '20250610', '501.00003');
INSERT INTO SITUA_ORDINATO_CLI (TIPO, NUMERO, SEZIONALE, DATA, PRG_RIGA, CODICE_ARTICOLO, QUANTITA_ORDINATA) VALUES
 ('OC', 20, 1, '20250610', 1, 'ART001', 5),
 ('OC', 20, 1, '20250610', 2, 'ART004', 1),
 ('OC', 20, 1, '20250610', 3, 'ART004', 5);
INSERT INTO LOTTI_MATRICOLE_UBICAZIONI (ID_lotto, codice_articolo, lotto, creazione, esistenza, impegnato, ordinato, deposito, tipo_lotto, id_ubicazione) VALUES
 (3, 'ART004', 'L2025C', '20250401', 4, 0, 0, 1, 'L', 1);
-- inventory: three articles whose codes equal another's barcode / alias, for the lookup order
INSERT INTO ARTICOLI_LETTI (codice, barcode, alias, descrizione, esistenza, deposito, ART_STR) VALUES
 ('INVL-A', 'INVL-B', 'INVL-AA', 'Prova lookup order A', 1, 1, 0),
 ('INVL-B', '8009990000012', 'INVL-C', 'Prova lookup order B', 1, 1, 0),
 ('INVL-C', '8009990000029', 'INVL-CC', 'Prova lookup order C', 1, 1, 0);
