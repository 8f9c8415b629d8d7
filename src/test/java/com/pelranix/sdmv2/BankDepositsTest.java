/*
 * Tests bank deposits: picking undeposited receipts by payment method, counting the cash,
 * attaching a camera voucher, then listing, viewing, printing and sending the deposit. The check
 * and cash receipts are created through ReceiptsTest.pay, and each new deposit consumes the
 * receipts it takes. Later steps therefore depend on the order of earlier ones. The first deposit,
 * by check, takes the check receipt; the second, for all methods, only finds the cash one. Because
 * it holds cash, the second deposit goes through the money-count screen, and the list then shows
 * the check deposit in row 0 and the cash deposit in row 1.
 */
package com.pelranix.sdmv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.updates.bank_deposit.BankDeposit;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositListActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositMoneyCounterActivity;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositNewActivity;
import com.pelranix.sdmv2.updates.bank_deposit.ReceiptsListForBankDepositActivity;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BankDepositsTest {

    /**
     * Reads the label text of a TextView found by id.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Picks every receipt the new-deposit screen offers for the payment method and saves the deposit. */
    static ReceiptsListForBankDepositActivity pickAndSave(BankDepositNewActivity deposit, int method) throws Exception {
        // The payment method is a radio-button id, such as cheque or all methods.
        deposit.findViewById(method).performClick();
        shadowOf(deposit).clickMenuItem(R.id.action_next);
        ReceiptsListForBankDepositActivity receipts = App.open(ReceiptsListForBankDepositActivity.class);
        // Select-all marks every row listed, so the deposit takes every receipt offered.
        receipts.findViewById(R.id.checkBoxSelectAll).performClick();
        shadowOf(receipts).clickMenuItem(R.id.action_save);
        // Confirms the save dialog; the app then moves on to the money count or back to the list.
        App.yes();
        return receipts;
    }

    /**
     * The picture dialog's content view holds the ImageView as its first child; its bitmap is the
     * voucher that was loaded.
     */
    static Bitmap shownPicture() {
        Dialog picture = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) ((android.view.ViewGroup) picture.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void receiptsAreDepositedWithTheMoneyCountAndVoucherThenListedViewedPrintedAndSent() throws Exception {
        DashboardActivity dash = App.loginAndReceive();
        BankDepositListActivity list = App.fromDrawer(dash, R.id.nav_bank_deposits, BankDepositListActivity.class);
        list.findViewById(R.id.fabAddBankDeposit).performClick();
        shadowOf(App.open(BankDepositNewActivity.class)).clickMenuItem(R.id.action_next);
        // With no receipts yet, going to the next step shows this message instead of a receipts
        // list.
        assertEquals("Sin transacciones\nNo existen recibos de ingreso sin depósito bancario bajo los criterios seleccionados.\n", App.message());

        // The fourth argument chooses cash (false) or check (true); pay returns the code of the
        // receipt it creates.
        int cash = ReceiptsTest.pay(dash, "CL0001", "3000", false);
        int check = ReceiptsTest.pay(dash, "CL0002", "5000", true);
        list = App.fromDrawer(dash, R.id.nav_bank_deposits, BankDepositListActivity.class);
        list.findViewById(R.id.fabAddBankDeposit).performClick();
        ReceiptsListForBankDepositActivity receipts = pickAndSave(App.open(BankDepositNewActivity.class), R.id.radioButtonCheque);
        // Choosing the cheque method lists only the check receipt for 5000.
        assertEquals(1, ((ListView) receipts.findViewById(R.id.listViewReceipts)).getAdapter().getCount());   // only the check receipt
        // With no cash in the deposit, the money count is skipped and the app goes straight back
        // to the list.
        list = App.open(BankDepositListActivity.class);   // no cash: no money count

        list.findViewById(R.id.fabAddBankDeposit).performClick();
        BankDepositNewActivity deposit = App.open(BankDepositNewActivity.class);
        // The voucher button starts a camera capture for a result; the test answers it with a 40
        // by 30 bitmap in the "data" extra.
        deposit.findViewById(R.id.voucherButton).performClick();
        Intent camera = shadowOf(deposit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(deposit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(deposit.getString(R.string.transfer_voucher_loaded), text(deposit, R.id.TextViewVoucher));
        ((EditText) deposit.findViewById(R.id.editTextNote)).setText("Depósito de la tarde");
        receipts = pickAndSave(deposit, R.id.radioButtonAll);
        // The check receipt already belongs to the first deposit, so all methods now offer only
        // the cash receipt for 3000.
        assertEquals(1, ((ListView) receipts.findViewById(R.id.listViewReceipts)).getAdapter().getCount());   // the check one is deposited already

        BankDepositMoneyCounterActivity counter = App.open(BankDepositMoneyCounterActivity.class);   // the setting asks for it and there is cash
        // The total to count is the cash of the deposit.
        assertEquals("RD$ 3,000.00", text(counter, R.id.textViewTotalAmount));
        ((EditText) counter.findViewById(R.id.twoThousandEditText)).setText("1");
        ((EditText) counter.findViewById(R.id.oneThousandEditText)).setText("1");
        // One 2000 note and one 1000 note make 2000 + 1000 = 3000, which matches the total.
        assertEquals("RD$ 3,000.00", text(counter, R.id.totalCounterText));
        shadowOf(counter).clickMenuItem(R.id.item_next);
        App.yes();   // "¿Desea guardar el desglose?"

        list = App.open(BankDepositListActivity.class);
        assertEquals("2", text(list, R.id.textViewBankDepositsQty));
        ListView deposits = list.findViewById(R.id.listViewBankDeposits);
        // Rows follow the order of saving: the check deposit first, then the cash deposit.
        BankDeposit byCheck = (BankDeposit) deposits.getAdapter().getItem(0), inCash = (BankDeposit) deposits.getAdapter().getItem(1);
        assertEquals(5000, byCheck.getCheque_amount(), 0);
        assertEquals(3000, inCash.getCash_amount(), 0);
        assertEquals("Depósito de la tarde", inCash.getNote());
        // One money-count row is kept for each denomination entered: 2000 and 1000.
        assertEquals(2, inCash.getMoneyCounters().size());
        // Each receipt records the id of the deposit that took it.
        assertEquals(byCheck.getBank_deposit_id(), new ReceivablesHeaderModel(list, Repository._DeviceSetting).getReceipt(check).getBankDepositId());
        assertEquals(inCash.getBank_deposit_id(), new ReceivablesHeaderModel(list, Repository._DeviceSetting).getReceipt(cash).getBankDepositId());

        App.contextItem(deposits, 1, R.id.item_money_counter);
        // The money-count dialog lists the two counted denominations.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        App.contextItem(deposits, 1, R.id.item_show_voucher);
        // The width of 40 shows this is the bitmap returned by the camera.
        assertEquals(40, shownPicture().getWidth());
        int printed = com.datecs.api.printer.PrintLog.printed.length();
        App.contextItem(deposits, 1, R.id.item_print);
        App.yes();
        // Printing finishes later, so this waits for "Firma" to appear after the offset before it
        // reads the slip.
        assertTrue(App.waitUntil(() -> com.datecs.api.printer.PrintLog.printed.indexOf("Firma", printed) > 0));
        String slip = com.datecs.api.printer.PrintLog.printed.substring(printed);
        assertTrue(slip, slip.contains("DEPOSITO BANCARIO") && slip.contains("DEPOSITO #: " + inCash.getBank_deposit_id()) && slip.contains("CUENTA: 100-200300-1"));
        assertTrue(slip, slip.contains("CL0001") && slip.contains("EFECTIVO: RD$3,000.00") && slip.contains("TOTAL: RD$3,000.00"));

        // The show item opens the deposit screen, which shows the bank, the note, the receipt
        // count and the total.
        App.contextItem(deposits, 1, R.id.item_show);
        BankDepositActivity view = App.open(BankDepositActivity.class);
        assertEquals("Banco Caribe Atlántico", text(view, R.id.textViewBankName));
        assertEquals("Depósito de la tarde", text(view, R.id.textViewNote));
        assertEquals("1", text(view, R.id.textViewReceiptsQty));
        assertEquals("RD$ 3,000.00", text(view, R.id.textViewTotalAmount));
        // The voucher can also be shown from the deposit screen's menu.
        shadowOf(view).clickMenuItem(R.id.item_show_voucher);
        assertEquals(40, shownPicture().getWidth());

        App.sendAll(view);
        Map<String, Object> sent = null;
        // Picks the posted deposit by its id and the seller code, because the server keeps
        // everything it has received.
        for (Map<String, Object> m : App.server().received("bank_deposits"))
            if (String.valueOf(m.get("bank_deposit_id")).equals(String.valueOf(inCash.getBank_deposit_id())) && "V001".equals(m.get("seller_code"))) sent = m;
        assertEquals(3000, ((Number) sent.get("cash_amount")).doubleValue(), 0);
        // The receipt details are sent as text that contains JSON, with the cash receipt's code.
        assertTrue(String.valueOf(sent.get("bank_deposit_detail")).contains("\"receipt_income_code\":" + cash));
        // The money count is sent with each denomination and how many were counted: one note of
        // 2000.
        assertTrue(String.valueOf(sent.get("bank_deposit_money_counter")).contains("\"denomination\":2000,\"counter\":1"));
        assertFalse(String.valueOf(sent.get("voucher")).isEmpty());
    }
}
