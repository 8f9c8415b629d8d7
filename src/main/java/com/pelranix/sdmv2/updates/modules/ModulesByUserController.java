/*
 * Mutable holder filled through setters, pairing a user id with a module code and name and an int
 * visibility flag.
 */
package com.pelranix.sdmv2.updates.modules;

/**
 * Plain holder for one row of table_modules_by_user: whether a module code is visible to a user.
 */
public class ModulesByUserController {
    private long user_id;
    /**
     * Code and name start as empty strings rather than null, while user_id and visible default to
     * 0.
     */
    private String module_code = "";
    private String module_name = "";
    /**
     * Visibility stays an int as stored; nothing here turns it into a boolean.
     */
    private int visible;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getModule_code() {
        return module_code;
    }

    public void setModule_code(String module_code) {
        this.module_code = module_code;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
