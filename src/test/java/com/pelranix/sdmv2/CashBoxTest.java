/*
 * Exercises the cash-box, receipts, invoices, restocking and inventory reports of DashboardReports
 * under Robolectric, with the rendering and I/O shadows named in @Config. Each test records the
 * day's documents with dayOfWork (inventory skips it), then loops over printer types 1 to 6. For
 * each type, report() drives the report list and its dialogs, and the output goes to printed() or,
 * where the type has no layout, to unavailable() with NO_FORMAT. A last report() call shares the
 * same report as PDF and checks it through shared(). The zebra test then checks the layout of each
 * positioning command in the printed text.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.pelranix.sdmv2.sdm.DashboardReports;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The cash-box reports of DashboardReports, for today or a range, printed on each printer type and shared as PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShareTest.RenderingWebView.class, ShareTest.ClosingIoBridge.class})
public class CashBoxTest extends PrintShareBase {

    // Rows of the report list, each passed as both the position and the id of performItemClick;
    // PRINT and SHARE are positions in the final print-or-share list.
    static final int CASH_BOX = 0, RECEIPTS = 1, INVOICES = 2, RESTOCKING = 3, INVENTORY = 4;
    static final int PRINT = 0, SHARE = 1;

    static final String NO_FORMAT = "Formato de impresión no disponible para esta impresora.";
    // The day before TODAY, in the same ISO form, so {YESTERDAY, TODAY} is a two-day range that
    // report() can split on "-".
    static final String YESTERDAY = LocalDate.parse(TODAY).minusDays(1).toString();

    @Test
    public void cashBoxPrintsOnEachPrinterTypeAndIsSharedForARange() throws Exception {
        dayOfWork();
        // Printer types run 1 to 6; POS is refused for every report in this class, and ZEBRA also
        // for invoices, restocking and inventory.
        for (int p = 1; p <= 6; p++) {
            printer(p);
            report(CASH_BOX, null, PRINT);
            if (p == POS) unavailable(p, NO_FORMAT);
            else printed(p, "CUADRE", "1,250.00", "2,500.00", "Arroz selecto 10 lb");
        }
        // Passing a range takes the date-picker path in report(), so sharing is checked on the
        // from/to route, not just today.
        report(CASH_BOX, new String[]{YESTERDAY, TODAY}, SHARE);
        shared("Cuadre V001 " + TODAY, "CUADRE", "1,250.00", "2,500.00", "Arroz selecto 10 lb");
    }

    @Test
    public void receiptsDetailPrintsOnEachPrinterTypeAndIsSharedForARange() throws Exception {
        dayOfWork();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            report(RECEIPTS, null, PRINT);
            if (p == POS) unavailable(p, NO_FORMAT);
            else printed(p, "CUADRE", "CL0001", "2,500.00");
        }
        report(RECEIPTS, new String[]{YESTERDAY, TODAY}, SHARE);
        shared("Cuadre recibos V001 " + TODAY, "Colmado La Esperanza", "2,500.00");
    }

    @Test
    public void invoicesDetailPrintsOnItsPrintersAndIsSharedForARange() throws Exception {
        dayOfWork();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            report(INVOICES, null, PRINT);
            if (p == ZEBRA || p == POS) unavailable(p, NO_FORMAT);
            else printed(p, "CUADRE FACTURAS", "Supermercado El Buen", "1,250.00");
        }
        report(INVOICES, new String[]{YESTERDAY, TODAY}, SHARE);
        shared("Cuadre facturas V001 " + TODAY, "Supermercado El Buen Precio", "1,250.00");
    }

    @Test
    public void restockingPrintsOnItsPrintersAndIsSharedForARange() throws Exception {
        dayOfWork();
        for (int p = 1; p <= 6; p++) {
            printer(p);
            report(RESTOCKING, null, PRINT);
            if (p == ZEBRA || p == POS) unavailable(p, NO_FORMAT);
            else printed(p, "REPOSICION", "Arroz selecto 10 lb", "P003", "5");
        }
        report(RESTOCKING, new String[]{YESTERDAY, TODAY}, SHARE);
        shared("Reposicion V001 " + TODAY, "Arroz selecto 10 lb", "P003");
    }

    @Test
    public void inventoryPrintsOnItsPrintersAndIsShared() throws Exception {
        // There is no dayOfWork here: inventory lists products, not the day's documents, and
        // report() answers its yes/no question instead of a day choice.
        for (int p = 1; p <= 6; p++) {
            printer(p);
            report(INVENTORY, null, PRINT);
            if (p == ZEBRA || p == POS) unavailable(p, NO_FORMAT);
            else printed(p, "INV", "Refresco de naranja 2 L", "P001", "Arroz selecto 10 lb");
        }
        report(INVENTORY, null, SHARE);
        shared("Inventario V001 " + TODAY, "Refresco de naranja 2 L", "P001", "Arroz selecto 10 lb");
    }

    /** Today's work: an invoice of 5 bags of rice for 1,250.00 and a receipt of 2,500.00. */
    void dayOfWork() {
        invoice();
        receipt(0);
    }

    /** Opens the report on a fresh DashboardReports, for today (range null) or {from, to}, and picks print or share. */
    void report(int row, String[] range, int option) throws Exception {
        // Builds a new activity on each call, so the dialogs that getLatestDialog returns below
        // belong to this call and not to an earlier one.
        DashboardReports reports = Robolectric.buildActivity(DashboardReports.class).setup().get();
        ListView options = reports.findViewById(R.id.listViewOptionsSettings);
        options.performItemClick(null, row, row);
        // Runs the posted work so the dialog opened by the row click exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        if (row == INVENTORY) yes();
        else if (range == null) button(DialogInterface.BUTTON_POSITIVE);
        else {
            // The negative button leads to a choice of days; each day in range then answers one
            // DatePickerDialog in order: from first, then to.
            button(DialogInterface.BUTTON_NEGATIVE);
            for (String day : range) {
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                String[] ymd = day.split("-");
                // DatePicker months are zero-based, so a month part of 3 becomes index 2; year and
                // day pass through as they are.
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling after each confirm lets the next picker, or the final choice, appear
                // before the next getLatestDialog.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Unlike the day question handled by button(), the print-or-share list is an androidx
        // AlertDialog, so a different cast is needed here.
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, option, option);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Presses one button of the latest framework AlertDialog and runs the work that the press
    // posts.
    static void button(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void zebraCashBoxSendsEachCommandOnItsOwnLineWithItsPositionApart() throws Exception {
        dayOfWork();
        printer(ZEBRA);
        report(CASH_BOX, null, PRINT);
        String text = printed(ZEBRA, "CUADRE", "Arroz selecto 10 lb", "P003");
        // Splits on optional CR before LF, so CRLF output gives clean lines; "T 7 0 10 20 CUADRE"
        // matches, but "T 7 0 10 20CUADRE" fails because text must be set apart from the four
        // numbers by a space.
        for (String line : text.split("\r?\n"))
            if (line.startsWith("T ") || line.startsWith("SETMAG"))
                assertTrue(line, line.matches("T( \\d+){4}( .*)?|SETMAG \\d+ \\d+"));
    }
}
