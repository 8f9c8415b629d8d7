/*
 * Deletes whole groups of local records (customers, receivable invoices, receipts, products,
 * orders and visits) chosen with checkboxes, after the user confirms. onCreate sets up the layout
 * and back handling, then linkObjectView binds the seven checkboxes to one click listener, where
 * the "all data" box copies its state to the six others. The delete menu item opens a yes/no
 * dialog. On yes, deleteData either warns that nothing is selected or calls DeleteData, which runs
 * the clear or delete call of each checked model and builds one success message. Back navigation
 * reopens DatabaseToolsList.
 */
package com.pelranix.sdmv2.views.forms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.views.lists.DatabaseToolsList;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.shashank.sony.fancytoastlib.FancyToast;

public class DeleteDataFromTablesForm extends SDMActivity {

  /**
   * Six boxes map to one table group each; checkBoxAllData only drives the others and is never
   * read when deleting.
   */
  MaterialCheckBox checkBoxCustomer, checkBoxReceivablesInvoices, checkBoxProducts, checkBoxOrders, checkBoxReceiptIncome,
    checkBoxVisit, checkBoxAllData;

  /**
   * Routes the back gesture to closeWindow so the user returns to the database tools list.
   */
  private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {closeWindow();}
  };

  @Override
  public void onCreate(Bundle SavedInstanceState) {
    super.onCreate(SavedInstanceState);
    setContentView(R.layout.form_delete_data_from_tables);
    getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    //------------------------------------------------------------
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    //------------------------------------------------------------
    //Volver atras con para icono de inicio
    toolbar.setNavigationOnClickListener(view -> closeWindow());
    //-----------------------------------------------------------------
    linkObjectView();
  } //OnCreate

  private void closeWindow() {
    new ADGCloseAndStartActivity(this, false, DatabaseToolsList.class, R.string.app_name_large);
  }

  //region Menu

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_delete_data, menu);
    return true;
  } // onCreateOptionsMenu

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the delete item is handled here; every other item goes to the superclass.
    if(item.getItemId() == R.id.item_delete) {deleteData(); return true;}
    return super.onOptionsItemSelected(item);
  } //onOptionsItemSelected

  private void deleteData() {
    // The confirmation comes first and the selection is checked inside its callback, so a user
    // with nothing ticked still confirms and then sees the empty-selection alert.
    CreateDialog.YesNo(this, getString(R.string.app_name_large), getString(R.string.alert_dialog_confirm_delete_data), () -> {
      // checkBoxAllData is not tested, because checking it also checks all six real boxes.
      if(!checkBoxCustomer.isChecked() && !checkBoxReceivablesInvoices.isChecked() && !checkBoxProducts.isChecked() &&
        !checkBoxOrders.isChecked() && !checkBoxVisit.isChecked() && !checkBoxReceiptIncome.isChecked()) {
        CreateDialog.MessageAlert(this, getString(R.string.app_name_large), getString(R.string.alert_dialog_delete_data_empty));
      } else DeleteData();
    });
  } //deleteData
  //endregion

  //region Methods

  /**
   *
   * Linka todos los objetos de la vista
   *
   */
  public void linkObjectView() {
    this.checkBoxCustomer = findViewById(R.id.checkBoxCustomer);
    this.checkBoxReceivablesInvoices = findViewById(R.id.checkBoxReceivablesInvoices);
    this.checkBoxProducts = findViewById(R.id.checkBoxProducts);
    this.checkBoxOrders = findViewById(R.id.checkBoxOrders);
    this.checkBoxReceiptIncome = findViewById(R.id.checkBoxReceiptIncome);
    this.checkBoxVisit = findViewById(R.id.checkBoxVisit);
    this.checkBoxAllData = findViewById(R.id.checkBoxAllData);
    //-----------------------------------------------------
    this.checkBoxCustomer.setOnClickListener(buttonClickEvent);
    this.checkBoxReceivablesInvoices.setOnClickListener(buttonClickEvent);
    this.checkBoxProducts.setOnClickListener(buttonClickEvent);
    this.checkBoxOrders.setOnClickListener(buttonClickEvent);
    this.checkBoxVisit.setOnClickListener(buttonClickEvent);
    this.checkBoxReceiptIncome.setOnClickListener(buttonClickEvent);
    this.checkBoxAllData.setOnClickListener(buttonClickEvent);
  } // linkObjectView

  /**
   * Runs only after confirmation and with at least one box checked. Each checked group uses its
   * own model instance, and its name is added to the message only when the call returns a count
   * above 0. Example: customers delete 5 rows and products 0, giving "Datos eliminados
   * correctamente!\nClientes".
   */
  public void DeleteData() {
    String _message = "Datos eliminados correctamente!"; boolean _deleted = false;
    //-------------------------------------------------------------------------------------
    if (checkBoxCustomer.isChecked()) {
      String _text = "Clientes"; CustomersModel customersModel = new CustomersModel(this, deviceSetting);
      if (customersModel.clearAllCustomers() > 0) {_message += "\n" + _text; _deleted = true;}
    } // if checkBoxCustomer.isChecked()
    //-------------------------------------------------------------------------------------
    if (checkBoxReceivablesInvoices.isChecked()) {
      String _text = "Facturas de cuentas por cobrar."; ReceivableInvoicesModel receivableInvoicesModel = new ReceivableInvoicesModel(this, deviceSetting);
      if (receivableInvoicesModel.deleteAll() > 0) {_message += "\n" + _text; _deleted = true;}
    } // if checkBoxReceivablesInvoices.isChecked()
    //-------------------------------------------------------------------------------------
    if (checkBoxReceiptIncome.isChecked()) {
      String _text = "Recibos de ingresos cuentas por cobrar."; ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(this, deviceSetting);
      if (receivablesHeaderModel.deleteAll() > 0) {_message += "\n" + _text; _deleted = true;}
    } // if checkBoxReceiptIncome.isChecked()
    //-------------------------------------------------------------------------------------
    if (checkBoxProducts.isChecked()) {
      String _text = "Productos."; ProductsModel productsModel = new ProductsModel(this, deviceSetting);
      if (productsModel.clearAllProducts() > 0) {_message += "\n" + _text; _deleted = true;}
    } // if checkBoxProducts.isChecked()
    //-------------------------------------------------------------------------------------
    if (checkBoxOrders.isChecked()) {
      String _text = "Pedidos."; OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(this, deviceSetting);
      if (ordersHeaderModel.clearAllOrders() > 0) {_message += "\n" + _text; _deleted = true;}
    } // if checkBoxOrders.isChecked()
    //-------------------------------------------------------------------------------------
    if (checkBoxVisit.isChecked()) {
      String _text = "Visita."; VisitModel visitModel = new VisitModel(this, deviceSetting);
      if (visitModel.deleteAllVisit() > 0) {_message += "\n" + _text; _deleted = true;}
    } // if checkBoxVisit.isChecked()
    //-------------------------------------------------------------------------------------
    if (_deleted) FancyToast.makeText(this, _message, FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
  } // DeleteData
  //endregion

  //region Events and Listeners

  View.OnClickListener buttonClickEvent = new View.OnClickListener() {
    // All seven boxes share this handler; Android has already toggled a box when its click
    // arrives, so _checked holds the new state.
    public void onClick(View v) {
      boolean _checked = false; // isChecked
      //--------------------------------------------------------------------------------------------------
      if (v.getClass().getName().trim().indexOf("CheckBox") > 0) { // Only CheckBox
        if (((MaterialCheckBox) v).isChecked()) _checked = true;
      }
      //--------------------------------------------------------------------------------------------------
      switch (v.getId()) {
        //Clientes
        case R.id.checkBoxCustomer: checkBoxCustomer.setChecked(_checked); break;
        // A single box is set to the state it already has, so nothing else changes; unticking one
        // does not clear checkBoxAllData.
        case R.id.checkBoxReceivablesInvoices: checkBoxReceivablesInvoices.setChecked(_checked); break;
        case R.id.checkBoxProducts: checkBoxProducts.setChecked(_checked); break;
        case R.id.checkBoxOrders: checkBoxOrders.setChecked(_checked); break;
        case R.id.checkBoxVisit: checkBoxVisit.setChecked(_checked); break;
        case R.id.checkBoxReceiptIncome: checkBoxReceiptIncome.setChecked(_checked); break;
        // Copies the "all data" state to every one of the six group boxes, so one click selects or
        // clears the whole list.
        case R.id.checkBoxAllData:
          checkBoxAllData.setChecked(_checked); checkBoxCustomer.setChecked(_checked);
          checkBoxReceivablesInvoices.setChecked(_checked); checkBoxProducts.setChecked(_checked);
          checkBoxOrders.setChecked(_checked); checkBoxVisit.setChecked(_checked);
          checkBoxReceiptIncome.setChecked(_checked);
          break;
      } // switch
    } //onClick
  }; // buttonClickEvent

  //endregion

} //DeleteDataFromTablesForm
