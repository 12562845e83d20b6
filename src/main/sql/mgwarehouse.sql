-- mgwarehouse: the database objects the app reads and writes, in plain T-SQL (SQL Server 2017 or later).
-- Company code IMP: the app's database is MxIntegrazione_IMP (the connection's default database); the ERP's
-- data of the company is in imp_rp. The app's own tables are gesListeMagazzino_T / _R, gesLotti_ListeR and
-- gesEtichetta_T / _R; the other objects hold the ERP data the app only reads (views over the ERP on a real
-- installation, plain tables here). The server must read 'dd/MM/yyyy' dates (SET DATEFORMAT dmy / Italian login
-- language): the app writes DATA_CREAZIONE that way. The SQL Server stand-in (stubs/) runs this file at start.

CREATE DATABASE MxIntegrazione_IMP;
GO
CREATE DATABASE imp_rp;
GO
USE MxIntegrazione_IMP;
GO

-- ---------------------------------------------------------------- the app's own tables

CREATE TABLE gesListeMagazzino_T (
    ID INT IDENTITY(1,1) PRIMARY KEY,
    NOME VARCHAR(20) NOT NULL,
    STATO CHAR(1) NOT NULL,
    DATA_CREAZIONE DATETIME NOT NULL,
    UTENTE_CREAZIONE VARCHAR(50) NULL,
    STAMPA INT NULL,
    TIPO_OPERAZIONE VARCHAR(2) NULL,
    NOTE NVARCHAR(500) NULL
);

CREATE TABLE gesListeMagazzino_R (
    ID INT IDENTITY(1,1) PRIMARY KEY,
    ID_TESTATA INT NOT NULL,
    CODICE_ARTICOLO VARCHAR(30) NOT NULL,
    QUANTITA INT NOT NULL,
    ETICHETTA INT NOT NULL,
    PREZZO FLOAT NOT NULL,
    ID_UBICAZIONE INT NOT NULL
);

CREATE TABLE gesLotti_ListeR (
    ID INT IDENTITY(1,1) PRIMARY KEY,
    ID_RIGA INT NOT NULL,
    lotto_matricola VARCHAR(50) NOT NULL,
    quantita INT NOT NULL,
    id_lotto INT NOT NULL,
    tipo_lotto VARCHAR(10) NULL
);

CREATE TABLE gesEtichetta_T (
    ID INT IDENTITY(1,1) PRIMARY KEY,
    NOME_LETTURA NVARCHAR(500) NULL,
    DATA_CREAZIONE DATETIME NOT NULL,
    NEGOZIO NVARCHAR(100) NOT NULL,
    ORDINE_FORNITORE INT NOT NULL,
    FORNITORE VARCHAR(20) NOT NULL,
    STAMPATO INT NOT NULL
);

CREATE TABLE gesEtichetta_R (
    ID INT IDENTITY(1,1) PRIMARY KEY,
    ID_TESTATA INT NOT NULL,
    CODICE VARCHAR(30) NOT NULL,
    QUANTITA INT NOT NULL
);

-- the last reading number handed out by RIT_NUMLETTURE
CREATE TABLE NUMERATORE_LETTURE (
    ULTIMO INT NOT NULL
);

-- ---------------------------------------------------------------- ERP data the app reads

-- one row per article, barcode and warehouse (NKY_DEP), with the article's stock there
CREATE TABLE ARTICOLI_LETTI (
    codice VARCHAR(30) NOT NULL,
    barcode VARCHAR(30) NULL,
    alias VARCHAR(30) NULL,
    descrizione NVARCHAR(100) NULL,
    esistenza DECIMAL(18,3) NOT NULL,
    deposito INT NOT NULL,
    ART_STR DECIMAL(18,3) NULL
);

CREATE TABLE ARTICOLI_LISTINI (
    CKY_ART VARCHAR(30) NOT NULL,
    PRG_LISTINI INT NOT NULL,
    NPZ_LIS DECIMAL(18,4) NULL
);

