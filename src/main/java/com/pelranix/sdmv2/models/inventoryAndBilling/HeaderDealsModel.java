/*
 * Stores promotional deals for products in a local SQLite table and picks the deal that applies to
 * a sale quantity. createNewHeaderDeals loads a JSON array of deals into the table, marks each
 * product as on offer and rebuilds each deal's detail rows. getHeaderDealsList reads one product's
 * deals that are active today for the configured company, and both getDeal overloads scan that
 * list for the highest quantity threshold the sale reaches without going past the deal's limit.
 * The company filter on the reads comes from the DeviceSettingsController given to the
 * constructor. Each public method catches its own exceptions and reports them through
 * showingErrorMessage and HandleTryCatchException instead of throwing.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DealsTypesOfAccountsReceivableController;
import com.pelranix.sdmv2.controllers.DetailsDealsController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HeaderDealsController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The company id, deal id, product reference, status and unit column names, the database handler
 * and inserted_id are inherited rather than declared here, and the table definition and queries
 * rely on them.
 */
public class HeaderDealsModel extends CommonModel {
	
	/**
	 * Supplies the company catalog code that both read queries compare against hd's company
	 * column, and is passed on to ProductsModel when deals are created.
	 */
	private final DeviceSettingsController deviceSettings;
	
	public HeaderDealsModel(Activity activity, DeviceSettingsController deviceSettingsController) {
		super(activity);

		this.deviceSettings = deviceSettingsController;
	}

	// Campos de la tabla...
	private static final String TABLE_HEADER_DEALS = "table_header_deals"; // Nombre de la tabla...
	private static final String KEY_HEADER_DEALS_START_DATE = "header_deal_start_date";
	private static final String KEY_HEADER_DEALS_END_DATE = "header_deal_end_date";
	private static final String KEY_HEADER_DEALS_QUANTITY = "header_deal_quantity";
	private static final String KEY_HEADER_DEALS_LIMIT = "header_deal_limit";
	private static final String KEY_HEADER_DEAL_TYPE = "header_deal_type";
	private static final String KEY_USED_QUANTITY = "used_quantity";
	private static final String KEY_BONUS_CLASSIFICATION = "bonus_classification";
	private static final String KEY_APPLY_FOR_DISCOUNT = "apply_for_discount";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_DISCOUNT_PERCENT = "discount_percent";
	/**
	 * The two _new columns are REAL and hold the quantity threshold and limit taken from the JSON.
	 * The readers map them into the controller's quantity and limit, while the older integer
	 * columns are always written as 0.
	 */
	private static final String KEY_HEADER_DEALS_QUANTITY_NEW = "header_deal_quantity_new";
	private static final String KEY_HEADER_DEALS_LIMIT_NEW = "header_deal_limit_new";

	public static String getTableHeaderDeals() {
		return TABLE_HEADER_DEALS;
	}

	public static String getKeyHeaderDealsStartDate() {
		return KEY_HEADER_DEALS_START_DATE;
	}

	public static String getKeyHeaderDealsEndDate() {
		return KEY_HEADER_DEALS_END_DATE;
	}

	public static String getKeyHeaderDealsQuantity() {
		return KEY_HEADER_DEALS_QUANTITY;
	}

	public static String getKeyHeaderDealsLimit() {
		return KEY_HEADER_DEALS_LIMIT;
	}

	public static String getKeyHeaderDealType() {
		return KEY_HEADER_DEAL_TYPE;
	}

	public static String getKeyUsedQuantity() {
		return KEY_USED_QUANTITY;
	}

	public static String getKeyBonusClassification() {
		return KEY_BONUS_CLASSIFICATION;
	}
	
	public static String getKeyApplyForDiscount() {
		return KEY_APPLY_FOR_DISCOUNT;
	}

	public static String getKeyDescription() {
		return KEY_DESCRIPTION;
	}
	
	public static String getKeyDiscountPercent() {
		return KEY_DISCOUNT_PERCENT;
	}
	
	public static String getKeyHeaderDealsQuantityNew() {
		return KEY_HEADER_DEALS_QUANTITY_NEW;
	}
	
	public static String getKeyHeaderDealsLimitNew() {
		return KEY_HEADER_DEALS_LIMIT_NEW;
	}

