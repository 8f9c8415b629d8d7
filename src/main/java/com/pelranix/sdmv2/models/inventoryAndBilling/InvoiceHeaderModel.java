/*
 * Stores and reads invoice headers in a local SQLite table and in a parallel temporary table that
 * holds the header being edited. A header enters the temporary table through setCustomerToInvoice
 * or putInvoiceHeaderInTemporaryTable. It is changed with updateTempInvoice and read back with
 * getInvoiceHeaderTemporary. createNewInvoice then writes it to the main table, where it may
 * receive an NCF sequence and record an effective visit. Readers limit rows to the device's
 * company and seller codes and rebuild the public total fields as they go. Every database method
 * catches its exceptions, reports them and returns a default value.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.InvoiceRepository;
import com.pelranix.sdmv2.updates.dashboard_activity.TopSale;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.objectives.day_effectiveness.EffectivenessController;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Column keys not declared here come from the CommonModel hierarchy, along with inserted_id,
 * getDbHandler, getActivity and showingErrorMessage. These keys include company id, invoice id,
 * customer, seller and box codes, status and printed.
 */
public class InvoiceHeaderModel extends CommonModel {

    /**
     * Supplies the company, seller and cost center codes that scope the queries and the rows
     * written here. It is also passed on to the other models this class creates.
     */
    private final DeviceSettingsController deviceSettings;

    /**
     * Running totals that both getAllInvoiceHeader overloads rebuild on each call and that the
     * getters below expose. They are shared state, so a later read overwrites figures a screen
     * took earlier. unsynchronized, unsyncBeforeToday and Synchronized also count as such reads.
     */
    public double _AllInvoiceAmount = 0;
    public double _InvoiceAmount = 0;
    public double _InvoiceAmountCredit = 0;
    public double _InvoiceAmountCash = 0;
    /**
     * Differs from _InvoiceAmountCash. That field sums the stored cash amount column of every
     * valid invoice. This one sums the computed amount of valid type 2 invoices, so after either
     * read method it holds the same value as _InvoiceAmount.
     */
    public double _InvoiceAmountCash_ = 0;
    public double _InvoiceAmountCheck = 0;
    /**
     * Count of rows with invoice_null equal to 0 in the last read. The next field counts the rows
     * where it is not 0.
     */
    public int _InvoiceValid = 0;
    public int _InvoiceNull = 0;

    /**
     * The Activity goes to CommonModel. The settings controller is kept for scoping and is handed
     * to VisitModel, NCFSequenceModel and the other models built by this class.
     */
    public InvoiceHeaderModel(Activity _activity, DeviceSettingsController deviceSettingsController) {
        super(_activity);
        this.deviceSettings = deviceSettingsController;
    }

    public double get_AllInvoiceAmount() {
        return _AllInvoiceAmount;
    }

    public void set_AllInvoiceAmount(double _AllInvoiceAmount) {
        this._AllInvoiceAmount = _AllInvoiceAmount;
    }

    public double get_InvoiceAmount() {
        return _InvoiceAmount;
    }

    public void set_InvoiceAmount(double _InvoiceAmount) {
        this._InvoiceAmount = _InvoiceAmount;
    }
    
    /**
     * The main table keeps finished headers. The temporary table has the same columns and holds
     * the header currently being built.
     */
    private static final String TABLE_INVOICE_HEADER = "table_invoice_header";
    private static final String TABLE_INVOICE_HEADER_TEMPORARY = "table_invoice_header_temporary";
    /**
     * Column names private to invoice headers. Shared columns such as company id and invoice id
     * are inherited instead.
     */
    private static final String KEY_INVOICE_NCF = "invoice_ncf";
    private static final String KEY_INVOICE_NCF_TYPE = "invoice_ncf_type";
    private static final String KEY_INVOICE_DATE = "invoice_date";
    private static final String KEY_INVOICE_GROSS_AMOUNT = "invoice_gross_amount";
    private static final String KEY_INVOICE_DISCOUNT_AMOUNT = "invoice_discount_amount";
    private static final String KEY_INVOICE_DISCOUNT_PERCENT = "invoice_discount_percent";
    private static final String KEY_INVOICE_TAX_AMOUNT = "invoice_tax_amount";
    private static final String KEY_INVOICE_TAXED_AMOUNT = "invoice_taxed_amount";
    private static final String KEY_INVOICE_TYPE = "invoice_type";
    private static final String KEY_INVOICE_NOTE = "invoice_note";
    private static final String KEY_INVOICE_ID_REFERENCE = "invoice_id_reference";
    private static final String KEY_INVOICE_LONGITUDE = "invoice_longitude";
    private static final String KEY_INVOICE_LATITUDE = "invoice_latitude";
    private static final String KEY_INVOICE_NULL = "invoice_null";
    private static final String KEY_INVOICE_CONFIRMED = "invoice_confirmed";
    private static final String KEY_CASH_AMOUNT = "cash_amount";
    private static final String KEY_CHECK_AMOUNT = "check_amount";
    private static final String KEY_CHECK_NUMBER = "check_number";
    private static final String KEY_CHECK_ACCOUNT = "check_account";
    private static final String KEY_INVOICE_DATE_FINISH = "invoice_date_finish";
    private static final String KEY_CHECK_NUMBER_NEW = "check_number_new";
    private static final String KEY_CHECK_ACCOUNT_NEW = "check_account_new";
    private static final String KEY_CARD_AMOUNT = "card_amount";
    private static final String KEY_CARD_NUMBER = "card_number";
    private static final String KEY_CARD_BANK = "card_bank";
    private static final String KEY_FUTURISTIC_CHECK = "futuristic_check";
    private static final String KEY_FUTURISTIC_CHECK_DATE = "futuristic_check_date";
    private static final String KEY_INVOICE_NCF_EXPIRATION_DATE = "invoice_ncf_expiration_date";
    private static final String KEY_INVOICE_DETAILS_COUNT = "invoice_details_count";

    /**
     * Static accessors let other models and the DDL below build SQL against these names without
     * reaching the private constants.
     */
    public static String getTableInvoiceHeader() {
        return TABLE_INVOICE_HEADER;
    }
    public static String getTableInvoiceHeaderTemporary() {
        return TABLE_INVOICE_HEADER_TEMPORARY;
    }
    public static String getKeyInvoiceDate() {
        return KEY_INVOICE_DATE;
    }
    public static String getKeyInvoiceGrossAmount() {
        return KEY_INVOICE_GROSS_AMOUNT;
    }
    public static String getKeyInvoiceDiscountAmount() {
        return KEY_INVOICE_DISCOUNT_AMOUNT;
    }
    public static String getKeyInvoiceDiscountPercent() {
        return KEY_INVOICE_DISCOUNT_PERCENT;
    }
    public static String getKeyInvoiceTaxAmount() {
        return KEY_INVOICE_TAX_AMOUNT;
    }
    public static String getKeyInvoiceTaxedAmount() {
        return KEY_INVOICE_TAXED_AMOUNT;
    }
    public static String getKeyInvoiceType() {
        return KEY_INVOICE_TYPE;
    }
    public static String getKeyInvoiceNote() {
        return KEY_INVOICE_NOTE;
    }
    public static String getKeyInvoiceIdReference() {
        return KEY_INVOICE_ID_REFERENCE;
    }
    public static String getKeyInvoiceLongitude() {
        return KEY_INVOICE_LONGITUDE;
    }
    public static String getKeyInvoiceLatitude() {
        return KEY_INVOICE_LATITUDE;
    }

