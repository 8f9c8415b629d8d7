/*
 * Creates, migrates and wipes the app's local SQLite database "SDMDB" on top of Android's
 * SQLiteOpenHelper. On first open, onCreate tries to replay a one-statement-per-line SQL script
 * from external storage; if the script is absent or any step of it throws, it runs the CREATE
 * TABLE and CREATE INDEX statements supplied by the model classes instead. On later opens with an
 * older stored version, onUpgrade walks every version from the stored one up to DATABASE_VERSION,
 * one switch case per version, adding columns, tables and indexes. The static tables array is used
 * only by eraseAllData, which deletes the rows of each listed table through a DatabaseManager and
 * then shows a toast.
 */
package com.pelranix.sdmv2.repositories.database;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.inventoryAndBilling.BrandsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.ClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DealsTypesOfAccountsReceivableModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsDeals;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.HeaderDealsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OffersCustomersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderTempModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.SubClassificationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitDetailModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.UnitsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.WarehousesModel;
import com.pelranix.sdmv2.models.products.ProductFamiliesModel;
import com.pelranix.sdmv2.models.products.ProductGroupsModel;
import com.pelranix.sdmv2.models.products.ProductTypesModel;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsFilterModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.AreasModel;
import com.pelranix.sdmv2.models.receivables.CustomerDiscountModel;
import com.pelranix.sdmv2.models.receivables.CustomersFilterModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.CustomersNewModel;
import com.pelranix.sdmv2.models.receivables.DaysModel;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivableInvoicesModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.receivables.RoutesModel;
import com.pelranix.sdmv2.models.receivables.TypesAccountReceivableModel;
import com.pelranix.sdmv2.models.system.BanksModel;
import com.pelranix.sdmv2.models.system.CitiesModel;
import com.pelranix.sdmv2.models.system.CollectorsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.CountriesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.NCFSequenceModel;
import com.pelranix.sdmv2.models.system.NCFTypesModel;
import com.pelranix.sdmv2.models.system.ProvincesModel;
import com.pelranix.sdmv2.models.system.SectorsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.system.TypesPriceModel;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.models.system.UsersModel;
import com.pelranix.sdmv2.models.system.UsersWarehousesModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.models.visits.VisitTypeModel;
import com.pelranix.sdmv2.updates.advance_receipt.AdvanceReceiptModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositModel;
import com.pelranix.sdmv2.updates.bank_deposit.BankDepositMoneyCounterModel;
import com.pelranix.sdmv2.updates.deposit_of_invoices.DepositOfInvoicesModel;
import com.pelranix.sdmv2.updates.modules.ModulesByUserModel;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveDetailDB;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveHeaderDB;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.updates.returns.ReturnModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnInvoiceProductModel;
import com.pelranix.sdmv2.updates.returns_new.ReturnNewModel;
import com.pelranix.sdmv2.updates.versions.VersionModel;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Extends SQLiteOpenHelper, so the framework decides on first access whether to call onCreate (a
 * file with no version yet) or onUpgrade (a stored version below DATABASE_VERSION). Both callbacks
 * run inside a transaction that the helper opens and commits after it writes the new version. An
 * exception escaping either callback therefore rolls back all of that callback's work and leaves
 * the stored version as it was. There is no onDowngrade override, so the framework's default
 * applies when a file's version is higher than DATABASE_VERSION.
 */
public class DBHandler extends SQLiteOpenHelper {
	
	/**
	 * Package-visible so other classes in this package can name the same file. Changing the value
	 * makes the helper open a different file, which then goes through onCreate as a new database;
	 * the old file stays where it was.
	 */
	static final String DATABASE_NAME = "SDMDB";
	/**
	 * Schema version handed to SQLiteOpenHelper. It must equal the highest case number in
	 * onUpgrade. Raising it to 117 without adding case 117 makes the upgrade loop reach default
	 * and throw. Lowering it below a device's stored version sends that device down the
	 * framework's downgrade path instead of onUpgrade.
	 */
	private static final int DATABASE_VERSION = 116;
	
	//Tables names
    private static final String[] tables = {
			HostsModel.getTableHosts(),
			DeviceSettingsModel.getTableDeviceSettings(),
			CompaniesModel.getTableCompanies(),
			CompaniesModel.getTableCompaniesTemporary(),
			SettingsModel.getTableSettings(),
			SettingsModel.getTableSettingsTemporary(),
			SellersModel.getTableSellers(),
			SellersModel.getTableSellersTemporary(),
			SellersModel.getTableSellersTemporary(),
			WarehousesModel.getTableWarehouse(),
			WarehousesModel.getTableWarehouseTemporary(),
			TypesPriceModel.getTableTypesPrice(),
			TypesPriceModel.getTableTypesPriceTemporary(),
			AreasModel.getTableAreas(),
			AreasModel.getTableAreasTemporary(),
			RoutesModel.getTableRoutes(),
			RoutesModel.getTableRoutesTemporary(),
			TypesAccountReceivableModel.getTableTypesAccountsReceivable(),
			TypesAccountReceivableModel.getTableTypesAccountsReceivableTemporary(),
			CountriesModel.getTableCountries(),
			CountriesModel.getTableCountriesTemporary(),
			ProvincesModel.getTableProvinces(),
			ProvincesModel.getTableProvincesTemporary(),
			CitiesModel.getTableCities(),
			CitiesModel.getTableCitiesTemporary(),
			SectorsModel.getTableSectors(),
			SectorsModel.getTableSectorsTemporary(),
			DaysModel.getTableDaysTemporary(),
			CustomersModel.getTableCustomers(),
			CustomersModel.getTableCustomersTemporary(),
			DaysModel.getTableDays(),
			CustomersFilterModel.getTableCustomersFilter(),
			ProductsModel.getTableProducts(),
			ProductsModel.getTableProductsTemporary(),
			ProductsFilterModel.getTableProductsFilter(),
            ClassificationsModel.getTableClassifications(),
            ClassificationsModel.getTableClassificationsTemporary(),
			SubClassificationsModel.getTableSubclassifications(),
			SubClassificationsModel.getTableSubclassificationsTemporary(),
			ProductTypesModel.getTableProductTypes(),
			ProductTypesModel.getTableProductTypesTemporary(),
			ProductFamiliesModel.getTableProductFamilies(),
			ProductFamiliesModel.getTableProductFamiliesTemporary(),
			ProductGroupsModel.getTableProductGroups(),
			ProductGroupsModel.getTableProductGroupsTemporary(),
			BrandsModel.getTableBrands(),
			BrandsModel.getTableBrandsTemporary(),
			UnitsModel.getTableUnits(),
			UnitsModel.getTableUnitsTemporary(),
			OrdersHeaderModel.getTableOrdersHeader(),
			OrdersHeaderModel.getTableOrdersHeaderTemporary(),
			DetailsOfTheOrdersModel.getTableOrdersDetails(),
			DetailsOfTheOrdersModel.getTableOrdersDetailsTemporary(),
            VisitTypeModel.getTableVisitType(),
            VisitModel.getTableVisit(),
            HeaderDealsModel.getTableHeaderDeals(),
            DetailsDeals.getTableDetailsDeals(),
            OffersCustomersModel.getTableOffersCustomer(),
            DealsTypesOfAccountsReceivableModel.getTableDealsTypesOfAccountsReceivable(),
            UsersModel.getTableUsers(),
            UsersModel.getTableUsersTemporary(),
            UsersCompaniesModel.getTableUsersCompanies(),
            ReceivableInvoicesModel.getTableReceivableInvoices(),
			BanksModel.getTableBanks(),
			BanksModel.getTableBankAccounts(),
            ReceivablesHeaderModel.getTableReceivableHeader(),
            ReceivableDetailsModel.getTableReceivablesDetails(),
            NCFTypesModel.getTableNcfTypes(),
			InvoiceHeaderModel.getTableInvoiceHeader(),
            InvoiceHeaderModel.getTableInvoiceHeaderTemporary(),
			DetailsOfTheInvoiceModel.getTableInvoiceDetails(),
			DetailsOfTheInvoiceModel.getTableInvoiceDetailsTemporary(),
			ProductWarehousesModel.getTableProductWarehouses(),
			ProductWarehousesModel.getTableProductWarehousesTemporary(),
			DetailsOfTheInvoiceModel.getTableInventory(),
			CustomersNewModel.getTableCustomersNew(),
			SellersModel.getTableSellersLocation(),
			CollectorsModel.getTableCollectors(),
			CollectorsModel.getTableCollectorsTemporary(),
			ObjectiveHeaderDB.getObjective_header_table_key(),
			ObjectiveHeaderDB.getObjective_header_temp_table_key(),
			ObjectiveDetailDB.getObjective_details_table_key(),
			ObjectiveDetailDB.getObjective_details_temp_table_key(),
			UnitDetailModel.getTableUnitDetails(),
			UnitDetailModel.getTableUnitsDetailsTemporary(),
			CustomerCashModel.getTableCustomerCash(),
			CustomerCashModel.getTableCustomerCashTemp(),
			ReturnModel.getTableReturnsHeader(),
			ReturnModel.getTableReturnsHeaderTemporary(),
			ReturnModel.getTableReturnsDetails(),
			ReturnModel.getTableReturnsDetailsTemporary(),
			ReturnModel.getTableReturnTypes(),
			CustomersModel.getTableCustomerSellerBrands(),
			CustomersModel.getTableCustomerSellerBrandsTemp(),
			AdvanceReceiptModel.getTableAdvanceReceipt(),
			AdvanceReceiptModel.getTableAdvanceReceiptTemporary(),
			ProductsModel.getTableClassificationDiscount(),
			ProductsModel.getTableClassificationDiscountTemp(),
			DepositOfInvoicesModel.getTableDepositOfInvoices(),
			DepositOfInvoicesModel.getTableDepositOfInvoicesDetails(),
			OrdersHeaderTempModel.getTableOrdersHeaderTemp(),
			DetailsOfTheOrdersTempModel.getTableOrdersTempDetails(),
			SequenceModel.getTableSequence(),
			ModulesByUserModel.getTableModulesByUser(),
			VersionModel.getTableVersions(),
            VersionModel.getTableVersionChanges(),
			VisitModel.getTableVisitDetails(),
			CustomersNewModel.getTableCustomersNewReferences(),
			UsersWarehousesModel.getTableUsersWarehouses(),
			CustomerDiscountModel.getTableCustomerDiscount(),
			CustomerDiscountModel.getTableCustomerDiscountDetails(),
			QuotationsHeaderModel.getTableOrdersHeader(),
			QuotationsHeaderModel.getTableOrdersHeaderTemporary(),
			DetailsOfTheQuotationsModel.getTableOrdersDetails(),
			DetailsOfTheQuotationsModel.getTableOrdersDetailsTemporary(),
			QuotationsHeaderTempModel.getTableOrdersHeaderTemp(),
			DetailsOfTheQuotationsTempModel.getTableOrdersTempDetails(),
			CustomerCashQuotationModel.getTableCustomerCash(),
			CustomerCashQuotationModel.getTableCustomerCashTemp(),
			ReturnInvoiceProductModel.getTableReturnInvoiceProduct(),
			ReturnNewModel.getTableReturnsNewHeader(),
			ReturnNewModel.getTableReturnsNewHeaderTemporary(),
			ReturnNewModel.getTableReturnsNewDetails(),
			ReturnNewModel.getTableReturnsNewDetailsTemporary(),
			NCFSequenceModel.getTableNcfSequences(),
			BankDepositMoneyCounterModel.getTableBankDepositMoneyCounter(),
			BankDepositModel.getTableBankDeposits()
	};
        
