/*
 * Lists five reports (cash box, cash box detail of receipts, cash box detail of invoices,
 * restocking and inventory) and drives each through a chain of dialogs. Tapping a row opens a
 * dialog that takes either today's date or a range picked with two chained date pickers. The range
 * goes to a *Method dialog that asks whether to print or share. Printing calls a print* method
 * that picks a path by the user's printer type; sharing calls the matching Share repository. The
 * date pickers write into the fromDate and toDate fields, and the Datecs path hands its work over
 * through static fields on CashBoxRepository; the inventory report skips the date step.
 */
package com.pelranix.sdmv2.sdm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.SettingsOptionsAdapter;
import com.pelranix.sdmv2.repositories.CashBoxRepository;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectCashBox;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectCashBoxInvoices;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectCashBoxReceipts;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectInventoryList;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P58C.P58C2ConnectRestocking;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectCashBox;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectCashBoxInvoices;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectCashBoxReceipts;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectInventoryList;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P80C.P80C2ConnectRestocking;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraCashBox;
import com.pelranix.sdmv2.repositories.print.zebra.ZebraCashBoxReceipts;
import com.pelranix.sdmv2.repositories.share.ShareReportCashboxDetailInvoicesRepository;
import com.pelranix.sdmv2.repositories.share.ShareReportCashboxDetailReceiptsRepository;
import com.pelranix.sdmv2.repositories.share.ShareReportCashboxInventoryRepository;
import com.pelranix.sdmv2.repositories.share.ShareReportCashboxRepository;
import com.pelranix.sdmv2.repositories.share.ShareReportCashboxRestockingRepository;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Activity behind the reports list; both the toolbar navigation button and the item_return_app
 * menu item end up in closeWindow.
 */
public class DashboardReports extends SDMActivity {

    /**
     * One value per list row, used only to turn a clicked position into a report; its order
     * mirrors the rows built in onCreate.
     */
    public enum options_type {
        CASH_BOX,
        CASH_BOX_DETAILS_RECEIPTS,
        CASH_BOX_DETAILS_INVOICES,
        RESTOCKING,
        INVENTORY}

    /**
     * Filled by the date picker callbacks: fromDate by the first picker before the second opens,
     * toDate by the second, which then hands both on. The *Method and print* parameters of the
     * same names shadow these fields.
     */
    String fromDate, toDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Held weakly so the static holder does not keep this activity alive after it closes; the
        // print* methods later read Repository._User.
        Repository._Activity = new WeakReference<>(this);
        Repository.getUser();

        // Indexed by the list position in the click listener, so it must keep the same order and
        // length as options, options_details and icons. A new row needs an entry in all four
        // arrays, or a click goes to the wrong report or runs past the end of this array.
        final options_type[] options_calls = {options_type.CASH_BOX,
                options_type.CASH_BOX_DETAILS_RECEIPTS,
                options_type.CASH_BOX_DETAILS_INVOICES,
                options_type.RESTOCKING,
                options_type.INVENTORY};

