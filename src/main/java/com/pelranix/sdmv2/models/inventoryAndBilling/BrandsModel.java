package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.BrandsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 		Class Brands Model
 * 		This class help to create consults to table brands
 */
public class BrandsModel  extends CommonModel{

	/**
	 * Define the variable of KEY_BRAND_NAME
	 */
	private final static String KEY_BRAND_NAME		= "brand_name";

	/**
	 * Define the variable of TABLE_BRANDS
	 */
	private	static final String TABLE_BRANDS = "table_brands";
	
	/**
	 * Define the variable of TABLE_BRANDS_TEMPORARY
	 */
	private	static final String TABLE_BRANDS_TEMPORARY = "table_brands_temporary";

	/**
	 * Constructor method
	 * @param activity the current activity
	 */
	public BrandsModel(Activity activity) {
		// The activity is handed to CommonModel, which supplies the database handler, the shared
		// display and value lists, and the error message display.
		super(activity);
	}
	
	/**
	 * Define the return of table brands
	 * @return String getTable
	 */
	public static String getTableBrands() {
		return TABLE_BRANDS;
	}

	/**
	 * Define the return of table brands temporary
	 * @return String getTableBrandsTemporary
	 */
	public static String getTableBrandsTemporary() {
		return TABLE_BRANDS_TEMPORARY;
	}
	
	/**
	 * Define the return of name of brand
	 * @return the getKeyBrandName
	 */
	public static String getKeyBrandName() {
		return KEY_BRAND_NAME;
	}

	/**
	* Define the sql sentence for create table brands
	*/
	private final static String CREATE_TABLE_BRANDS = "CREATE TABLE " + getTableBrands() + "("
													 + "brand_id INTEGER," + "brand_name"
													 + " TEXT)";

	/**
	* Define the sql sentence for create table brands temporary
	*/
	private final static String CREATE_TABLE_BRANDS_TEMPORARY = "CREATE TABLE " + getTableBrandsTemporary() + "("
			 + "brand_id INTEGER," + "brand_name"
			 + " TEXT)";

	/**
	* Define the sql sentence for create a index in the id column
	*/
	private final static String CREATE_INDEX_BRAND_ID = "CREATE INDEX brand_id_index ON " + getTableBrands() + " ("
													  + getKeyBrandId() + ");";

    /**
     * Return the sql for create brands table in execSQL
     * @return the getCreateTableBrands
     */
    public static String getCreateTableBrands() {
        return CREATE_TABLE_BRANDS;
    }

	/**
	 * Return the sql for create brands table temporary in execSQL
	 * @return the getCreateTableBrandsTemporary
	 */
	public static String getCreateTableBrandsTemporary() {
		// The brands table and the temporary table must keep the same columns in the same order
		// (brand_id, brand_name), because saveBrandsInFinalTable copies rows with SELECT *.
		return CREATE_TABLE_BRANDS_TEMPORARY;
	}

	/**
     * Return the sql for create index brands_id in execSQL
     * @return the getCreateIndexBrandId
     */
    public static String getCreateIndexBrandId() {
            return CREATE_INDEX_BRAND_ID;
    }

    /**
     * Create a new register in the table brands temporary unsing the response of the server
     * @param brands JSONArray with table brands response of the server
     * @return the id of the last register inserted in the table
     */
    public long createNewBrands(JSONArray brands) {
        // Only the result of the last insert is returned. It stays 0 when the array is empty or
        // when the first element fails.
        long Identifier= 0;
        DatabaseManager dataBaseManager;

        try {
            dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
            // getInt and getString throw when a key is missing or has the wrong type. The loop
            // then stops, and rows already inserted stay in the temporary table.
            for (int i = 0; i < brands.length(); i++) {
                JSONObject _brands = (JSONObject) brands.get(i);
                ContentValues values = new ContentValues();
                values.put(getKeyBrandId(), _brands.getInt(getKeyBrandId()));
                values.put(getKeyBrandName(), _brands.getString(getKeyBrandName()));
                // Each element becomes one row in the temporary table. The final table is filled
                // only by saveBrandsInFinalTable.
                Identifier = dataBaseManager.insert(
                        getTableBrandsTemporary(), null,
                        values);
            }
        } catch (Exception e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return Identifier;
    }

	/**
     * Get the all the register of the table brand for an id
     * @param brand_id the id of the brand
     * @return the brand controller of the register find it
     */
    public BrandsController get(int brand_id){
        // The caller always gets an object, never null. If nothing matches or the query fails, its
        // fields keep their default values.
        BrandsController brand = new BrandsController();
        DatabaseManager dataBaseManager;
        try {

            dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
            // brand_id is an int, so it goes into the query as a bare numeric literal with no
            // quotes.
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + this.getTableBrands()
                                                     + " WHERE " + this.getKeyBrandId() + " = " + brand_id);

            // Only the first matching row is read, even if the same id appears more than once.
            if (cursor != null && cursor.moveToFirst()) {
                brand.setBrandID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyBrandId()));
                brand.setBrandName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyBrandName()));
                cursor.close();

            }

        } catch (Exception e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return brand;
    }

    /**
     *  Get all the register of brands
     *  @return the array of brands controller
     */
    public ArrayList<BrandsController> get(){
        ArrayList<BrandsController> brands = new ArrayList<BrandsController>();
        DatabaseManager dataBaseManager;

        try {
            dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + this.getTableBrands());

            // An empty table or a failed query returns an empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(cursor.isAfterLast() == false) {
                    BrandsController brand = new BrandsController();
                    brand.setBrandID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyBrandId()));
                    brand.setBrandName(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyBrandName()));
                    brands.add(brand);
                    cursor.moveToNext();
                }

                cursor.close();
            }

        } catch (Exception e) {
            this.showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return brands;
    }

	    /**
     * Get all the register of brands for show in a list view
     * @param brandsList array of brands controller
     * @return lists with content the elements display and values
     */
    public ArrayList<ArrayList<String>> getAllBrandsLists(ArrayList<BrandsController> brandsList){

        // The shared lists are cleared first so repeated calls do not pile up entries. Entry i of
        // the display list pairs with entry i of the values list.
        this.clearAllModelsLists();

        for (int i = 0; i < brandsList.size(); i++) {
            this.ListDisplayAdapter.add(brandsList.get(i).getBrandName());
            // The value is the id as a decimal string, for example 7 becomes "7".
            this.ListValuesAdapter.add(Integer.toString(brandsList.get(i).getBrandID()));
        }

        this.addListsToList();
        return Lists;
    }

	/**
	 * Save the table BrandsTemporary in the final table Brands
	 */
	public void saveBrandsInFinalTable(){
		DatabaseManager dataBaseManager;

		try {

			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// The final table is emptied before the copy. These are two separate calls, so if the
			// copy throws, the delete has already run.
			dataBaseManager.delete(getTableBrands(), null, null);
			dataBaseManager.execSQL("INSERT INTO " + this.getTableBrands() + " SELECT * FROM " + this.getTableBrandsTemporary());

		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	}
	
	/**
	 * Delete all registers of Brands Temporary table
	 */
	public void deleteAll(){
		DatabaseManager dataBaseManager;
		
		try {
			
			dataBaseManager = new DatabaseManager(getActivity(),getDbHandler());
			// Only the temporary table is cleared. Rows left there would be copied again by the
			// next saveBrandsInFinalTable.
			dataBaseManager.delete(getTableBrandsTemporary(), null, null);
			
		} catch (Exception e) {
			this.showingErrorMessage(e.getMessage());
			new HandleTryCatchException(getActivity(), getActivity(), e);
		}
	}
}
