/*
 * Describes the NCF types table schema: its table and column names are constants exposed through
 * static getters. A CREATE TABLE statement is assembled from them together with company, seller
 * and box columns inherited from CommonModel. The class does no data access itself; other code
 * reads the names and the creation SQL from it.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;

public class NCFTypesModel extends CommonModel {
    private static final String TABLE_NCF_TYPES         = "table_ncf_types";
    private static final String KEY_NCF_TYPE_CODE       = "ncf_type_code";
    private static final String KEY_NCF_TYPE_START      = "ncf_type_start";
    private static final String KEY_NCF_TYPE_END        = "ncf_type_end";
    private static final String KEY_NCF_TYPE_PREFIX     = "ncf_type_prefix";
    private static final String KEY_NCF_TYPE_CURRENT    = "ncf_type_current";

    /**
     * Built once when the class initialises. The name getters return compile-time constants, so
     * they already hold their values here. Start, end and current are INTEGER columns and the rest
     * are TEXT.
     */
    private static final String CREATE_TABLE_NCF_TYPES = "CREATE TABLE " + getTableNcfTypes() +
            " (" + getKeyCompanyId() + " TEXT," + getKeySellerCode() + " TEXT," + getKeyBoxCode() + " TEXT," +
            getKeyNcfTypeCode() + " TEXT," +
            getKeyNcfTypeStart() + " INTEGER," +
            getKeyNcfTypeEnd() + " INTEGER," +
            getKeyNcfTypePrefix() + " TEXT," +
            getKeyNcfTypeCurrent() + " INTEGER)";

    public NCFTypesModel(Activity activity) {
        super(activity);
    }

    public static String getTableNcfTypes() {
        return TABLE_NCF_TYPES;
    }
    public static String getKeyNcfTypeCode() {
        return KEY_NCF_TYPE_CODE;
    }
    public static String getKeyNcfTypeStart() {
        return KEY_NCF_TYPE_START;
    }
    public static String getKeyNcfTypeEnd() {
        return KEY_NCF_TYPE_END;
    }
    public static String getKeyNcfTypePrefix() {
        return KEY_NCF_TYPE_PREFIX;
    }

    public static String getCreateTableNcfTypes() {
        return CREATE_TABLE_NCF_TYPES;
    }

    public static String getKeyNcfTypeCurrent() {
        return KEY_NCF_TYPE_CURRENT;
    }
}
