/*
 * Drives the article information screen and the reading history screens from MainActivity's tiles,
 * and checks what they show against the data in the database that Host serves. Each test opens its
 * screen with openInfo or historyScreen and drives it through the AppCase helpers. It reads
 * results back as field texts, as background colours, or through rowTexts, which draws every
 * adapter row and gathers its TextView texts. indexOf then finds a reading by its name among those
 * rows, so position matters only where the order itself is asserted. The advanced search tests
 * keep the ActivityController so the history can be brought back to the front after the search
 * screen closes.
 */
package com.ixvibex.mgwarehouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article information and reading history with the search by article. */
public class ArticleHistoryTest extends AppCase {

    @Test
    public void articleInformationShowsTheStockOfTheChosenWarehouse() throws Exception {
        INFO_Articolo info = openInfo();
        type(info, R.id.txtcodice, "ART001");
        // btctrl runs the lookup of the typed code and fills in the description and the four
        // figures of the default warehouse.
        click(info, R.id.btctrl);

        assertEquals("ART001", text(info, R.id.tvCodice));
        assertEquals("Vite M6x20 zincata", text(info, R.id.tvDescrizione));
        // The figures are stock, ordered, committed and available: 250 + 500 − 50 = 700.
        assertFigures(info, 250, 500, 50, 700);

        // Moving the warehouse spinner to position 1 shows that warehouse alone; nothing is
        // ordered or committed there, so available equals stock.
        pickWarehouse(info, 1); // Deposito Nord
        assertFigures(info, 40, 0, 0, 40);

        click(info, R.id.btnBack);
        // Back only finishes the screen, so isFinishing is its one visible effect.
        assertTrue(info.isFinishing());
    }

    @Test
    public void availableIsStockPlusOrderedLessCommittedAndRedWhenNegative() throws Exception {
        INFO_Articolo info = openInfo();
        type(info, R.id.txtcodice, "8001234000059"); // barcode of ART005
        click(info, R.id.btctrl);
        // 36 + 0 − 10 = 26 is not negative, so the background stays white.
        assertFigures(info, 36, 0, 10, 26);
        assertEquals(Color.WHITE, background(info, R.id.tvDisponibilita));
        assertEquals("B01", text(info, R.id.tvUbicazione));
        assertEquals("", text(info, R.id.tvSubUbicazione)); // NULL in ARTICOLI_PROG_ANNO

        pickWarehouse(info, 1);
        // Here stock is −2, so available is −2 + 0 − 0 = −2. Both negative figures turn red, while
        // the ordered figure, 0, stays white.
        assertFigures(info, -2, 0, 0, -2);
        assertEquals(Color.RED, background(info, R.id.tvDisponibilita));
        assertEquals(Color.RED, background(info, R.id.tvEsistenza));
        assertEquals(Color.WHITE, background(info, R.id.tvOrdinato));
    }

    @Test
    public void articleIsFoundByAliasAndByDescriptionAndAnUnknownCodeIsReported() throws Exception {
        INFO_Articolo info = openInfo();
        type(info, R.id.txtcodice, "BUL840");
        click(info, R.id.btctrl);
        // An alias resolves to its article, so the code shown is the article's own code, not the
        // typed one.
        assertEquals("ART002", text(info, R.id.tvCodice));

        type(info, R.id.txtcodice, "Trapano");
        click(info, R.id.btctrl);
        // A description match opens the ListaArticoli picker instead of filling the fields; next()
        // builds the screen that was started.
        ListaArticoli pick = next();
        ListView list = pick.findViewById(R.id.elencoarticoli);
        // Passing the list itself as the clicked view is enough to select row 0. btnseleziona then
        // hands the choice back to the info screen: 5 + 5 − 0 = 10.
        list.performItemClick(list, 0, 0);
        click(pick, R.id.btnseleziona);
        assertEquals("ART004", text(info, R.id.tvCodice));
        assertFigures(info, 5, 5, 0, 10);

        type(info, R.id.txtcodice, "NOSUCHART");
        click(info, R.id.btctrl);
        assertEquals("Articolo non Trovato in Anagrafica!", toast());
        // The unknown code is cleared from the field as well as reported.
        assertEquals("", text(info, R.id.txtcodice));
    }

