/*
 * Holds one product's catalog data, stock, tax, list prices, cost, order quantity and
 * quantity-tier offers, plus its unit-detail and warehouse lists. Most members are plain
 * accessors, but many code and name getters return trimmed copies of what was stored. Pricing
 * helpers pick one of four list prices by number, find the quantity-tier price for an amount, and
 * combine the offer flag with the tiers. Unit helpers search unitDetails, which must be set before
 * getSaleUnit or getUnit is called. getUnitLastCost scales the base cost by a unit's factor and
 * operator.
 */
package com.pelranix.sdmv2.controllers;

import java.util.ArrayList;

public class ProductsController {
    private long ProductID;
    private int ProductBrandID;
    /**
     * Also the fallback in getSaleUnit: when the requested unit isn't found, the unit detail whose
     * id equals this value is returned.
     */
    private int ProductUnitID;
    /**
     * Read by hasOffer, which treats exactly 1 as a flagged offer; any other value leaves the
     * answer to the quantity tiers.
     */
    private int ProductOffer;
    private int ProductInOrder;
    /**
     * This string and the other code strings through ProductLastUpdateDate (except the numeric tax
     * percent), plus ProductTypeCode, are returned trimmed by their getters. Each must be set to a
     * non-null string before its getter is called; the stored value itself keeps any padding.
     */
    private String ProductAcceptsDiscount;
    private int ProductFormat;
    private String ProductCompanyID;
    private String ProductCode;
    private String ProductReference;
    private String ProductName;
    private String ProductClassificationCode;
    private String ProductSubClassificationCode;
    private String ProductFamilyCode;
    private String ProductGroupCode;
    private String ProductPaysTax;
    private double ProductTaxPercent;
    private String ProductLastUpdateDate;

    private double ProductInStock;
    private double ProductPackaging;

    /**
     * The four list prices that getPrice selects with the numbers 1 to 4.
     */
    private double ProductFirstPrice;
    private double ProductSecondPrice;
    private double ProductThirdPrice;
    private double ProductFourthPrice;
    private double ProductPrice;
    /**
     * Base cost that getUnitLastCost multiplies or divides by a unit detail's factor.
     */
    private double ProductLastCost;
    /**
     * The constructor sets this explicitly to 0, so a new product carries no order quantity until
     * a caller records one.
     */
    private double OrderQuantity;
    private double ProductDiscount;

    private String ProductTypeCode;

    /**
     * Unlike the codes above, these name strings are returned exactly as stored, null included,
     * with no trimming.
     */
    private String ProductBrandName;
    private String ProductUnitName;
    private String ProductClassificationName;
    private String ProductSubclassificationName;
    private String ProductFamilyName;
    private String ProductGroupName;
    private int ProductInInvoice;

    private String ProductUse;
    private String ProductFractional;
    private int OrderBelowCost;

    private String ProductSecondReference;

    private int ProductInQuotation;
    /**
     * Both lists are held by reference: each setter stores the given list and each getter returns
     * that same list, so changes made through one side are seen through the other. getSaleUnit and
     * getUnit iterate unitDetails directly.
     */
    private ArrayList<ProductWarehousesController> productWarehouses;
    private ArrayList<UnitDetailController> unitDetails;
    private double MinimumSale,MaximumSale;

    private String ExpirationDate;
    private String LongDescription;

    private String Image;
    private String ImageName1,ImageName2,ImageName3,ImageName4;

    private int SalesControlByMultiple;

    public ProductsController(){
        OrderQuantity = 0;
    }
    public long getProductID() {
        return ProductID;
    }

    public void setProductID(long productID) {
        ProductID = productID;
    }

    public int getProductBrandID() {
        return ProductBrandID;
    }

    public void setProductBrandID(int productBrandID) {
        ProductBrandID = productBrandID;
    }

    public int getProductUnitID() {
        return ProductUnitID;
    }

    public void setProductUnitID(int productUnitID) {
        ProductUnitID = productUnitID;
    }

    public int getProductOffer() {
        return ProductOffer;
    }

    public void setProductOffer(int productOffer) {
        ProductOffer = productOffer;
    }
    public int getProductInOrder() {
        return ProductInOrder;
    }

