package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.ReceivableInvoicesController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.UnpaidBillsList;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Locale;

/**
 *  Clase que maneja la actividad de cambiar el monto a pagar de una factura.
 */
public class ChangePaymentAmountForm extends SDMActivity {

    EditText editTextInvoicePaymentAmount,editTextInvoiceDiscount;
    TextView textViewCustomerName,TextViewInvoiceNumber,TextViewInvoiceBalance,TextViewInvoiceDate,TextViewInvoiceDiscountLabel;
    int InvoiceID;
    String CustomerCode;
    double max_discount;
    ReceivableInvoicesController invoice;

    /**
     * The back button and toolbar navigation both go through closeWindow, so leaving always
     * carries the customer code.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_change_payment_amount);

        // Registrar el OnBackPressedCallback
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar myToolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(v -> {
            closeWindow();
        });

        // Extras arrive as strings and are parsed here. A missing extra gives 0 or "", but a
        // non-numeric invoice_id or max_discount throws.
        Bundle _bundle = getIntent().getExtras();

        // Obteniendo el número de la factura a aplicar el nuevo monto a pagar.
        InvoiceID = _bundle!=null && _bundle.containsKey("invoice_id") ? Integer.parseInt(_bundle.getString("invoice_id","0")) : 0;

        // Obteniendo el código del cliente al que le corresponde la factura.
        CustomerCode = _bundle!=null && _bundle.containsKey("customer_code") ? _bundle.getString("customer_code") : "";

        // Obteniendo el % de descuento maximo de la factura.
        max_discount = _bundle!=null && _bundle.containsKey("max_discount") ? Double.parseDouble(_bundle.getString("max_discount","0")) : 0;

        linkObjectView();

    }

    /**
     *  Método que enlaza los controles de la vista y habilita el descuento según la configuración.
     */
    public void linkObjectView(){

        editTextInvoicePaymentAmount  = findViewById(R.id.editTextInvoicePaymentAmount);
        editTextInvoiceDiscount       = findViewById(R.id.editTextInvoiceDiscount);
        textViewCustomerName          = findViewById(R.id.textViewCustomerName);
        TextViewInvoiceNumber         = findViewById(R.id.TextViewInvoiceNumber);
        TextViewInvoiceBalance        = findViewById(R.id.TextViewInvoiceBalance);
        TextViewInvoiceDate           = findViewById(R.id.TextViewInvoiceDate);
        TextViewInvoiceDiscountLabel  = findViewById(R.id.TextViewInvoiceDiscountLabel);

        // This only sets the starting state. fillViewObjects runs afterwards and may disable the
        // field again, so its checks must stay after this line.
        editTextInvoiceDiscount.setEnabled(settingsController.getDiscount_on_receipts() != 0 && settingsController.getDiscount_to_use_on_receipts() != 0);

        fillViewObjects();

    }

    /**
     *  Método que ejecuta el cambio del monto a pagar de la factura.
     */
    protected void changePaymentAmount(){

        // Validando que el Monto a Pagar no esté en blanco.
        if(!ADGString.emptyOrNull(editTextInvoicePaymentAmount.getText().toString())){

            // Obteniendo el % de Descuento a aplicar
            double newDiscountPercent = !ADGString.emptyOrNull(editTextInvoiceDiscount.getText().toString()) ? Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(editTextInvoiceDiscount.getText().toString()))) : 0;

