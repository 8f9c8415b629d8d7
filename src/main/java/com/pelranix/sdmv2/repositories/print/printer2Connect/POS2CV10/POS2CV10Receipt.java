/*
 * Prints a payment receipt for a receivables transaction on a POS printer that is reached through
 * a bound Android print service. SetPrinter sends one bind request per copy and pauses between
 * requests, while a non-cancelable progress dialog shows each step. Each accepted bind prints the
 * logo, header, body, footer and banner in its connection callback, in that order, and then
 * unbinds. The constructor reads settings that fix the copy count, the pause length and whether
 * company branding is printed. After the loop, the two caller Runnables run only if at least one
 * bind was accepted.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.POS2CV10;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CollectorsController;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.ReceivableDetailsController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;

import java.util.ArrayList;

import recieptservice.com.recieptservice.PrinterInterface;

public class POS2CV10Receipt extends Repository implements Runnable 
{
    private final String TAG = "2C-POS-V10";

	//Transaction data

	private final ReceivablesHeaderController receiptHeader;
	private final ArrayList<ReceivableDetailsController> receiptsDetails;

	//Transaction Settings

	private final int copies;
	/**
	 * True only when the setting equals 1 and the device's company code differs, ignoring case,
	 * from the receipt's company. It then suppresses the logo, the banner, the company header
	 * block and the footer brand line.
	 */
	private final boolean notPrintHeader;
	private final boolean printLogo;
	private final boolean printBanner;
	private final boolean showCustomerBalance;
	/**
	 * Runs after all copies have been requested, only if some bind succeeded. It may be null.
	 */
	private final Runnable markAsPrinted;
	/**
	 * Runs before markAsPrinted under the same condition. It may be null.
	 */
	private final Runnable cancelPermission;

	/**
	 * Milliseconds to pause after each bind request.
	 */
	private final int interval;
    /**
     * Paper width in characters. It sets the length of the rules and the column padding in the
     * detail lines.
     */
    private final int ChartLength = 32;
	
	private final CustomProgressBarSpinner progressDialog;

	public POS2CV10Receipt(ReceivablesHeaderController receipt, ArrayList<ReceivableDetailsController> receiptsDetails, Runnable markAsPrinted, Runnable cancelPermission)
	{
		receiptHeader = receipt;
		this.receiptsDetails = receiptsDetails;
		// A copy count of 0 or below becomes 1, so at least one copy is always requested. For
		// example, 3 gives three binds and 0 gives one.
		this.copies = _SettingController.getPrint_copies() > 0 ? _SettingController.getPrint_copies() : 1;
		this.notPrintHeader = _SettingController.getNot_print_header_on_receipts() == 1 && !_DeviceSetting.getDeviceSettingCompanyCode().equalsIgnoreCase(receipt.getCompanyID());
		this.printLogo = !notPrintHeader;
		this.printBanner = !notPrintHeader;
		this.showCustomerBalance = _SettingController.getShow_customer_balance_in_print() == 1;
		this.markAsPrinted = markAsPrinted;
		this.cancelPermission = cancelPermission;
		// With waiting enabled and a waiting time of 5, the pause is 5000 ms. Otherwise it is a
		// fixed 1000 ms.
		this.interval = _SettingController.getWait_to_print_copy() == 1 ? 1000 * _SettingController.getWaiting_time_to_print_copy() : 1000;

		// Built against the activity from the Repository base and made non-cancelable, so the user
		// cannot dismiss it while copies are still being requested.
		progressDialog = new CustomProgressBarSpinner(_Activity.get());
		progressDialog.setCancelable(false);

		// Allows the logo and banner images to be downloaded on the calling thread
		StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(gfgPolicy);
	}

    @Override
    public void run() {
        // Delegates to SetPrinter. That method sleeps, so calling it on the UI thread would freeze
        // the screen for copies times interval.
        SetPrinter();
    }

	public void SetPrinter(){

		ShowProgressDialog ("Iniciando");

		boolean printed = false;

		// Print() only requests a bind, and the printing itself runs later in the service
		// callback. The sleep paces the bind requests, and printed becomes true once a bind is
		// accepted, without waiting for that callback.
		for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++)
		{
			// The copy number is shown 1-based.
			ShowProgressDialog ("Imprimiendo copia " + (nTestIndex + 1));
			printed |= Print();

			ShowProgressDialog ("Retire la copia " + (nTestIndex + 1));

			if (interval > 0)
				try
				{
					// Gives the operator time to tear off the previous copy before the next bind
					// is requested.
					Thread.sleep(interval);
				}
				catch(Throwable tr)
				{ tr.printStackTrace(); }
		}

		HideProgressDialog();

		ShowMessage ("Fin de la impresión");

		// The flags are OR-ed, so a single accepted bind is enough to run both callbacks.
		if (printed)
		{
			if (cancelPermission != null)
				cancelPermission.run();

			if (markAsPrinted != null)
				markAsPrinted.run();
		}
	}

	private boolean Print(){
		Intent intent = new Intent();
		// Targets the external print service by explicit package and class. bindService returns
		// false when that service cannot be bound, and that false feeds the printed flag.
		intent.setClassName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService");

		Context context = _Activity.get();
		// A fresh ServiceConnection is created for every copy, so each connection prints exactly
		// one receipt and unbinds only itself.
		return context.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder service) {
				PrinterInterface printerInterface = PrinterInterface.Stub.asInterface(service);

				try {
					// Each section catches its own exceptions, so a failure in one section still
					// lets the later sections print.
					PrintLogo (printerInterface);
					PrintHeader (printerInterface);
					PrintBody (printerInterface);
					PrintFooter (printerInterface);
					PrintBanner (printerInterface);
				} catch (Exception e) {
					e.printStackTrace();
					ShowMessage (e.getMessage());
				}
				// Releases this copy's binding once printing has been issued. Without it, the
				// connections would accumulate across copies.
				context.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				// Called only if the service connection is lost while still bound, not on the
				// normal unbind above.
				ShowMessage ("Printer Service Disconnected");
			}

		}, Context.BIND_AUTO_CREATE);
	}

	private void PrintLogo(PrinterInterface printerInterface)
	{
		try
		{
			if (printLogo)
			{
				// The logo is downloaded from the host's base address plus "/logo.png" and scaled
				// to 384 pixels wide before it is sent to the printer.
				Bitmap bitmap = ImageUtil.scaleImageToWidth(ImageUtil.GetImageFromUrl (_Host.getHostID() + "/logo.png"), 384);
				printerInterface.setAlignment(1);
				printerInterface.printBitmap(bitmap);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ShowMessage (e.getMessage());
		}
	}
	
	private void PrintHeader (PrinterInterface printerInterface)
	{
		try
		{
			// When branding is suppressed, only the large receipt title is printed, and no company
			// or collector data is looked up.
			if (notPrintHeader)
			{
				printerInterface.setAlignment(1);
				printerInterface.setTextBold(true);
				printerInterface.setTextSize(36);
				printerInterface.printText("RECIBO DE INGRESO\r\n\n");
			}
			else
			{
				CompaniesController company = new CompaniesModel(_Activity.get()).getCompany(receiptHeader.getCompanyID());
				CollectorsController collector = new CollectorsModel(_Activity.get()).getCollector(receiptHeader.getCollectorCode(), receiptHeader.getCompanyID());

				String companyName;

				// Names longer than 32 characters are cut to their first 32 characters. Shorter
				// names are trimmed and given a newline; a 40-character name prints as its first
				// 32 characters.
				if (company.getCompanyName().length() > ChartLength)
					companyName = company.getCompanyName().substring(0, ChartLength);
				else
					companyName = company.getCompanyName().trim() + "\n";

				String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
				// This is the moment of printing, which differs from the receipt date that the
				// body prints.
				String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
				String collectorName = "COBRADOR: " + collector.getCollectorCode() + " - " + collector.getCollectorName() + "\r\n";

				printerInterface.setAlignment(1);
				printerInterface.setTextBold(true);
				printerInterface.printText(companyName);

				printerInterface.setTextBold(false);
				printerInterface.setTextSize(18);
				printerInterface.printText(company.getCompanyAddress() + "\r\n");
				printerInterface.printText(rnc);

				printerInterface.setAlignment(0);
				printerInterface.printText(date);

				printerInterface.setAlignment(1);
				printerInterface.setTextBold(true);
				printerInterface.setTextSize(36);
				printerInterface.printText("RECIBO DE INGRESO\r\n\n");

				printerInterface.setTextSize(24);
				printerInterface.setAlignment(0);
				printerInterface.setTextBold(false);
				printerInterface.printText(collectorName);
				// A rule of 32 dashes followed by a line feed separates the header from the body.
				printerInterface.printText(ADGString.repeat("-", ChartLength));
				printerInterface.nextLine(1);
			}

		}catch (Exception e) {
			e.printStackTrace();
			ShowMessage (e.getMessage());
		}
	}
	
	private void PrintBody (PrinterInterface printerInterface)
	{
		try {
			String receiptNumber = "RECIBO #: " + receiptHeader.getReceiptIncomeCode() + "\r\n";
			String date = "FECHA: " + receiptHeader.getReceiptIncomeDate() + "\r\n";
			String customer = "CLIENTE: " + receiptHeader.getCustomerCode() + " - " + receiptHeader.getCustomerName() + "\r\n";

			String amount = "MONTO PAGO: RD$ " + ADGString.DecimalFormat(receiptHeader.getReceiptIncomeAmount()) + "\r\n";

			// The widths 7+4+4+10+7 add up to 32, matching ChartLength and the two detail lines
			// below.
			String detailsHeader = "FACTURA" + ADGString.space(4) + "PAGO" + ADGString.space(10) + "BALANCE";

			printerInterface.printText(receiptNumber);
			printerInterface.printText(date);
			printerInterface.printText(customer);

			if (showCustomerBalance) {
				// The balance is read from the local receivables model when printing, not taken
				// from the receipt header.
				String customerBalance = "BALANCE PENDIENTE: RD$ " + ADGString.DecimalFormat(new ReceivableInvoicesModel(_Activity.get(), _DeviceSetting).getCustomerBalance(receiptHeader.getCustomerCode())) + "\r\n";
				printerInterface.printText(customerBalance);
			}

			printerInterface.printText(amount);
			printerInterface.printText(ADGString.repeat("_", ChartLength));
			printerInterface.setTextBold(true);
			printerInterface.printText(detailsHeader);
			printerInterface.setTextBold(false);
			printerInterface.printText(ADGString.repeat("-", ChartLength));
			printerInterface.nextLine(1);

			for (ReceivableDetailsController detail : receiptsDetails) {
				// The discount counts toward settling the invoice only for choosing the status.
				// The printed payment excludes it.
				double payment = detail.getPaymentAmount() + detail.getDiscountAmount();

				// Balance 1000 with payment 600 and discount 100 gives 700 < 1000, so "ABONO".
				// With payment 900 and discount 100 the sum equals the balance, so "SALDO".
				String invoiceStatus = payment < detail.getInvoiceBalance() ? "ABONO" : "SALDO";

				// When there is a payment code, it is appended after a dash to the invoice code.
				String invoiceCode = !ADGString.emptyOrNull(detail.getPaymentCode()) ? detail.getInvoiceCode() + "-" + detail.getPaymentCode() : detail.getInvoiceCode();

				// The invoice code is padded to 16 columns and the balance is right-aligned in the
				// next 16. For example, a 6-character code gets 10 spaces, and an 8-character
				// balance gets 8 leading spaces, filling 32 columns.
				String invoiceDetails = invoiceCode + ADGString.space(16 - invoiceCode.trim().length()) + ADGString.space(16 - ADGString.DecimalFormat(detail.getInvoiceBalance()).trim().length()) + ADGString.DecimalFormat(detail.getInvoiceBalance());

				printerInterface.printText(invoiceDetails);

				// The line is 11 spaces, then the payment left-aligned and padded to 16, then the
				// 5-letter status: 11+16+5 = 32 columns.
				String invoiceDetails1 = ADGString.space(11) + ADGString.DecimalFormat(detail.getPaymentAmount()) + ADGString.space(16 - ADGString.DecimalFormat(detail.getPaymentAmount()).trim().length()) + invoiceStatus;

				printerInterface.printText(invoiceDetails1);
			}

			printerInterface.printText(ADGString.repeat("-", ChartLength));
			printerInterface.nextLine(1);
			printerInterface.printText("DESCUENTO: RD$ " + ADGString.DecimalFormat(receiptHeader.getDiscountAmount()) + "\r\n");

			// The discount line is always printed. Each payment method appears only when its
			// amount is above zero.
			if (receiptHeader.getCashAmount() > 0)
				printerInterface.printText("EFECTIVO: RD$ " + ADGString.DecimalFormat(receiptHeader.getCashAmount()) + "\r\n");

			if (receiptHeader.getCheckAmount() > 0) {
				printerInterface.printText("CHEQUE: RD$ " + ADGString.DecimalFormat(receiptHeader.getCheckAmount()) + "\r\n");
				printerInterface.printText("BANCO: " + receiptHeader.getBankCode() + " - " + receiptHeader.getBankName() + "\r\n");
				printerInterface.printText("CHEQUE No.: " + receiptHeader.getCheckNumber() + "\r\n");

				// The deposit date is printed only when the check is flagged with 1.
				if (receiptHeader.getFuturisticCheck() == 1)
					printerInterface.printText("FECHA DEPOSITO: " + receiptHeader.getFuturisticCheckDate() + "\r\n");
			}

			if (receiptHeader.getTransferAmount() > 0) {
				printerInterface.printText("TRANSFERENCIA: RD$ " + ADGString.DecimalFormat(receiptHeader.getTransferAmount()) + "\r\n");
				printerInterface.printText("ORIGEN: " + receiptHeader.getTransferOrigin() + "\r\n");
				printerInterface.printText("CUENTA: " + receiptHeader.getTransferAccount() + "\r\n");
				printerInterface.printText("REFERENCIA: " + receiptHeader.getTransferReference() + "\r\n");
				printerInterface.printText("FECHA: " + receiptHeader.getTransferDate() + "\r\n");
			}

			printerInterface.printText(ADGString.repeat("-", ChartLength));
			printerInterface.nextLine(3);

		}catch (Exception e) {
			e.printStackTrace();
			ShowMessage (e.getMessage());
		}
	}
	
	private void PrintFooter (PrinterInterface printerInterface)
	{
		try {
			// A 32-character underline with the caption below forms the collector's signature
			// line.
			printerInterface.setAlignment(1);
			printerInterface.setTextSize(24);
			printerInterface.printText(ADGString.repeat("_", ChartLength));
			printerInterface.nextLine(1);
			printerInterface.setTextSize(18);
			printerInterface.printText("Firma Cobrador");
			printerInterface.nextLine(2);

			// The brand line appears only when branding is enabled, like the logo and banner.
			if (!notPrintHeader) {
				printerInterface.setTextSize(24);
				printerInterface.printText("SDM - PELRANIX");
				printerInterface.nextLine(1);
			}

		}catch (Exception e) {
			e.printStackTrace();
			ShowMessage (e.getMessage());
		}
	}
	
	private void PrintBanner (PrinterInterface printerInterface)
	{
		try
		{
			if (printBanner)
			{
				// The banner comes from the host's base address plus "/banner.png". A null
				// download skips scaling.
				Bitmap bitmap = ImageUtil.GetImageFromUrl (_Host.getHostID() + "/banner.png");
				
				if (bitmap != null)
					bitmap = ImageUtil.scaleImageToWidth(bitmap, 384);

				printerInterface.setAlignment(1);
				printerInterface.printBitmap(bitmap);
			}

			// Three line feeds are printed even when the banner is off, giving space to tear the
			// paper.
			printerInterface.nextLine(3);

		} catch (Exception e) {
			e.printStackTrace();
			ShowMessage (e.getMessage());
		}
	}

	private void ShowMessage(String message)
	{
		// Posted to the UI thread because callers include the print loop and the service callback.
		// Each message is also logged at error level.
		_Activity.get().runOnUiThread(() ->
		{
            Log.e (TAG, message);
			Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show();
		});
	}

	private void ShowProgressDialog(String message)
	{
		_Activity.get().runOnUiThread(() ->
		{
			progressDialog.setMessage (message);
			
			// One dialog is reused. Later calls only change its text instead of stacking new
			// dialogs.
			if (!progressDialog.isShowing()) 
				progressDialog.show();	
		});
	}

	private void HideProgressDialog()
	{
		_Activity.get().runOnUiThread(() ->
		{
			// Dismisses only if the dialog is showing.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		});
	}
}