    /**
     * The invoice id is an autoincrement primary key, so an insert without an explicit id takes
     * the next value. The check_account and check_number columns are typed REAL and INTEGER, but
     * this class writes and reads check data through the TEXT columns check_account_new and
     * check_number_new.
     */
    private static final String CREATE_TABLE_INVOICE_HEADER = "CREATE TABLE "  + getTableInvoiceHeader()
            + "(" + getKeyCompanyId() + " TEXT," +
            "" + getKeyCostCenterCode() + " TEXT," +
            "" + getKeyInvoiceId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "" + getKeyInvoiceNcfType() + " TEXT," +
            "" + getKeyInvoiceNcf() + " TEXT," +
            "" + getKeyInvoiceNcfExpirationDate() + " DATE," +
            "" + getKeyCustomerCode() + " TEXT," +
            "" + getKeySellerCode() + " TEXT," +
            "" + getKeyBoxCode() + " TEXT," +
            "" + getKeyInvoiceDate() + " DATE," +
            "" + getKeyInvoiceDateFinish() + " DATE," +
            "" + getKeyInvoiceGrossAmount() + " REAL," +
            "" + getKeyInvoiceDiscountAmount() + " REAL," +
            "" + getKeyInvoiceDiscountPercent() + " REAL," +
            "" + getKeyInvoiceTaxAmount() + " REAL," +
            "" + getKeyInvoiceTaxedAmount() + " REAL," +
            "" + getKeyInvoiceType() + " INTEGER," +
            "" + getKeyInvoiceNote() + " TEXT," +
            "" + getKeyStatus() + " INTEGER," +
            "" + getKeyInvoiceIdReference() + " INTEGER," +
            "" + getKeyInvoiceLongitude() + " REAL," +
            "" + getKeyInvoiceLatitude() + " REAL," +
            "" + getKeyInvoiceNull() + " INTEGER," +
            "" + getKeyPrinted() + " INTEGER DEFAULT 0," +
            "" + getKeyInvoiceConfirmed() + " INTEGER DEFAULT 0," +
            "" + getKeyCashAmount() + " REAL," +
            "" + getKeyCheckAmount() + " REAL," +
            "" + getKeyCheckAccount() + " REAL," +
            "" + getKeyCheckNumber() + " INTEGER," +
            "" + getKeyBankCode() + " TEXT," +
            "" + getKeyCheckNumberNew() + " TEXT," +
            "" + getKeyCheckAccountNew() + " TEXT," +
            "" + getKeyCardAmount() + " REAL," +
            "" + getKeyCardNumber() + " TEXT," +
            "" + getKeyCardBank() + " TEXT," +
            "" + getKeyFuturisticCheck() + " INTEGER," +
            "" + getKeyFuturisticCheckDate() + " TEXT," +
            "" + getKeyInvoiceDetailsCount() + " INTEGER DEFAULT 0" + ")";

    /**
     * Must keep exactly the same columns in the same order as the main table.
     * putInvoiceHeaderInTemporaryTable copies rows with INSERT ... SELECT *, which matches columns
     * by position. The only differences are the defaults: here futuristic_check_date has a text
     * default and invoice_details_count has none.
     */
    private static final String CREATE_TABLE_INVOICE_HEADER_TEMPORARY = "CREATE TABLE "  + getTableInvoiceHeaderTemporary()
            + "(" + getKeyCompanyId() + " TEXT," +
            "" + getKeyCostCenterCode() + " TEXT," +
            "" + getKeyInvoiceId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "" + getKeyInvoiceNcfType() + " TEXT," +
            "" + getKeyInvoiceNcf() + " TEXT," +
            "" + getKeyInvoiceNcfExpirationDate() + " DATE," +
            "" + getKeyCustomerCode() + " TEXT," +
            "" + getKeySellerCode() + " TEXT," +
            "" + getKeyBoxCode() + " TEXT," +
            "" + getKeyInvoiceDate() + " DATE," +
            "" + getKeyInvoiceDateFinish() + " DATE," +
            "" + getKeyInvoiceGrossAmount() + " REAL," +
            "" + getKeyInvoiceDiscountAmount() + " REAL," +
            "" + getKeyInvoiceDiscountPercent() + " REAL," +
            "" + getKeyInvoiceTaxAmount() + " REAL," +
            "" + getKeyInvoiceTaxedAmount() + " REAL," +
            "" + getKeyInvoiceType() + " INTEGER," +
            "" + getKeyInvoiceNote() + " TEXT," +
            "" + getKeyStatus() + " INTEGER," +
            "" + getKeyInvoiceIdReference() + " INTEGER," +
            "" + getKeyInvoiceLongitude() + " REAL," +
            "" + getKeyInvoiceLatitude() + " REAL," +
            "" + getKeyInvoiceNull() + " INTEGER," +
            "" + getKeyPrinted() + " INTEGER DEFAULT 0," +
            "" + getKeyInvoiceConfirmed() + " INTEGER DEFAULT 0," +
            "" + getKeyCashAmount() + " REAL," +
            "" + getKeyCheckAmount() + " REAL," +
            "" + getKeyCheckAccount() + " REAL," +
            "" + getKeyCheckNumber() + " INTEGER," +
            "" + getKeyBankCode() + " TEXT," +
            "" + getKeyCheckNumberNew() + " TEXT," +
            "" + getKeyCheckAccountNew() + " TEXT," +
            "" + getKeyCardAmount() + " REAL," +
            "" + getKeyCardNumber() + " TEXT," +
            "" + getKeyCardBank() + " TEXT," +
            "" + getKeyFuturisticCheck() + " INTEGER," +
            "" + getKeyFuturisticCheckDate() + " TEXT DEFAULT '1000-01-01'," +
            "" + getKeyInvoiceDetailsCount() + " INTEGER)";

    /**
     * Return the DDL strings, presumably for whatever creates the schema; nothing in this class
     * runs them.
     */
    public static String getCreateTableInvoiceHeader() {
        return CREATE_TABLE_INVOICE_HEADER;
    }
    public static String getCreateTableInvoiceHeaderTemporary() {
        return CREATE_TABLE_INVOICE_HEADER_TEMPORARY;
    }

    /**
     * Accessors for the NCF type and NCF number columns, filled only when createNewInvoice draws
     * from an NCF sequence.
     */
    public static String getKeyInvoiceNcfType() {
        return KEY_INVOICE_NCF_TYPE;
    }

    public static String getKeyInvoiceNcf() {
        return KEY_INVOICE_NCF;
    }

    public double get_InvoiceAmountCredit() {
        return _InvoiceAmountCredit;
    }

    public void set_InvoiceAmountCredit(double _InvoiceAmountCredit) {
        this._InvoiceAmountCredit = _InvoiceAmountCredit;
    }

    public double get_InvoiceAmountCash() {
        return _InvoiceAmountCash;
    }

    public void set_InvoiceAmountCash(double _InvoiceAmountCash) {
        this._InvoiceAmountCash = _InvoiceAmountCash;
    }

    public double get_InvoiceAmountCash_() {
        return _InvoiceAmountCash_;
    }

    public void set_InvoiceAmountCash_(double _InvoiceAmountCash_) {
        this._InvoiceAmountCash_ = _InvoiceAmountCash_;
    }

    public double get_InvoiceAmountCheck() {
        return _InvoiceAmountCheck;
    }

    public void set_InvoiceAmountCheck(double _InvoiceAmountCheck) {
        this._InvoiceAmountCheck = _InvoiceAmountCheck;
    }

    public int get_InvoiceValid() {
        return _InvoiceValid;
    }