	// Crear la tabla table_header_deals...
	private static final String CREATE_TABLE_HEADER_DEALS = "CREATE TABLE "
	        + getTableHeaderDeals() + "("
	        + getKeyCompanyId() + " TEXT,"
	        + getKeyDealId() + " INTEGER,"
	        + getKeyProductReference() + " TEXT,"
	        + getKeyHeaderDealsStartDate() + " DATE,"
	        + getKeyHeaderDealsEndDate() + " DATE,"
	        + getKeyHeaderDealsQuantity() + " INTEGER,"
	        + getKeyHeaderDealsLimit() + " INTEGER,"
	        + getKeyStatus() + " INTEGER DEFAULT 0,"
	        + getKeyHeaderDealType() + " INTEGER DEFAULT 0,"
	        + getKeyUsedQuantity() + " REAL DEFAULT 0,"
	        + getKeyBonusClassification() + " INTEGER DEFAULT 0,"
	        + getKeyUnitId() + " INTEGER DEFAULT 0,"
	        + getKeyApplyForDiscount() + " INTEGER DEFAULT 0,"
	        + getKeyDescription() + " TEXT DEFAULT '',"
	        + getKeyDiscountPercent() + " REAL DEFAULT 0,"
	        + getKeyHeaderDealsQuantityNew() + " REAL DEFAULT 0,"
        	+ getKeyHeaderDealsLimitNew() + " REAL DEFAULT 0)";

	/**
	 * The table has no primary key or unique constraint, so loading the same company, deal and
	 * product twice stores two rows. Most columns default to 0 or an empty string when an insert
	 * leaves them out.
	 */
	public static String getCreateTableHeaderDeals() {
		return CREATE_TABLE_HEADER_DEALS;
	}

	// Crear el indice...
	private static final String CREATE_INDEX_HEADER_DEALS_COMPANY_AND_PRODUCT = "CREATE INDEX header_deal_company_and_product_index ON "
	        + getTableHeaderDeals() + " (" + getKeyCompanyId() + ", "
	        + getKeyProductReference() + ");";

	/**
	 * Covers the company and product pair that the read queries join and filter on.
	 */
	public static String getCreateIndexHeaderDealsCompanyAndProduct() {
		return CREATE_INDEX_HEADER_DEALS_COMPANY_AND_PRODUCT;
	}

	// Escapa las comillas simples para usar el valor dentro de un literal SQL...
	private static String escapeSql(String value) {
		// Doubles each single quote so a value such as A'B becomes A''B and stays inside the
		// quoted SQL literal instead of ending it early.
		return value == null ? null : value.replace("'", "''");
	}

	// Public Methods...-------------------------------------------------------------------------------------------------------

