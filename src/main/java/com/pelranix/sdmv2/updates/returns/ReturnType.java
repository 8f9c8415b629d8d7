/*
 * Mutable data holder for a return type, made of a numeric id, a name and a note. Each is read and
 * written through plain getters and setters with no checks, and each stays null or 0 until set.
 */
package com.pelranix.sdmv2.updates.returns;

public class ReturnType {
    private String return_type_name;
    private String return_type_note;
    private int return_type_id;

    public String getReturn_type_name() {
        return return_type_name;
    }

    public void setReturn_type_name(String return_type_name) {
        this.return_type_name = return_type_name;
    }

    public String getReturn_type_note() {
        return return_type_note;
    }

    public void setReturn_type_note(String return_type_note) {
        this.return_type_note = return_type_note;
    }

    public int getReturn_type_id() {
        return return_type_id;
    }

    public void setReturn_type_id(int return_type_id) {
        this.return_type_id = return_type_id;
    }
}
