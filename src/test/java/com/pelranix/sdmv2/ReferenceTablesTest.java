/*
 * Checks that, after a login and a full download, the reference-table models return the rows that
 * download brought, filtered to the logged-in company and seller. It then checks that one screen
 * shows a value read from those tables. Each model is built on the dashboard activity, and most
 * take the device settings held in Repository._DeviceSetting after the download.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;

import com.pelranix.sdmv2.controllers.CustomerDiscount;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomerDiscountModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.receivables.TypesAccountReceivableModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.customer_dashboard.CustomerDashActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferenceTablesTest {

    @Test
    public void referenceTablesComeFromTheReceivedData() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        // Read after loginAndReceive, so the models below get the settings that the download
        // stored.
        DeviceSettingsController d = Repository._DeviceSetting;
        assertEquals(2, new AreasModel(dash, d).getAllAreas().size());   // the company's areas only
        assertEquals("Zona Oriental", new AreasModel(dash, d).getArea("Z1").getAreaName());
        assertEquals(2, new RoutesModel(dash, d).getAllRoutes().size());   // the seller's routes only
        assertEquals("Ruta Gazcue", new RoutesModel(dash, d).getRoute("R02").getRouteName());
        assertEquals("Lunes", new DaysModel(dash).getDay(2).getDayName());
        assertEquals(7, new DaysModel(dash).getAllDays().size());
        // get(1) is the second entry of the list, not a code.
        assertEquals("Contado", new TypesAccountReceivableModel(dash, d).getAllTypesAccountsReceivable().get(1).getTypesAccountsReceivableName());
        // Discount 1 comes back with its detail rows attached.
        CustomerDiscount discount = new CustomerDiscountModel(dash).get(1);
        assertEquals("Pronto pago", discount.getDiscount_name());
        assertEquals(2, discount.getCustomerDiscountDetails().size());
        // The second detail row starts at day 16 and takes 1.5 percent, an exact match with a
        // delta of 0.
        assertEquals(16, discount.getCustomerDiscountDetails().get(1).getFrom_days());
        assertEquals(1.5, discount.getCustomerDiscountDetails().get(1).getDiscount_percent(), 0);
        // Two banks for company "01", with null passed as the first filter.
        assertEquals(2, new BanksModel(dash).getAllBanks(null, "01").size());
        assertEquals("[Banco Reservas del Sur] 240-115522-7", new BanksModel(dash).getBankAccounts().get(1).toString());

        // The customer dashboard for CL0003 shows a day name read from the days table, which
        // proves the screen uses the received data.
        CustomerDashActivity customer = App.customerOption(dash, "CL0003", "");   // the screens read them
        assertEquals("Martes", ((android.widget.TextView) customer.findViewById(R.id.visit_text)).getText().toString());
    }
}
