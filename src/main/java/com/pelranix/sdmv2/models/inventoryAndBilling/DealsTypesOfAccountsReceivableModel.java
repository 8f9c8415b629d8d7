package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DealsTypesOfAccountsReceivableController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 		Class Deals Types Of Accounts Receivable Model
 * 		This class help to create consults to table deals_types_of_account_receivable
 */
public class DealsTypesOfAccountsReceivableModel extends CommonModel { 

	/**
	 * Each row links a company and deal to one type of account receivable id, so a deal may have
	 * several rows.
	 */
	private static final String TABLE_DEALS_TYPES_OF_ACCOUNTS_RECEIVABLE = "table_deals_types_of_accounts_receivable";

	/**
	 * Return the table name
	 * @return table name
	 */
	public static String getTableDealsTypesOfAccountsReceivable() {
		return TABLE_DEALS_TYPES_OF_ACCOUNTS_RECEIVABLE;
	}
	
	/**
	 * Create table
	 */
	private static final String CREATE_TABLE_DEALS_TYPES_OF_ACCOUNTS_RECEIVABLE = "CREATE TABLE " + getTableDealsTypesOfAccountsReceivable() + "("
																				+ "company_id TEXT,"
																				+ "deal_id INTEGER,"
																				+ "type_account_receivable_id INTEGER)";

	/**
	 * Return the sql for create the table
	 * @return create table sql
	 */
	public static String getCreateTableDealsTypesOfAccountsReceivable() {
		return CREATE_TABLE_DEALS_TYPES_OF_ACCOUNTS_RECEIVABLE;
	}
	
	/**
	 * Constructor method
	 * @param activity the current activity
	 */
	public DealsTypesOfAccountsReceivableModel(Activity activity) {
		super(activity);
	}

	/**
	 * Double the single quotes so the value can be placed inside a quoted sql literal
	 * @param value the value to escape
	 * @return the escaped value
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Create deals_types_of_account_receivable
	 * @param dealsTypesOfAccountsReceivable
	 * @return the id of the last row inserted
	 */
	public long create(JSONArray dealsTypesOfAccountsReceivable) {
		// Only the result of the last insert is returned. It stays 0 for an empty array or a
		// failing first element.
		long Identifier = 0;
		DatabaseManager dataBaseManager;
		
		try {

			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			
			for (int i = 0; i < dealsTypesOfAccountsReceivable.length(); i++) {
				JSONObject _dealsTypesOfAccountsReceivable = (JSONObject) dealsTypesOfAccountsReceivable.get(i);

				ContentValues values = new ContentValues();
				
				// A missing or mistyped key throws and stops the loop, and earlier rows stay
				// inserted.
				values.put(this.getKeyCompanyId(), _dealsTypesOfAccountsReceivable.getString(this.getKeyCompanyId()));
				values.put(this.getKeyDealId(), _dealsTypesOfAccountsReceivable.getInt(this.getKeyDealId()));
				values.put(this.getKeyTypeAccountReceivableId(), _dealsTypesOfAccountsReceivable.getInt(this.getKeyTypeAccountReceivableId()));
				
				// Rows go straight into the only table, which has no unique constraint. Loading
				// the same data again without deleteAll adds duplicate rows.
				Identifier = dataBaseManager.insert(getTableDealsTypesOfAccountsReceivable(), null, values);
			}
		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}

		return Identifier;
	}

	/**
	 * Get deals_types_of_accounts_receivable by deal id
	 * @param deal_id deal id
	 * @param company_code company id
	 * @return array list deals_types_of_accounts_receivable
	 */
	public ArrayList<DealsTypesOfAccountsReceivableController> get(int deal_id, String company_code){
		ArrayList<DealsTypesOfAccountsReceivableController> ListDealsTypesOfAccountsReceivable = new ArrayList<DealsTypesOfAccountsReceivableController>();
		DealsTypesOfAccountsReceivableController dealsTypesOfAccountsReceivable;
		String SQLQuery;
		DatabaseManager dataBaseManager;

		try {

			// The company ids are compared after trimming both sides. deal_id is an int, so it
			// goes into the query unquoted.
			SQLQuery = "SELECT * FROM " + getTableDealsTypesOfAccountsReceivable() 
					+ " WHERE "
					+ "TRIM(" + this.getKeyCompanyId() + ") = TRIM('" + escapeSqlLiteral(company_code) + "') "	
					+ " AND "
					+ this.getKeyDealId() + " = " + deal_id
					+ ";";

			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
			try {

			// No match or a failed query returns an empty list, not null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {

					dealsTypesOfAccountsReceivable = new DealsTypesOfAccountsReceivableController();

					dealsTypesOfAccountsReceivable.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
					dealsTypesOfAccountsReceivable.setDealID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyDealId()));
					dealsTypesOfAccountsReceivable.setTypesAccountsReceivableID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyTypeAccountReceivableId()));

					ListDealsTypesOfAccountsReceivable.add(dealsTypesOfAccountsReceivable);
					cursor.moveToNext();
				}
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
		return ListDealsTypesOfAccountsReceivable;
	}

	/**
	 * Delete all registers of the table
	 */
	public void deleteAll() {
		DatabaseManager dataBaseManager;

		try {
			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// This removes the rows of every company and deal, not just one.
			dataBaseManager.delete(getTableDealsTypesOfAccountsReceivable(), null, null);

		} catch (SQLException e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	}
}
