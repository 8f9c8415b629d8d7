/*
 * Drives the sync screens' download against the test server and checks, table by table, how many
 * rows the device database holds afterwards. TABLES and the two count arrays run in parallel:
 * expected pairs them into an ordered map, and rows counts the same tables in the live database,
 * so the two maps compare entry by entry. Each test logs in, opens the sync menu item and builds
 * the screen the dashboard started. It then calls the step that follows the serial check directly
 * and waits on the screen's log text or on the row counts, because the download finishes off the
 * calling thread. The last test changes the stored host password and checks that a refused
 * receivables download leaves the earlier rows in place.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DealsTypesOfAccountsReceivableModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsDeals;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OffersCustomersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitsModel;
import com.pelranix.sdmv2.models.products.ProductFamiliesModel;
import com.pelranix.sdmv2.models.products.ProductGroupsModel;
import com.pelranix.sdmv2.models.products.ProductTypesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomerDiscountModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.receivables.TypesAccountReceivableModel;
import com.pelranix.sdmv2.models.system.CitiesModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.CountriesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.ProvincesModel;
import com.pelranix.sdmv2.models.system.SectorsModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.sync.InstantSyncActivity;
import com.pelranix.sdmv2.updates.sync.ReceivableInvoiceSync;
import com.pelranix.sdmv2.views.forms.SynchronizationForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download ("Recibir datos") from the replacement's data. The screens re-check the user serial first, which the
 * replacement always refuses, so each run starts from the code that follows the check.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    /**
     * Runs before each test, so the counts asserted below start from what App.freshDatabase sets
     * up and not from rows an earlier test downloaded.
     */
    @Before
    public void setUp() { App.freshDatabase(); }

    /**
     * The order here is the order of VENDEDOR and VENDEDOR2: expected reads counts[i] for
     * TABLES[i]. A table added here needs a count at the same position in both arrays, or expected
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TABLES = {SettingsModel.getTableSettings(), CustomersModel.getTableCustomers(), AreasModel.getTableAreas(),
        RoutesModel.getTableRoutes(), CountriesModel.getTableCountries(), ProvincesModel.getTableProvinces(), CitiesModel.getTableCities(),
        SectorsModel.getTableSectors(), TypesAccountReceivableModel.getTableTypesAccountsReceivable(), CustomersModel.getTableCustomerSellerBrands(),
        ProductsModel.getTableProducts(), ClassificationsModel.getTableClassifications(), SubClassificationsModel.getTableSubclassifications(),
        ProductFamiliesModel.getTableProductFamilies(), ProductTypesModel.getTableProductTypes(), ProductGroupsModel.getTableProductGroups(),
        BrandsModel.getTableBrands(), UnitsModel.getTableUnits(), UnitDetailModel.getTableUnitDetails(), HeaderDealsModel.getTableHeaderDeals(),
        DetailsDeals.getTableDetailsDeals(), OffersCustomersModel.getTableOffersCustomer(), DealsTypesOfAccountsReceivableModel.getTableDealsTypesOfAccountsReceivable(),
        ProductsModel.getTableClassificationDiscount(), ReceivableInvoicesModel.getTableReceivableInvoices(),
        ReturnInvoiceProductModel.getTableReturnInvoiceProduct(), CustomerDiscountModel.getTableCustomerDiscount(), CustomerDiscountModel.getTableCustomerDiscountDetails()};
    /** The rows each user gets from data.json, table by table (vendedor's 21 customer-seller brands come in two pages of 20). */
    private static final long[] VENDEDOR = {1, 4, 2, 2, 1, 3, 3, 4, 2, 21, 5, 3, 4, 3, 1, 2, 5, 3, 4, 2, 2, 2, 1, 2, 3, 3, 1, 2};
    /**
     * Same positions as TABLES for vendedor2. The zeros at positions 19 to 22 (header deals, deal
     * details, customer offers and deal account types) mean these tables must stay empty for this
     * user.
     */
    private static final long[] VENDEDOR2 = {1, 2, 1, 1, 1, 3, 3, 4, 2, 1, 2, 1, 1, 1, 1, 1, 5, 3, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2};

    /**
     * The arrays are long[], so the boxed values are Long and match the Long that queryNumEntries
     * gives in rows. With int counts the maps would never be equal. The LinkedHashMap keeps TABLES
     * order, so a failure message lists the tables in that order.
     */
    private static Map<String, Long> expected(long[] counts) {
        Map<String, Long> m = new LinkedHashMap<>();
        for (int i = 0; i < TABLES.length; i++) m.put(TABLES[i], counts[i]);
        return m;
    }

    /**
     * Builds the actual side of the comparison with the same keys in the same order as expected. A
     * table missing from the schema makes the count query throw instead of giving zero.
     */
    private static Map<String, Long> rows(Activity activity) {
        Map<String, Long> m = new LinkedHashMap<>();
        // queryNumEntries runs a row count on each table through the database that CommonModel's
        // handler opens for this activity.
        for (String table : TABLES)
            m.put(table, android.database.DatabaseUtils.queryNumEntries(new CommonModel(activity).getDbHandler().getReadableDatabase(), table));
        return m;
    }

    @Test
    public void receiveTabFillsTheTables() throws Exception {
        // setup() takes the dashboard through create, start and resume before the menu click.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.item_sync);
        // App.next gives the intent the menu click started, and the form is built from it.
        SynchronizationForm form = Robolectric.buildActivity(SynchronizationForm.class, App.next(dashboard)).setup().get();
        // Both passes must end with the same counts, so the second download has to clear the rows
        // of the first one.
        for (int run = 0; run < 2; run++) {   // a second download replaces the rows, it adds none
            // Clearing the log also keeps the wait below from passing at once on the line the
            // first pass already wrote.
            form.textViewSyncLog.setText("");   // what the serial check's positive answer runs once the user confirms
            form.SyncData();
            // The return-invoice details line with its 3 rows is the one this test waits for, so
            // the counts are read only after it has been logged.
            assertTrue(App.waitUntil(() -> form.textViewSyncLog.getText().toString().contains("Detalles de facturas para devoluciones sincronizados: 3")));
            assertEquals(expected(VENDEDOR), rows(form));
        }
        // Reads the device settings the download stored, which the two models below need.
        DeviceSettingsController device = new DeviceSettingsModel(form).getDeviceSettings();
        // Checks stored values and not just row counts: the classification discount keyed by "01",
        // "CL0002" and "BEB" must read exactly 2.5, since a delta of 0 allows no rounding.
        assertEquals(2.5, new ProductsModel(form, device).getClassificationDiscount("01", "CL0002", "BEB").getPercent_discount(), 0);
        // The balance the model gives for CL0001 must come out at exactly 18500.0 from the
        // receivable invoices stored twice over.
        assertEquals(18500.0, new ReceivableInvoicesModel(form, device).getCustomerBalance("CL0001"), 0);
        // The total of 21 in the log shows that the second page, with the one row past the first
        // 20, was fetched and stored.
        assertTrue(form.textViewSyncLog.getText().toString().contains("Clientes por vendedores y marcas sincronizados: 21"));
    }

    @Test
    public void instantSyncReceives() throws Exception {
        // Fixes the ANDROID_ID that Settings.Secure returns before the dashboard is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e71d2b846");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor2", "5678")).setup().get();
        // After the click, the dashboard shows its own dialog with R.id.btnYes, which the test
        // waits for and answers.
        shadowOf(dashboard).clickMenuItem(R.id.item_sync);   // company 02 syncs at once, after a yes
        App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).performClick();
        // Built from the intent the yes started. A wrong screen class would make the reflective
        // call below fail.
        InstantSyncActivity screen = Robolectric.buildActivity(InstantSyncActivity.class, App.next(dashboard)).setup().get();
        // Reflection finds the method by name, so renaming syncSetting breaks this test only at
        // run time, with NoSuchMethodException.
        Method afterSerial = InstantSyncActivity.class.getDeclaredMethod("syncSetting");   // what its serial check's positive answer runs
        // setAccessible lifts the access check, so the method can be invoked whatever its
        // visibility.
        afterSerial.setAccessible(true);
        afterSerial.invoke(screen);

        // Here the wait is on the whole count map, because every poll reads all 28 tables. The
        // test passes once they match VENDEDOR2 before App.waitUntil gives up.
        assertTrue(App.waitUntil(() -> rows(screen).equals(expected(VENDEDOR2))));
        assertTrue(screen.textViewSyncLog.getText().toString().contains("Configuración sincronizada!"));
    }

    @Test
    public void aRefusedReceivablesDownloadKeepsTheReceivablesOnTheDevice() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, App.login("vendedor", "1234")).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.item_sync);
        SynchronizationForm form = Robolectric.buildActivity(SynchronizationForm.class, App.next(dashboard)).setup().get();
        form.SyncData();
        // The first full download must finish before the host is changed, so that receivables rows
        // already exist.
        assertTrue(App.waitUntil(() -> form.textViewSyncLog.getText().toString().contains("Detalles de facturas para devoluciones sincronizados: 3")));
        HostsModel hosts = new HostsModel(form);
        HostsController host = hosts.getHost();
        // A password the server does not accept, stored through HostsModel so that
        // ReceivableInvoiceSync reads it from the host row.
        host.setHostPassword("clave-revocada");
        hosts.updateHost(host);
        // Starts the receivables download alone for the stored host. Its result shows only in the
        // form's log.
        new ReceivableInvoiceSync(form, host.getHostID(), null);
        // The refusal message is the signal that the download ended.
        assertTrue(App.waitUntil(() -> form.textViewSyncLog.getText().toString().contains("Clave de acceso (apikey) inválida")));
        // Only the receivable invoices table is compared: after the refusal it must still hold the
        // 3 rows of the first download (position 24 of VENDEDOR).
        assertEquals(expected(VENDEDOR).get(ReceivableInvoicesModel.getTableReceivableInvoices()), rows(form).get(ReceivableInvoicesModel.getTableReceivableInvoices()));
    }
}
