/*
 * Mutable entry shared between a list and the views over it. MultiSpinnerSearch builds its label
 * from name and selected, while SearchAdapter shows the name, filters on it and flips selected in
 * place when a row is tapped.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

/**
 * One selectable entry of a MultiSpinnerSearch or search list: shown name, app code/id and the selection flag.
 */
public class KeyPairBoolData {
    private long id;
    private String name;
    /**
     * Changed in place on the shared object, so a choice made in a filtered list stays set when
     * the full list is shown again.
     */
    private boolean selected;
    private String code;
    private int myId;
    private String product_code;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public int getMyId() { return myId; }
    public void setMyId(int myId) { this.myId = myId; }
    public String getProduct_code() { return product_code; }
    public void setProduct_code(String product_code) { this.product_code = product_code; }
}