CREATE TABLE ARTICOLI_PROG_ANNO (
    codice VARCHAR(30) NOT NULL,
    deposito INT NOT NULL,
    anno INT NOT NULL,
    esistenza DECIMAL(18,3) NOT NULL,
    ordfor DECIMAL(18,3) NOT NULL,
    ordcli DECIMAL(18,3) NOT NULL,
    ubicazione VARCHAR(20) NULL,
    sottoubicazione VARCHAR(20) NULL
);

CREATE TABLE LOTTI_MATRICOLE (
    codice_articolo VARCHAR(30) NOT NULL,
    lotto VARCHAR(50) NOT NULL,
    esistenza DECIMAL(18,3) NOT NULL
);

CREATE TABLE LOTTI_MATRICOLE_UBICAZIONI (
    ID_lotto INT NOT NULL,
    codice_articolo VARCHAR(30) NOT NULL,
    lotto VARCHAR(50) NOT NULL,
    creazione DATETIME NULL,
    esistenza DECIMAL(18,3) NOT NULL,
    impegnato DECIMAL(18,3) NOT NULL,
    ordinato DECIMAL(18,3) NOT NULL,
    deposito INT NOT NULL,
    tipo_lotto VARCHAR(10) NULL,
    id_ubicazione INT NOT NULL
);

-- articles managed by lot / serial number: data_gestione and tipo_lotto both set
CREATE TABLE CTRL_LOTTI_ART (
    codice_articolo VARCHAR(30) NOT NULL,
    data_gestione DATETIME NULL,
    tipo_lotto VARCHAR(10) NULL
);

-- pieces per pack (NMP_001) of an article
CREATE TABLE CAMPO_PERSONALIZZATO (
    CKY_ART_ZZZ VARCHAR(30) NOT NULL,
    NMP_001 INT NULL
);

CREATE TABLE CLIENTI_ATT (
    CKY_CNT VARCHAR(20) NOT NULL,
    CDS_CNT_RAGSOC NVARCHAR(100) NOT NULL,
    CDS_LOC NVARCHAR(50) NULL,
    CDS_INDIR NVARCHAR(100) NULL,
    CDS_CAP VARCHAR(10) NULL,
    DTT_ULT_AGG DATETIME NULL,
    NGB_LIS INT NULL,
    CKY_CNT_AGENTE VARCHAR(20) NULL,
    nom_agente NVARCHAR(100) NULL
);

CREATE TABLE FORNITORI_ATT (
    CKY_CNT VARCHAR(20) NOT NULL,
    CDS_CNT_RAGSOC NVARCHAR(100) NOT NULL,
    CDS_LOC NVARCHAR(50) NULL,
    CDS_INDIR NVARCHAR(100) NULL,
    CDS_CAP VARCHAR(10) NULL,
    DTT_ULT_AGG DATETIME NULL
);

CREATE TABLE DESTINATARI (
    CKY_CNT VARCHAR(20) NOT NULL,
    CDS_CNT_RAGSOC NVARCHAR(100) NOT NULL
);

CREATE TABLE INDIRIZZI_SPEDIZIONE (
    CKY_INDIR_ALT VARCHAR(20) NOT NULL,
    CDS_DESCR NVARCHAR(100) NOT NULL
);

CREATE TABLE MAGAZZINI (
    NKY_DEP INT NOT NULL PRIMARY KEY,
    Magazzino NVARCHAR(50) NOT NULL
);

CREATE TABLE VALUTE (
    NKY_VLT INT NOT NULL PRIMARY KEY,
    valuta NVARCHAR(50) NOT NULL
);

CREATE TABLE LISTINI (
    NKY_LIS INT NOT NULL PRIMARY KEY,
    listino NVARCHAR(50) NOT NULL
);

CREATE TABLE ASPETTO_ESTERIORE_BENI (
    NKY_ASPBEN INT NOT NULL PRIMARY KEY,
    CDS_ASPBEN NVARCHAR(50) NOT NULL
);

CREATE TABLE CAUSALI_MAG (
    NKY_CAUM INT NOT NULL PRIMARY KEY,
    CDS_CAUM NVARCHAR(50) NOT NULL
);

