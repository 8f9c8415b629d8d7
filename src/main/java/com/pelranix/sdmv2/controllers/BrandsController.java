package com.pelranix.sdmv2.controllers;

/**
 * Plain holder for a brand. The id starts at 0 and the name at "".
 */
public class BrandsController {
    private int BrandID;
    private String BrandName;

    public BrandsController() {
        BrandID = 0;
        BrandName = "";
    }

    public int getBrandID() {
        return BrandID;
    }

    public void setBrandID(int brandID) {
        BrandID = brandID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }
}