    public void set_InvoiceValid(int _InvoiceValid) {
        this._InvoiceValid = _InvoiceValid;
    }

    public int get_InvoiceNull() {
        return _InvoiceNull;
    }

    public void set_InvoiceNull(int _InvoiceNull) {
        this._InvoiceNull = _InvoiceNull;
    }

    /**
     * The remaining static key accessors, used by the DDL and the queries below.
     */
    public static String getKeyInvoiceNull() {
        return KEY_INVOICE_NULL;
    }
    public static String getKeyInvoiceConfirmed() {
        return KEY_INVOICE_CONFIRMED;
    }
    public static String getKeyCashAmount() {
        return KEY_CASH_AMOUNT;
    }
    public static String getKeyCheckAmount() {
        return KEY_CHECK_AMOUNT;
    }
    public static String getKeyCheckNumber() {
        return KEY_CHECK_NUMBER;
    }
    public static String getKeyCheckAccount() {
        return KEY_CHECK_ACCOUNT;
    }
    public static String getKeyInvoiceDateFinish() {
        return KEY_INVOICE_DATE_FINISH;
    }
    public static String getKeyCheckNumberNew() {
        return KEY_CHECK_NUMBER_NEW;
    }
    public static String getKeyCheckAccountNew() {
        return KEY_CHECK_ACCOUNT_NEW;
    }
    public static String getKeyCardAmount() {
        return KEY_CARD_AMOUNT;
    }
    public static String getKeyCardNumber() {
        return KEY_CARD_NUMBER;
    }
    public static String getKeyCardBank() {
        return KEY_CARD_BANK;
    }
    public static String getKeyFuturisticCheck() {
        return KEY_FUTURISTIC_CHECK;
    }
    public static String getKeyFuturisticCheckDate() {
        return KEY_FUTURISTIC_CHECK_DATE;
    }
    public static String getKeyInvoiceNcfExpirationDate() {
        return KEY_INVOICE_NCF_EXPIRATION_DATE;
    }
    public static String getKeyInvoiceDetailsCount() {
        return KEY_INVOICE_DETAILS_COUNT;
    }

    /**
     * CREATE NEW INVOICE
     * **/