    @Test
    public void historyListsTheReadingsNewestFirstAndShowsTheRowsOfTheTappedOne() throws Exception {
        Storico_letture history = openHistory();
        List<List<String>> heads = rowTexts(history.findViewById(R.id.listateste));
        // Readings are found by name rather than by row, so the test only assumes that reading 2
        // is newer than reading 1.
        int bc = indexOf(heads, "00000000000000000002"), in = indexOf(heads, "00000000000000000001");
        assertTrue("newest first", bc < in);
        // containsAll ignores the order in which the row's TextViews were gathered.
        assertTrue(heads.get(bc).containsAll(List.of("12/06/2025", "CONSEGNA CLI (BC)", "Consegna Ferramenta Rossi", "CON STAMPA DOCUMENTO")));

        ListView teste = history.findViewById(R.id.listateste);
        // Tapping the inventory header loads its rows into listarighe, each showing the code, the
        // description and the quantity, in adapter order.
        teste.performItemClick(teste, in, 0);
        List<List<String>> lines = rowTexts(history.findViewById(R.id.listarighe));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).containsAll(List.of("ART001", "Vite M6x20 zincata", "248")));
        assertTrue(lines.get(1).containsAll(List.of("ART002", "Bullone M8x40", "118")));

        click(history, R.id.btnBack);
        assertTrue(history.isFinishing());
    }

    @Test
    public void headerTypesGetTheirLabels() throws Exception {
        Storico_letture history = openHistory();
        List<List<String>> heads = rowTexts(history.findViewById(R.id.listateste));
        assertTrue(heads.get(indexOf(heads, "00000000000000000001")).contains("INVENTARIO (IN)"));
        // A header with the error type gets the error label, and its print flag gives the
        // without-print text.
        List<String> error = heads.get(indexOf(heads, "00000000000000000003"));
        assertTrue(error.containsAll(List.of("--ERRORE--", "SENZA STAMPA DOCUMENTO")));
    }

    @Test
    public void advancedSearchFindsTheReadingsOfAnArticleAndSelectsTheChosenOne() throws Exception {
        // The controller is kept, not just the activity, so the history's lifecycle can be driven
        // after the search screen finishes.
        ActivityController<Storico_letture> screen = historyScreen();
        Storico_letture history = screen.get();
        click(history, R.id.btnAvanzate);
        storico_avanzate search = next();
        type(search, R.id.txtcodice, "ART001");
        click(search, R.id.btctrl);

        ListView found = search.findViewById(R.id.listaletture);
        List<List<String>> heads = rowTexts(found);
        int in = indexOf(heads, "00000000000000000001");
        // Only readings that contain ART001 are listed, so reading 3 is absent. The inventory row
        // joins the total quantity and the note in a single text.
        assertTrue(heads.get(in).contains("QTA TOT:248\nInventario scaffale A"));
        assertTrue(indexOf(heads, "00000000000000000002") >= 0);
        assertEquals(-1, indexOf(heads, "00000000000000000003"));

        found.performItemClick(found, in, 0);
        click(search, R.id.btn_Seleziona);
        assertTrue(search.isFinishing());

        screen.pause().resume(); // the search screen closed: the history comes back to the front
        // After the resume, the header adapter's selected index points at reading 1 and its rows
        // are loaded, with ART002 second.
        assertEquals("00000000000000000001", history.testelettureadapter.getItem(history.testelettureadapter.idselected).nome_lettura);
        assertEquals("ART002", ((RIGA_RIGHELETT) ((ListView) history.findViewById(R.id.listarighe)).getAdapter().getItem(1)).codice_articolo);
    }

    @Test
    public void aNewSearchSelectsItsFirstReadingAgain() throws Exception {
        Storico_letture history = openHistory();
        click(history, R.id.btnAvanzate);
        storico_avanzate search = next();
        type(search, R.id.txtcodice, "ART001");
        click(search, R.id.btctrl);
        ListView found = search.findViewById(R.id.listaletture);
        // Tapping the last row moves the selection away from row 0 before the second search.
        found.performItemClick(found, found.getAdapter().getCount() - 1, 0);

        type(search, R.id.txtcodice, "ART002");
        click(search, R.id.btctrl);
        // The ID of the new list's first reading is read before Seleziona. A stale selection from
        // the first search would hand the history a different ID.
        int first = search.testelettureadapter.getItem(0).ID;
        click(search, R.id.btn_Seleziona);
        assertEquals(first, history.ID_cercato);
    }

    private INFO_Articolo openInfo() throws Exception {
        // Each call starts a fresh MainActivity and builds the screen that its tile started.
        click(main(), R.id.info_articolo);
        return next();
    }

    private Storico_letture openHistory() throws Exception {
        return historyScreen().get();
    }

    /** The history screen opened from its tile, with its controller to bring it back to the front. */
    private ActivityController<Storico_letture> historyScreen() {
        click(main(), R.id.storico_letture);
        idle();
        // The screen is built here rather than through next(), so that its controller is
        // available.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Storico_letture.class, intent).setup();
    }


    private static int background(Activity activity, int id) {
        // This assumes the background is a ColorDrawable; any other drawable fails with a
        // ClassCastException.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static void assertFigures(Activity info, double esistenza, double ordinato, double impegnato, double disponibile) {
        // Each shown text is parsed as a double and compared with zero tolerance. A text that is
        // not a number fails in the parse, not in the comparison.
        assertEquals(esistenza, Double.parseDouble(text(info, R.id.tvEsistenza)), 0);
        assertEquals(ordinato, Double.parseDouble(text(info, R.id.tvOrdinato)), 0);
        assertEquals(impegnato, Double.parseDouble(text(info, R.id.tvImpegnato)), 0);
        assertEquals(disponibile, Double.parseDouble(text(info, R.id.tvDisponibilita)), 0);
    }

    private static void pickWarehouse(Activity info, int position) {
        ((Spinner) info.findViewById(R.id.spinnermagazzino)).setSelection(position);
        // Idling runs any posted selection handling, so the figures are refreshed before the next
        // assertion.
        idle();
    }

    /** The texts of each row of a list, as its adapter draws them. */
    private static List<List<String>> rowTexts(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // getView with a null convertView draws a fresh view for each row, so every row is read
        // even though the list was never laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Depth first, with a view's own text before its children's; subclasses such as Button and
        // EditText count as TextViews too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static int indexOf(List<List<String>> rows, String text) {
        // A row matches only when one of its texts equals the whole string; -1 when no row does.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }
}