	public long createNewHeaderDeals(JSONArray headerDeals) {
		// Resetting to 0 makes an empty array return 0. Otherwise the caller gets the value from
		// the last item that was processed: the detail create result if the header insert
		// succeeded, or the header insert result if it did not.
		inserted_id = 0;


		try {

			// The helper models and the detail key object are built once and reused for every item
			// in the array.
			ProductsModel productModel = new ProductsModel(getActivity(), deviceSettings);

			DetailsDeals detailsModel = new DetailsDeals(getActivity());
			DetailsDealsController detail = new DetailsDealsController();
			
			JSONObject _headerDeals;
			int length = headerDeals.length();

			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

			for (int i = 0; i < length; i++) {

				// A failure here or in the getters below (an element that is not a JSONObject, or
				// a missing key) goes to the outer catch and ends the loop, so the remaining items
				// are not loaded.
				_headerDeals = (JSONObject) headerDeals.get(i);

				ContentValues values = new ContentValues();
				values.put(getKeyCompanyId(), _headerDeals.getString(getKeyCompanyId()));
				values.put(getKeyDealId(), _headerDeals.getInt(getKeyDealId()));
				values.put(getKeyProductReference(), _headerDeals.getString(getKeyProductReference()));
				values.put(getKeyHeaderDealsStartDate(), _headerDeals.getString(getKeyHeaderDealsStartDate()));
				values.put(getKeyHeaderDealsEndDate(), _headerDeals.getString(getKeyHeaderDealsEndDate()));
				// The JSON quantity and limit are not stored in these integer columns. They go
				// into the REAL _new columns further down.
				values.put(getKeyHeaderDealsQuantity(), 0);
				values.put(getKeyHeaderDealsLimit(), 0);
				values.put(getKeyStatus(), _headerDeals.getInt(getKeyStatus()));
				values.put(getKeyHeaderDealType(), _headerDeals.getInt(getKeyHeaderDealType()));
				values.put(getKeyUsedQuantity(), _headerDeals.getDouble(getKeyUsedQuantity()));
				values.put(getKeyBonusClassification(), _headerDeals.getInt(getKeyBonusClassification()));
				values.put(getKeyUnitId(), _headerDeals.getInt(getKeyUnitId()));
				values.put(getKeyApplyForDiscount(), _headerDeals.getInt(getKeyApplyForDiscount()));
				values.put(getKeyDescription(), _headerDeals.getString(getKeyDescription()));
				values.put(getKeyDiscountPercent(), _headerDeals.getDouble(getKeyDiscountPercent()));
				// The JSON keys are the plain quantity and limit names, but the values are written
				// under the _new column names.
				values.put(getKeyHeaderDealsQuantityNew(), _headerDeals.getDouble(getKeyHeaderDealsQuantity()));
				values.put(getKeyHeaderDealsLimitNew(), _headerDeals.getDouble(getKeyHeaderDealsLimit()));

				// Failures in the insert, the product marking or the detail reload are caught per
				// item, so the loop continues with the next deal.
				try {
					inserted_id = dataBaseManager.insert(getTableHeaderDeals(), null, values);

					// The product is marked as on offer whatever the insert returned.
					productModel.markedProductToOffer(_headerDeals.getString(getKeyProductReference()));

					// Crear el detalle de la promocion...
					if (inserted_id > 0) {
						// The detail rows are keyed by company and deal id. Deleting them before
						// creating them again means reloading a deal replaces its detail instead
						// of adding to it. A missing header_deal_detail array throws after the
						// delete has already run, which leaves that deal with no detail rows.
						detail.setDetailsDealsCompanyID(_headerDeals.getString(getKeyCompanyId()));
						detail.setDetailsDealsID(_headerDeals.getInt(getKeyDealId()));
						// Limpiar el detalle...
						detailsModel.delete(detail);
						// Cargar de nuevo el detalle...
						inserted_id = detailsModel.create(_headerDeals
						        .getJSONArray("header_deal_detail"));
					}

				} catch (Exception e) {
					showingErrorMessage(e.getMessage());
					new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
				}

			}

		} catch (Exception e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
		}

		return inserted_id;

	}

