/*
 * Prints a sales quotation for one order on a Bluetooth receipt printer through the AutoReplyPrint
 * library, reporting progress and outcome to the user on screen. run() first tries to switch the
 * Bluetooth adapter on, then SetPrinter() prints the configured number of copies. Each copy goes
 * through Print(), which opens a Bluetooth SPP port, checks printer status, sends logo, header,
 * body, footer and banner in that order, waits for the print result and closes the port. The
 * per-copy PrintResult objects are summarised by CalculateResults(). All UI work (toasts and the
 * shared progress dialog) is posted to the activity's UI thread.
 */
package com.pelranix.sdmv2.repositories.print.printer2Connect.P80C;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.repositories.print.printer2Connect.P2ConnectUtils;
import com.pelranix.sdmv2.repositories.print.printer2Connect.PrintResult;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.caysn.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class P80C2ConnectQuotation extends Repository implements Runnable {
	private final String TAG = "P80C2Connect";
	/**
	 * Character budget per printed line: names longer than this are cut, and the footer's
	 * signature line is drawn this many characters wide.
	 */
	private final int ChartLength = 48;
	private final OrdersHeaderController orderHeader;
	private final ArrayList<DetailsOfTheOrderController> orderDetails;
	private final int copies;
	private final boolean printLogo;
	private final boolean printBanner;
	private final int interval;
	private final String bluetoothAddress;
	private final CustomProgressBarSpinner progressDialog;

	public P80C2ConnectQuotation(OrdersHeaderController orderHeader, ArrayList<DetailsOfTheOrderController> orderDetails) {
		this.orderHeader = orderHeader;
		this.orderDetails = orderDetails;
		this.copies = 1;
		this.printLogo = true;
		this.printBanner = true;
		this.interval = 1000;
		// The stored address is upper-cased and trimmed once here and then passed unchanged to
		// CP_Port_OpenBtSpp for every copy.
		bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();
		progressDialog = new CustomProgressBarSpinner(_Activity.get());
		// Not cancellable, so the dialog stays up until HideProgressDialog() runs after the last
		// copy.
		progressDialog.setCancelable(false);
	}

	@Override
	public void run() {
		EnableBluetooth();
		SetPrinter();
	}

	/**
	 * Only acts when an adapter exists, it is off, and both BLUETOOTH and BLUETOOTH_ADMIN are
	 * granted; in every other case it returns without any message.
	 */
	private void EnableBluetooth() {
		BluetoothAdapter bAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());

		if (bAdapter != null) {
			if (!bAdapter.isEnabled()) {
				if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {

					// enable() only starts switching the adapter on; a false return means the
					// request was refused, which is the only case reported.
					if (!bAdapter.enable()) {
						ShowMessage("Error al habilitar el adaptador bluetooth");

				}
				}
				}
			}
		}
	}

	/**
	 * Runs copies print attempts in sequence and shows one toast per attempt plus a final summary.
	 */
	private void SetPrinter() {
		ShowProgressDialog("Iniciando");
		List<PrintResult> results = new ArrayList<>();
		for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++) {
			Log.i(TAG, "Ejecutando" + (nTestIndex + 1) + "prueba de carrera ");
			ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
			PrintResult result = null;

			try {
				// Any Throwable from Print() leaves result null; it is still added so
				// CalculateResults() counts that copy as an open failure.
				result = Print();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			results.add(result);

			Log.i(TAG, "No." + (nTestIndex + 1)
					+ " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

			ShowMessage("No." + (nTestIndex + 1)
					+ " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));

			// The pause also runs after the last copy, so the summary appears interval
			// milliseconds (1000 here) after the final result.
			if (interval > 0) {
				try {
					Thread.sleep(interval);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}
		HideProgressDialog();
		ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
	}

	private Pointer OpenPort() {
		// On failure the library returns Pointer.NULL; Print() checks the port with
		// CP_Port_IsOpened rather than comparing the pointer.
		Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);

		Log.i(TAG, port == Pointer.NULL ? "Error al abrir el puerto de impresión" : "Puerto de impresión abierto");
		ShowMessage(port != Pointer.NULL ? "Puerto de impresión abierto" : "Error al abrir el puerto de impresión");

		return port;
	}

	/**
	 * Builds the summary text; copy numbers in the failure lists are 1-based. Example: results [OK
	 * with open_ms 200, null, OK with open_ms 400] give 2 passes, an average open time of 600/2 =
	 * 300 ms, and open failures "2, ".
	 */
	private String CalculateResults(List<PrintResult> results) {
		long test_ok_count = 0;
		long test_ok_open_ms = 0;
		StringBuilder open_failed_list = new StringBuilder();
		StringBuilder begin_query_failed_list = new StringBuilder();
		StringBuilder end_query_failed_list = new StringBuilder();

		for (int i = 0; i < results.size(); i++) {
			PrintResult result = results.get(i);
			if (result != null) {
				switch (result.result_code) {
					case PrintResult.Result_OK: { //ok!
						test_ok_count++;
						test_ok_open_ms += result.open_ms;
						break;
					}
					case PrintResult.Result_OpenFailed: { //打开打印机端口失败
						open_failed_list.append(i + 1).append(", ");
						break;
					}
					case PrintResult.Result_BeginQueryFailed: { //检查打印机状态失败
						begin_query_failed_list.append(i + 1).append(",");
						break;
					}
					case PrintResult.Result_EndQueryFailed: { //等待打印结果失败
						end_query_failed_list.append(i + 1).append(",");
						break;
					}
				}
			} else {
				// A null result (Print threw) is reported with the open failures.
				open_failed_list.append(i + 1).append(", ");
			}
		}
		StringBuilder msg = new StringBuilder();
		msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");
		if (test_ok_count > 0) {
			// Integer division, so the average is truncated to whole milliseconds.
			msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
		}
		// When any copy failed, all three failure lines are printed, even the empty ones.
		if (test_ok_count < results.size()) {
			msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
			msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
			msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
		}
		return msg.toString();
	}

	/**
	 * open_ms times only the port opening, not the printing.
	 */
	private PrintResult Print() {
		PrintResult result = new PrintResult();
		long beginTime = System.currentTimeMillis();
		Pointer port = OpenPort();
		long endTime = System.currentTimeMillis();
		result.open_ms = endTime - beginTime;
		if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(port)) {
			try {
			// A non-zero status within 3000 ms means the printer answered; only then is anything
			// sent.
			if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(port, 3000) != 0) {
				//进行打印测试
				AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(port);
				PrintLogo(port);
				PrintHeader(port);
				PrintBody(port);
				PrintFooter(port);
				// The sections are sent in this fixed order; later ones rely on alignment and text
				// scale set by earlier ones (PrintFooter resets what PrintBody changed).
				PrintBanner(port);

				//检查打印结果，最多等待 10000 毫秒(10秒)
				if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(port, 10000)) {
					result.result_code = PrintResult.Result_OK;
				} else {
					result.result_code = PrintResult.Result_EndQueryFailed;
				}
			} else {
				result.result_code = PrintResult.Result_BeginQueryFailed;
			}
			} finally {
				// The port is closed whether printing finishes or throws; the exception still
				// reaches SetPrinter().
				AutoReplyPrint.INSTANCE.CP_Port_Close(port);
			}
		} else {
			result.result_code = PrintResult.Result_OpenFailed;
		}
		return result;
	}

	private void PrintLogo(Pointer port) {
		if (printLogo) {
			// The logo is fetched from the host on every copy.
			Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");
			P2ConnectUtils.PrintImage(port, bitmap);
		}
	}

	private void PrintHeader(Pointer port) {
		CompaniesModel companiesModel = new CompaniesModel(_Activity.get());
		// Company and seller are looked up by the codes on the order header.
		CompaniesController company = companiesModel.getCompany(orderHeader.getOrderCompanyID());

		SellersModel sellersModel = new SellersModel(_Activity.get(), _DeviceSetting);
		SellersController seller = sellersModel.getSeller(orderHeader.getOrderSellerCode());

		// COMPANY
		String companyName;
		if (company.getCompanyName().length() > ChartLength) {
			companyName = company.getCompanyName().substring(0, ChartLength);
		} else {
			companyName = company.getCompanyName().trim() + "\n";
		}
		String rnc = "RNC #: " + company.getCompanyRnc() + ", " + company.getCompanyPhones() + "\r\n";
		// This is the time of printing; the order's own date is printed separately in PrintBody().
		String date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") + "\r\n\n";
		String sellerName = "VENDEDOR: " + seller.getSellerCode() + " - " + seller.getSellerName() + "\r\n";

		//Centra el Texto
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
		//Imprime Texto en Negritas
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, companyName);
		//Reestablece los caracteres normales
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(port, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, company.getCompanyAddress() + "\r\n");
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, rnc);
		P2ConnectUtils.PrintNormalText(port, date);

		// TIPO TRANSACCION
		P2ConnectUtils.PrintTitle(port, "COTIZACION\r\n\n");
		P2ConnectUtils.PrintNormalText(port, sellerName);
		P2ConnectUtils.PrintHorizontalLine(port, 1);
	}

	private void PrintBody(Pointer port) {
		String transactionId = "ID TRANSACCION: " + this.orderHeader.getOrderID() + "\r\n";
		String date = "FECHA: " + DateTime.formatDateTime(this.orderHeader.getOrderDate())[0] + " " + DateTime.formatDateTime(this.orderHeader.getOrderDate())[1] + "\r\n";
		String customer = "CLIENTE: " + this.orderHeader.getOrderCustomerCode() + " - " + this.orderHeader.getOrderCustomerName() + "\r\n";
		// Column labels plus padding add up to 48 characters: 19 reference, 8 quantity, 7 price, 7
		// discount, 7 amount.
		String detailsHeader = "REFERENCIA" + ADGString.space(9) + "CANT" + ADGString.space(4) + "PRECIO" + ADGString.space(1) + "DESC" + ADGString.space(3) + "IMPORTE\r\n";


		P2ConnectUtils.PrintNormalText(port, transactionId);
		P2ConnectUtils.PrintNormalText(port, date);
		P2ConnectUtils.PrintNormalText(port, customer);
		P2ConnectUtils.PrintHorizontalLine(port, 1);
		P2ConnectUtils.PrintDetailsHeader(port, detailsHeader);
		P2ConnectUtils.PrintHorizontalLine(port, 1);

		for (DetailsOfTheOrderController orderDetail : orderDetails) {
			// Line amount is list price times quantity, before any discount.
			double amount = orderDetail.getOrderItemListPrice() * orderDetail.getOrderItemQuantity();
			// Whole percentages drop the decimal part: 10.0 prints "10%", 7.5 prints "7.5%".
			// Quantity below follows the same rule.
			String discountPercent = orderDetail.getOrderItemDiscountPercent() % 1 == 0 ? (int) orderDetail.getOrderItemDiscountPercent() + "%" : orderDetail.getOrderItemDiscountPercent() + "%";
			String quantity = orderDetail.getOrderItemQuantity() % 1 == 0 ? String.valueOf((int) orderDetail.getOrderItemQuantity()) : String.valueOf(orderDetail.getOrderItemQuantity());

			//Detalles
			String details = orderDetail.getOrderItemProductReference() + ADGString.space(19 - orderDetail.getOrderItemProductReference().length())
					+ quantity + ADGString.space(5 - quantity.length())
					+ ADGString.space((9 - String.valueOf(orderDetail.getOrderItemListPrice()).length())) + orderDetail.getOrderItemListPrice()
					+ ADGString.space((5 - discountPercent.length())) + discountPercent
					+ ADGString.space((10 - String.format(Locale.US, "%.2f", amount).length())) + String.format(Locale.US, "%.2f", amount) + "\n";

			//Nombre del Producto
			String productName;
			if (orderDetail.getOrderItemProductName().length() > ChartLength) {
				productName = orderDetail.getOrderItemProductName().substring(0, ChartLength);
			} else productName = orderDetail.getOrderItemProductName();

			// Each item takes two printed lines: the columns row, then the product name, cut to
			// ChartLength.
			AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, details);
			AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, productName + "\r\n");
		}
		P2ConnectUtils.PrintHorizontalLine(port, 1);

		// Padding uses the trimmed length of the formatted value, so each value ends up 12
		// characters wide after its label.
		String subtotal = "SUB-TOTAL " + ADGString.space((12 - ADGString.DecimalFormat(this.orderHeader.getOrderGrossAmount()).trim().length())) + ADGString.DecimalFormat(this.orderHeader.getOrderGrossAmount()) + "\r\n";
		String discount = "DESCUENTO " + ADGString.space((12 - ADGString.DecimalFormat(this.orderHeader.getOrderDiscountAmount()).trim().length())) + ADGString.DecimalFormat(this.orderHeader.getOrderDiscountAmount()) + "\r\n";
		String tax = "ITBIS " + ADGString.space((12 - ADGString.DecimalFormat(this.orderHeader.getOrderTaxAmount()).trim().length())) + ADGString.DecimalFormat(this.orderHeader.getOrderTaxAmount()) + "\r\n";
		String total = "TOTAL " + ADGString.space((12 - ADGString.DecimalFormat(this.orderHeader.getOrderAmount()).trim().length())) + ADGString.DecimalFormat(this.orderHeader.getOrderAmount()) + "\r\n";

		//Imprime Subtotal, Descuento, ITBIS y Total
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 2);
		// The larger scale and alignment 2 stay in effect until PrintFooter() sets them back.
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 1, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, subtotal);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, discount);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, tax);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, total);

		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
	}

	/**
	 * Returns to left alignment and normal scale so the signature line fits on one row, then
	 * centres the caption under it.
	 */
	private void PrintFooter(Pointer port) {
		//Alinear a la izquierda
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 0);
		//Establecer tamaño normal
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
		//Print the chart line.
		P2ConnectUtils.PrintChartLine(port, "_", ChartLength);

		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "Firma Vendedor\r\n\n");
		// Repeats settings already in effect from the lines above.
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(port, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(port, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(port, "SDM - EXAMPLE CORP");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 1);
	}

	private void PrintBanner(Pointer port) {
		if (printBanner) {
			Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");
			P2ConnectUtils.PrintImage(port, bitmap);
		}
		// Feeds three lines whether or not a banner was printed.
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(port, 3);
	}

	private void ShowMessage(String message) {
		// Toasts must be shown on the UI thread, and this is called from the thread that executes
		// run().
		_Activity.get().runOnUiThread(() -> Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG).show());
	}

	/**
	 * The single dialog is reused: each call updates its message and only shows it if it is not
	 * already visible.
	 */
	private void ShowProgressDialog(String message) {
		_Activity.get().runOnUiThread(() -> {
			progressDialog.setMessage(message);
			if (!progressDialog.isShowing()) progressDialog.show();
		});
	}

	private void HideProgressDialog() {
		_Activity.get().runOnUiThread(() -> {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		});
	}
}
