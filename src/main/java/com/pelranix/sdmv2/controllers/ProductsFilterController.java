/*
 * Holds the criteria for filtering the product list: brand, format, offer, classification and
 * subclassification codes, free text, the last selection list, and three int settings named Code,
 * Name and Price. Every field starts at 0 or an empty string, so an untouched filter returns no
 * nulls. The text-search setter turns empty or null input into an empty string, while the other
 * setters store exactly what they receive.
 */
package com.pelranix.sdmv2.controllers;

import com.pelranix.sdmv2.adgu.libs.ADGString;

public class ProductsFilterController {
    /**
     * Zero is the starting value of every int criterion here; this class gives it no further
     * meaning.
     */
    private int ProductsFilterBrandID= 0;
    private int ProductsFilterFormat= 0;
    private int ProductsFilterOffer= 0;
    private int ProductsFilterLastSelectionList = 0;
    private int Code = 0;
    private int Name = 0;
    private int Price= 0;
    private String ProductsFilterClassificationCode="";
    private String ProductsFilterTextSearch="";
    private String ProductsFilterSubclassificationCode = "";

    /**
     * All setup is done by the field initializers above.
     */
    public ProductsFilterController(){

    }

    public String getProductsFilterTextSearch() {
        return ProductsFilterTextSearch;
    }

    public void setProductsFilterTextSearch(String productsFilterTextSearch) {
        // Any input that ADGString.emptyOrNull reports as empty or null is replaced by an empty
        // string. The stored text is therefore never null, and callers of
        // getProductsFilterTextSearch need no null check.
        if(!ADGString.emptyOrNull(productsFilterTextSearch)){
            ProductsFilterTextSearch = productsFilterTextSearch;
        }else{
            ProductsFilterTextSearch = "";
        }
    }

    public int getProductsFilterBrandID() {
        return ProductsFilterBrandID;
    }

    public void setProductsFilterBrandID(int productsFilterBrandID) {
        ProductsFilterBrandID = productsFilterBrandID;
    }

    public int getProductsFilterFormat() {
        return ProductsFilterFormat;
    }
    public void setProductsFilterFormat(int productsFilterFormat) {
        ProductsFilterFormat = productsFilterFormat;
    }
    public int getProductsFilterOffer() {
        return ProductsFilterOffer;
    }
    public void setProductsFilterOffer(int productsFilterOffer) {
        ProductsFilterOffer = productsFilterOffer;
    }
    public String getProductsFilterClassificationCode() {
       // Trimmed on read, unlike the subclassification code, which comes back as stored. The
       // setter must not be given null, since this getter trims the value.
       return ProductsFilterClassificationCode.trim();
    }
    public void setProductsFilterClassificationCode(String productsFilterClassificationCode) {
        ProductsFilterClassificationCode = productsFilterClassificationCode;
    }
    public String getProductsFilterSubclassificationCode() {
        return ProductsFilterSubclassificationCode;
    }
    public void setProductsFilterSubclassificationCode(String productsFilterSubclassificationCode) {
        ProductsFilterSubclassificationCode = productsFilterSubclassificationCode;
    }

    public int getProductsFilterLastSelectionList() {
        return ProductsFilterLastSelectionList;
    }

    public void setProductsFilterLastSelectionList(int productsFilterLastSelectionList) {
        ProductsFilterLastSelectionList = productsFilterLastSelectionList;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public int getName() {
        return Name;
    }

    public void setName(int name) {
        Name = name;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }
}