    public void setProductInOrder(int productInOrder) {
        ProductInOrder = productInOrder;
    }


    public String getProductAcceptsDiscount() {
        return ProductAcceptsDiscount.trim();
    }

    public void setProductAcceptsDiscount(String productAcceptsDiscount) {
        ProductAcceptsDiscount = productAcceptsDiscount;
    }
    public int getProductFormat() {
        return ProductFormat;
    }

    public void setProductFormat(int productFormat) {
        ProductFormat = productFormat;
    }
    public String getProductCompanyID() {
        return ProductCompanyID.trim();
    }

    public void setProductCompanyID(String productCompanyID) {
        ProductCompanyID = productCompanyID;
    }
    public String getProductCode() {
        return ProductCode.trim();
    }
    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }
    public String getProductReference() {
        return ProductReference.trim();
    }
    public void setProductReference(String productReference) {
        ProductReference = productReference;
    }
    public String getProductName() {
        return ProductName.trim();
    }
    public void setProductName(String productName) {
        ProductName = productName;
    }
    public String getProductClassificationCode() {
        return ProductClassificationCode.trim();
    }
    public void setProductClassificationCode(String productClassificationCode) {
        ProductClassificationCode = productClassificationCode;
    }
    public String getProductSubClassificationCode() {
        return ProductSubClassificationCode.trim();
    }
    public void setProductSubClassificationCode(String productSubClassificationCode) {
        ProductSubClassificationCode = productSubClassificationCode;
    }
    public String getProductPaysTax() {
        return ProductPaysTax.trim();
    }
    public void setProductPaysTax(String productPaysTax) {
        ProductPaysTax = productPaysTax;
    }
    public String getProductLastUpdateDate() {
        return ProductLastUpdateDate.trim();
    }
    public void setProductLastUpdateDate(String productLastUpdateDate) {
        ProductLastUpdateDate = productLastUpdateDate;
    }
    public String getProductTypeCode() {
        return ProductTypeCode.trim();
    }

    public void setProductTypeCode(String productTypeCode) {
        ProductTypeCode = productTypeCode;
    }
    public String getProductFamilyCode() {
        return ProductFamilyCode.trim();
    }

    public void setProductFamilyCode(String productFamilyCode) {
        ProductFamilyCode = productFamilyCode;
    }

    public String getProductGroupCode() {
        return ProductGroupCode.trim();
    }

    public void setProductGroupCode(String productGroupCode) {
        ProductGroupCode = productGroupCode;
    }

    public double getProductTaxPercent() {
        return ProductTaxPercent;
    }

    public void setProductTaxPercent(double productTaxPercent) {
        ProductTaxPercent = productTaxPercent;
    }

    public double getProductInStock() {
        return ProductInStock;
    }

    public void setProductInStock(double productInStock) {
        ProductInStock = productInStock;
    }
    public double getProductPackaging() {
        return ProductPackaging;
    }

    public void setProductPackaging(double productPackaging) {
        ProductPackaging = productPackaging;
    }
    public double getProductFirstPrice() {
        return ProductFirstPrice;
    }

    public void setProductFirstPrice(double productFirstPrice) {
        ProductFirstPrice = productFirstPrice;
    }

    public double getProductSecondPrice() {
        return ProductSecondPrice;
    }

    public void setProductSecondPrice(double productSecondPrice) {
        ProductSecondPrice = productSecondPrice;
    }

    public double getProductThirdPrice() {
        return ProductThirdPrice;
    }

    public void setProductThirdPrice(double productThirdPrice) {
        ProductThirdPrice = productThirdPrice;
    }

    public double getProductFourthPrice() {
        return ProductFourthPrice;
    }

    public void setProductFourthPrice(double productFourthPrice) {
        ProductFourthPrice = productFourthPrice;
    }
    public double getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(double productPrice) {
        ProductPrice = productPrice;
    }
    public String getProductBrandName() {
        return ProductBrandName;
    }

    public void setProductBrandName(String productBrandName) {
        ProductBrandName = productBrandName;
    }

    public String getProductUnitName() {
        return ProductUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        ProductUnitName = productUnitName;
    }
    public String getProductClassificationName() {
        return ProductClassificationName;
    }

    public void setProductClassificationName(String productClassificationName) {
        ProductClassificationName = productClassificationName;
    }

    public String getProductSubclassificationName() {
        return ProductSubclassificationName;
    }

    public void setProductSubclassificationName(String productSubclassificationName) {
        ProductSubclassificationName = productSubclassificationName;
    }

    public String getProductFamilyName() {
        return ProductFamilyName;
    }

    public void setProductFamilyName(String productFamilyName) {
        ProductFamilyName = productFamilyName;
    }

    public String getProductGroupName() {
        return ProductGroupName;
    }

    public void setProductGroupName(String productGroupName) {
        ProductGroupName = productGroupName;
    }
    public int getProductInInvoice() {
        return ProductInInvoice;
    }

    public void setProductInInvoice(int productInInvoice) {
        ProductInInvoice = productInInvoice;
    }

    public ArrayList<UnitDetailController> getUnitDetails() {
        return unitDetails;
    }

    public void setUnitDetails(ArrayList<UnitDetailController> unitDetails) {
        this.unitDetails = unitDetails;
    }

    public String getProductUse() {
        return ProductUse;
    }

    public void setProductUse(String productUse) {
        ProductUse = productUse;
    }

    public String getProductFractional() {
        return ProductFractional;
    }

    public void setProductFractional(String productFractional) {
        ProductFractional = productFractional;
    }

    public int getOrderBelowCost() {
        return OrderBelowCost;
    }

    public void setOrderBelowCost(int orderBelowCost) {
        OrderBelowCost = orderBelowCost;
    }

    public double getProductLastCost() {
        return ProductLastCost;
    }

    public void setProductLastCost(double productLastCost) {
        ProductLastCost = productLastCost;
    }

    public String getProductSecondReference() {
        return ProductSecondReference;
    }

    public void setProductSecondReference(String productSecondReference) {
        ProductSecondReference = productSecondReference;
    }


    public int getProductInQuotation() {
        return ProductInQuotation;
    }

    public void setProductInQuotation(int productInQuotation) {
        ProductInQuotation = productInQuotation;
    }
    public ArrayList<ProductWarehousesController> getProductWarehouses() {
        return productWarehouses;
    }

    public void setProductWarehouses(ArrayList<ProductWarehousesController> productWarehouses) {
        this.productWarehouses = productWarehouses;
    }

    public double getOrderQuantity() {
        return OrderQuantity;
    }

    public void setOrderQuantity(double orderQuantity) {
        OrderQuantity = orderQuantity;
    }
    public double getMinimumSale() {
        return MinimumSale;
    }

    public void setMinimumSale(double minimumSale) {
        MinimumSale = minimumSale;
    }

    public double getMaximumSale() {
        return MaximumSale;
    }

    public void setMaximumSale(double maximumSale) {
        MaximumSale = maximumSale;
    }
    public double getProductDiscount() {
        return ProductDiscount;
    }

    public void setProductDiscount(double productDiscount) {
        ProductDiscount = productDiscount;
    }

    /**
     * Five quantity thresholds, with the price paired to each by position on the next line. A tier
     * counts only when both its threshold and its price are above zero; hasOfferByQuantity and
     * getOfferByQuantityPrice each apply that test.
     */
    private double OfferByQuantityOne,OfferByQuantityTwo,OfferByQuantityThree,OfferByQuantityFour,OfferByQuantityFive;
    private double OfferByQuantityPriceOne,OfferByQuantityPriceTwo,OfferByQuantityPriceThree,OfferByQuantityPriceFour,OfferByQuantityPriceFive;

    public double getOfferByQuantityOne() {
        return OfferByQuantityOne;
    }

    public void setOfferByQuantityOne(double offerByQuantityOne) {
        OfferByQuantityOne = offerByQuantityOne;
    }

    public double getOfferByQuantityTwo() {
        return OfferByQuantityTwo;
    }

    public void setOfferByQuantityTwo(double offerByQuantityTwo) {
        OfferByQuantityTwo = offerByQuantityTwo;
    }

    public double getOfferByQuantityThree() {
        return OfferByQuantityThree;
    }

    public void setOfferByQuantityThree(double offerByQuantityThree) {
        OfferByQuantityThree = offerByQuantityThree;
    }

    public double getOfferByQuantityFour() {
        return OfferByQuantityFour;
    }

    public void setOfferByQuantityFour(double offerByQuantityFour) {
        OfferByQuantityFour = offerByQuantityFour;
    }

    public double getOfferByQuantityFive() {
        return OfferByQuantityFive;
    }

    public void setOfferByQuantityFive(double offerByQuantityFive) {
        OfferByQuantityFive = offerByQuantityFive;
    }

    public double getOfferByQuantityPriceOne() {
        return OfferByQuantityPriceOne;
    }

    public void setOfferByQuantityPriceOne(double offerByQuantityPriceOne) {
        OfferByQuantityPriceOne = offerByQuantityPriceOne;
    }

    public double getOfferByQuantityPriceTwo() {
        return OfferByQuantityPriceTwo;
    }

    public void setOfferByQuantityPriceTwo(double offerByQuantityPriceTwo) {
        OfferByQuantityPriceTwo = offerByQuantityPriceTwo;
    }

    public double getOfferByQuantityPriceThree() {
        return OfferByQuantityPriceThree;
    }

    public void setOfferByQuantityPriceThree(double offerByQuantityPriceThree) {
        OfferByQuantityPriceThree = offerByQuantityPriceThree;
    }

    public double getOfferByQuantityPriceFour() {
        return OfferByQuantityPriceFour;
    }

    public void setOfferByQuantityPriceFour(double offerByQuantityPriceFour) {
        OfferByQuantityPriceFour = offerByQuantityPriceFour;
    }

    public double getOfferByQuantityPriceFive() {
        return OfferByQuantityPriceFive;
    }

    public void setOfferByQuantityPriceFive(double offerByQuantityPriceFive) {
        OfferByQuantityPriceFive = offerByQuantityPriceFive;
    }

    public String getExpirationDate() {
        return ExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        ExpirationDate = expirationDate;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }


    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getImageName1() {
        return ImageName1;
    }

    public void setImageName1(String imageName1) {
        ImageName1 = imageName1;
    }

    public String getImageName2() {
        return ImageName2;
    }

    public void setImageName2(String imageName2) {
        ImageName2 = imageName2;
    }

    public String getImageName3() {
        return ImageName3;
    }

    public void setImageName3(String imageName3) {
        ImageName3 = imageName3;
    }

    public String getImageName4() {
        return ImageName4;
    }

    public void setImageName4(String imageName4) {
        ImageName4 = imageName4;
    }
    public int getSalesControlByMultiple() {
        return SalesControlByMultiple;
    }

    public void setSalesControlByMultiple(int salesControlByMultiple) {
        SalesControlByMultiple = salesControlByMultiple;
    }
    /**
     * Checks the tiers from One through Five and returns true as soon as one has both a positive
     * threshold and a positive price. A tier with a price but a zero threshold, or the reverse, is
     * ignored, so all-zero tiers give false.
     */
    public boolean hasOfferByQuantity(){
        if(OfferByQuantityOne > 0 && OfferByQuantityPriceOne > 0)
            return true;

        if(OfferByQuantityTwo > 0 && OfferByQuantityPriceTwo > 0)
            return true;

        if(OfferByQuantityThree > 0 && OfferByQuantityPriceThree > 0)
            return true;

        if(OfferByQuantityFour > 0 && OfferByQuantityPriceFour > 0)
            return true;

        return OfferByQuantityFive > 0 && OfferByQuantityPriceFive > 0;
    }
    // Price of the highest quantity tier reached, or 0 when none applies
    public double getOfferByQuantityPrice(double quantity){
        // This check only lets an empty tier set fall straight to 0; each branch below repeats the
        // same positivity test for its own tier.
        if(hasOfferByQuantity()){
            // Tiers are tried from Five down to One, and the first tier whose threshold the
            // quantity meets wins. A higher-numbered tier is therefore preferred even if its
            // threshold is lower. Example: One = 10 at 9.50, Two = 50 at 9.00, the rest 0.
            // Quantity 60 skips Five to Three, meets 50, and returns 9.00. Quantity 20 returns
            // 9.50. Quantity 5 meets none and falls through to 0.
            if(OfferByQuantityFive > 0 && OfferByQuantityPriceFive > 0 && quantity >= OfferByQuantityFive)
                return OfferByQuantityPriceFive;

            if(OfferByQuantityFour > 0 && OfferByQuantityPriceFour > 0 && quantity >= OfferByQuantityFour)
                return OfferByQuantityPriceFour;

            if(OfferByQuantityThree > 0 && OfferByQuantityPriceThree > 0 && quantity >= OfferByQuantityThree)
                return OfferByQuantityPriceThree;

            if(OfferByQuantityTwo > 0 && OfferByQuantityPriceTwo > 0 && quantity >= OfferByQuantityTwo)
                return OfferByQuantityPriceTwo;

            if(OfferByQuantityOne > 0 && OfferByQuantityPriceOne > 0 && quantity >= OfferByQuantityOne)
                return OfferByQuantityPriceOne;
        }
        return 0;
    }

    // Falls back to the product's own unit when the requested one isn't found
    public UnitDetailController getSaleUnit(int unit_id){
        // Scans unitDetails in list order. A request of 0 returns the first unit flagged with
        // default sales unit 1; any other id returns the first unit with that id. Meanwhile the
        // last unit whose id equals ProductUnitID is remembered, and it is returned if the loop
        // ends without a match. The result is null if there is no such unit either. Example: units
        // [3, 7] with ProductUnitID 3; request 9 gives unit 3, request 7 gives unit 7.
        UnitDetailController returnUnit = null;
        for(UnitDetailController unit : unitDetails){
            // This test runs before the id match on each element. With a request of 0 and no
            // flagged unit, a unit whose own id is 0 still matches in the next test.
            if (unit_id == 0 && unit.getDefault_sales_unit() == 1){
                return unit;
            }
            if(unit_id == unit.getUnit_id()){
                return unit;

            }else if(unit.getUnit_id() == getProductUnitID()){
                returnUnit = unit;
            }
        }
        return returnUnit;
    }

    /**
     * An offer exists when ProductOffer is exactly 1 or when any quantity tier has both a positive
     * threshold and a positive price.
     */
    public boolean hasOffer(){
        return getProductOffer() == 1 || hasOfferByQuantity();
    }

    public double getUnitLastCost(int unit_id){
        // Starts from the base cost. That cost is returned unchanged when unitDetails is null or
        // empty, when no detail has the id, or when the matching detail's operator is neither x
        // nor /.
        double unit_last_cost = ProductLastCost;
        if(unitDetails != null && !unitDetails.isEmpty()){
           for(UnitDetailController unitDetail : unitDetails){
               if(unitDetail.getUnit_id() == unit_id){
                   // String.matches requires the whole operator string to match, so only exactly
                   // "x" multiplies and only exactly "/" divides; padded text such as " x" matches
                   // neither. Example: cost 2.50 with factor 12 and x gives 30.0; factor 4 and /
                   // gives 0.625. Each matching detail recomputes from ProductLastCost, so if
                   // several details share the id, the last one decides.
                   if(unitDetail.getUnit_add_subtract().matches("x")){
                       unit_last_cost = ProductLastCost * unitDetail.getUnit_factor();
                   }else if(unitDetail.getUnit_add_subtract().matches("/")){
                       unit_last_cost = ProductLastCost / unitDetail.getUnit_factor();
                   }
               }
           }
        }
        return unit_last_cost;
    }
    /**
     * Returns the first unit detail with the given id, or null when none matches. Unlike
     * getSaleUnit, there is no default-unit or ProductUnitID fallback. unitDetails must be set
     * before calling.
     */
    public UnitDetailController getUnit(int unit_id){
        UnitDetailController returnUnit = null;
        for (UnitDetailController unit : unitDetails){
            if(unit_id == unit.getUnit_id()){
                return unit;
            }
        }
        return returnUnit;
    }

    /**
     * Maps list numbers 1 to 4 onto the first through fourth list prices. Any other number, such
     * as 0 or 5, returns 0.
     */
    public double getPrice(int listPrice){
        switch (listPrice) {
            case 1:
                return getProductFirstPrice();
            case 2:
                return getProductSecondPrice();
            case 3:
                return getProductThirdPrice();
            case 4:
                return getProductFourthPrice();
            default:
                return 0;
        }
    }
}