-- open customer orders (CSG_DOC OC ...) and their open lines
CREATE TABLE ORDCLI_ATT (
    CSG_DOC CHAR(2) NOT NULL,
    NGB_SR_DOC INT NOT NULL,
    NGL_DOC INT NOT NULL,
    DTT_DOC DATETIME NOT NULL,
    CKY_CNT_CLFR VARCHAR(20) NOT NULL
);

CREATE TABLE SITUA_ORDINATO_CLI (
    TIPO CHAR(2) NOT NULL,
    NUMERO INT NOT NULL,
    SEZIONALE INT NOT NULL,
    DATA DATETIME NOT NULL,
    PRG_RIGA INT NOT NULL,
    CODICE_ARTICOLO VARCHAR(30) NOT NULL,
    QUANTITA_ORDINATA DECIMAL(18,3) NOT NULL
);

-- open supplier orders and their open lines
CREATE TABLE ORDFOR_ATT (
    NGB_SR_DOC INT NOT NULL,
    NGL_DOC INT NOT NULL,
    DTT_DOC DATETIME NOT NULL,
    CKY_CNT_CLFR VARCHAR(20) NOT NULL
);

CREATE TABLE SITUA_ORDINATO (
    NUMERO INT NOT NULL,
    SEZIONALE INT NOT NULL,
    DATA DATETIME NOT NULL,
    PRG_RIGA INT NOT NULL,
    CODICE_ARTICOLO VARCHAR(30) NOT NULL,
    QUANTITA_ORDINATA DECIMAL(18,3) NOT NULL
);

-- stock and capacity of an article at a location of a warehouse (hard-coded by the app as MxIntegrazione_IMP)
CREATE TABLE [MxIntegrazione_IMP].[dbo].[ESISTENZA_UBICAZIONE] (
    id_ubicazione INT NOT NULL,
    codice_articolo VARCHAR(30) NOT NULL,
    magazzino INT NOT NULL,
    esistenza DECIMAL(18,3) NULL,
    qta_massima DECIMAL(18,3) NULL
);

-- ---------------------------------------------------------------- the ERP's own tables of company IMP (imp_rp)

-- locations
CREATE TABLE [imp_rp].[dbo].[IMP_ANAUBI] (
    NGL_ID INT NOT NULL PRIMARY KEY,
    CDS_COD VARCHAR(20) NOT NULL,
    CDS_DESC NVARCHAR(100) NOT NULL
);

-- articles
CREATE TABLE [imp_rp].[dbo].[IMP_ARTI] (
    CKY_ART VARCHAR(30) NOT NULL PRIMARY KEY,
    CDS_ART NVARCHAR(100) NOT NULL,
    CDS_AGGIUN_ART NVARCHAR(100) NULL
);

-- warehouse document lines: document type / number / series / year, article and location
-- (read as [imp_rp].[dbo].[IMP_MMA_D] and as [<Ditta>_rp].[dbo].[<Ditta>_MMA_D] with Ditta = IMP)
CREATE TABLE [IMP_rp].[dbo].[IMP_MMA_D] (
    CSG_DOC CHAR(2) NOT NULL,
    NGL_DOC INT NOT NULL,
    NGB_SR_DOC INT NOT NULL,
    ANNO INT NOT NULL,
    CKY_ART VARCHAR(30) NOT NULL,
    NGL_ID_UBI INT NULL
);
GO

-- ---------------------------------------------------------------- view and procedure

-- the rows of a reading with the article description
CREATE VIEW RIGHE_LETTURE AS
SELECT R.ID_TESTATA, R.CODICE_ARTICOLO, A.descrizione, R.QUANTITA AS quantita, R.ETICHETTA AS etichetta,
       R.PREZZO AS prezzo
FROM gesListeMagazzino_R R
LEFT JOIN (SELECT codice, MAX(descrizione) AS descrizione FROM ARTICOLI_LETTI GROUP BY codice) A
       ON A.codice = LTRIM(RTRIM(R.CODICE_ARTICOLO));
GO

-- hands out the next reading number as column codice
CREATE PROCEDURE RIT_NUMLETTURE AS
BEGIN
    SET NOCOUNT ON;
    UPDATE NUMERATORE_LETTURE SET ULTIMO = ULTIMO + 1;
    SELECT ULTIMO AS codice FROM NUMERATORE_LETTURE;
END
GO
