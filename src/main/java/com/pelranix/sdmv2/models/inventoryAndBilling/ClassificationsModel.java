package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.ClassificationsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 		Class classification model
 * 		this class contain sql sentences and methods to access
 * 		a the table "table_classifications"
 */
public class ClassificationsModel  extends CommonModel{

	/**
	 * Define var of table "table_classifications"
	 */
	private static final String TABLE_CLASSIFICATIONS 		= "table_classifications";
	
	/**
	 * Define var of temporary table "table_classifications_temporary"
	 */
	private static final String TABLE_CLASSIFICATIONS_TEMPORARY = "table_classifications_temporary";
	
	/**
	 * Define var key classification name
	 */
	private final static String KEY_CLASSIFICATION_NAME = "classification_name";

	/**
	 * Constructor method
	 * @param activity the current activity
	 */
	public ClassificationsModel(Activity activity) {
		super(activity);
	}

	/**
	 * Return table name for classifications
	 * @return TABLE_CLASSIFICATIONS_name
	 */
	public static String getTableClassifications() {
		return TABLE_CLASSIFICATIONS;
	}
	
	/**
	 * Return table name for temporary classifications
	 * @return TABLE_CLASSIFICATIONS_TEMPORARY_name
	 */
	public static String getTableClassificationsTemporary() {
		return TABLE_CLASSIFICATIONS_TEMPORARY;
	}

	/**
	 * Return key for classification name
	 * @return KEY_CLASSIFICATION_NAME
	 */
	public static String getKeyClassificationName() {
		return KEY_CLASSIFICATION_NAME;
	}
	
	/**
	 * Contain sql sentences for create table "table_classifications"
	 */
	private final static String CREATE_TABLE_CLASSIFICATION = "CREATE TABLE " + getTableClassifications() + "("
																   + getKeyCompanyId() + " TEXT,"
																   + getKeyClassificationCode() + " TEXT,"
																   + getKeyClassificationName() + " TEXT"
																 + ")";
	
	/**
	 * Contain sql sentences for create table "table_classifications_temporary"
	 */
	private final static String CREATE_TABLE_CLASSIFICATION_TEMPORARY = "CREATE TABLE " + getTableClassificationsTemporary() + "("
																   + getKeyCompanyId() + " TEXT,"
																   + getKeyClassificationCode() + " TEXT,"
																   + getKeyClassificationName() + " TEXT"
																 + ")";
	
	/**
	 * Contain sql sentences for create an index on table "table_classifications"
	 */
	private final static String CREATE_INDEX_CLASSIFICATION_COMPANY = "CREATE INDEX classification_company_index ON " + getTableClassifications() + " (" 
																  + getKeyCompanyId() + ");";
	
	/**
	 * Contain sql sentences for create an index on table "table_classifications"
	 */
	private final static String CREATE_INDEX_CLASSIFICATION_CODE_AND_COMPANY = "CREATE INDEX classification_code_and_company_index ON " + getTableClassifications() + " (" 
																	   		  + getKeyCompanyId() + ", " 
																	   		  + getKeyClassificationCode() + ");";

	/**
	 * Return sql commands for create table classifications
	 * @return CREATE_TABLE_CLASSIFICATION
	 */
	public static String getCreateTableClassification() {
		return CREATE_TABLE_CLASSIFICATION;
	}
	
	/**
	 * Return sql commands for create temporary table classifications
	 * @return CREATE_TABLE_CLASSIFICATION_TEMPORARY
	 */
	public static String getCreateTableClassificationTemporary() {
		// Both tables use the same column order (company id, code, name), because saveInFinalTable
		// copies rows with SELECT *.
		return CREATE_TABLE_CLASSIFICATION_TEMPORARY;
	}

	/**
	 * Return sql commands for create index classification company
	 * @return CREATE_INDEX_CLASSIFICATION_COMPANY
	 */
	public static String getCreateIndexClassificationCompany() {
		return CREATE_INDEX_CLASSIFICATION_COMPANY;
	}

	/**
	 * Return sql commands for create index classification company and code
	 * @return CREATE_INDEX_CLASSIFICATION_CODE_AND_COMPANY
	 */
	public static String getCreateIndexClassificationCodeAndCompany() {
		return CREATE_INDEX_CLASSIFICATION_CODE_AND_COMPANY;
	}