	//Create database
	private DBHandler(Context context) {
		// No cursor factory is given, so queries use the default cursor. The constructor opens
		// nothing; the file is created or upgraded only when a readable or writable database is
		// first requested from this helper.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds a new helper on every call instead of handing back a shared one. Two callers
	 * therefore hold two helpers over the same file, and each helper opens and caches its own
	 * connection when first used.
	 */
	public static DBHandler getInstance(Context context) {
		return new DBHandler(context);
	}

	/**
	 * Called only when the file has no version yet, which means on first open. The db handed in is
	 * already inside the helper's transaction. If any statement in the built-in schema below
	 * throws, every table created in this call rolls back, the version is not written, and
	 * onCreate runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Stays false unless every line of the script was read and executed without an exception.
		// It is the only switch between the script path and the built-in schema.
		boolean lastDBBackupExists = false;

		//If an SQL script exists in external storage, build the database from its lines
		File directory = new File(Environment.getExternalStorageDirectory(), "databases");
		// The script is looked up at the external storage root under "databases/db.txt". If the
		// folder or the file is missing, nothing is read and the built-in schema runs. An error
		// while opening or reading the file is caught below and has the same effect.
		if (directory.exists()) {
			File file = new File(directory, "db.txt");
			if (file.exists()) {
				try {
					// Each line of the file is treated as one complete SQL statement. A statement
					// that wraps onto a second line is sent as two fragments; the first fragment
					// fails and control jumps to the catch.
					FileInputStream fileInputStream = new FileInputStream(file);
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
					// Reads until readLine returns null at end of file. A three-line script makes
					// three execSQL calls, and the fourth readLine returns null and ends the loop.
					String liner = bufferedReader.readLine();
					while (liner != null) {
						// Runs in the same transaction as the rest of onCreate, so script
						// statements and any fallback statements commit together or roll back
						// together.
						db.execSQL(liner);
						// Echoes every executed statement to logcat at error level, which makes a
						// replayed script traceable line by line.
						Log.e("StackOverflow", liner);
						liner = bufferedReader.readLine();
					}
					lastDBBackupExists = true;
				} catch (Exception e) {
					// The exception is printed and swallowed, so onCreate goes on into the
					// built-in schema with whatever the script had already created. If the script
					// had created a table that a statement below also creates, that statement
					// throws unless it guards against an existing table. The exception then leaves
					// onCreate and rolls back the whole call, script lines included.
					e.printStackTrace();
				}
			}
		}

		// Built-in schema, run when no script was fully applied. Order matters where one statement
		// needs an object made by an earlier one. The index statements come after the CREATE TABLE
		// statements for products, brands, classifications, subclassifications, families, groups,
		// types, units, deals and product warehouses, because an index needs its table to exist.
		if (!lastDBBackupExists) {
			// Each model class supplies its own CREATE statement, and this method only runs them,
			// so column definitions live in the models. A column added to a model's CREATE
			// statement reaches only new installs. Existing devices also need a new ALTER case in
			// onUpgrade, with DATABASE_VERSION raised to match.
			db.execSQL(HostsModel.getCreateTableHosts());
			db.execSQL(DeviceSettingsModel.getCreateTableDeviceSettings());
			db.execSQL(CompaniesModel.getCreateTableCompanies());
			// Most entities come as a pair: a main table and a temporary twin, each built from its
			// own statement. onUpgrade keeps adding every new column to both tables of a pair, so
			// that within a pair both tables have the same columns.
			db.execSQL(CompaniesModel.getCreateTableCompaniesTemporary());
			db.execSQL(SettingsModel.getCreateTableSettings());
			db.execSQL(SettingsModel.getCreateTableSettingsTemporary());
			db.execSQL(BanksModel.getCreateTableBanks());
			// NCF types has a single table with no temporary twin; case 18 of onUpgrade alters
			// only this one.
			db.execSQL(NCFTypesModel.getCreateTableNcfTypes());
			db.execSQL(DaysModel.getCreateTableDays());
			db.execSQL(DaysModel.getCreateTableDaysTemporary());
			// The sequence table is altered later by cases 9 and 38. A fresh install depends on
			// the model's statement already holding those columns.
			db.execSQL(SequenceModel.getCreateTableSequence());
			db.execSQL(UsersModel.getCreateTableUsers());
			db.execSQL(UsersModel.getCreateTableUsersTemporary());
			db.execSQL(UsersCompaniesModel.getCreateTableUsersCompanies());
			db.execSQL(CollectorsModel.getCreateTableCollectors());
			db.execSQL(CollectorsModel.getCreateTableCollectorsTemporary());
			db.execSQL(SellersModel.getCreateTableSellers());
			db.execSQL(SellersModel.getCreateTableSellersTemporary());
			db.execSQL(SellersModel.getCreateTableSellersLocation());
			db.execSQL(ProductsModel.getCreateTableProducts());
			db.execSQL(ProductsModel.getCreateTableProductsTemporary());
			// Product filtering uses one table, and so does customer filtering further down;
			// onUpgrade alters only the customers one, in cases 41 and 63.
			db.execSQL(ProductsFilterModel.getCreateTableProductsFilter());
			db.execSQL(ProductTypesModel.getCreateTableProductTypes());
			db.execSQL(ProductTypesModel.getCreateTableProductTypesTemporary());
			db.execSQL(ProductFamiliesModel.getCreateTableProductFamilies());
			db.execSQL(ProductFamiliesModel.getCreateTableProductFamiliesTemporary());
			db.execSQL(ProductGroupsModel.getCreateTableProductGroups());
			db.execSQL(ProductGroupsModel.getCreateTableProductGroupsTemporary());
            db.execSQL(ClassificationsModel.getCreateTableClassification());
            db.execSQL(ClassificationsModel.getCreateTableClassificationTemporary());
			db.execSQL(SubClassificationsModel.getCreateTableSubClassification());
			db.execSQL(SubClassificationsModel.getCreateTableSubClassificationTemporary());
			db.execSQL(BrandsModel.getCreateTableBrands());
			db.execSQL(BrandsModel.getCreateTableBrandsTemporary());
			db.execSQL(UnitsModel.getCreateTableUnits());
			db.execSQL(UnitsModel.getCreateTableUnitsTemporary());
			db.execSQL(WarehousesModel.getCreateTableWarehouse());
			db.execSQL(WarehousesModel.getCreateTableWarehouseTemporary());
			db.execSQL(TypesPriceModel.getCreateTableTypesPrice());
			db.execSQL(TypesPriceModel.getCreateTableTypesPriceTemporary());
			db.execSQL(ProductWarehousesModel.getCreateTableProductWarehouses());
			db.execSQL(ProductWarehousesModel.getCreateTableProductWarehousesTemporary());
			// The deal header and detail tables must exist before the header-deals index that is
			// built a few statements below.
			db.execSQL(HeaderDealsModel.getCreateTableHeaderDeals());
			db.execSQL(DetailsDeals.getCreateTableDetailsDeals());

			//Products indexes
			db.execSQL(ProductsModel.getCreateIndexProductsCompany());
			// These index statements are the same eighteen that case 10 of onUpgrade runs. Fresh
			// and upgraded databases therefore end up with the same lookup indexes. A new index
			// must be added here and in a new upgrade case.
			db.execSQL(ProductsModel.getCreateIndexProductsCompanyReferenceCodeName());
			db.execSQL(ProductsModel.getCreateIndexProductsCompanyBrandReferenceCodeName());

			//Brands indexes
			db.execSQL(BrandsModel.getCreateIndexBrandId());

			//Classifications indexes
			db.execSQL(ClassificationsModel.getCreateIndexClassificationCompany());
			db.execSQL(ClassificationsModel.getCreateIndexClassificationCodeAndCompany());

			//Subclassifications indexes
			db.execSQL(SubClassificationsModel.getCreateIndexSubclassificationCompany());
			db.execSQL(SubClassificationsModel.getCreateIndexSubclassificationCodeAndCompany());
			db.execSQL(SubClassificationsModel.getCreateIndexSubclassificationCompanyAndClassification());

			//Products families indexes
			db.execSQL(ProductFamiliesModel.getCreateIndexProductFamiliesCompany());
			db.execSQL(ProductFamiliesModel.getCreateIndexProductFamiliesCompanyAndCode());

			//Products groups indexes
			db.execSQL(ProductGroupsModel.getCreateIndexProductGroupsCompany());
			db.execSQL(ProductGroupsModel.getCreateIndexProductGroupsCompanyAndCode());

			//Products types indexes
			db.execSQL(ProductTypesModel.getCreateIndexProductTypesCompany());
			db.execSQL(ProductTypesModel.getCreateIndexProductTypesCompanyAndCode());

			//Units indexes
			db.execSQL(UnitsModel.getCreateIndexUnitsId());

			//Headers deals indexes
			db.execSQL(HeaderDealsModel.getCreateIndexHeaderDealsCompanyAndProduct());

			//Products warehouses indexes
			db.execSQL(ProductWarehousesModel.getCreateIndexProductWarehousesCodeCompanyProduct());

			// Geography and routing tables (areas, routes, countries, provinces, cities, sectors).
			// None of the indexes above touches them, so their place after the index block is free
			// to change.
			db.execSQL(AreasModel.getCreateTableAreas());
			db.execSQL(AreasModel.getCreateTableAreasTemporary());
			db.execSQL(RoutesModel.getCreateTableRoutes());
			db.execSQL(RoutesModel.getCreateTableRoutesTemporary());
			db.execSQL(CountriesModel.getCreateTableCountries());
			db.execSQL(CountriesModel.getCreateTableCountriesTemporary());
			db.execSQL(ProvincesModel.getCreateTableProvinces());
			db.execSQL(ProvincesModel.getCreateTableProvincesTemporary());
			db.execSQL(CitiesModel.getCreateTableCities());
			db.execSQL(CitiesModel.getCreateTableCitiesTemporary());
			db.execSQL(SectorsModel.getCreateTableSectors());
			db.execSQL(SectorsModel.getCreateTableSectorsTemporary());
			// Orders exist in three forms: the main and temporary tables from OrdersHeaderModel
			// and DetailsOfTheOrdersModel, and a further header and detail table from the two Temp
			// models. Cases 75 and 108 add their columns to all three header tables.
			db.execSQL(OrdersHeaderModel.getCreateTableOrdersHeader());
			db.execSQL(OrdersHeaderModel.getCreateTableOrdersHeaderTemporary());
			db.execSQL(DetailsOfTheOrdersModel.getCreateTableOrdersDetails());
			db.execSQL(DetailsOfTheOrdersModel.getCreateTableOrdersDetailsTemporary());
            db.execSQL(OrdersHeaderTempModel.getCreateTableOrdersHeaderTemp());
            db.execSQL(DetailsOfTheOrdersTempModel.getCreateTableOrdersTempDetails());
            db.execSQL(VisitTypeModel.getCreateTableVisitType());
            db.execSQL(VisitModel.getCreateTableVisit());
			db.execSQL(VisitModel.getCreateTableVisitDetails());
			db.execSQL(ReceivableInvoicesModel.getCreateTableReceivableInvoices());
			db.execSQL(ReceivablesHeaderModel.getCreateTableReceivableHeader());
			db.execSQL(ReceivableDetailsModel.getCreateTableReceivablesDetails());
			db.execSQL(DealsTypesOfAccountsReceivableModel.getCreateTableDealsTypesOfAccountsReceivable());
			db.execSQL(TypesAccountReceivableModel.getCreateTableTypesAccountsReceivable());
			db.execSQL(TypesAccountReceivableModel.getCreateTableTypesAccountsReceivableTemporary());
			db.execSQL(InvoiceHeaderModel.getCreateTableInvoiceHeader());
			db.execSQL(InvoiceHeaderModel.getCreateTableInvoiceHeaderTemporary());
			db.execSQL(DetailsOfTheInvoiceModel.getCreateTableInvoiceDetails());
			db.execSQL(DetailsOfTheInvoiceModel.getCreateTableInvoiceDetailsTemporary());
			// The inventory table's statement comes from the invoice-details model rather than
			// from a model of its own, so that is where it changes.
			db.execSQL(DetailsOfTheInvoiceModel.getCreateTableInventory());
			db.execSQL(ObjectiveHeaderDB.getCreateTableObjectiveHeader());
			db.execSQL(ObjectiveHeaderDB.getCreateTempTableObjectiveHeader());
			db.execSQL(ObjectiveDetailDB.getCreateTableObjectiveDetails());
			db.execSQL(ObjectiveDetailDB.getCreateTempTableObjectiveDetails());
			db.execSQL(UnitDetailModel.getCreateTableUnitDetails());
			db.execSQL(UnitDetailModel.getCreateTableUnitDetailsTemporary());
			db.execSQL(ReturnModel.getCreateTableReturnsHeader());
            db.execSQL(ReturnModel.getCreateTableReturnsHeaderTemporary());
            db.execSQL(ReturnModel.getCreateTableReturnsDetails());
            db.execSQL(ReturnModel.getCreateTableReturnsDetailsTemporary());
			db.execSQL(ReturnModel.getCreateTableReturnTypes());
			db.execSQL(CustomersModel.getCreateTableCustomerSellerBrands());
			db.execSQL(CustomersModel.getCreateTableCustomerSellerBrandsTemp());
			db.execSQL(CustomerCashModel.getCreateTableCustomersCash());
			db.execSQL(CustomerCashModel.getCreateTableCustomersCashTemp());
			db.execSQL(CustomersNewModel.getCreateTableCustomersNew());
			db.execSQL(CustomersModel.getCreateTableCustomers());
			db.execSQL(CustomersModel.getCreateTableCustomersTemporary());
			db.execSQL(CustomersFilterModel.getCreateTableCustomersFilter());
			db.execSQL(OffersCustomersModel.getCreateTableOffersCustomer());
			db.execSQL(AdvanceReceiptModel.getCreateTableAdvanceReceipt());
			db.execSQL(AdvanceReceiptModel.getCreateTableAdvanceReceiptTemporary());
			db.execSQL(ProductsModel.getCreateTableClassificationDiscount());
			db.execSQL(ProductsModel.getCreateTableClassificationDiscountTemp());
			db.execSQL(DepositOfInvoicesModel.getCreateTableDepositOfInvoices());
			db.execSQL(DepositOfInvoicesModel.getCreateTableDepositOfInvoicesDetails());
			db.execSQL(ModulesByUserModel.getCreateTableModulesByUser());
			db.execSQL(VersionModel.getCreateTableVersions());
            db.execSQL(VersionModel.getCreateTableVersionChanges());
			// Bank accounts and bank deposits; devices created before version 9 receive both
			// tables from case 9.
			db.execSQL(BanksModel.getCreateTableBankAccounts());
			db.execSQL(BankDepositModel.getCreateTableBankDeposit());
			db.execSQL(CustomersNewModel.getCreateTableCustomersNewReferences());
			db.execSQL(UsersWarehousesModel.getCreateTableUsersWarehouses());
			db.execSQL(CustomerDiscountModel.getCreateTableCustomerDiscount());
			db.execSQL(CustomerDiscountModel.getCreateTableCustomerDiscountDetails());
			// The quotation tables come from the quotation model classes, even though the methods
			// carry order-style names. Older devices get the header and detail tables in case 39
			// and the cash tables and temp tables in case 40.
			db.execSQL(QuotationsHeaderModel.getCreateTableOrdersHeader());
			db.execSQL(QuotationsHeaderModel.getCreateTableOrdersHeaderTemporary());
			db.execSQL(DetailsOfTheQuotationsModel.getCreateTableOrdersDetails());
			db.execSQL(DetailsOfTheQuotationsModel.getCreateTableOrdersDetailsTemporary());
			db.execSQL(CustomerCashQuotationModel.getCreateTableCustomersCash());
			db.execSQL(CustomerCashQuotationModel.getCreateTableCustomersCashTemp());
			db.execSQL(QuotationsHeaderTempModel.getCreateTableOrdersHeaderTemp());
			db.execSQL(DetailsOfTheQuotationsTempModel.getCreateTableOrdersTempDetails());
			// Created for older devices by case 42, in a statement that runs outside that case's
			// try.
			db.execSQL(ReturnInvoiceProductModel.getCreateTableReceivableInvoices());
			db.execSQL(ReturnNewModel.getCreateTableReturnsHeader());
			db.execSQL(ReturnNewModel.getCreateTableReturnsHeaderTemporary());
			db.execSQL(ReturnNewModel.getCreateTableReturnsDetails());
			db.execSQL(ReturnNewModel.getCreateTableReturnsDetailsTemporary());
			db.execSQL(NCFSequenceModel.getCreateTableNcfSequences());
			db.execSQL(BankDepositMoneyCounterModel.getCreateTableBankDepositMoneyCounter());
		}
	}

	/**
	 * Called by the framework when the file's stored version is below DATABASE_VERSION, inside the
	 * same kind of transaction as onCreate. It loops and runs exactly one case per version. A
	 * device at 113 opening with 116 runs cases 114, 115 and 116 in that order, and a device still
	 * at 1 runs every case from 2 to 116. New schema changes go in a new case numbered with the
	 * new DATABASE_VERSION, never into a case that devices have already passed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The stored version is already applied, so work starts one above it. oldVersion is at
		// least 1 here, because a file at version 0 goes to onCreate instead.
		int updateVersion = oldVersion + 1;
		// The bound is inclusive so that the case equal to newVersion also runs; with oldVersion
		// 115 and newVersion 116 the body runs once, for 116.
		while (updateVersion <= newVersion) {

			// Every non-empty case wraps its statements in one try. The first statement that
			// throws SQLException skips the rest of that case and the error is logged. The loop
			// still advances, so the file ends at newVersion even when a step stopped halfway, and
			// that step is never run again. Example: in case 9, if adding the sync-lock column to
			// settings throws, that case does not create the bank accounts and bank deposit
			// tables.
			switch (updateVersion) {
				// Adds a TEXT column to hosts with no default, so existing host rows hold NULL in
				// it.
				case 2:
					try {
						db.execSQL("ALTER TABLE " + HostsModel.getTableHosts() + " ADD COLUMN " + HostsModel.getKeyTestColumn() + " TEXT;");
					} catch (SQLException e) {
						// The tag carries the version being applied, for example "DB 2", which
						// lets a logcat search tie a failure to its case. Case 49 is the one place
						// below that logs under a different tag.
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Version 3 made no schema change. The empty case exists so that passing through 3
				// does not fall to default and throw.
				case 3:
					break;
				// SQLite fills existing rows with an added column's DEFAULT, so every current
				// settings row gets 0 for the pay-by-oldest-invoice column. The temporary settings
				// table gets the same column so both tables keep the same columns.
				case 4:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPaymentByOldestInvoice() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPaymentByOldestInvoice() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Both ALTERs share one try. If the main settings table already has this column,
				// the exception also skips the temporary table's ALTER, and this case leaves that
				// table unaltered.
				case 5:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeySendInformationPeriodically() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeySendInformationPeriodically() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// REAL DEFAULT 0 gives every existing receivable invoice a pending amount of 0.0
				// instead of NULL.
				case 6:
					try {
						db.execSQL("ALTER TABLE " + ReceivableInvoicesModel.getTableReceivableInvoices() + " ADD COLUMN " + ReceivableInvoicesModel.getKeyPendingAmount() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Swaps the older module tables for the modules-by-user table. DROP TABLE IF
				// EXISTS does not fail when the table is absent, so devices that never had a table
				// still reach the CREATE. If the CREATE throws, for instance on an already
				// existing table, the two drops after it are skipped.
				case 7:
					try {
						db.execSQL("DROP TABLE IF EXISTS table_modules;");
						db.execSQL(ModulesByUserModel.getCreateTableModulesByUser());
						db.execSQL("DROP TABLE IF EXISTS table_users_modules;");
						db.execSQL("DROP TABLE IF EXISTS table_users_modules_temporary;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Adds the version and version-change tables; fresh installs get the same two
				// statements from onCreate.
				case 8:
					try {
						db.execSQL(VersionModel.getCreateTableVersions());
                        db.execSQL(VersionModel.getCreateTableVersionChanges());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Bank-deposit groundwork spread over several tables: a sync-lock flag on
				// settings, a last-download date on device settings, the bank accounts table, a
				// bank-deposit id on receipts and on the sequence table, the bank deposit table
				// itself, and two deposit-control settings. A failure at any statement skips
				// everything after it in this case.
				case 9:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeySyncLock() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeySyncLock() + " INTEGER DEFAULT 0;");

						// DATE is only a type name to SQLite, which gives it numeric affinity and
						// checks no format. With no default, existing device-settings rows hold
						// NULL here.
						db.execSQL("ALTER TABLE " + DeviceSettingsModel.getTableDeviceSettings() + " ADD COLUMN " + DeviceSettingsModel.getKeyLastDownloadDate() + " DATE;");

						db.execSQL(BanksModel.getCreateTableBankAccounts());

						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyBankDepositId() + " INTEGER DEFAULT 0;");

						// Unlike the receivable-header column just above, this one has no DEFAULT,
						// so existing sequence rows hold NULL rather than 0.
						db.execSQL("ALTER TABLE " + SequenceModel.getTableSequence() + " ADD COLUMN " + SequenceModel.getKeyBankDepositId() + " INTEGER;");
						db.execSQL(BankDepositModel.getCreateTableBankDeposit());

						// A settings flag that controls receipts without deposits. It comes after
						// the bank deposit table is created, so on a device where that CREATE
						// fails, neither settings table gets this flag from this case.
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyControlReceiptsWithoutDeposits() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyControlReceiptsWithoutDeposits() + " INTEGER DEFAULT 0;");

						// Start date for bank deposits, added with no default, so existing
						// settings rows in both tables hold NULL.
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyBankDepositsStartDate() + " DATE;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyBankDepositsStartDate() + " DATE;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Databases created before version 10 lack the lookup indexes that onCreate
				// builds. This case runs the same eighteen index statements, so upgraded and fresh
				// databases end with the same set. If one of these indexes already exists and its
				// statement does not guard against that, every index after it in this case is
				// skipped.
				case 10:
					try {
						//Products indexes
						db.execSQL(ProductsModel.getCreateIndexProductsCompany());
						db.execSQL(ProductsModel.getCreateIndexProductsCompanyReferenceCodeName());
						db.execSQL(ProductsModel.getCreateIndexProductsCompanyBrandReferenceCodeName());

						//Brands indexes
						db.execSQL(BrandsModel.getCreateIndexBrandId());

						//Classifications indexes
						db.execSQL(ClassificationsModel.getCreateIndexClassificationCompany());
						db.execSQL(ClassificationsModel.getCreateIndexClassificationCodeAndCompany());

						//Subclassifications indexes
						db.execSQL(SubClassificationsModel.getCreateIndexSubclassificationCompany());
						db.execSQL(SubClassificationsModel.getCreateIndexSubclassificationCodeAndCompany());
						db.execSQL(SubClassificationsModel.getCreateIndexSubclassificationCompanyAndClassification());

						//Products families indexes
						db.execSQL(ProductFamiliesModel.getCreateIndexProductFamiliesCompany());
						db.execSQL(ProductFamiliesModel.getCreateIndexProductFamiliesCompanyAndCode());

						//Products groups indexes
						db.execSQL(ProductGroupsModel.getCreateIndexProductGroupsCompany());
						db.execSQL(ProductGroupsModel.getCreateIndexProductGroupsCompanyAndCode());

						//Products types indexes
						db.execSQL(ProductTypesModel.getCreateIndexProductTypesCompany());
						db.execSQL(ProductTypesModel.getCreateIndexProductTypesCompanyAndCode());

						//Units indexes
						db.execSQL(UnitsModel.getCreateIndexUnitsId());

						//Headers deals indexes
						db.execSQL(HeaderDealsModel.getCreateIndexHeaderDealsCompanyAndProduct());

						//Products warehouses indexes
						db.execSQL(ProductWarehousesModel.getCreateIndexProductWarehousesCodeCompanyProduct());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// A mixed step: the visit details table, a show-balance-in-print flag, a check
				// bank account on receipts, the return types table with a use-default-return-types
				// flag, last-cost and order-below-cost columns on both product tables, and a
				// matching order-below-cost flag on settings.
				case 11:
					try {
						db.execSQL(VisitModel.getCreateTableVisitDetails());

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyShowCustomerBalanceInPrint() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyShowCustomerBalanceInPrint() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyCheckBankAccount() + " TEXT;");

						// The return types table is created in the middle of this case. A failure
						// in any statement above leaves that device without the table, and case
						// 46's ALTER on it then fails as well.
						db.execSQL(ReturnModel.getCreateTableReturnTypes());

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyUseDefaultReturnTypes() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyUseDefaultReturnTypes() + " INTEGER DEFAULT 0;");

						// Both product tables get last cost (0.0) and order-below-cost (0) for
						// existing rows; settings gets its own order-below-cost flag after them.
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyProductLastCost() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyProductLastCost() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOrderBelowCost() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOrderBelowCost() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyOrderBelowCost() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyOrderBelowCost() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Receipt discounts and receipt geolocation: settings flags, discount amount on
				// receipt headers, discount amount and percent on receipt details and on
				// receivable invoices, a geolocation-required flag, and receipt latitude and
				// longitude.
				case 12:
					try {
						// Live search defaults to 1, so existing settings rows start with it at 1,
						// unlike most flags in this method, which start at 0.
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyLiveSearch() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyLiveSearch() + " INTEGER DEFAULT 1;");

						//Settings new discount on receipts
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDiscountOnReceipts() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDiscountOnReceipts() + " INTEGER DEFAULT 0;");

						// The maximum receipt discount is REAL, so a value such as 12.5 is stored
						// as it is given; existing rows get 0.0.
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyMaxDiscountOnReceipts() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyMaxDiscountOnReceipts() + " REAL DEFAULT 0;");

						// Defaults to 1, so existing settings rows read 1 here; what that value
						// selects is up to the code that reads this column.
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDiscountToUseOnReceipts() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDiscountToUseOnReceipts() + " INTEGER DEFAULT 1;");

						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyDiscountAmount() + " REAL DEFAULT 0;");

						// Receipt detail lines get both an amount and a percent column; existing
						// lines read 0.0 in both, which is also what the receivable invoices get
						// below.
						db.execSQL("ALTER TABLE " + ReceivableDetailsModel.getTableReceivablesDetails() + " ADD COLUMN " + ReceivableDetailsModel.getKeyDiscountAmount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ReceivableDetailsModel.getTableReceivablesDetails() + " ADD COLUMN " + ReceivableDetailsModel.getKeyDiscountPercent() + " REAL DEFAULT 0;");

						db.execSQL("ALTER TABLE " + ReceivableInvoicesModel.getTableReceivableInvoices() + " ADD COLUMN " + ReceivableInvoicesModel.getKeyDiscountAmount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ReceivableInvoicesModel.getTableReceivableInvoices() + " ADD COLUMN " + ReceivableInvoicesModel.getKeyDiscountPercent() + " REAL DEFAULT 0;");

						//Require geolocation in receipts setting
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyGeolocationRequireInReceipts() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyGeolocationRequireInReceipts() + " INTEGER DEFAULT 0;");

						//Receipt latitude and longitude
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyLatitude() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyLongitude() + " REAL DEFAULT 0;");

					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Invoice payment fields on both invoice header tables: check number and account,
				// card amount, number and bank, and a futuristic-check flag with its date. Each
				// ALTER comes as a main-then-temporary pair, so a failure skips both halves of
				// every later pair.
				case 13:
					try {
						//Invoice new check information
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCheckNumberNew() + " TEXT;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCheckNumberNew() + " TEXT;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCheckAccountNew() + " TEXT;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCheckAccountNew() + " TEXT;");

						//Invoice card information
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCardAmount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCardAmount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCardNumber() + " TEXT;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCardNumber() + " TEXT;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCardBank() + " TEXT;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyCardBank() + " TEXT;");

						//Invoice futuristic check information
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyFuturisticCheck() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyFuturisticCheck() + " INTEGER DEFAULT 0;");

						// Existing rows, and new rows inserted without this column, get the
						// literal text '1000-01-01' rather than NULL, so readers find a yyyy-MM-dd
						// string for those rows.
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyFuturisticCheckDate() + " TEXT DEFAULT '1000-01-01';");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyFuturisticCheckDate() + " TEXT DEFAULT '1000-01-01';");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Product code on invoice detail lines, main and temporary; existing lines hold
				// NULL.
				case 14:
					try {
						db.execSQL("ALTER TABLE " + DetailsOfTheInvoiceModel.getTableInvoiceDetails() + " ADD COLUMN " + DetailsOfTheInvoiceModel.getKeyProductCode() + " TEXT;");
						db.execSQL("ALTER TABLE " + DetailsOfTheInvoiceModel.getTableInvoiceDetailsTemporary() + " ADD COLUMN " + DetailsOfTheInvoiceModel.getKeyProductCode() + " TEXT;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Adds the new-customer references table, which fresh installs get from onCreate.
				case 15:
					try {
						db.execSQL(CustomersNewModel.getCreateTableCustomersNewReferences());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Adds the users-warehouses table; it is a single table with no temporary twin.
				case 16:
					try {
						db.execSQL(UsersWarehousesModel.getCreateTableUsersWarehouses());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Split-order-by-warehouse flag, 0 for existing rows in both settings tables.
				case 17:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeySplitOrderByWarehouse() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeySplitOrderByWarehouse() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// NCF types has no temporary twin, so one ALTER is enough; existing types get 0 in
				// the current column.
				case 18:
					try {
						db.execSQL("ALTER TABLE " + NCFTypesModel.getTableNcfTypes() + " ADD COLUMN " + NCFTypesModel.getKeyNcfTypeCurrent() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Version 19 made no schema change; the case only keeps the loop from reaching
				// default.
				case 19:
					break;
				// Flag for not printing the header on receipts, 0 in both settings tables for rows
				// that already exist.
				case 20:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotPrintHeaderOnReceipts() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotPrintHeaderOnReceipts() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column keyed as max amount by limited credit, stored as INTEGER with 0
				// for existing rows.
				case 21:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyMaxAmountByCreditLimited() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyMaxAmountByCreditLimited() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Price-selection switch, 0 for current settings rows; case 88 later adds a
				// per-user version of it and four per-user price columns.
				case 22:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyEnablePriceSelection() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyEnablePriceSelection() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Product-discount permission flag on both settings tables; rows present at
				// upgrade start at 0.
				case 23:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyAllowDiscountOnProducts() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyAllowDiscountOnProducts() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Manual discount percent and amount on order lines. The statements run
				// main-percent, main-amount, temp-percent, temp-amount, so a failure on the main
				// amount leaves the temporary table with neither column from this case.
				case 24:
					try {
						db.execSQL("ALTER TABLE " + DetailsOfTheOrdersModel.getTableOrdersDetails() + " ADD COLUMN " + DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountPercent() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + DetailsOfTheOrdersModel.getTableOrdersDetails() + " ADD COLUMN " + DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountAmount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + DetailsOfTheOrdersModel.getTableOrdersDetailsTemporary() + " ADD COLUMN " + DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountPercent() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + DetailsOfTheOrdersModel.getTableOrdersDetailsTemporary() + " ADD COLUMN " + DetailsOfTheOrdersModel.getKeyOrderItemManualDiscountAmount() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for discounts limited to invoices that are not expired, added to
				// both tables with 0.
				case 25:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDiscountJustOnNotExpiredInvoices() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDiscountJustOnNotExpiredInvoices() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for not allowing a discount on a returned check, 0 in both
				// tables for old rows.
				case 26:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotAllowDiscountOnReturnedCheck() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotAllowDiscountOnReturnedCheck() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Automatic receipt-discount flag on settings, plus a discount id on both customer
				// tables. Existing customers get discount id 0. The customer discount tables
				// themselves arrive one version later, in case 28.
				case 27:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyApplyAutomaticDiscountOnReceipts() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyApplyAutomaticDiscountOnReceipts() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyDiscountId() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyDiscountId() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Creates the customer discount header and detail tables. Fresh installs build
				// them in onCreate.
				case 28:
					try {
						db.execSQL(CustomerDiscountModel.getCreateTableCustomerDiscount());
						db.execSQL(CustomerDiscountModel.getCreateTableCustomerDiscountDetails());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Six price columns (prices one to four, minimum price, and minimum price with
				// discount), all defaulting to 1. The six main-table ALTERs run before any
				// temporary-table ALTER, so a failure among the first six leaves the temporary
				// table with none of them.
				case 29:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPriceOne() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPriceTwo() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPriceThree() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPriceFour() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyMinimumPrice() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyMinimumPriceWithDiscount() + " INTEGER DEFAULT 1;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPriceOne() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPriceTwo() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPriceThree() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPriceFour() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyMinimumPrice() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyMinimumPriceWithDiscount() + " INTEGER DEFAULT 1;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Defaults to 1, so settings rows that already exist read this column as 1.
				case 30:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyApplyDiscountToExemptProducts() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyApplyDiscountToExemptProducts() + " INTEGER DEFAULT 1;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings gets a minimum-price-by-user flag that defaults to 0, while user rows
				// get their own minimum-price column that defaults to 1. Existing users therefore
				// read 1 until their rows are written again.
				case 31:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyMinimumPriceByUser() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyMinimumPriceByUser() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyMinimumPrice() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyMinimumPrice() + " INTEGER DEFAULT 1;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Second product reference as TEXT on both product tables; existing products hold
				// NULL.
				case 32:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyProductSecondReference() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyProductSecondReference() + " TEXT;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for showing the product's second reference, named after the
				// column case 32 adds; 0 for existing rows.
				case 33:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyShowProductSecondReference() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyShowProductSecondReference() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for not showing amounts in returns, 0 in both tables.
				case 34:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotShowAmountsInReturns() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotShowAmountsInReturns() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Three settings flags, each added main-then-temporary, for six ALTERs in all. A
				// failure on the first pair skips the other two pairs.
				case 35:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotPrintAccountStatement() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotPrintAccountStatement() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeySaveOrderWithFinalDate() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeySaveOrderWithFinalDate() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeySaveGeolocationWhenStartingTransaction() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeySaveGeolocationWhenStartingTransaction() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for applying a discount on partial payment, 0 for existing rows.
				case 36:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyApplyDiscountOnPartialPayment() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyApplyDiscountOnPartialPayment() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Route order on both customer tables; every existing customer gets 0, so they all
				// tie on this column until real values are written.
				case 37:
					try {
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyRouteOrder() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyRouteOrder() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Quotation counter on the sequence table, 0 for existing rows; the quotation
				// tables follow in cases 39 and 40.
				case 38:
					try {
						db.execSQL("ALTER TABLE " + SequenceModel.getTableSequence() + " ADD COLUMN " + SequenceModel.getKeyQuotationId() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Creates the main and temporary quotation header and detail tables from the
				// quotation model classes.
				case 39:
					try {
						db.execSQL(QuotationsHeaderModel.getCreateTableOrdersHeader());
						db.execSQL(QuotationsHeaderModel.getCreateTableOrdersHeaderTemporary());
						db.execSQL(DetailsOfTheQuotationsModel.getCreateTableOrdersDetails());
						db.execSQL(DetailsOfTheQuotationsModel.getCreateTableOrdersDetailsTemporary());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Quotation support: the cash tables for quotations, an in-quotation column on
				// both product tables, a quotation column on both customer tables, the quotation
				// temp header and detail tables, and then a temp-quotation column on both customer
				// tables. The last two ALTERs come after the temp-table CREATEs, so a failure in
				// either CREATE leaves customers without the temp-quotation column.
				case 40:
					try {
						//Create tables for cash/credit on quotations
						db.execSQL(CustomerCashQuotationModel.getCreateTableCustomersCash());
						db.execSQL(CustomerCashQuotationModel.getCreateTableCustomersCashTemp());

						//Add field for quotation validations on products table
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyProductInQuotation() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyProductInQuotation() + " INTEGER DEFAULT 0;");

						//Add field for quotation validations on customers table
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyCustomerQuotation() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyCustomerQuotation() + " INTEGER DEFAULT 0;");

						//Create temp tables for quotations validations
						db.execSQL(QuotationsHeaderTempModel.getCreateTableOrdersHeaderTemp());
						db.execSQL(DetailsOfTheQuotationsTempModel.getCreateTableOrdersTempDetails());
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyCustomerTempQuotation() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyCustomerTempQuotation() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Customers filter option limited to the seller's customers; the filter table has
				// no temporary twin.
				case 41:
					try {
						db.execSQL("ALTER TABLE " + CustomersFilterModel.getTableCustomersFilter() + " ADD COLUMN " + CustomersFilterModel.getKeyOptionsJustSellerCustomers() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Days limit for returns on both settings tables, followed by the
				// return-invoice-product table.
				case 42:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDaysLimitForReturns() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDaysLimitForReturns() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					// Runs outside the try. An SQLException here is not caught: it leaves
					// onUpgrade, the framework rolls back every case applied in this call, the
					// stored version stays at oldVersion, and the next open starts again from
					// there.
					db.execSQL(ReturnInvoiceProductModel.getCreateTableReceivableInvoices());
					break;
				// Default transaction column on both settings tables, starting at 1 rather than 0
				// for existing rows.
				case 43:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDefaultTransaction() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDefaultTransaction() + " INTEGER DEFAULT 1;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Creates the main and temporary header and detail tables for the new returns
				// model.
				case 44:
					try {
						db.execSQL(ReturnNewModel.getCreateTableReturnsHeader());
						db.execSQL(ReturnNewModel.getCreateTableReturnsHeaderTemporary());
						db.execSQL(ReturnNewModel.getCreateTableReturnsDetails());
						db.execSQL(ReturnNewModel.getCreateTableReturnsDetailsTemporary());
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Version 45 changed no schema; the empty case lets the loop pass through it.
				case 45:
					break;
				// Return type id on the return types table from case 11. Existing types get 0. A
				// device that missed that table fails here and logs the error.
				case 46:
					try {
						db.execSQL("ALTER TABLE " + ReturnModel.getTableReturnTypes() + " ADD COLUMN " + ReturnModel.getKeyReturnTypeId() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// No schema work for version 47.
				case 47:
					break;
				// Settings column for showing existence only for the assigned warehouse, 0 for
				// existing rows.
				case 48:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyShowExistenceJustAssignedWarehouse() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyShowExistenceJustAssignedWarehouse() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Creates the NCF sequences table. This case logs under the tag
				// "CreateTableNcfSequences" rather than "DB 49", so a logcat search by version
				// does not find its failure.
				case 49:
					try {
						db.execSQL(NCFSequenceModel.getCreateTableNcfSequences());
					} catch (SQLException e) {
						Log.e("CreateTableNcfSequences", e.getMessage());
					}
					break;
				// Settings column for not allowing cash orders, 0 on both tables.
				case 50:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotAllowCashOrder() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotAllowCashOrder() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for not allowing waiting orders, 0 on both tables.
				case 51:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotAllowWaitingOrder() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotAllowWaitingOrder() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Instant-sync flag, 0 for existing settings rows.
				case 52:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyInstantSync() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyInstantSync() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Default filter as TEXT with no default; existing settings rows hold NULL, not
				// empty text.
				case 53:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDefaultFilter() + " TEXT;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDefaultFilter() + " TEXT;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for unauthorized print copies, INTEGER with 0 for existing rows.
				case 54:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyUnauthorizedPrintCopies() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyUnauthorizedPrintCopies() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Cash and cheque amounts on bank deposits as REAL with no default. Deposits saved
				// before this version hold NULL in both, unlike most REAL columns in this method,
				// which default to 0.
				case 55:
					try {
						db.execSQL("ALTER TABLE " + BankDepositModel.getTableBankDeposits() + " ADD COLUMN " + BankDepositModel.getKeyCashAmount() + " REAL;");
						db.execSQL("ALTER TABLE " + BankDepositModel.getTableBankDeposits() + " ADD COLUMN " + BankDepositModel.getKeyChequeAmount() + " REAL;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Money-counter flag for bank deposits, 0 on both settings tables.
				case 56:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyMoneyCounterInBankDeposits() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyMoneyCounterInBankDeposits() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Default products order as TEXT with no default, so existing settings rows hold
				// NULL.
				case 57:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDefaultProductsOrder() + " TEXT;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDefaultProductsOrder() + " TEXT;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// No schema change at version 58.
				case 58:
					break;
				// Repeats case 57's two statements. On a device that ran 57 successfully, the
				// first ALTER throws because the column exists, the error is logged, and the
				// second is skipped. On a device where 57 failed before reaching the column, this
				// case adds it.
				case 59:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDefaultProductsOrder() + " TEXT;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDefaultProductsOrder() + " TEXT;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for stopping services on slow connectivity, 0 for existing rows.
				case 60:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyStopServicesInSlowConnectivity() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyStopServicesInSlowConnectivity() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for not printing orders automatically, 0 on both tables.
				case 61:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotPrintOrdersAutomatically() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotPrintOrdersAutomatically() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Wait-to-print-copy flag (0) and a waiting time that defaults to 5, so existing
				// settings rows start with a waiting time of 5 in whatever unit its readers use.
				case 62:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyWaitToPrintCopy() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyWaitToPrintCopy() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyWaitingTimeToPrintCopy() + " INTEGER DEFAULT 5;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyWaitingTimeToPrintCopy() + " INTEGER DEFAULT 5;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Temp-order option on the customers filter table, 0 for existing rows.
				case 63:
					try {
						db.execSQL("ALTER TABLE " + CustomersFilterModel.getTableCustomersFilter() + " ADD COLUMN " + CustomersFilterModel.getKeyOptionsTempOrder() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for clearing filters on a new order, 0 on both tables.
				case 64:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyDeleteFiltersInNewOrder() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyDeleteFiltersInNewOrder() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Version 65 is a pass-through with nothing to apply.
				case 65:
					break;
				// Start and end timestamps on visit details as DATETIME with no default, so
				// existing detail rows hold NULL in both.
				case 66:
					try {
						db.execSQL("ALTER TABLE " + VisitModel.getTableVisitDetails() + " ADD COLUMN " + VisitModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + VisitModel.getTableVisitDetails() + " ADD COLUMN " + VisitModel.getKeyEndDate() + " DATETIME;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Start and end timestamps on both advance-receipt tables and on receipt headers,
				// six ALTERs in all. A failure on the advance-receipt tables skips the
				// receipt-header columns too.
				case 67:
					try {
						db.execSQL("ALTER TABLE " + AdvanceReceiptModel.getTableAdvanceReceipt() + " ADD COLUMN " + AdvanceReceiptModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + AdvanceReceiptModel.getTableAdvanceReceipt() + " ADD COLUMN " + AdvanceReceiptModel.getKeyEndDate() + " DATETIME;");

						db.execSQL("ALTER TABLE " + AdvanceReceiptModel.getTableAdvanceReceiptTemporary() + " ADD COLUMN " + AdvanceReceiptModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + AdvanceReceiptModel.getTableAdvanceReceiptTemporary() + " ADD COLUMN " + AdvanceReceiptModel.getKeyEndDate() + " DATETIME;");

						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyEndDate() + " DATETIME;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Nothing to migrate at version 68.
				case 68:
					break;
				// Start and end timestamps on the deposit-of-invoices table, which has no
				// temporary twin.
				case 69:
					try {
						db.execSQL("ALTER TABLE " + DepositOfInvoicesModel.getTableDepositOfInvoices() + " ADD COLUMN " + DepositOfInvoicesModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + DepositOfInvoicesModel.getTableDepositOfInvoices() + " ADD COLUMN " + DepositOfInvoicesModel.getKeyEndDate() + " DATETIME;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Latitude and longitude on visits as REAL with no default, so old visits hold
				// NULL. If latitude succeeds and longitude throws, case 74 supplies longitude
				// later.
				case 70:
					try {
						db.execSQL("ALTER TABLE " + VisitModel.getTableVisit() + " ADD COLUMN " + VisitModel.getKeyLatitude() + " REAL;");
						db.execSQL("ALTER TABLE " + VisitModel.getTableVisit() + " ADD COLUMN " + VisitModel.getKeyLongitude() + " REAL;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Start and end timestamps on both new-returns header tables; existing returns
				// hold NULL.
				case 71:
					try {
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeader() + " ADD COLUMN " + ReturnNewModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeader() + " ADD COLUMN " + ReturnNewModel.getKeyEndDate() + " DATETIME;");

						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeaderTemporary() + " ADD COLUMN " + ReturnNewModel.getKeyStartDate() + " DATETIME;");
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeaderTemporary() + " ADD COLUMN " + ReturnNewModel.getKeyEndDate() + " DATETIME;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// To-date on bank deposits as DATE with no default; existing deposits hold NULL.
				case 72:
					try {
						db.execSQL("ALTER TABLE " + BankDepositModel.getTableBankDeposits() + " ADD COLUMN " + BankDepositModel.getKeyToDate() + " DATE;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Latitude and longitude on both new-returns header tables, REAL with no default.
				case 73:
					try {
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeader() + " ADD COLUMN " + ReturnNewModel.getKeyLatitude() + " REAL;");
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeader() + " ADD COLUMN " + ReturnNewModel.getKeyLongitude() + " REAL;");
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeaderTemporary() + " ADD COLUMN " + ReturnNewModel.getKeyLatitude() + " REAL;");
						db.execSQL("ALTER TABLE " + ReturnNewModel.getTableReturnsNewHeaderTemporary() + " ADD COLUMN " + ReturnNewModel.getKeyLongitude() + " REAL;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Adds the same visit longitude column as case 70. Where 70 succeeded, this throws
				// as a duplicate column and is only logged. Where 70 stopped after latitude, this
				// adds the missing column.
				case 74:
					try {
						db.execSQL("ALTER TABLE " + VisitModel.getTableVisit() + " ADD COLUMN " + VisitModel.getKeyLongitude() + " REAL;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Detail-line count on all three order header tables as INTEGER with no default,
				// so existing orders hold NULL. Quotations get the same column in case 97, but
				// with default 0.
				case 75:
					try {
						db.execSQL("ALTER TABLE " + OrdersHeaderModel.getTableOrdersHeader() + " ADD COLUMN " + OrdersHeaderModel.getKeyOrderDetailsCount() + " INTEGER;");
						db.execSQL("ALTER TABLE " + OrdersHeaderModel.getTableOrdersHeaderTemporary() + " ADD COLUMN " + OrdersHeaderModel.getKeyOrderDetailsCount() + " INTEGER;");
						db.execSQL("ALTER TABLE " + OrdersHeaderTempModel.getTableOrdersHeaderTemp() + " ADD COLUMN " + OrdersHeaderTempModel.getKeyOrderDetailsCount() + " INTEGER;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// New balance on receipt detail lines, 0.0 for existing lines.
				case 76:
					try {
						db.execSQL("ALTER TABLE " + ReceivableDetailsModel.getTableReceivablesDetails() + " ADD COLUMN " + ReceivableDetailsModel.getKeyNewBalance() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Expired-invoice days and a not-sell-to-customers-with-expired-invoices flag.
				// Both main-table ALTERs run before both temporary ones, so an early failure
				// leaves the temporary table without either column.
				case 77:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyExpiredInvoicesDays() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyNotSellToCustomersWithExpiredInvoices() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyExpiredInvoicesDays() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyNotSellToCustomersWithExpiredInvoices() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Closed-credit flag on both customer tables, 0 for existing customers.
				case 78:
					try {
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyClosedCredit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyClosedCredit() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// NCF expiration date on both invoice header tables, DATE with no default.
				case 79:
					try {
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyInvoiceNcfExpirationDate() + " DATE;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyInvoiceNcfExpirationDate() + " DATE;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Unique indexes over company, order, warehouse and product reference on both
				// order-detail tables. From this version SQLite rejects an insert that repeats all
				// four values in the same table. If existing rows already hold such a duplicate,
				// the first CREATE fails, the error is logged, and the temporary-table index is
				// not attempted. Neither statement says IF NOT EXISTS, so a file that already has
				// index_order_details also fails here.
				case 80:
					try {
						db.execSQL("CREATE UNIQUE INDEX index_order_details ON " + DetailsOfTheOrdersModel.getTableOrdersDetails() +
								"(" + CommonModel.getKeyCompanyId() +
								", " + CommonModel.getKeyOrderId() +
								", " + CommonModel.getKeyWarehouseCode() +
								", " + CommonModel.getKeyProductReference() +
								");");

						db.execSQL("CREATE UNIQUE INDEX index_order_details_temp ON " + DetailsOfTheOrdersModel.getTableOrdersDetailsTemporary() +
								"(" + CommonModel.getKeyCompanyId() +
								", " + CommonModel.getKeyOrderId() +
								", " + CommonModel.getKeyWarehouseCode() +
								", " + CommonModel.getKeyProductReference() +
								");");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for showing the brand when sharing a quotation, 0 for existing
				// rows.
				case 81:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyShowBrandInQuotationSharing() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyShowBrandInQuotationSharing() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Two quotation note columns as TEXT DEFAULT '', so existing settings rows hold
				// empty text rather than NULL.
				case 82:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyQuotationNoteOne() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyQuotationNoteTwo() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyQuotationNoteOne() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyQuotationNoteTwo() + " TEXT DEFAULT '';");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Transfer payment fields on receipt headers: origin, account and reference as
				// empty text, date as '1000-01-01', and amount as 0.0, so old receipts hold no
				// NULLs in these five columns.
				case 83:
					try {
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyTransferOrigin() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyTransferAccount() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyTransferDate() + " TEXT DEFAULT '1000-01-01';");
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyTransferReference() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyTransferAmount() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Transfer voucher as a BLOB on receipt headers; existing receipts hold NULL.
				case 84:
					try {
						db.execSQL("ALTER TABLE " + ReceivablesHeaderModel.getTableReceivableHeader() + " ADD COLUMN " + ReceivablesHeaderModel.getKeyTransferVoucher() + " BLOB;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for paying receipts by transfer, 0 on both tables.
				case 85:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPaymentWithTransferInReceipts() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPaymentWithTransferInReceipts() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for adding products from a list, 0 for existing rows.
				case 86:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyAddProductsFromList() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyAddProductsFromList() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Minimum sale on both product tables, REAL with 0.0; case 112 adds the matching
				// maximum.
				case 87:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyMinimumSale() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyMinimumSale() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Price selection by user on settings (0), and price one to four columns on both
				// user tables, each defaulting to 1. The settings pair runs first, so a failure
				// there leaves the user tables without their four columns.
				case 88:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPriceSelectionByUser() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPriceSelectionByUser() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyPriceOne() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyPriceTwo() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyPriceThree() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyPriceFour() + " INTEGER DEFAULT 1;");

						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyPriceOne() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyPriceTwo() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyPriceThree() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyPriceFour() + " INTEGER DEFAULT 1;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Cut-off time for placing orders, both overall and per user, on settings, plus a
				// per-user cut-off column on both user tables, all 0 for existing rows.
				case 89:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyCutOffTimeForPlacingOrdersByUser() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyCutOffTimeForPlacingOrdersByUser() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyCutOffTimeForPlacingOrders() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Product discount plus five quantity thresholds and five matching prices on both
				// product tables, 22 ALTERs in all, each defaulting to 0.0. The main table's
				// eleven run first, so a failure there leaves the temporary table with none of
				// them.
				case 90:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyProductDiscount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityOne() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityTwo() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityThree() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityFour() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityFive() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceOne() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceTwo() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceThree() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceFour() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceFive() + " REAL DEFAULT 0;");

						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyProductDiscount() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityOne() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityTwo() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityThree() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityFour() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityFive() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceOne() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceTwo() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceThree() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceFour() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyOfferByQuantityPriceFive() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings flag for applying a discount with a credit-note return, plus a
				// credit-note amount on receivable invoices that starts at 0.0.
				case 91:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyApplyDiscountWithCreditNoteReturn() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyApplyDiscountWithCreditNoteReturn() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + ReceivableInvoicesModel.getTableReceivableInvoices() + " ADD COLUMN " + ReceivableInvoicesModel.getKeyCreditNoteAmount() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Notes on new customers as TEXT DEFAULT '', so existing entries hold empty text.
				case 92:
					try {
						db.execSQL("ALTER TABLE " + CustomersNewModel.getTableCustomersNew() + " ADD COLUMN " + CustomersNewModel.getKeyNotes() + " TEXT DEFAULT '';");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Photo on new customers as a BLOB; existing entries hold NULL.
				case 93:
					try {
						db.execSQL("ALTER TABLE " + CustomersNewModel.getTableCustomersNew() + " ADD COLUMN " + CustomersNewModel.getKeyPhoto() + " BLOB;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Date on new customers as DATETIME with no default, so existing entries hold
				// NULL.
				case 94:
					try {
						db.execSQL("ALTER TABLE " + CustomersNewModel.getTableCustomersNew() + " ADD COLUMN " + CustomersNewModel.getKeyDate() + " DATETIME;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Default sales unit and default purchases unit flags on both unit-detail tables,
				// 0 for existing rows, which leaves no unit marked as default after the upgrade.
				case 95:
					try {
						db.execSQL("ALTER TABLE " + UnitDetailModel.getTableUnitDetails() + " ADD COLUMN " + UnitDetailModel.getKeyDefaultSalesUnit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + UnitDetailModel.getTableUnitDetails() + " ADD COLUMN " + UnitDetailModel.getKeyDefaultPurchasesUnit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + UnitDetailModel.getTableUnitsDetailsTemporary() + " ADD COLUMN " + UnitDetailModel.getKeyDefaultSalesUnit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + UnitDetailModel.getTableUnitsDetailsTemporary() + " ADD COLUMN " + UnitDetailModel.getKeyDefaultPurchasesUnit() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Expiration date on both product tables, DATE with no default.
				case 96:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyExpirationDate() + " DATE;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyExpirationDate() + " DATE;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Detail-line count on both quotation header tables with default 0. Orders got the
				// same kind of column in case 75 with no default.
				case 97:
					try {
						db.execSQL("ALTER TABLE " + QuotationsHeaderModel.getTableOrdersHeader() + " ADD COLUMN " + QuotationsHeaderModel.getKeyOrderDetailsCount() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + QuotationsHeaderModel.getTableOrdersHeaderTemporary() + " ADD COLUMN " + QuotationsHeaderModel.getKeyOrderDetailsCount() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Detail-line count on both invoice header tables as INTEGER with no default, so
				// existing invoices hold NULL.
				case 98:
					try {
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeader() + " ADD COLUMN " + InvoiceHeaderModel.getKeyInvoiceDetailsCount() + " INTEGER;");
						db.execSQL("ALTER TABLE " + InvoiceHeaderModel.getTableInvoiceHeaderTemporary() + " ADD COLUMN " + InvoiceHeaderModel.getKeyInvoiceDetailsCount() + " INTEGER;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Long description, an image column and four image-name columns, all TEXT, on both
				// product tables; existing products hold NULL in all six.
				case 99:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyLongDescription() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyImage() + " TEXT;");

						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyImageName1() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyImageName2() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyImageName3() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyImageName4() + " TEXT;");

						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyLongDescription() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyImage() + " TEXT;");

						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyImageName1() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyImageName2() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyImageName3() + " TEXT;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyImageName4() + " TEXT;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Credit condition on both customer tables and a zero-days-credit price column on
				// settings, all 0 for existing rows.
				case 100:
					try {
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyCreditCondition() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyCreditCondition() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyPriceZeroDaysCreditCondition() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyPriceZeroDaysCreditCondition() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Fractional flag on both unit-detail tables, 0 for existing rows.
				case 101:
					try {
						db.execSQL("ALTER TABLE " + UnitDetailModel.getTableUnitDetails() + " ADD COLUMN " + UnitDetailModel.getKeyFractional() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + UnitDetailModel.getTableUnitsDetailsTemporary() + " ADD COLUMN " + UnitDetailModel.getKeyFractional() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Color for reports as TEXT, defaulting to the literal '#78909c' for existing
				// settings rows and for inserts that omit the column.
				case 102:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyColorInReports() + " TEXT DEFAULT '#78909c';");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyColorInReports() + " TEXT DEFAULT '#78909c';");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Version 103 carries no schema change.
				case 103:
					break;
				// Voucher BLOB on bank deposits; existing deposits hold NULL.
				case 104:
					try {
						db.execSQL("ALTER TABLE " + BankDepositModel.getTableBankDeposits() + " ADD COLUMN " + BankDepositModel.getKeyVoucher() + " BLOB;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Sync-lock hours on both settings tables, 0 for existing rows; it sits beside the
				// sync-lock flag from case 9.
				case 105:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeySyncLockHours() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeySyncLockHours() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Last download hour on device settings as TEXT defaulting to '00:00:00'; it pairs
				// with the last download date added in case 9.
				case 106:
					try {
						db.execSQL("ALTER TABLE " + DeviceSettingsModel.getTableDeviceSettings() + " ADD COLUMN " + DeviceSettingsModel.getKeyLastDownloadHour() + " TEXT DEFAULT '00:00:00';");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Nine columns on the header-deals table, which has no temporary twin in this
				// class: deal type, used quantity, bonus classification, unit id,
				// apply-for-discount, description, discount percent, and new quantity and limit.
				// Text defaults to '' and numbers to 0, so existing deals hold no NULLs in these
				// columns.
				case 107:
					try {
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyHeaderDealType() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyUsedQuantity() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyBonusClassification() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyUnitId() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyApplyForDiscount() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyDescription() + " TEXT DEFAULT '';");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyDiscountPercent() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyHeaderDealsQuantityNew() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + HeaderDealsModel.getTableHeaderDeals() + " ADD COLUMN " + HeaderDealsModel.getKeyHeaderDealsLimitNew() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Order condition on all three order header tables, 0 for existing orders.
				case 108:
					try {
						db.execSQL("ALTER TABLE " + OrdersHeaderModel.getTableOrdersHeader() + " ADD COLUMN " + OrdersHeaderModel.getKeyOrderCondition() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + OrdersHeaderModel.getTableOrdersHeaderTemporary() + " ADD COLUMN " + OrdersHeaderModel.getKeyOrderCondition() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + OrdersHeaderTempModel.getTableOrdersHeaderTemp() + " ADD COLUMN " + OrdersHeaderTempModel.getKeyOrderCondition() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Allow-price-changes on both user tables, defaulting to 1, so existing users read
				// 1.
				case 109:
					try {
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyAllowPriceChanges() + " INTEGER DEFAULT 1;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyAllowPriceChanges() + " INTEGER DEFAULT 1;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for a keyboard in the product list, 0 for existing rows.
				case 110:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyKeyboardInProductList() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyKeyboardInProductList() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Minimum price for credit of 30 days or more, per user on both user tables, 0 for
				// existing rows.
				case 111:
					try {
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsers() + " ADD COLUMN " + UsersModel.getKeyMinimumPriceCreditGreaterOrEqual30Days() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + UsersModel.getTableUsersTemporary() + " ADD COLUMN " + UsersModel.getKeyMinimumPriceCreditGreaterOrEqual30Days() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Maximum sale on both product tables, REAL with 0.0; it pairs with the minimum
				// sale from case 87.
				case 112:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeyMaximumSale() + " REAL DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeyMaximumSale() + " REAL DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Sales-control-by-multiple flag on both product tables, 0 for existing products.
				case 113:
					try {
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProducts() + " ADD COLUMN " + ProductsModel.getKeySalesControlByMultiple() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + ProductsModel.getTableProductsTemporary() + " ADD COLUMN " + ProductsModel.getKeySalesControlByMultiple() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Credit limit as maximum on settings, and a pending-invoices limit on both
				// customer tables, all 0 for existing rows.
				case 114:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyCreditLimitAsMaximum() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyCreditLimitAsMaximum() + " INTEGER DEFAULT 0;");

						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomers() + " ADD COLUMN " + CustomersModel.getKeyPendingInvoicesLimit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + CustomersModel.getTableCustomersTemporary() + " ADD COLUMN " + CustomersModel.getKeyPendingInvoicesLimit() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Settings column for blocking transactions on closed credit, 0 on both tables.
				case 115:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyBlockTransactionsOnClosedCredit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyBlockTransactionsOnClosedCredit() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Last case; its number equals DATABASE_VERSION. The next schema change adds case
				// 117 and raises the constant to match.
				case 116:
					try {
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettings() + " ADD COLUMN " + SettingsModel.getKeyConvertCashToZeroDayCredit() + " INTEGER DEFAULT 0;");
						db.execSQL("ALTER TABLE " + SettingsModel.getTableSettingsTemporary() + " ADD COLUMN " + SettingsModel.getKeyConvertCashToZeroDayCredit() + " INTEGER DEFAULT 0;");
					} catch (SQLException e) {
						Log.e("DB " + updateVersion, e.getMessage());
					}
					break;
				// Reached only when updateVersion has no case, meaning a value outside 2 to 116,
				// for example DATABASE_VERSION raised to 117 with no case 117. The exception
				// leaves onUpgrade, so the framework rolls back every case applied in this call
				// and the stored version stays unchanged.
				default:
					throw new IllegalStateException(
							"onUpgrade() with unknown oldVersion " + oldVersion);
			}
			// Moves to the next version; without this step the loop would run the same case
			// forever.
			updateVersion++;
		}
	}

	/**
	 * Empties every table named in the tables array with DELETE FROM. This removes rows but keeps
	 * tables, columns and indexes, so the stored schema version and the upgrade path are
	 * unaffected. It goes through the supplied DatabaseManager rather than this helper's own
	 * connection. Statements run one at a time in array order with no transaction here, so if one
	 * call throws, the tables after it keep their rows and no toast appears.
	 */
	public void eraseAllData(DatabaseManager db, Activity activity) {
		for (String table : tables) {
			// The table name is concatenated into the text because SQL placeholders can bind only
			// values, never table names.
			db.execSQL("DELETE FROM " + table);
		}
		// Shows a long success toast on the given activity once the loop has finished; the
		// activity is used only for this toast.
		FancyToast.makeText(activity, "Base de datos restaurada.", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
	}
}