	/**
	 * Finds one deal by product reference and deal id, whatever its dates. The INNER JOIN drops a
	 * deal whose product has no row in the products table. When nothing matches, the method
	 * returns a new, unfilled controller rather than null.
	 */
	public HeaderDealsController getHeaderDeal(String _ProductReference, int deal_id) {

		HeaderDealsController headerDeals = new HeaderDealsController();

		try {

			// TRIM on both sides lets padded company codes and references still match. The deal id
			// column is not qualified with hd, so it must be unambiguous across the two joined
			// tables.
			String SQLQuery = "SELECT hd.*, p. "
			        + ProductsModel.getKeyProductName() + " FROM "
			        + getTableHeaderDeals() + " hd "
			        + " INNER JOIN " + ProductsModel.getTableProducts() + " p ON("
			        + "hd." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND " 
			        + "hd." + getKeyProductReference() + " = p." + getKeyProductReference() + ") " 
			        + "WHERE TRIM(hd." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCatalogCode() + "') AND " + "" // Compañía...
			        + "TRIM(hd." + getKeyProductReference() + ") = TRIM('" + escapeSql(_ProductReference) + "') AND "
			        + getKeyDealId() + " = " + deal_id + ";";

			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
			
			// Only the first row is read, so if duplicate rows exist, whichever one SQLite returns
			// first is used.
			if (cursor != null && cursor.moveToFirst()) {

			    headerDeals.setHeaderDealsCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
				headerDeals.setHeaderDealsID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
				headerDeals.setHeaderDealsProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
				headerDeals.setHeaderDealsProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
				headerDeals.setHeaderDealsStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyHeaderDealsStartDate()));
				headerDeals.setHeaderDealsEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyHeaderDealsEndDate()));
				headerDeals.setHeaderDealsStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
				headerDeals.setHeaderDealType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyHeaderDealType()));
				headerDeals.setUsedQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUsedQuantity()));
				headerDeals.setBonusClassification(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBonusClassification()));
				headerDeals.setUnitId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
				headerDeals.setApplyForDiscount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyForDiscount()));
				headerDeals.setDescription(ADGCursorGetString.getStringByColumnName(cursor, getKeyDescription()));
				headerDeals.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));
				// The quantity and limit come from the REAL _new columns, not from the integer
				// columns that are written as 0.
				headerDeals.setHeaderDealsQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyHeaderDealsQuantityNew()));
				headerDeals.setHeaderDealsLimit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyHeaderDealsLimitNew()));

			}

			// Closing the cursor happens on both the found and not-found paths, but a throw while
			// reading the columns skips it.
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
		}

		return headerDeals;

	}
	
	/**
	 * Returns the product's deals whose start and end dates include today, in ascending order of
	 * threshold. The list is empty when there are no rows or when the query fails.
	 */
	public ArrayList<HeaderDealsController> getHeaderDealsList(String _ProductReference) {

		ArrayList<HeaderDealsController> headerDeals = new ArrayList<HeaderDealsController>();
		HeaderDealsController headerDeal;

		try {

			// DATE('NOW') in SQLite is the current UTC date, and BETWEEN includes both ends. A
			// deal running from 2 to 5 therefore counts on days 2 and 5.
			String SQLQuery = "SELECT hd.*, p. "
			        + ProductsModel.getKeyProductName() + " FROM "
			        + getTableHeaderDeals() + " hd "
			        + " INNER JOIN " + ProductsModel.getTableProducts() + " p ON("
			        + "hd." + getKeyCompanyId() + " = p." + getKeyCompanyId() + " AND " 
			        + "hd." + getKeyProductReference() + " = p." + getKeyProductReference() + ") " 
			        + "WHERE TRIM(hd." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCatalogCode() + "') AND " + "" // Compañía...
			        + "TRIM(hd." + getKeyProductReference() + ") = TRIM('" + escapeSql(_ProductReference) + "') AND "
			        + "DATE('NOW') BETWEEN DATE(hd." + getKeyHeaderDealsStartDate() + ") AND DATE(hd." + getKeyHeaderDealsEndDate() + ") " 
			        + "ORDER BY hd." + getKeyHeaderDealsQuantityNew() + ";";
			        

			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

			// Checking the count before moveToFirst skips the loop for an empty result. A null
			// cursor also skips it.
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

				// A new controller is created for every row so that the list entries do not share
				// state.
				while (!cursor.isAfterLast()) {
					
					headerDeal = new HeaderDealsController();
					
					headerDeal.setHeaderDealsCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
					headerDeal.setHeaderDealsID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
					headerDeal.setHeaderDealsProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
					headerDeal.setHeaderDealsProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
					headerDeal.setHeaderDealsStartDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyHeaderDealsStartDate()));
					headerDeal.setHeaderDealsEndDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyHeaderDealsEndDate()));
					headerDeal.setHeaderDealsStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
					headerDeal.setHeaderDealType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyHeaderDealType()));
					headerDeal.setUsedQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyUsedQuantity()));
					headerDeal.setBonusClassification(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBonusClassification()));
					headerDeal.setUnitId(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
					headerDeal.setApplyForDiscount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyApplyForDiscount()));
					headerDeal.setDescription(ADGCursorGetString.getStringByColumnName(cursor, getKeyDescription()));
					headerDeal.setDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyDiscountPercent()));
					headerDeal.setHeaderDealsQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyHeaderDealsQuantityNew()));
					headerDeal.setHeaderDealsLimit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyHeaderDealsLimitNew()));
					
					headerDeals.add(headerDeal);

					cursor.moveToNext();

				}

			}

			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
		}

		return headerDeals;

	}

	/**
	 * The null where clause removes every row in the table. Detail rows and product offer marks
	 * are left untouched by this method.
	 */
	public void deleteAll() {
		
		try {
			DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
			dataBaseManager.delete(getTableHeaderDeals(), null, null);
		} catch (Exception e) {
			showingErrorMessage(e.getMessage());
			new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
		}
		
	}
	
	/**
	 * Picks the active deal with the largest threshold that the quantity reaches and that the
	 * limit still allows. With thresholds 5 and 10 and no limit, a quantity of 12 picks 10, 7
	 * picks 5, and 3 picks nothing.
	 */
	public HeaderDealsController getDeal(String _ProductReference, double _Quantity) {
	    
	    HeaderDealsController bestDeal = null;
	    
	    try {
	        
	        ArrayList<HeaderDealsController> deals = this.getHeaderDealsList(_ProductReference);
	        
	        for (HeaderDealsController deal : deals) {
	            double threshold = deal.getHeaderDealsQuantity();
	            double used      = deal.getUsedQuantity();
	            double limit     = deal.getHeaderDealsLimit();

	            // Compares against the requested quantity only. Units are not converted.
	            boolean meetsThreshold = threshold <= _Quantity;
	            // A limit of 0 or less means no cap. Otherwise the quantity already used plus this
	            // sale must fit: with limit 20 and used 15, a quantity of 5 passes and 6 fails.
	            boolean withinLimit    = (limit <= 0) || (used + _Quantity <= limit);

	            if (meetsThreshold && withinLimit) {
	                // The strict greater-than keeps the first deal found among equal thresholds.
	                // Because the list is sorted ascending, that is the earliest one in the list.
	                if (bestDeal == null || threshold > bestDeal.getHeaderDealsQuantity()) {
	                    bestDeal = deal;
	                }
	            }
	        }
	        
	    } catch (Exception e) {
	        
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
            
        }
	    
	    // Returns a new empty controller instead of null when no deal qualifies, so callers can
	    // read its fields without a null check.
	    return bestDeal != null ? bestDeal : new HeaderDealsController();
	    
	}
	
	/**
	 * Makes the same choice as the two-argument version. When a customer is given, a deal that
	 * lists receivable types counts only if they include the customer's type; a deal with no listed
	 * types counts for every customer. A null customer behaves like the two-argument version.
	 * A deal rejected by type leaves the previous best deal in place.
	 */
	public HeaderDealsController getDeal(String _ProductReference, double _Quantity, CustomersController customer) {

	    HeaderDealsController bestDeal = null;

	    // The type check runs only for a deal that would replace the current best, so the extra
	    // query happens at most once per improving candidate.
	    try {
	        ArrayList<HeaderDealsController> deals =
	            this.getHeaderDealsList(_ProductReference);

	        for (HeaderDealsController deal : deals) {
	            double threshold = deal.getHeaderDealsQuantity();
	            double used      = deal.getUsedQuantity();
	            double limit     = deal.getHeaderDealsLimit();

	            boolean meetsThreshold = threshold <= _Quantity;
	            boolean withinLimit    = (limit <= 0) || (used + _Quantity <= limit);

	            if (meetsThreshold && withinLimit) {
	                if (bestDeal == null || threshold > bestDeal.getHeaderDealsQuantity()) {
	                	
	                	if (customer != null) {
	                		
                        // The receivable types are looked up by deal id and the device's company
                        // code. The deal list itself was filtered by the company catalog code, a
                        // different setting.
                        DealsTypesOfAccountsReceivableModel dealsTypesOfAccountsReceivableModel = new DealsTypesOfAccountsReceivableModel(getActivity());
                        ArrayList<DealsTypesOfAccountsReceivableController> dealsType = dealsTypesOfAccountsReceivableModel.get(deal.getHeaderDealsID(), getDeviceSettings().getDeviceSettingCompanyCode());
                
                        if (dealsType != null && !dealsType.isEmpty()) {
                
                            for (DealsTypesOfAccountsReceivableController type : dealsType) {
                                // The first matching type accepts the deal. break stops the scan
                                // of the remaining types.
                                if (type.getTypesAccountsReceivableID() == customer.getCustomerTypesAccountsReceivableID()) {
                                    bestDeal = deal;
                                    break;
                                }
                            }
                            
                        } else bestDeal = deal;
                        
	                	} else {
	                		bestDeal = deal;
	                	}
	                	
	                    
	                }
	            }
	        }

	    } catch (Exception e) {
	        showingErrorMessage(e.getMessage());
	        new HandleTryCatchException(this.getActivity(), this.getActivity(), e);
	    }

	    return bestDeal != null ? bestDeal : new HeaderDealsController();

	}
	
	///////Public Methods//////

}