        String[] options = {getString(R.string.option_cash_box), getString(R.string.option_cash_box_detail_receipts), getString(R.string.option_cash_box_detail_invoices), getString(R.string.option_restocking), getString(R.string.option_inventory)};
        String[] options_details = {getString(R.string.option_cash_box_details), getString(R.string.option_cash_box_details_receipts), getString(R.string.option_cash_box_details_invoices), getString(R.string.option_restocking_details), getString(R.string.option_inventory_details)};
        int[] icons = {
                R.drawable.ic_credit_card,
                R.drawable.ic_credit_card_detail,
                R.drawable.ic_credit_card_detail,
                R.drawable.ic_restocking,
                R.drawable.ic_stock};

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.view_dashboard_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        ListView listView = findViewById(R.id.listViewOptionsSettings);
        // Receives three parallel arrays; row i shows options[i], options_details[i] and icons[i].
        SettingsOptionsAdapter SettingOptionsAdapter = new SettingsOptionsAdapter(getApplicationContext(), options, options_details, icons);
        listView.setAdapter(SettingOptionsAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Example: tapping the fourth row gives position 3, options_calls[3] is RESTOCKING, so
            // setCashRestocking runs.
            switch (options_calls[position]) {
                case CASH_BOX:
                    setCashBox();
                    break;
                case CASH_BOX_DETAILS_RECEIPTS:
                    setCashBoxDetailsReceipts();
                    break;
                case CASH_BOX_DETAILS_INVOICES:
                    // The no-argument overload is the list entry point; the two-argument overload
                    // of the same name is the one that prints.
                    printCashboxDetailsInvoices();
                    break;
                case RESTOCKING:
                    setCashRestocking();
                    break;
                case INVENTORY:
                    setCashBoxInventoryList();
                    break;
            }
        });
    }

    /**
     * Shared exit used by the toolbar navigation button and the menu item, so both leave the same
     * way.
     */
    private void closeWindow() {
        new ADGCloseAndStartActivity(DashboardReports.this, false, DashboardActivity.class, R.string.app_name_large);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_general, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_return_app) {
            closeWindow();
        }
        // Returns true for every item, so each selection counts as handled even when it is not
        // item_return_app.
        return true;
    }

    /**
     * Entry for the cash box report with three buttons: "Del día" uses today as both ends of the
     * range, "Fecha" starts the two-step picker, and "Cancelar" just closes. All three flows end
     * in cashboxMethod.
     */
    public void setCashBox() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setIcon(R.mipmap.ic_app_icon_new);
        dlgAlert.setMessage(getString(R.string.alert_dialog_message_print_cash_box));
        dlgAlert.setTitle(getString(R.string.app_name_large));

        dlgAlert.setNegativeButton("Fecha", (dialogInterface, which) -> {

            // Built first so the "from" callback below can capture it and show it; the "to"
            // callback is the last step and calls cashboxMethod with both fields.
            DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        // DatePicker months are zero-based, hence the +1, and %02d pads to two
                        // digits. Example: year Y, monthOfYear 2, dayOfMonth 5 gives "Y-03-05".
                        toDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        cashboxMethod(fromDate,toDate);
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            toDatePickerDialog.setTitle("Hasta fecha");

            // First step of the range; its callback stores fromDate and only then opens the "to"
            // picker, so fromDate is set before cashboxMethod reads it.
            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        toDatePickerDialog.show();
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            fromDatePickerDialog.setTitle("Desde fecha");

            // Only this picker is shown here; the "to" picker appears from its callback.
            fromDatePickerDialog.show();
        });

        // The same date string is passed as from and to, so the report covers today only.
        dlgAlert.setPositiveButton("Del día", (dialogInterface, which) -> cashboxMethod(DateTime.getDate(), DateTime.getDate()));

        dlgAlert.setNeutralButton("Cancelar", (dialogInterface, which) -> { });

        // Tapping outside or pressing back closes the dialog without running anything.
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Same flow as setCashBox but ends in cashboxDetailsInvoicesMethod; its message uses the same
     * detail string as setCashBoxDetailsReceipts.
     */
    public void printCashboxDetailsInvoices() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setIcon(R.mipmap.ic_app_icon_new);
        dlgAlert.setMessage(getString(R.string.alert_dialog_message_print_cash_box_details));
        dlgAlert.setTitle(getString(R.string.app_name_large));

        dlgAlert.setNegativeButton("Fecha", (dialogInterface, which) -> {

            // The second picker; its callback ends the chain by passing both fields to
            // cashboxDetailsInvoicesMethod.
            DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        toDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        cashboxDetailsInvoicesMethod(fromDate,toDate);
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            toDatePickerDialog.setTitle("Hasta fecha");

            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        // Same zero-based month handling as in setCashBox; the "to" picker is
                        // shown only after fromDate is stored.
                        fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        toDatePickerDialog.show();
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            fromDatePickerDialog.setTitle("Desde fecha");

            fromDatePickerDialog.show();
        });

        dlgAlert.setPositiveButton("Del día", (dialogInterface, which) -> cashboxDetailsInvoicesMethod(DateTime.getDate(), DateTime.getDate()));

        dlgAlert.setNeutralButton("Cancelar", (dialogInterface, which) -> { });

        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Same dialog and picker chain as setCashBox, ending in cashboxDetailsReceiptsMethod.
     */
    public void setCashBoxDetailsReceipts() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setIcon(R.mipmap.ic_app_icon_new);
        dlgAlert.setMessage(getString(R.string.alert_dialog_message_print_cash_box_details));
        dlgAlert.setTitle(getString(R.string.app_name_large));

        dlgAlert.setNegativeButton("Fecha", (dialogInterface, which) -> {

            DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        toDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        // Reads fromDate, which the "from" callback set just before showing this
                        // picker.
                        cashboxDetailsReceiptsMethod(fromDate,toDate);
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            toDatePickerDialog.setTitle("Hasta fecha");

            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        toDatePickerDialog.show();
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            fromDatePickerDialog.setTitle("Desde fecha");

            fromDatePickerDialog.show();
        });

        dlgAlert.setPositiveButton("Del día", (dialogInterface, which) -> cashboxDetailsReceiptsMethod(DateTime.getDate(), DateTime.getDate()));

        dlgAlert.setNeutralButton("Cancelar", (dialogInterface, which) -> { });

        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Same dialog and picker chain as setCashBox, ending in cashboxRestockingMethod.
     */
    public void setCashRestocking() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setIcon(R.mipmap.ic_app_icon_new);
        dlgAlert.setMessage(getString(R.string.alert_dialog_message_print_cash_box_restocking));
        dlgAlert.setTitle(getString(R.string.app_name_large));

        dlgAlert.setNegativeButton("Fecha", (dialogInterface, which) -> {

            DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        toDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        // Reads fromDate, which the "from" callback set just before showing this
                        // picker.
                        cashboxRestockingMethod(fromDate,toDate);
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            toDatePickerDialog.setTitle("Hasta fecha");

            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
                    this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        fromDate = year + "-" + String.format(Locale.getDefault(), "%02d", monthOfYear + 1) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        toDatePickerDialog.show();
                    },
                    Integer.parseInt(DateTime.getYear()), Integer.parseInt(DateTime.getMonth())-1, Integer.parseInt(DateTime.getDay())
            );
            fromDatePickerDialog.setTitle("Desde fecha");

            fromDatePickerDialog.show();
        });

        dlgAlert.setPositiveButton("Del día", (dialogInterface, which) -> cashboxRestockingMethod(DateTime.getDate(), DateTime.getDate()));

        dlgAlert.setNeutralButton("Cancelar", (dialogInterface, which) -> { });

        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * No date step here: cashboxInventoryMethod is passed to CreateDialog.YesNo as the callback,
     * and printing later uses today's date.
     */
    public void setCashBoxInventoryList() {
        CreateDialog.YesNo(DashboardReports.this, getString(R.string.app_name_large), getString(R.string.alert_dialog_message_print_cash_box_inventory_list), this::cashboxInventoryMethod, R.mipmap.ic_print);
    }

    /**
     * Asks whether to print or share the chosen range. The choice is only stored when a row is
     * tapped, and OK acts on it; with no row chosen, OK does nothing.
     */
    public void cashboxMethod(String fromDate, String toDate) {

        String[] opciones = {"Imprimir","Compartir"};
        // A one-element array, because the click lambda cannot assign a local variable; -1 means
        // no row is preselected.
        final int[] seleccionado = {-1};

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Elige una opción")
                .setSingleChoiceItems(opciones, seleccionado[0], (dialog, which) -> seleccionado[0] = which)
                .setPositiveButton("OK", (dialog, which) -> {
                    // Index 0 is "Imprimir" and index 1 is "Compartir", matching the order of
                    // opciones.
                    if (seleccionado[0] == 0) {
                        printCashbox(fromDate,toDate);
                    } else if (seleccionado[0] == 1) {
                        ShareReportCashboxRepository.Share(fromDate,toDate,false);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Checks printer types in order and the first match wins, so a user flagged for more than one
     * type gets the earliest branch. If the user matches none of the checks, nothing is printed
     * and no message is shown.
     */
    private void printCashbox(String fromDate, String toDate) {
        if(Repository._User.isDatecs250() || Repository._User.isDatecs350()){
            // CashBoxRepository takes its input through static fields, so this activity and the
            // report code are written just before print is called; every print* method writes both
            // again.
            CashBoxRepository._Activity = new WeakReference<>(this);
            // Code 0 is used by the cash box report; the other reports pass 1 to 4 on the same
            // path.
            CashBoxRepository._printDetails = 0;
            CashBoxRepository.print(fromDate,toDate);
        }else if(Repository._User.isZebraMZ320()){
            ZebraCashBox.printCuadre(fromDate,toDate);
        }else if(Repository._User.isP58_2Connect()){
            // The 2Connect reports run as Runnables on a new thread each, so this method returns
            // before printing finishes.
            new Thread(new P58C2ConnectCashBox(fromDate,toDate)).start();
        }else if(Repository._User.isP80_2Connect()){
            new Thread(new P80C2ConnectCashBox(fromDate,toDate)).start();
        }else if(Repository._User.isPOS_2C_V10()){
            // This printer type gets only a warning toast for this report.
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }
    }

    /**
     * Same print-or-share dialog as cashboxMethod, routed to the receipts detail report.
     */
    public void cashboxDetailsReceiptsMethod(String fromDate, String toDate) {

        String[] opciones = {"Imprimir","Compartir"};
        final int[] seleccionado = {-1};

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Elige una opción")
                .setSingleChoiceItems(opciones, seleccionado[0], (dialog, which) -> seleccionado[0] = which)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (seleccionado[0] == 0) {
                        printCashboxDetailsReceipts(fromDate,toDate);
                    } else if (seleccionado[0] == 1) {
                        ShareReportCashboxDetailReceiptsRepository.Share(fromDate,toDate,false);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
        }

    /**
     * Same dispatch order as printCashbox; the Zebra path here uses ZebraCashBoxReceipts.
     */
    private void printCashboxDetailsReceipts(String fromDate, String toDate) {
        if(Repository._User.isDatecs250() || Repository._User.isDatecs350()){
            CashBoxRepository._Activity = new WeakReference<>(this);
            // Code 4 is the receipts detail report on the CashBoxRepository path.
            CashBoxRepository._printDetails = 4;
            CashBoxRepository.print(fromDate,toDate);
        }else if(Repository._User.isZebraMZ320()){
            ZebraCashBoxReceipts.printCuadre(fromDate,toDate);
        }else if(Repository._User.isP58_2Connect()){
            new Thread(new P58C2ConnectCashBoxReceipts(fromDate,toDate)).start();
        }else if(Repository._User.isP80_2Connect()){
            new Thread(new P80C2ConnectCashBoxReceipts(fromDate,toDate)).start();
        }else if(Repository._User.isPOS_2C_V10()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }
    }

    /**
     * Same print-or-share dialog as cashboxMethod, routed to the invoices detail report.
     */
    public void cashboxDetailsInvoicesMethod(String fromDate, String toDate) {

        String[] opciones = {"Imprimir","Compartir"};
        final int[] seleccionado = {-1};

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Elige una opción")
                .setSingleChoiceItems(opciones, seleccionado[0], (dialog, which) -> seleccionado[0] = which)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (seleccionado[0] == 0) {
                        printCashboxDetailsInvoices(fromDate,toDate);
                    } else if (seleccionado[0] == 1) {
                        ShareReportCashboxDetailInvoicesRepository.Share(fromDate,toDate,false);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
        }

    /**
     * Two-argument overload that prints; unlike the cash box and receipts reports, both the Zebra
     * and POS_2C_V10 branches only show a warning toast.
     */
    private void printCashboxDetailsInvoices(String fromDate, String toDate) {
        if(Repository._User.isDatecs250() || Repository._User.isDatecs350()){
            CashBoxRepository._Activity = new WeakReference<>(this);
            // Code 1 is the invoices detail report on the CashBoxRepository path.
            CashBoxRepository._printDetails = 1;
            CashBoxRepository.print(fromDate,toDate);
        }else if(Repository._User.isZebraMZ320()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }else if(Repository._User.isP58_2Connect()){
            new Thread(new P58C2ConnectCashBoxInvoices(fromDate,toDate)).start();
        }else if(Repository._User.isP80_2Connect()){
            new Thread(new P80C2ConnectCashBoxInvoices(fromDate,toDate)).start();
        }else if(Repository._User.isPOS_2C_V10()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }
    }

    /**
     * Same print-or-share dialog as cashboxMethod, routed to the restocking report.
     */
    public void cashboxRestockingMethod(String fromDate, String toDate) {

        String[] opciones = {"Imprimir","Compartir"};
        final int[] seleccionado = {-1};

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Elige una opción")
                .setSingleChoiceItems(opciones, seleccionado[0], (dialog, which) -> seleccionado[0] = which)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (seleccionado[0] == 0) {
                        printCashboxRestocking(fromDate,toDate);
                    } else if (seleccionado[0] == 1) {
                        ShareReportCashboxRestockingRepository.Share(fromDate,toDate,false);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Same dispatch as printCashboxDetailsInvoices: Datecs goes through CashBoxRepository,
     * 2Connect runs on a thread, and Zebra and POS_2C_V10 get a warning toast.
     */
    private void printCashboxRestocking(String fromDate, String toDate) {
        if(Repository._User.isDatecs250() || Repository._User.isDatecs350()){
            CashBoxRepository._Activity = new WeakReference<>(this);
            // Code 2 is the restocking report on the CashBoxRepository path.
            CashBoxRepository._printDetails = 2;
            CashBoxRepository.print(fromDate,toDate);
        }else if(Repository._User.isZebraMZ320()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }else if(Repository._User.isP58_2Connect()){
            new Thread(new P58C2ConnectRestocking(fromDate,toDate)).start();
        }else if(Repository._User.isP80_2Connect()){
            new Thread(new P80C2ConnectRestocking(fromDate,toDate)).start();
        }else if(Repository._User.isPOS_2C_V10()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }
    }

    /**
     * Same print-or-share dialog with no range; sharing calls the inventory repository with only
     * the flag.
     */
    public void cashboxInventoryMethod() {

        String[] opciones = {"Imprimir","Compartir"};
        final int[] seleccionado = {-1};

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Elige una opción")
                .setSingleChoiceItems(opciones, seleccionado[0], (dialog, which) -> seleccionado[0] = which)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (seleccionado[0] == 0) {
                        printCashboxInventoryList();
                    } else if (seleccionado[0] == 1) {
                        ShareReportCashboxInventoryRepository.Share(false);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Takes no range and passes today's date as both ends to the Datecs and 2Connect paths; Zebra
     * and POS_2C_V10 get a warning toast.
     */
    private void printCashboxInventoryList() {
        if(Repository._User.isDatecs250() || Repository._User.isDatecs350()){
            CashBoxRepository._Activity = new WeakReference<>(this);
            // Code 3 is the inventory report on the CashBoxRepository path.
            CashBoxRepository._printDetails = 3;
            CashBoxRepository.print(DateTime.getDate(), DateTime.getDate());
        }else if(Repository._User.isZebraMZ320()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }else if(Repository._User.isP58_2Connect()){
            new Thread(new P58C2ConnectInventoryList(DateTime.getDate(), DateTime.getDate())).start();
        }else if(Repository._User.isP80_2Connect()){
            new Thread(new P80C2ConnectInventoryList(DateTime.getDate(), DateTime.getDate())).start();
        }else if(Repository._User.isPOS_2C_V10()){
            FancyToast.makeText(this, "Formato de impresión no disponible para esta impresora.", FancyToast.LENGTH_SHORT, FancyToast.WARNING,false).show();
        }
    }

}