    public long createNewInvoice(InvoiceHeaderController _InvoiceHeader) {

        // inserted_id is an inherited field, so it is reset before each call. That way a failure
        // before any write returns 0 instead of a stale id.
        inserted_id = 0;
        ContentValues cv = new ContentValues();

        // When the main table is empty, the first header continues numbering from the stored
        // sequence instead of starting at the autoincrement default. For example, a sequence
        // invoice id of 57 makes the first row's id 58. A null sequence or an id of 0 leaves the
        // id to autoincrement.
        long _count = getCount();
        if(_count <= 0) {
            SequenceModel sequence_model = new SequenceModel(getActivity());
            SequenceController SequenceC = sequence_model.get();

            if(SequenceC != null && SequenceC.getInvoice_id() > 0 ){
                cv.put(getKeyInvoiceId(), SequenceC.getInvoice_id() + 1);
            }
        }

        // The same values serve both the update attempt and the insert. Status, id reference and
        // the null flag are forced to 0, so re-saving an existing header also resets its sync
        // status to 0.
        cv.put(getKeyCompanyId(), _InvoiceHeader.getInvoiceCompanyID());
        cv.put(getKeyCostCenterCode(), _InvoiceHeader.getInvoiceCostCenterCode());
        cv.put(getKeyCustomerCode(), _InvoiceHeader.getInvoiceCustomerCode());
        cv.put(getKeySellerCode(), _InvoiceHeader.getInvoiceSellerCode());
        cv.put(getKeyBoxCode(), _InvoiceHeader.getInvoiceBox());
        cv.put(getKeyInvoiceDate(), _InvoiceHeader.getInvoiceDate());
        cv.put(getKeyInvoiceDateFinish(), _InvoiceHeader.getInvoiceDateFinish());
        cv.put(getKeyInvoiceGrossAmount(), _InvoiceHeader.getInvoiceGrossAmount());
        cv.put(getKeyInvoiceDiscountAmount(), _InvoiceHeader.getInvoiceDiscountAmount());
        cv.put(getKeyInvoiceDiscountPercent(), _InvoiceHeader.getInvoiceDiscountPercent());
        cv.put(getKeyInvoiceTaxAmount(), _InvoiceHeader.getInvoiceTaxAmount());
        cv.put(getKeyInvoiceTaxedAmount(), _InvoiceHeader.getInvoiceTaxedAmount());
        cv.put(getKeyInvoiceType(), _InvoiceHeader.getInvoiceType());
        cv.put(getKeyInvoiceNote(), _InvoiceHeader.getInvoiceNote());
        cv.put(getKeyStatus(), 0);
        cv.put(getKeyInvoiceIdReference(), 0);
        cv.put(getKeyInvoiceLatitude(), _InvoiceHeader.getLatitude());
        cv.put(getKeyInvoiceLongitude(), _InvoiceHeader.getLongitude());
        cv.put(getKeyInvoiceNull(), 0);
        cv.put(getKeyInvoiceConfirmed(), _InvoiceHeader.getInvoiceConfirmed());
        cv.put(getKeyCashAmount(), _InvoiceHeader.getCashAmount());
        cv.put(getKeyCheckAmount(), _InvoiceHeader.getCheckAmount());
        cv.put(getKeyCheckAccountNew(), _InvoiceHeader.getCheckAccount());
        cv.put(getKeyCheckNumberNew(), _InvoiceHeader.getCheckNumber());
        cv.put(getKeyBankCode(), _InvoiceHeader.getBankAccount());
        cv.put(getKeyCardAmount(), _InvoiceHeader.getCardAmount());
        cv.put(getKeyCardNumber(), _InvoiceHeader.getCardNumber());
        cv.put(getKeyCardBank(), _InvoiceHeader.getCardBank());
        cv.put(getKeyFuturisticCheck(), _InvoiceHeader.getFuturisticCheck());
        cv.put(getKeyFuturisticCheckDate(), _InvoiceHeader.getFuturisticCheckDate());
        cv.put(getKeyInvoiceDetailsCount(), _InvoiceHeader.getInvoiceDetailsCount());

        try {

            // The update is tried first, keyed on company, invoice id and customer. A header
            // copied in by putInvoiceHeaderInTemporaryTable keeps its id, so saving it changes the
            // original row. A header started by setCustomerToInvoice matches nothing and falls
            // through to an insert.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String where = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ? AND " + getKeyCustomerCode() + " = ?";
            String[] whereArgs = {_InvoiceHeader.getInvoiceCompanyID(), String.valueOf(_InvoiceHeader.getInvoiceID()), _InvoiceHeader.getInvoiceCustomerCode()};

            inserted_id = dataBaseManager.update(getTableInvoiceHeader(), cv, where, whereArgs);

            // A result of 0 means no existing row matched, so a new header is inserted. Any other
            // result returns the caller's invoice id unchanged, and no visit is recorded.
            if (inserted_id == 0) {

                // Set current context to invoice repository
                InvoiceRepository._Activity = new WeakReference<>(getActivity());

                // A user setting of 2, or a header with no NCF type, takes the insert path that
                // leaves the three NCF columns null.
                if(InvoiceRepository._User.getUserGenerateNCF() == 2 || ADGString.emptyOrNull(_InvoiceHeader.getInvoiceNCFType())) {
                    inserted_id = dataBaseManager.insert(getTableInvoiceHeader(), null, cv);

                    // Only a successful insert records the effective visit, using the new row id
                    // and the header's start and finish dates.
                    if(inserted_id > 0){

                        VisitModel visitModel = new VisitModel(getActivity(), deviceSettings);
                        visitModel.setEffectiveVisit(_InvoiceHeader.getInvoiceCustomerCode(), (int) inserted_id, "Factura", Modules.getInvoicing_module_code(), _InvoiceHeader.getInvoiceDate(), _InvoiceHeader.getInvoiceDateFinish());

                    }
                }else{
                    // The NCF type must still have an available sequence. Its expiration date and
                    // number are read and added to the values before the insert, so the stored
                    // header carries them.
                    NCFSequenceModel NCFSequenceModel = new NCFSequenceModel(getActivity(), deviceSettings);
                    Boolean available = NCFSequenceModel.available(_InvoiceHeader.getInvoiceNCFType());

                    if (available) {
                        cv.put(getKeyInvoiceNcfType(), _InvoiceHeader.getInvoiceNCFType());
                        cv.put(getKeyInvoiceNcfExpirationDate(), NCFSequenceModel.getSequenceExpirationDate(_InvoiceHeader.getInvoiceNCFType()));
                        cv.put(getKeyInvoiceNcf(), NCFSequenceModel.getSequence(_InvoiceHeader.getInvoiceNCFType()));
                        inserted_id = dataBaseManager.insert(getTableInvoiceHeader(), null, cv);

                        if(inserted_id > 0){
                            VisitModel visitModel = new VisitModel(getActivity(), deviceSettings);
                            visitModel.setEffectiveVisit(_InvoiceHeader.getInvoiceCustomerCode(), (int) inserted_id, "Factura", Modules.getInvoicing_module_code(), _InvoiceHeader.getInvoiceDate(), _InvoiceHeader.getInvoiceDateFinish());
                        }
                    } else {
                        // With no sequence available nothing is inserted and inserted_id stays 0.
                        // Callers see the same result as a failure, while the user sees this
                        // alert.
                        CreateDialog.MessageAlert(getActivity(), "Sin comprobantes!", "No posee secuencias de comprobante disponibles, favor solicitar más.");
                    }
                }


            } else {
                // Echoes the caller's id so callers get a usable id on both the update path and
                // the insert path.
                inserted_id = _InvoiceHeader.getInvoiceID();
            }

        } catch (Exception e) {
            // After an exception the method returns whatever inserted_id held at that point. A row
            // inserted before a failure while recording the visit still returns its id.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Get Invoice Header
     * ***/

    public ArrayList<InvoiceHeaderController> getInvoiceHeader(long _invoice_id) {

        ArrayList<InvoiceHeaderController> invoiceHeaderControllerArrayList;
        // The fragment has no table alias and is appended as-is to the shared reader's WHERE
        // clause.
        String WHERE_ARGS = " AND " + getKeyInvoiceId() + " = " + _invoice_id + ";";

        // Passing true for both flags means the invoice is returned only if it is dated today and
        // marked confirmed. Otherwise the list is empty, even when the id exists.
        invoiceHeaderControllerArrayList = getAllInvoiceHeader(WHERE_ARGS, true, true);

        return invoiceHeaderControllerArrayList;

    }

    /**
     * Get the current invoice header
     * ***/

    public InvoiceHeaderController getInvoiceHeaderTemporary() {

        String SQLQuery;
        InvoiceHeaderController invoiceHeaderController = new InvoiceHeaderController();
        Cursor cursor ;

        try {

            // Matches the company code with both sides trimmed. Only the first returned row is
            // read, so a second temporary header for the same company is ignored here.
            SQLQuery = "SELECT * FROM " + getTableInvoiceHeaderTemporary() + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "'); ";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            // With no row the caller gets an empty controller, not null, so callers cannot tell
            // "no temporary invoice" apart by a null check.
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    invoiceHeaderController.setInvoiceCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    invoiceHeaderController.setInvoiceCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    invoiceHeaderController.setInvoiceID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    invoiceHeaderController.setInvoiceNCFType(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcfType()));
                    invoiceHeaderController.setInvoiceNCF(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcf()));
                    invoiceHeaderController.setInvoiceNCFExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcfExpirationDate()));
                    invoiceHeaderController.setInvoiceCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    invoiceHeaderController.setInvoiceSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    invoiceHeaderController.setInvoiceBox(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
                    invoiceHeaderController.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    invoiceHeaderController.setInvoiceDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDateFinish()));
                    invoiceHeaderController.setInvoiceGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceGrossAmount()));
                    invoiceHeaderController.setInvoiceDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceDiscountAmount()));
                    invoiceHeaderController.setInvoiceDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceDiscountPercent()));
                    invoiceHeaderController.setInvoiceTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceTaxAmount()));
                    invoiceHeaderController.setInvoiceTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceTaxedAmount()));
                    invoiceHeaderController.setInvoiceType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceType()));
                    invoiceHeaderController.setInvoiceNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNote()));
                    invoiceHeaderController.setInvoiceStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    invoiceHeaderController.setInvoiceIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceIdReference()));
                    invoiceHeaderController.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceLatitude()));
                    invoiceHeaderController.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceLongitude()));
                    invoiceHeaderController.setInvoiceNull(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceNull()));
                    invoiceHeaderController.setInvoiceConfirmed(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceConfirmed()));
                    invoiceHeaderController.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                    invoiceHeaderController.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                    invoiceHeaderController.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckAccountNew()));
                    invoiceHeaderController.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumberNew()));
                    invoiceHeaderController.setBankAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                    invoiceHeaderController.setCardAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCardAmount()));
                    invoiceHeaderController.setCardNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCardNumber()));
                    invoiceHeaderController.setCardBank(ADGCursorGetString.getStringByColumnName(cursor, getKeyCardBank()));
                    invoiceHeaderController.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                    invoiceHeaderController.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));

                    // The amount is derived rather than stored: gross minus discount plus tax. For
                    // example, 200 - 20 + 32.4 gives 212.4. The printed flag is not read from the
                    // temporary row.
                    invoiceHeaderController.setInvoiceAmount((invoiceHeaderController.getInvoiceGrossAmount() - invoiceHeaderController.getInvoiceDiscountAmount() + invoiceHeaderController.getInvoiceTaxAmount()));
                    invoiceHeaderController.setInvoiceDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceDetailsCount()));


                }

            }

            // The cursor is closed only on the normal path. An exception while reading skips this
            // close and goes to the handler.
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return invoiceHeaderController;
    }

    /**
     * Count current temporary invoices
     * ***/

    public int existsInvoiceTemporary() {

        String SQLQuery;
        Cursor cursor ;
        int _CountTemporaryInvoice = 0;

        try {

            // Uses the same company filter as getInvoiceHeaderTemporary, so a positive count means
            // that method will find a row.
            SQLQuery = "SELECT * FROM " + getTableInvoiceHeaderTemporary() + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "'); ";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                // getCount is read only after moveToFirst succeeds. An empty result or an error
                // leaves the count at 0.
                if (cursor.moveToFirst()) {
                    _CountTemporaryInvoice = cursor.getCount();
                }

            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _CountTemporaryInvoice;
    }

    /**
     * Get invoice headers, optionally only from today
     * **/

    public ArrayList<InvoiceHeaderController> getAllInvoiceHeader(String WhereArgs, boolean selectToDay, boolean stabilized) {

        ArrayList<InvoiceHeaderController> invoiceHeaderControllerArrayList = new ArrayList<>();

        String SQLQuery;
        Cursor cursor ;

        try {

            // Inner joins against customers and sellers, both matched on company and code, drop
            // any header whose customer or seller row is missing. Customer name, address, RNC and
            // phone come from the join for display.
            SQLQuery = "SELECT h.*," +
                            "c. " + CustomersModel.getKeyCustomerName() +
                           ", " + CustomersModel.getKeyCustomerAddress() + ", " + CustomersModel.getKeyCustomerRnc() +
                    "," + CustomersModel.getKeyCustomerPhone() + ", " + SellersModel.getKeySellerName() + " FROM " + getTableInvoiceHeader() + " h " +

                    " INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +

                    " INNER JOIN " + SellersModel.getTableSellers() + " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                    " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ")" +

                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM('" + deviceSettings.getDeviceSettingSellerCode() + "')";

            // WhereArgs is spliced in raw after the seller filter, so it must begin with " AND"
            // and use the h alias where column names would be ambiguous.
            if (!ADGString.emptyOrNull(WhereArgs)) {
                SQLQuery += WhereArgs;
            }

            // date() reduces the stored invoice date to its day part before it is compared with
            // DateTime.getDate(), so the time of day does not matter.
            if (selectToDay) {
                SQLQuery += " AND date(h." + getKeyInvoiceDate() + ") = '" + DateTime.getDate() + "'";
            }

            // stabilized chooses between confirmed headers (flag 1) and unconfirmed ones (flag 0).
            // There is no way to read both at once.
            if(!stabilized) {
                SQLQuery += " AND h." + getKeyInvoiceConfirmed() + " = 0 ";
            }else{
                SQLQuery += " AND h." + getKeyInvoiceConfirmed() + " = 1 ";
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            // All eight totals are cleared before the cursor is read. An empty result or a failed
            // query therefore leaves them at zero rather than at the previous call's figures.
            _AllInvoiceAmount = 0;
            _InvoiceAmount = 0;
            _InvoiceAmountCredit = 0;
            _InvoiceAmountCash = 0;
            _InvoiceAmountCheck = 0;
            _InvoiceNull = 0;
            _InvoiceValid = 0;
            _InvoiceAmountCash_ = 0;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do{
                        InvoiceHeaderController invoiceHeaderController = new InvoiceHeaderController();

                        invoiceHeaderController.setInvoiceCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        invoiceHeaderController.setInvoiceCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                        invoiceHeaderController.setInvoiceID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                        invoiceHeaderController.setInvoiceNCFType(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcfType()));
                        invoiceHeaderController.setInvoiceNCF(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcf()));
                        invoiceHeaderController.setInvoiceNCFExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcfExpirationDate()));
                        invoiceHeaderController.setInvoiceCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                        invoiceHeaderController.setInvoiceCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                        invoiceHeaderController.setInvoiceCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                        invoiceHeaderController.setInvoiceCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                        invoiceHeaderController.setInvoiceCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                        invoiceHeaderController.setInvoiceSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                        invoiceHeaderController.setInvoiceBox(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
                        invoiceHeaderController.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                        invoiceHeaderController.setInvoiceDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDateFinish()));
                        invoiceHeaderController.setInvoiceGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceGrossAmount()));
                        invoiceHeaderController.setInvoiceDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceDiscountAmount()));
                        invoiceHeaderController.setInvoiceDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceDiscountPercent()));
                        invoiceHeaderController.setInvoiceTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceTaxAmount()));
                        invoiceHeaderController.setInvoiceTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceTaxedAmount()));
                        invoiceHeaderController.setInvoiceType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceType()));
                        invoiceHeaderController.setInvoiceNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNote()));
                        invoiceHeaderController.setInvoiceStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                        invoiceHeaderController.setInvoiceIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceIdReference()));
                        invoiceHeaderController.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceLatitude()));
                        invoiceHeaderController.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceLongitude()));
                        invoiceHeaderController.setInvoiceNull(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceNull()));
                        invoiceHeaderController.setInvoicePrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                        invoiceHeaderController.setInvoiceConfirmed(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceConfirmed()));
                        invoiceHeaderController.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                        invoiceHeaderController.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                        invoiceHeaderController.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckAccountNew()));
                        invoiceHeaderController.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumberNew()));
                        invoiceHeaderController.setBankAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                        invoiceHeaderController.setCardAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCardAmount()));
                        invoiceHeaderController.setCardNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCardNumber()));
                        invoiceHeaderController.setCardBank(ADGCursorGetString.getStringByColumnName(cursor, getKeyCardBank()));
                        invoiceHeaderController.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                        invoiceHeaderController.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));

                        // The amount uses the same formula as the temporary header: gross minus
                        // discount plus tax.
                        invoiceHeaderController.setInvoiceAmount((invoiceHeaderController.getInvoiceGrossAmount() - invoiceHeaderController.getInvoiceDiscountAmount()) + invoiceHeaderController.getInvoiceTaxAmount());
                        invoiceHeaderController.setInvoiceDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceDetailsCount()));

                        // Only rows with invoice_null equal to 0 feed the totals; any other value
                        // just increments _InvoiceNull. For example, a valid type 2 invoice of
                        // 212.4 with cash 200 adds 1 to _InvoiceValid, 212.4 to _AllInvoiceAmount,
                        // 200 to _InvoiceAmountCash, and 212.4 to both _InvoiceAmount and
                        // _InvoiceAmountCash_.
                        if(invoiceHeaderController.getInvoiceNull() == 0){
                            _InvoiceValid++;
                            _AllInvoiceAmount += invoiceHeaderController.getInvoiceAmount();
                            _InvoiceAmountCash += invoiceHeaderController.getCashAmount();
                            _InvoiceAmountCheck += invoiceHeaderController.getCheckAmount();

                            if(invoiceHeaderController.getInvoiceType() == 2){
                                _InvoiceAmount += invoiceHeaderController.getInvoiceAmount();
                                _InvoiceAmountCash_ += invoiceHeaderController.getInvoiceAmount();
                            }

                            // Type 1 amounts go only to the credit total. Types other than 1 and 2
                            // still count as valid and add to the all, cash and check totals.
                            if(invoiceHeaderController.getInvoiceType() == 1){
                                _InvoiceAmountCredit += invoiceHeaderController.getInvoiceAmount();
                            }

                        }else{
                            _InvoiceNull++;
                        }

                        // Voided rows are still returned in the list. Callers that only want valid
                        // invoices must check getInvoiceNull themselves.
                        invoiceHeaderControllerArrayList.add(invoiceHeaderController);

                    }while (cursor.moveToNext());
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return invoiceHeaderControllerArrayList;

    }

    /**
     * Get invoice from date to date
     * **/

    public ArrayList<InvoiceHeaderController> getAllInvoiceHeader(boolean stabilized, String fromDate, String toDate) {

        ArrayList<InvoiceHeaderController> invoiceHeaderControllerArrayList = new ArrayList<>();

        String SQLQuery;
        Cursor cursor ;

        try {

            // Uses the same joins and company and seller scope as the overload above, with a date
            // range in place of a free WHERE fragment.
            SQLQuery = "SELECT h.*," +
                    "c. " + CustomersModel.getKeyCustomerName() +
                    ", " + CustomersModel.getKeyCustomerAddress() + ", " + CustomersModel.getKeyCustomerRnc() +
                    ", " + CustomersModel.getKeyCustomerPhone() + ", " + SellersModel.getKeySellerName() + " FROM " + getTableInvoiceHeader() + " h " +

                    " INNER JOIN " + CustomersModel.getTableCustomers() + " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +

                    " INNER JOIN " + SellersModel.getTableSellers() + " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                    " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ")" +

                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM('" + deviceSettings.getDeviceSettingSellerCode() + "')";

            // The range is inclusive at both ends on the day part of the invoice date. It applies
            // only when both bounds are non-empty; if either is empty, all dates are read. A null
            // bound throws inside the try, so the handler runs and an empty list returns.
            if(!fromDate.isEmpty() && !toDate.isEmpty()) {
                SQLQuery += " AND date(h." + getKeyInvoiceDate() + ") >= '" + fromDate + "' AND date(h." + getKeyInvoiceDate() + ") <= '" + toDate + "'";
            }



            if(!stabilized) {
                SQLQuery += " AND h." + getKeyInvoiceConfirmed() + " = 0 ";
            }else{
                SQLQuery += " AND h." + getKeyInvoiceConfirmed() + " = 1 ";
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            // Unlike the other overload, this one neither clears nor adds to _AllInvoiceAmount.
            // That field keeps whatever the last call to the other overload left in it.
            _InvoiceAmount = 0;
            _InvoiceAmountCredit = 0;
            _InvoiceAmountCash = 0;
            _InvoiceAmountCheck = 0;
            _InvoiceNull = 0;
            _InvoiceValid = 0;
            _InvoiceAmountCash_ = 0;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do{
                        InvoiceHeaderController invoiceHeaderController = new InvoiceHeaderController();

                        invoiceHeaderController.setInvoiceCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        invoiceHeaderController.setInvoiceCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                        invoiceHeaderController.setInvoiceID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                        invoiceHeaderController.setInvoiceNCFType(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcfType()));
                        invoiceHeaderController.setInvoiceNCF(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcf()));
                        invoiceHeaderController.setInvoiceNCFExpirationDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNcfExpirationDate()));
                        invoiceHeaderController.setInvoiceCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                        invoiceHeaderController.setInvoiceCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                        invoiceHeaderController.setInvoiceCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                        invoiceHeaderController.setInvoiceCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                        invoiceHeaderController.setInvoiceCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                        invoiceHeaderController.setInvoiceSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                        invoiceHeaderController.setInvoiceBox(ADGCursorGetString.getStringByColumnName(cursor, getKeyBoxCode()));
                        invoiceHeaderController.setInvoiceDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                        invoiceHeaderController.setInvoiceDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDateFinish()));
                        invoiceHeaderController.setInvoiceGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceGrossAmount()));
                        invoiceHeaderController.setInvoiceDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceDiscountAmount()));
                        invoiceHeaderController.setInvoiceDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceDiscountPercent()));
                        invoiceHeaderController.setInvoiceTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceTaxAmount()));
                        invoiceHeaderController.setInvoiceTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceTaxedAmount()));
                        invoiceHeaderController.setInvoiceType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceType()));
                        invoiceHeaderController.setInvoiceNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceNote()));
                        invoiceHeaderController.setInvoiceStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                        invoiceHeaderController.setInvoiceIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceIdReference()));
                        invoiceHeaderController.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceLatitude()));
                        invoiceHeaderController.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceLongitude()));
                        invoiceHeaderController.setInvoiceNull(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceNull()));
                        invoiceHeaderController.setInvoicePrinted(ADGCursorGetInt.getIntByColumnName(cursor, getKeyPrinted()));
                        invoiceHeaderController.setInvoiceConfirmed(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceConfirmed()));
                        invoiceHeaderController.setCashAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCashAmount()));
                        invoiceHeaderController.setCheckAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCheckAmount()));
                        invoiceHeaderController.setCheckAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckAccountNew()));
                        invoiceHeaderController.setCheckNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCheckNumberNew()));
                        invoiceHeaderController.setBankAccount(ADGCursorGetString.getStringByColumnName(cursor, getKeyBankCode()));
                        invoiceHeaderController.setCardAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyCardAmount()));
                        invoiceHeaderController.setCardNumber(ADGCursorGetString.getStringByColumnName(cursor, getKeyCardNumber()));
                        invoiceHeaderController.setCardBank(ADGCursorGetString.getStringByColumnName(cursor, getKeyCardBank()));
                        invoiceHeaderController.setFuturisticCheck(ADGCursorGetInt.getIntByColumnName(cursor, getKeyFuturisticCheck()));
                        invoiceHeaderController.setFuturisticCheckDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyFuturisticCheckDate()));

                        invoiceHeaderController.setInvoiceAmount((invoiceHeaderController.getInvoiceGrossAmount() - invoiceHeaderController.getInvoiceDiscountAmount()) + invoiceHeaderController.getInvoiceTaxAmount());
                        invoiceHeaderController.setInvoiceDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceDetailsCount()));

                        // The bucket rules match the other overload: voided rows are counted, type
                        // 2 feeds the cash-sale totals and type 1 feeds credit. The only
                        // difference is that nothing is added to _AllInvoiceAmount.
                        if(invoiceHeaderController.getInvoiceNull() == 0){
                            _InvoiceValid++;
                            _InvoiceAmountCash += invoiceHeaderController.getCashAmount();
                            _InvoiceAmountCheck += invoiceHeaderController.getCheckAmount();

                            if(invoiceHeaderController.getInvoiceType() == 2){
                                _InvoiceAmount += invoiceHeaderController.getInvoiceAmount();
                                _InvoiceAmountCash_ += invoiceHeaderController.getInvoiceAmount();
                            }

                            if(invoiceHeaderController.getInvoiceType() == 1){
                                _InvoiceAmountCredit += invoiceHeaderController.getInvoiceAmount();
                            }

                        }else{
                            _InvoiceNull++;
                        }

                        invoiceHeaderControllerArrayList.add(invoiceHeaderController);

                    }while (cursor.moveToNext());
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return invoiceHeaderControllerArrayList;

    }

    /**
     * Get count of invoices by date of a visit
     * **/
    public long getCountByDate(String _date, EffectivenessController effectiveness, String dayId, ArrayList<String> route) {
        long _count = 0;
        try {

            // Get count
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The customer join matches on customer code only, not company. A header counts when
            // its finish date text starts with _date (a LIKE prefix match) and its customer's day
            // id equals dayId.
            String SQLQuery = "select count(*) from " + getTableInvoiceHeader() + " o inner join table_customers c on o."+getKeyCustomerCode()+" = c."+getKeyCustomerCode()+" where o." + getKeySellerCode() + " = '" + deviceSettings.getDeviceSettingSellerCode() + "' and o." + getKeyCompanyId() + " = '" + deviceSettings.getDeviceSettingCompanyCode() + "' and o." + getKeyInvoiceDateFinish() + " like '" + _date + "%' and c."+getKeyDayId()+" = '"+dayId+"'";

            // A non-null effectiveness narrows the count to that one customer's invoices.
            if(effectiveness != null){
                SQLQuery += " and o."+getKeyCustomerCode()+" = '"+effectiveness.getCustomer_code()+"'";
            }

            // A non-empty route list restricts the count to customers on those routes. An empty or
            // null list leaves the route unfiltered.
            if(route != null && route.size() > 0){
                SQLQuery += " and c."+getKeyRouteCode()+" in "+getCodesString(route);
            }

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // COUNT(*) always returns one row, so column 0 holds the count. It stays 0
                    // only when the query fails or returns no cursor.
                    _count = cursor.getLong(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return _count;
    }

    /**
     * Get count of invoice
     * **/

    public long getCount() {
        long _count = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Counts every row in the main table, across all companies and sellers.
            // createNewInvoice relies on this to detect a completely empty table before seeding
            // the id.
            Cursor cursor = dataBaseManager.rawQuery("SELECT COUNT(*) FROM " + getTableInvoiceHeader());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    _count = cursor.getLong(0);
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return _count;
    }

    /**
     * Delete invoice header
     * ***/

    public long deleteInvoiceHeaderTemporary() {

        long _count = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // A null WHERE clause empties the whole temporary table, whatever the company. The
            // return value is the number of header rows removed.
            _count = dataBaseManager.delete(getTableInvoiceHeaderTemporary(), null, null);

            // The cleanup of related state runs only when at least one temporary header was
            // deleted. Calling this on an empty table has no other effect.
            if (_count > 0) {

                DetailsOfTheInvoiceModel detailsModel = new DetailsOfTheInvoiceModel(getActivity(), deviceSettings);
                // Temporary detail lines are deleted next. Products are released from the invoice
                // only if some detail rows were actually removed.
                long delete = detailsModel.deleteTemporary();

                if(delete > 0) {
                    ProductsModel productsModel = new ProductsModel(getActivity(), deviceSettings);
                    productsModel.removeAllProductFromInvoice();
                }

                // Remove the current customer used in invoice
                CustomersModel customerModel = new CustomersModel(getActivity(), deviceSettings);
                // Customers are detached from the invoice whenever a header was removed, even if
                // there were no detail lines.
                customerModel.removeAllCustomerFromInvoice();


                DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(getActivity());
                // Resets the device settings updating value to 0 as the last step of discarding
                // the temporary invoice.
                deviceSettingsModel.updateUpdatingDeviceSettings(0);

            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return _count;
    }

    /**
     * Delete Invoice Header
     * **/

    public long deleteInvoiceHeader(int invoiceID) {

        long _count = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The delete is scoped to this device's company and seller, so an id belonging to
            // another seller removes nothing. Only the header row is removed here.
            String where = getKeyCompanyId() + " = ? AND " + getKeySellerCode() + " = ? AND " + getKeyInvoiceId() +  " = ?";
            String[] whereArgs = {deviceSettings.getDeviceSettingCompanyCode(), deviceSettings.getDeviceSettingSellerCode(), String.valueOf(invoiceID)};

            _count = dataBaseManager.delete(getTableInvoiceHeader(), where, whereArgs);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return _count;
    }

    /**
     * Set customer into invoice
     * **/

    public long setCustomerToInvoice(CustomersController customersController, double[] _locations) {

        inserted_id = 0;
        try {

            SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
            // Reads settings entry 2 to take its default invoice type. A null result throws inside
            // the try, and the method returns 0.
            SettingsController settingsController = settingsModel.getSettings(2);

            ContentValues itemRows = new ContentValues();
            // Starts a blank temporary header for the customer, with zero amounts, empty NCF, box,
            // check and card fields, and the customer's NCF type. Both the start and finish dates
            // are set to the current timestamp.
            itemRows.put(getKeyCompanyId(), deviceSettings.getDeviceSettingCompanyCode());
            itemRows.put(getKeyCostCenterCode(), deviceSettings.getDeviceSettingCostCenterCode());
            itemRows.put(getKeyInvoiceNcfType(), customersController.getCustomerNCFTypeInvoice());
            itemRows.put(getKeyInvoiceNcf(), "");
            itemRows.put(getKeyInvoiceNcfExpirationDate(), "");
            itemRows.put(getKeyBoxCode(), "");
            itemRows.put(getKeyCustomerCode(), customersController.getCustomerCode());
            itemRows.put(getKeySellerCode(), deviceSettings.getDeviceSettingSellerCode());
            itemRows.put(getKeyInvoiceDate(), DateTime.getDateTime24());
            itemRows.put(getKeyInvoiceDateFinish(), DateTime.getDateTime24());
            itemRows.put(getKeyInvoiceType(), settingsController.getDefaultTypeInvoices());
            itemRows.put(getKeyInvoiceGrossAmount(), 0);
            itemRows.put(getKeyInvoiceDiscountPercent(), 0);
            itemRows.put(getKeyInvoiceDiscountAmount(), 0);
            itemRows.put(getKeyInvoiceTaxAmount(), 0);
            itemRows.put(getKeyInvoiceTaxedAmount(), 0);
            itemRows.put(getKeyStatus(), 0);
            itemRows.put(getKeyInvoiceIdReference(), 0);
            // _locations must hold at least two values, with latitude at index 0 and longitude at
            // index 1. A shorter or null array throws inside the try, and nothing is inserted.
            itemRows.put(getKeyInvoiceLatitude(), _locations[0]);
            itemRows.put(getKeyInvoiceLongitude(), _locations[1]);
            itemRows.put(getKeyInvoiceNull(), 0);
            itemRows.put(getKeyInvoiceConfirmed(), 0);
            itemRows.put(getKeyCashAmount(), 0);
            itemRows.put(getKeyCheckAmount(), 0);
            itemRows.put(getKeyCheckAccountNew(), "");
            itemRows.put(getKeyCheckNumberNew(), 0);
            itemRows.put(getKeyBankCode(), "");
            itemRows.put(getKeyCardAmount(), 0);
            itemRows.put(getKeyCardNumber(), "");
            itemRows.put(getKeyCardBank(), "");
            itemRows.put(getKeyFuturisticCheck(), 0);
            itemRows.put(getKeyFuturisticCheckDate(), "");
            itemRows.put(getKeyInvoiceDetailsCount(), 0);

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Nothing clears the temporary table first. Because getInvoiceHeaderTemporary reads
            // only the first matching row, callers are expected to discard an earlier draft with
            // deleteInvoiceHeaderTemporary.
            inserted_id = dataBaseManager.insert(getTableInvoiceHeaderTemporary(), null, itemRows);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /*
     * Put invoice in temporary table
     * ***/

    public int putInvoiceHeaderInTemporaryTable(int _InvoiceID) {

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Cleaning temporary table
            dataBaseManager.execSQL("DELETE FROM " + getTableInvoiceHeaderTemporary());

            // Copies the whole row, including its invoice id, from the main table into the
            // temporary one. This keeps the id so that later saves through createNewInvoice update
            // the original row.
            String SQLQuery = "INSERT INTO " + getTableInvoiceHeaderTemporary() + " SELECT * FROM " + getTableInvoiceHeader() +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')" +
                    " AND " + getKeyInvoiceId() + " = " + _InvoiceID;
            dataBaseManager.execSQL(SQLQuery);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Returns how many temporary headers now exist for the company: 1 after a successful copy,
        // 0 when the id was not found or the delete removed everything before a failure.
        return existsInvoiceTemporary();

    }

    /**
     * Updates invoices once synchronized
     * ***/

    public long markInvoiceAsSynchronized(JSONArray _invoices) {

        long _inserted_id = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Each JSON object must carry the company id, invoice id and invoice id reference
            // keys. A missing key throws JSONException, which stops the loop, but the updates
            // already made stay in place.
            for (int i = 0; i < _invoices.length(); i++) {
                JSONObject _invoice = (JSONObject) _invoices.get(i);

                ContentValues cv = new ContentValues();
                cv.put(getKeyInvoiceIdReference(), _invoice.getString(getKeyInvoiceIdReference()));
                // Status 1 is the value Synchronized looks for, and status 0 is what
                // unsynchronized and unsyncBeforeToday look for.
                cv.put(getKeyStatus(), 1);

                String where = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ?";
                String[] whereArgs = {_invoice.getString(getKeyCompanyId()), _invoice.getString(getKeyInvoiceId())};

                // The result is overwritten on each pass, so only the last object's update result
                // is returned. An empty array returns 0.
                _inserted_id = dataBaseManager.update(getTableInvoiceHeader(), cv, where, whereArgs);
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);

        }

        return _inserted_id;
    }


    /**
     * Check if the device has unsynchronized sales
     * ***/

    public boolean unsynchronized() {

        // Any confirmed header in this company and seller with status 0 counts, whatever its date.
        // As a side effect, the call also rebuilds the shared totals.
        String fields = " AND h." + getKeyStatus() + " = 0";

        ArrayList<InvoiceHeaderController> invoices = getAllInvoiceHeader(fields, false, true);

        return invoices.size() > 0;
    }

    /**
     * Check if the device has unsynchronized sales dated before today.
     * ***/

    public boolean unsyncBeforeToday() {

        // The invoice date is compared as text against today's date, so it relies on the stored
        // date format sorting in the same order as the dates.
        String fields = " AND h." + getKeyStatus() + " = 0 AND h." + getKeyInvoiceDate() + " < '"+DateTime.getDate()+"'";

        ArrayList<InvoiceHeaderController> invoices = getAllInvoiceHeader(fields, false, true);

        return invoices.size() > 0;
    }

    /**
     * Check if the device has synchronized sales
     * ***/

    public boolean Synchronized() {

        // Same check as unsynchronized, but for status 1, still limited to confirmed headers.
        String fields = " AND h." + getKeyStatus() + " = 1";

        ArrayList<InvoiceHeaderController> invoices = getAllInvoiceHeader(fields, false, true);

        return invoices.size() > 0;
    }

    /**
     * Marks the invoice as null
     * ***/

    public long markInvoiceAsNull(int _invoice) {

        long _inserted_id = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            ContentValues cv = new ContentValues();
            cv.put(getKeyInvoiceNull(), 1);

            // Matches on invoice id alone, with no company or seller filter. A voided header stays
            // in the table and in query results; only the totals skip it.
            String where = getKeyInvoiceId() + " = ?";
            String[] whereArgs = {String.valueOf(_invoice)};

            _inserted_id = dataBaseManager.update(getTableInvoiceHeader(), cv, where, whereArgs);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);

        }

        return _inserted_id;
    }

    /**
     * Marks the invoice as printed
     * ***/

    public long markInvoiceAsPrinted(int _invoice) {

        long _inserted_id = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            ContentValues cv = new ContentValues();
            cv.put(getKeyPrinted(), 1);

            // Also matches on invoice id alone. It sets the printed column, which both
            // getAllInvoiceHeader overloads read.
            String where = getKeyInvoiceId() + " = ?";
            String[] whereArgs = {String.valueOf(_invoice)};

            _inserted_id = dataBaseManager.update(getTableInvoiceHeader(), cv, where, whereArgs);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);

        }

        return _inserted_id;
    }

    /**
     * Updates invoice in temp table with different params
     * ***/

    public long updateTempInvoice(InvoiceHeaderController InvoiceHeader) {

        long _inserted_id = 0;
        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Only these columns are rewritten. Customer, seller, dates, location, status and the
            // NCF number keep the values set when the temporary header was created or copied.
            ContentValues cv = new ContentValues();
            cv.put(getKeyBoxCode(), InvoiceHeader.getInvoiceBox());
            cv.put(getKeyInvoiceGrossAmount(), InvoiceHeader.getInvoiceGrossAmount());
            cv.put(getKeyInvoiceDiscountAmount(), InvoiceHeader.getInvoiceDiscountAmount());
            cv.put(getKeyInvoiceDiscountPercent(), InvoiceHeader.getInvoiceDiscountPercent());
            cv.put(getKeyInvoiceTaxAmount(), InvoiceHeader.getInvoiceTaxAmount());
            cv.put(getKeyInvoiceTaxedAmount(), InvoiceHeader.getInvoiceTaxedAmount());
            cv.put(getKeyInvoiceType(), InvoiceHeader.getInvoiceType());
            cv.put(getKeyInvoiceNote(), InvoiceHeader.getInvoiceNote());
            cv.put(getKeyCashAmount(), InvoiceHeader.getCashAmount());
            cv.put(getKeyCheckAmount(), InvoiceHeader.getCheckAmount());
            cv.put(getKeyCheckAccountNew(), InvoiceHeader.getCheckAccount());
            cv.put(getKeyCheckNumberNew(), InvoiceHeader.getCheckNumber());
            cv.put(getKeyBankCode(), InvoiceHeader.getBankAccount());
            cv.put(getKeyCardAmount(), InvoiceHeader.getCardAmount());
            cv.put(getKeyCardNumber(), InvoiceHeader.getCardNumber());
            cv.put(getKeyCardBank(), InvoiceHeader.getCardBank());
            cv.put(getKeyFuturisticCheck(), InvoiceHeader.getFuturisticCheck());
            cv.put(getKeyFuturisticCheckDate(), InvoiceHeader.getFuturisticCheckDate());
            cv.put(getKeyInvoiceNcfType(), InvoiceHeader.getInvoiceNCFType());
            cv.put(getKeyInvoiceDetailsCount(), InvoiceHeader.getInvoiceDetailsCount());

            // Matches the temporary row by invoice id only. That is enough because the temporary
            // table holds the header being edited.
            String where = getKeyInvoiceId() + " = ?";
            String[] whereArgs = {String.valueOf(InvoiceHeader.getInvoiceID())};

            _inserted_id = dataBaseManager.update(getTableInvoiceHeaderTemporary(), cv, where, whereArgs);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);

        }

        return _inserted_id;
    }


    /**
     * Get top invoicing by customers
     * **/

    public ArrayList<TopSale> getTopInvoicing(String whereArgs, int limit) {

        ArrayList<TopSale> TopSales = new ArrayList<>();

        String SQLQuery;
        Cursor cursor ;

        try {

            // Groups headers per customer and returns the invoice count and the summed gross minus
            // discount plus tax. For example, invoices of 100 - 10 + 18 and 50 - 0 + 9 give
            // quantity 2 and amount 167. Voided and unconfirmed headers are included unless
            // whereArgs filters them out.
            SQLQuery = "SELECT count(*) as quantity, c.customer_name, h.company_id, h.customer_code, SUM(h."+getKeyInvoiceGrossAmount()+" - h."+getKeyInvoiceDiscountAmount()+" + h."+getKeyInvoiceTaxAmount()+") as amount FROM " + getTableInvoiceHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() + " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() + " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " )" +
                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM('" + deviceSettings.getDeviceSettingSellerCode() + "')";

            // As in getAllInvoiceHeader, the fragment is appended raw after the seller filter and
            // must start with " AND".
            if (!ADGString.emptyOrNull(whereArgs)) {
              SQLQuery += whereArgs;
            }

            // Results are sorted by amount, highest first, and cut to limit rows.
            SQLQuery += " GROUP BY c. customer_name, h.company_id, h.customer_code ORDER BY amount DESC LIMIT "+limit+";";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        TopSale topSale = new TopSale();

                        // The aliases quantity and amount come from the SELECT above. Renaming
                        // them there requires renaming them here.
                        topSale.setQuantity(ADGCursorGetInt.getIntByColumnName(cursor, "quantity"));
                        topSale.setAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, "amount"));
                        topSale.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        topSale.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                        topSale.setCustomer_name(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));

                        TopSales.add(topSale);

                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return TopSales;

    }

}
