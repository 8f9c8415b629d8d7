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
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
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

/**
 * Prints the invoice summary for a date range over Bluetooth. run() blocks on sleeps and printer
 * timeouts, so UI work is posted through runOnUiThread.
 */
public class P80C2ConnectCashBoxInvoices extends Repository implements Runnable
{
	private final String TAG = "P80C2Connect";
	/**
	 * Characters per printed line. It is used to cut the company name, and the detail columns are
	 * sized to add up to it.
	 */
	private final int ChartLength = 48;
	private final String fromDate, toDate;
	private final String bluetoothAddress;
	private final int copies;
	private final boolean printLogo;
	private final boolean printBanner;
	private final int interval;
	private final CustomProgressBarSpinner progressDialog;

	/**
	 * Builds the dialog from the current activity, so this needs a live activity. The printer
	 * address is taken uppercased and trimmed.
	 */
	public P80C2ConnectCashBoxInvoices(String fromDate, String toDate)
	{
		this.fromDate = fromDate;
		this.toDate = toDate;

		copies = 1; //Cantidad de copias a imprimir
		printLogo = true; //Imprimir o no, el logo
		printBanner = true; //Imprimir o no, el banner
		interval = 1000; //Tiempo de espera entre cada impresion

		//Obtener la direccion Bluetooth de la impresora desde el usuario
		bluetoothAddress = _User.getUserBluetoothAddress().toUpperCase().trim();

		//Inicializar el cuadro de dialogo personalizado
		progressDialog = new CustomProgressBarSpinner(_Activity.get());
		// The user cannot dismiss the dialog while printing. HideProgressDialog is the only place
		// that closes it.
		progressDialog.setCancelable(false);
	}

	@Override
	public void run()
	{
		//Verificar el bluetooth
		EnableBluetooth();

		//Imprimir
		SetPrinter();
	}

	private void EnableBluetooth()
	{
		//Obtener el adaptador Bluetooth por defecto
		BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
		if (bluetoothAdapter == null)
		{
			return;
		}

		//Adaptador Bluetooth deshabilitado
		if (!bluetoothAdapter.isEnabled())
		{
			//Verificar el permiso de bluetooth
			if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}

			//Verificar el permiso de administracion de bluetooth
			if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}

