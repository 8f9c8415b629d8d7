/*
 * Holds one price type's company id, name and numeric id, and prints as its trimmed name only.
 */
package com.pelranix.sdmv2.controllers;

public class TypesPriceController {
    private String TypePriceCompanyID = "";
    private String TypePricePriceName = "";
    private int TypePricePriceID = 0;

    /**
     * Both string getters trim on read, so a null passed to the matching setter makes the getter
     * throw NullPointerException.
     */
    public String getTypePriceCompanyID() {
        return TypePriceCompanyID.trim();
    }

    public void setTypePriceCompanyID(String TypePriceCompanyID) {
        this.TypePriceCompanyID = TypePriceCompanyID;
    }

    public String getTypePricePriceName() {
        return TypePricePriceName.trim();
    }

    public void setTypePricePriceName(String TypePricePriceName) {
        this.TypePricePriceName = TypePricePriceName;
    }

    public int getTypePricePriceID() {
        return TypePricePriceID;
    }

    public void setTypePricePriceID(int TypePricePriceID) {
        this.TypePricePriceID = TypePricePriceID;
    }
    
    
    /**
     * Only the trimmed name is shown; a name of "  Retail " prints as "Retail", and the id and
     * company are left out.
     */
    @Override
    public String toString() {
        return this.getTypePricePriceName();
    }
    
}