	/**
	 * Double the single quotes so the value can be placed inside a quoted sql literal
	 * @param value the value to escape
	 * @return the escaped value
	 */
	private static String escapeSqlLiteral(String value) {
		// This lets a value with quotes be used inside a quoted literal, for example O'Hara
		// becomes O''Hara. A null value returns null, which string concatenation writes into the
		// query as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Create a new classifications at the temporary table "table_classifications_temporary"
	 * @param classifications the json with the classifications
	 * @return the id of the last row inserted
	 */
	public long create(JSONArray classifications) {
		// Only the result of the last insert is returned. It stays 0 when the array is empty or
		// the first element fails.
		long identifier = 0;
		DatabaseManager dataBaseManager;
        
        try {
            dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
            // A missing or mistyped key throws and ends the loop, and rows already inserted stay
            // in the temporary table.
            for (int i = 0; i < classifications.length(); i++){
            	JSONObject _classifications = (JSONObject) classifications.get(i);
			    ContentValues values = new ContentValues();
			    // All three fields are read and stored as text, including the company id.
			    values.put(this.getKeyCompanyId(), _classifications.getString(this.getKeyCompanyId()));
			    values.put(this.getKeyClassificationCode(), _classifications.getString(this.getKeyClassificationCode()));
			    values.put(this.getKeyClassificationName(), _classifications.getString(this.getKeyClassificationName()));
	            // Rows go to the temporary table. The permanent table changes only in
	            // saveInFinalTable.
	            identifier = dataBaseManager.insert(TABLE_CLASSIFICATIONS_TEMPORARY, null, values);
            }   
        } catch (Exception e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        
        return identifier;
    }
	
	/**
	 * Get all the classifications for the current company, to show it in a List view
	 * @param company_catalog_code the current company
	 * @return an array of classifications
	 */
	public ArrayList<ClassificationsController> get(String company_catalog_code) {
		ArrayList<ClassificationsController> classificationsList = new ArrayList<ClassificationsController>();
		ClassificationsController classifications;
		String SQLQuery;
		DatabaseManager dataBaseManager;
		
		try {
			
			// Both sides are trimmed, so a stored company id with padding, such as "01 ", still
			// matches "01". Results are sorted by name.
			SQLQuery = "SELECT * FROM " + TABLE_CLASSIFICATIONS + " WHERE " 
					+ "TRIM(" + this.getKeyCompanyId() + ") = " + "TRIM('" + escapeSqlLiteral(company_catalog_code) + "')" 
					+ " ORDER BY " + this.getKeyClassificationName();
			
			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

			// No match or a failed query gives an empty list, not null.
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(cursor.isAfterLast() == false) { 
					classifications = new ClassificationsController();
					classifications.setClassificationCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
					classifications.setClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyClassificationCode()));
					classifications.setClassificationName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyClassificationName()));
					classificationsList.add(classifications);
					cursor.moveToNext();
				}

				cursor.close();
			}		

		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}

	    return classificationsList;
	}

	/**
	 * Contain an array of classifications and retrieve the name and code for the current company 
	 * @param classificationsList an array of classificationslist
	 * @return an array of arrays of string for the classifications list
	 */
	public ArrayList<ArrayList<String>> getAllClassificationsList(ArrayList<ClassificationsController> classificationsList){   
		
		// The shared lists are reset before filling, and the display and value entries stay paired
		// by index.
		this.clearAllModelsLists();
	    
	    for(int i = 0; i < classificationsList.size(); i++) {
	    	// The display shows code and name, for example "A1 - Tools". The value is the code
	    	// alone, the same value used by getAllClassificationsListNew.
	    	this.ListDisplayAdapter.add(classificationsList.get(i).getClassificationCode() + " - " + classificationsList.get(i).getClassificationName());
	    	this.ListValuesAdapter.add(classificationsList.get(i).getClassificationCode());
	    }

	    this.addListsToList();
	    return Lists;		
	}

	/**
	 * Contain an array of classifications and retrieve the name and code for the current company
	 * @param classificationsList an array of classificationslist
	 * @return an array of arrays of string for the classifications list
	 */
	public ArrayList<ArrayList<String>> getAllClassificationsListNew(ArrayList<ClassificationsController> classificationsList){

		this.clearAllModelsLists();

		for(int i = 0; i < classificationsList.size(); i++) {
			// The display shows the name only. The values are the same codes as in
			// getAllClassificationsList.
			this.ListDisplayAdapter.add(classificationsList.get(i).getClassificationName());
			this.ListValuesAdapter.add(classificationsList.get(i).getClassificationCode());
		}

		this.addListsToList();
		return Lists;
	}

	/**
	 * Get a classification by the code for the current company
	 * @param _classificationCode the classification code to search
	 * @param company_catalog_code the current company
	 * @return an object of a classification model
	 */
	public ClassificationsController getClassification(String _classificationCode, String company_catalog_code) {
		// The caller always gets an object, never null. It stays empty when nothing matches or the
		// query fails.
		ClassificationsController classificationList = new ClassificationsController();
		String SQLQuery;
		DatabaseManager dataBaseManager;
		
		try {
			
			SQLQuery = "SELECT * FROM " + this.getTableClassifications() + " WHERE " 
					+  "TRIM(" + this.getKeyCompanyId() + ") = " + "TRIM('" + escapeSqlLiteral(company_catalog_code) + "')" 
					+  " AND "
					+  "TRIM(" + this.getKeyClassificationCode() + ") = " + "TRIM('" + escapeSqlLiteral(_classificationCode.trim()) + "')";

			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

			// Only the first matching row is used.
			if (cursor != null && cursor.moveToFirst()) {
				classificationList.setClassificationCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
				classificationList.setClassificationCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyClassificationCode()));
				classificationList.setClassificationName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyClassificationName()));
				cursor.close();
			}

		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}

		return classificationList;
	}

	/**
	 * Save all classifications at the permanent table
	 */
	public void saveInFinalTable(){
		DatabaseManager dataBaseManager;
		
		try {
			
			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// The permanent table is emptied first, then replaced with everything in the temporary
			// table.
			dataBaseManager.delete(this.getTableClassifications(), null, null);
			dataBaseManager.execSQL("INSERT INTO " + this.getTableClassifications() + " SELECT * FROM " + this.getTableClassificationsTemporary());
			
		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}	
	}
	
	/**
	 * Delete all classifications of the temporary table
	 */
	public void deleteAll(){
		DatabaseManager dataBaseManager;
		
		try {
			
			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// Only the temporary table is cleared. The permanent table keeps its rows.
			dataBaseManager.delete(getTableClassificationsTemporary(), null, null);
			
		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}	
	}
}