			//Habilitar el adaptador y avisar si no se pudo
			if (!bluetoothAdapter.enable())
			{
				ShowMessage("Error al habilitar el adaptador bluetooth");
			}
		}
	}

	private void SetPrinter()
	{
		ShowProgressDialog("Iniciando");
		List<PrintResult> results = new ArrayList<>();

		//Imprimir
		for (int nTestIndex = 0; nTestIndex < copies; nTestIndex++)
		{
			Log.i(TAG, "Imprimiendo copia " + (nTestIndex + 1));
			ShowProgressDialog("Imprimiendo copia " + (nTestIndex + 1));
			// Stays null when Print throws, and a null entry is reported in the open-failure list.
			PrintResult result = null;
			try
			{
				result = Print();
			}
			catch (Throwable tr)
			{
				tr.printStackTrace();
			}
			// One entry per copy, so index + 1 is the copy number shown in the summary.
			results.add(result);
			Log.i(TAG, "No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
			ShowMessage("No." + (nTestIndex + 1) + " Impresión " + (result != null && result.result_code == PrintResult.Result_OK ? "exitosa" : "fallida"));
			ShowProgressDialog("Retire la copia " + (nTestIndex + 1));

			//Tiempo de intervalo
			if (interval > 0)
			{
				// Waits after every copy, including the last, so the final summary appears one
				// interval later.
				try
				{
					Thread.sleep(interval);
				}
				catch (Throwable tr)
				{
					tr.printStackTrace();
				}
			}
		}
		HideProgressDialog();
		ShowMessage("Fin de la impresión\r\n" + CalculateResults(results));
	}

	private Pointer OpenPort()
	{
		//Puerto abierto
		Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(bluetoothAddress, 0);
		// A failed open yields Pointer.NULL. Print then decides through CP_Port_IsOpened.
		Log.i(TAG, (port == Pointer.NULL ? "Error al abrir el puerto de impresi\u00f3n" : "Puerto de impresi\u00f3n abierto"));
		ShowMessage(port != Pointer.NULL ? "Puerto de impresi\u00f3n abierto" : "Error al abrir el puerto de impresi\u00f3n");

		return port;
	}

	/**
	 * Builds the end-of-run summary, numbering copies from 1. For example, results with code 0 at
	 * 200 ms, code 0 at 400 ms and -2 give "approved 2", an average of 300 ms (integer division)
	 * and "3," in the before-print query list. Codes other than 0, -1, -2 and -3 lower the
	 * approved count but appear in no list.
	 */
	private String CalculateResults(List<PrintResult> results)
	{
		long test_ok_count = 0;
		long test_ok_open_ms = 0;
		StringBuilder open_failed_list = new StringBuilder();
		StringBuilder begin_query_failed_list = new StringBuilder();
		StringBuilder end_query_failed_list = new StringBuilder();

		//Resultado
		for (int i = 0; i < results.size(); i++)
		{
			PrintResult result = results.get(i);
			if (result != null)
			{
				switch (result.result_code)
				{
					case PrintResult.Result_OK: //Prueba exitosa
						test_ok_count++;
						test_ok_open_ms += result.open_ms;
						break;

					case PrintResult.Result_OpenFailed: //Fallo al abrir el puerto
						open_failed_list.append(i + 1).append(", ");
						break;

					case PrintResult.Result_BeginQueryFailed: //Error CP_Pos_QueryRTStatus retorno antes de la prueba
						begin_query_failed_list.append(i + 1).append(",");
						break;

					case PrintResult.Result_EndQueryFailed: //Error CP_Pos_QueryPrintResult retorno despues de la prueba
						end_query_failed_list.append(i + 1).append(",");
						break;
				}
			}
			else
			{
				open_failed_list.append(i + 1).append(", ");
			}
		}

		StringBuilder msg = new StringBuilder();
		msg.append("Impresión aprobada: ").append(test_ok_count).append("\r\n");

		// The guard avoids dividing by zero when no copy succeeded.
		if (test_ok_count > 0)
		{
			msg.append("Tiempo promedio para abrir puertos: ").append(test_ok_open_ms / test_ok_count).append("ms\r\n");
		}

		if (test_ok_count < results.size())
		{
			msg.append("Falló al abrir: ").append(open_failed_list).append("\r\n");
			msg.append("Consulta fallida antes de imprimir: ").append(begin_query_failed_list).append("\r\n");
			msg.append("Consulta fallida después de imprimir: ").append(end_query_failed_list).append("\r\n");
		}

		return msg.toString();
	}

	/**
	 * Result codes are 0 for success, -1 if the port did not open, -2 if the status query before
	 * printing returned 0 within 3000 ms, and -3 if the print result was not confirmed within
	 * 10000 ms. The port is closed only on the branch where it was opened.
	 */
	private PrintResult Print()
	{
		//Resultado de la prueba
		PrintResult result = new PrintResult();

		//*************************************************
		//Abrir puerto
		//*************************************************

		long beginTime = System.currentTimeMillis();
		Pointer pointer = OpenPort();
		long endTime = System.currentTimeMillis();
		// This timing includes posting the toast from OpenPort and feeds the average in the
		// summary.
		result.open_ms = endTime - beginTime;

		if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(pointer))
		{
			try
			{
			//*************************************************
			//Comprobando el estado en tiempo real antes de la impresión
			//*************************************************

			// query rt status before printing
			if (AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(pointer, 3000) != 0)
			{
				//*************************************************
				//ClearPrinterBuffer
				//*************************************************

				AutoReplyPrint.INSTANCE.CP_Printer_ClearPrinterBuffer(pointer);

				//*************************************************
				//Imprimir contenido
				//*************************************************

				PrintLogo(pointer); //Imprimir el logo
				// Sections print in this fixed order. Alignment set by the header stays in effect
				// until the footer sets it again.
				PrintHeader(pointer); //Imprimir el encabezado
				PrintBody(pointer); // Imprimir el cuerpo de la factura
				PrintFooter(pointer); //Imprimir el pie de pagina
				PrintBanner(pointer); //Imprimir el banner

				//*************************************************
				//Consultar el resultado de la impresión
				//*************************************************

				if (AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(pointer, 10000))
				{
					// success
					result.result_code = PrintResult.Result_OK;
				}
				else
				{
					// CP_Pos_QueryPrintResult fail
					result.result_code = PrintResult.Result_EndQueryFailed;
				}
			}
			else
			{
				// CP_Pos_QueryRTStatus fail
				result.result_code = PrintResult.Result_BeginQueryFailed;
			}

			}
			finally
			{
				//Cerrar puerto
				AutoReplyPrint.INSTANCE.CP_Port_Close(pointer);
			}
		}
		else
		{
			//CP_Port_OpenBtSpp fail
			result.result_code = PrintResult.Result_OpenFailed;
		}

		return result;
	}

	private void PrintLogo(Pointer pointer)
	{
		//Imprimir el Logo-----------------------------------------------------------------------------------------------------------------------
		if (printLogo)
		{
			//Obtener imagen
			Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/logo.png");

			//Imprimir imagen
			P2ConnectUtils.PrintImage(pointer, bitmap);
		}
	}

	private void PrintHeader(Pointer pointer)
	{
		//Obtener los datos de la compañia
		CompaniesController company = new CompaniesModel(_Activity.get())
				.getCompany(_DeviceSetting.getDeviceSettingCompanyCode());

		//Obtener los datos del vendedor
		SellersController seller = new SellersModel(_Activity.get(), _DeviceSetting)
				.getSeller(_DeviceSetting.getDeviceSettingSellerCode());

		//Titulo
		String companyName;
		// Names longer than 48 characters are cut to 48 with no newline added. Shorter names are
		// trimmed and end with "\n".
		if (company.getCompanyName().length() > ChartLength)
			companyName = company.getCompanyName().substring(0, ChartLength);
		else
			companyName = company.getCompanyName().trim() + "\n";

		//RNC
		String RNC = "RNC #: " + company.getCompanyRnc() +
				", " + company.getCompanyPhones() +
				"\r\n";

		//Fecha
		String Date = "Fecha: " + DateTime.getDateTime("dd-MM-yyyy hh:mm:ss aa") +
				"\r\n\n";

		//Vendedor
		String Slsman = "VENDEDOR: " + seller.getSellerCode() +
				" - " + seller.getSellerName() +
				"\r\n";

		//Imprimir titulo
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
		// Bold applies only to the company name and is turned off before the address.
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, companyName);

		//Imprimir direccion
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(pointer, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, company.getCompanyAddress() + "\r\n");

		//Imprimir RNC
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, RNC);

		//Fecha
		P2ConnectUtils.PrintNormalText(pointer, Date);

		//Titulo
		P2ConnectUtils.PrintTitle(pointer, "CUADRE FACTURAS\r\n\n");

		//Vendedor
		P2ConnectUtils.PrintNormalText(pointer, Slsman);

		// The range lines are printed only when both dates are present.
		if (fromDate != null && toDate != null)
		{
			//Desde
			P2ConnectUtils.PrintNormalText(pointer, "Desde: " + fromDate + "\r\n");

			//Hasta
			P2ConnectUtils.PrintNormalText(pointer, "Hasta: " + toDate + "\r\n");
		}
	}

	private void PrintBody(Pointer pointer)
	{
		//Obtener las facturas del periodo
		InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(_Activity.get(), _DeviceSetting);
		ArrayList<InvoiceHeaderController> invoices = invoiceHeaderModel.getAllInvoiceHeader(true, fromDate, toDate);

		//Imprimir Detalle Encabezado
		P2ConnectUtils.PrintHorizontalLine(pointer, 1);
		// The column header is 16 + 27 + 5 = 48 characters, matching ChartLength.
		P2ConnectUtils.PrintDetailsHeader(pointer, "NCF" + ADGString.space(13) +
				"CLIENTE" + ADGString.space(20) +
				"MONTO\r\n");
		P2ConnectUtils.PrintHorizontalLine(pointer, 1);

		//Datos en el Cuerpo del recibo
		double totalAmount = 0, amount;
		int validInvoices = 0, nullInvoices = 0;
		String customer, NCF;
		// Each invoice prints as two lines. The first is the customer. The second pads the NCF to
		// 19 characters and right-aligns the amount in 29, so together they fill the 48-character
		// width. For example, an 11-character NCF gets 8 spaces, and an 8-character amount gets 21
		// spaces before it.
		for (InvoiceHeaderController invoice : invoices)
		{
			// Reset per invoice so that voided or unknown-state invoices print 0 and add nothing
			// to the total.
			amount = 0;

			//Acumular el monto total si la factura es valida
			if (invoice.getInvoiceNull() == 0)
			{
				// Only a flag of 0 counts as valid and only 1 as void. Any other value is still
				// counted in the total invoice count but in neither subtotal.
				amount = invoice.getInvoiceAmount();
				totalAmount += amount;
				validInvoices++;
			}
			else if (invoice.getInvoiceNull() == 1)
				nullInvoices++;

			//Formatear NCF y monto
			NCF = invoice.getInvoiceNCF() +
					ADGString.space(19 - invoice.getInvoiceNCF().length()) +
					ADGString.space(29 - ADGString.DecimalFormat(amount).length()) +
					ADGString.DecimalFormat(amount);

			//Formatear datos del cliente
			customer = "[" + invoice.getInvoiceCustomerCode() + "] " +
					invoice.getInvoiceCustomerName();

			//Imprimir cliente
			P2ConnectUtils.PrintNormalText(pointer, customer + "\r\n");

			//Imprimir NCF y monto
			P2ConnectUtils.PrintNormalText(pointer, NCF + "\r\n\n");
		}

		//Imprimir detalle Pie
		P2ConnectUtils.PrintHorizontalLine(pointer, 1);

		//Cantidad de facturas
		P2ConnectUtils.PrintNormalText(pointer, "CANTIDAD DE FACT(S): " + invoices.size() + "\r\n");

		//Cantidad de facturas validas
		P2ConnectUtils.PrintNormalText(pointer, "CANTIDAD DE FACT(S) VALIDAS: " + validInvoices + "\r\n");

		//Cantidad de facturas nulas
		P2ConnectUtils.PrintNormalText(pointer, "CANTIDAD DE FACT(S) NULAS: " + nullInvoices + "\r\n");

		//Monto total
		P2ConnectUtils.PrintNormalText(pointer, "MONTO TOTAL: RD$ " + ADGString.DecimalFormat(totalAmount) + "\r\n\n");

		//Agregar lineas vacias a la impresion
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
	}

	private void PrintFooter(Pointer pointer)
	{
		// print footer
		AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(pointer, 0, 0);
		AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(pointer, 1);
		AutoReplyPrint.INSTANCE.CP_Pos_PrintText(pointer, "SDM - PELRANIX");
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 1);
	}

	private void PrintBanner(Pointer pointer)
	{
		//Imprimir el banner-----------------------------------------------------------------------------------------------------------------------
		if (printBanner)
		{
			//Obtener imagen
			Bitmap bitmap = ImageUtil.GetImageFromUrl(_Host.getHostID() + "/banner.png");

			//Imprimir imagen
			P2ConnectUtils.PrintImage(pointer, bitmap);
		}

		//Agregar lineas vacias a la impresion
		AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(pointer, 3);
	}

	private void ShowMessage(final String message)
	{
		// Toasts and dialogs must be touched on the UI thread, while these helpers are called from
		// the printing thread.
		_Activity.get().runOnUiThread(() ->
		{
			Toast toast = Toast.makeText(_Activity.get(), message, Toast.LENGTH_LONG);
			toast.show();
		});
	}

	private void ShowProgressDialog(final String message)
	{
		_Activity.get().runOnUiThread(() ->
		{
			progressDialog.setMessage(message);
			// Repeated calls only change the message of the dialog already shown.
			if (!progressDialog.isShowing())
				progressDialog.show();
		});
	}

	private void HideProgressDialog()
	{
		_Activity.get().runOnUiThread(() ->
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		});
	}
}