            // Si el descuento a aplicar excede el % maximo de descuento permitido
            // & no está permitido aplicar descuentos automaticamente, el descuento no se aplica.
            if(newDiscountPercent > max_discount && settingsController.getApply_automatic_discount_on_receipts() == 0){

                FancyToast.makeText(this,"El descuento a aplicar (" + newDiscountPercent + "%) es mayor que el permitido (" + max_discount + "%).", Toast.LENGTH_LONG, FancyToast.WARNING,false).show();

            }else{

                // Convirtiendo el monto a pagar introducido a tipo double
                double amountToPay = Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(editTextInvoicePaymentAmount.getText().toString())));

                boolean applyDiscount = true;

                // Es un abono si no se permite descuento sobre abonos y el monto es menor al de la factura.
                boolean partialPayment = settingsController.getApply_discount_on_partial_payment() == 0 && amountToPay < invoice.getInvoiceAmount();

                // An amount below the full invoice amount, not the balance, counts as partial. A
                // discount then survives only when a credit note plus this payment covers the
                // invoice exactly. Example: an invoice of 1000.00 with a 300.00 credit note and a
                // payment of 700.00.
                if(partialPayment){

                    // Si se debe aplicar el descuento sobre abonos solo cuando se realice
                    // el abono unido a una nota de crédito que refleje el descuento aplicado.
                    if(settingsController.getApply_discount_with_credit_note_return() == 1 && invoice.getCreditNoteAmount() > 0){

                        // El Monto a pagar + el Abono de la nota de crédito debe ser igual al monto de la factura.
                        applyDiscount = Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(invoice.getCreditNoteAmount() + amountToPay)))
                                == Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(invoice.getInvoiceAmount())));

                    }else{
                        applyDiscount = false;
                    }

                }

                // Calculando el descuento.
                double newDiscountAmount = applyDiscount ? Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf((newDiscountPercent/100)*amountToPay))) : 0;

                // Aplicando el descuento al pago de la factura.
                double newPaymentAmount = Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(amountToPay - newDiscountAmount)));

                // The amount is rebuilt from the two separately rounded parts, so the balance
                // check below sees exactly what gets stored. Example: 10.00 at 33.33% gives a
                // discount of 3.33 and a payment of 6.67, which sum back to 10.00.
                amountToPay = Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(newPaymentAmount + newDiscountAmount)));

                // The gross amount (payment plus discount) must not exceed the balance. The net
                // payment alone is not what gets compared.
                if( amountToPay > invoice.getInvoiceBalance()){

                    FancyToast.makeText(this,"El Monto a pagar no puede ser mayor al balance de la Factura.", Toast.LENGTH_LONG, FancyToast.WARNING,false).show();

                }else{

                    // checkDiscount reads these fields back from the invoice, so they must be
                    // assigned before it is called.
                    invoice.setDiscountPercent(newDiscountPercent);
                    invoice.setDiscountAmount(newDiscountAmount);
                    invoice.setPaymentAmount(newPaymentAmount);

                    // Validando, con los valores ya asignados, que el descuento no sea sobre un abono.
                    if(checkDiscount(invoice)){

                        ReceivableInvoicesModel _invoices = new ReceivableInvoicesModel(this,deviceSetting);

                        long queryResult = _invoices.changePaymentAmount(invoice);

                        // A result of zero or less shows no message and keeps the window open.
                        if(queryResult > 0){
                            FancyToast.makeText(this,"Monto a cobrar cambiado correctamente!",
                                    Toast.LENGTH_LONG, FancyToast.SUCCESS,false).show();

                            closeWindow();
                        }

                    }

                }

            }

        }else
            FancyToast.makeText(this,"El monto a pagar de la factura NO puede estar en blanco.", Toast.LENGTH_LONG, FancyToast.WARNING,false).show();

    }

    /**
     *  Método que verifica que no se aplique el descuento sobre abonos.
     * @param invoice  Registro de la factura para la que se aplicará el descuento
     * @return  Verdadero o false
     */
    private boolean checkDiscount(ReceivableInvoicesController invoice){

        // Si no se permite aplicar el descuento sobre abonos a facturas
        // y existe descuento para la factura
        if(settingsController.getApply_discount_on_partial_payment() == 0 && invoice.getDiscountAmount()>0){

            // The gross amount is rebuilt from the stored payment and discount, both rounded to
            // two decimals.
            double newPaymentAmount = Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(invoice.getPaymentAmount() + invoice.getDiscountAmount())));

            // Any positive remainder after paying means a partial payment. Example: a balance of
            // 500.00 and a gross of 400.00 leave 100.00, so the discount is rejected.
            if(Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(invoice.getInvoiceBalance() - newPaymentAmount))) > 0){
                CreateDialog.MessageAlert(this,"Descuento en abono", "No está permitido realizar descuentos a abonos.");
                return false;
            }

        }

        // Also true when discounts on partial payments are allowed or no discount was entered.
        return true;

    }

    /**
     *  Método que cierra esta ventana.
     */
    private void closeWindow(){

        // Field names and values pair by index, so both arrays must keep the same length and
        // order.
        String[] _extracted_fields = { "customer_code"};
        String[] _extracted_values = { CustomerCode };
        ArrayList<String[]> _extras = new ArrayList<>();
        _extras.add(_extracted_fields);
        _extras.add(_extracted_values);

        new ADGCloseAndStartActivity(this, false, UnpaidBillsList.class, R.string.app_name_large, _extras);

    }

    /**
     *  Método que obtiene los datos de la factura y los muestra en los campos.
     *  Incluye al cliente.
     */
    public void fillViewObjects(){

        CustomersModel customers = new CustomersModel(this,deviceSetting);
        CustomersController customer = customers.getCustomerByCodeNew(CustomerCode,true,null);

        if (customer != null)
            textViewCustomerName.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());

        // Obteniendo la factura.
        ReceivableInvoicesModel _invoices = new ReceivableInvoicesModel(this,deviceSetting);
        // Takes the first match and assumes the lookup returns at least one row; an empty list
        // throws. changePaymentAmount relies on invoice being set here.
        invoice = _invoices.getInvoice(InvoiceID,CustomerCode,true).get(0);

        TextViewInvoiceNumber.setText(invoice.getInvoiceCode());
        TextViewInvoiceBalance.setText(getString(R.string.currency_rd) + " " + ADGString.DecimalFormat(invoice.getInvoiceBalance()));
        TextViewInvoiceDate.setText(invoice.getInvoiceDate() + " (Venc. " + invoice.getExpirationDate() + ")");
        TextViewInvoiceDiscountLabel.setText("Descuento (" + max_discount + "% Max.):");

        // The field shows the gross amount, payment plus discount, because changePaymentAmount
        // treats the entered value as gross.
        double amount = Double.parseDouble(String.format(Locale.US,"%.2f",Double.valueOf(invoice.getPaymentAmount() + invoice.getDiscountAmount())));

        editTextInvoicePaymentAmount.setText(String.valueOf(amount));
        editTextInvoiceDiscount.setText(String.valueOf(invoice.getDiscountPercent()));
        editTextInvoicePaymentAmount.selectAll();

        // Determinando si se puede aplicar el descuento a una factura cuya
        // fecha de vencimiento ya haya pasado.
        if(settingsController.getDiscount_just_on_not_expired_invoices() == 1 && DateTime.beforeToday(invoice.getExpirationDate())){
            // Expired invoices get no discount when the setting requires it.
            editTextInvoiceDiscount.setEnabled(false);
        }else if(settingsController.getNot_allow_discount_on_returned_check() == 1 && !settingsController.getReturned_check_doc_type().isEmpty() &&  invoice.getInvoiceCode().startsWith(settingsController.getReturned_check_doc_type())){
            // Only a configured, non-empty returned-check document type disables the discount, and
            // only for invoice codes starting with it.
            editTextInvoiceDiscount.setEnabled(false);
        }

    }

    /**
     *  Método que crea el menu de esta actividad.
     * @param menu  Menú a cargar.
     * @return  Verdadero o falso.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_payment_amount, menu);
        return true;
    }

    /**
     *  Método que se llama cuando se selecciona un ítem del menu.
     * @param item  Ítem seleccionado.
     * @return  Verdadero o falso.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_apply_amount) {
            changePaymentAmount();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
