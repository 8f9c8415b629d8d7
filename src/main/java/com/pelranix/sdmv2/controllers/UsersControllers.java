/*
 * Holds one user's profile and permissions: identity and login fields, which printer and printer
 * model to use, a sync setting for each kind of record, location settings, a minimum order amount
 * and several price rules. Only getUserBluetoothAddress does more than return its field, because
 * it trims the stored address. The defaults matter, since callers can read them before any setter
 * runs. Datecs250 starts true and the other model flags start false. UserPrinter, UserGenerateNCF
 * and the four price fields start at 1, and most other numbers start at 0.
 */
package com.pelranix.sdmv2.controllers;

public class UsersControllers {


    private int UserID = 0;
    private String UserName = "";
    private String UserNickName = "";
    private String UserEmail = "";
    /**
     * Unlike the other strings this field has no initializer, so it is null until setUserPassword
     * is called.
     */
    private String UserPassword;
    /**
     * Starts at 1 while most int settings start at 0, so a user with no stored value still reads 1
     * here.
     */
    private int UserPrinter = 1;
    private int UserGenerateNCF = 1;
    private String UserCreatedAt = "";
    private String UserBluetoothAddress = "";
    /**
     * The five sync settings, the location time and the location distance are plain ints; nothing
     * here checks their range or unit.
     */
    private int userSyncInvoice = 0;
    private int userSyncIncome = 0;
    private int userSyncCustomer = 0;
    private int userSyncOrder = 0;
    private int userSyncVisit = 0;
    private int userSyncLocationTime = 0;
    private int userLocationDistance = 0;
    private int userNotRequireActiveGPS = 0;
    /**
     * The only setting stored as a double, so it can hold a fractional amount such as 150.75.
     */
    private double minimum_amount_order = 0;
    private int minimum_price = 0; //Indica cual es el precio minimo que se le puede aplicar
    /**
     * Each of the four price settings starts at 1; they are independent ints, and the setters
     * accept any value.
     */
    private int price_one = 1;
    private int price_two = 1;
    private int price_three = 1;
    private int price_four = 1;
    /**
     * An int like the other limits; this class does not say whether it holds an hour, minutes or
     * some other unit.
     */
    private int cut_off_time_for_placing_orders = 0;
    private int allow_price_changes = 0;
    /**
     * A separate int from minimum_price, stored and read on its own.
     */
    private int minimum_price_credit_greater_or_equal_30_days = 0;
    /**
     * Six printer model flags declared in one statement. Each setter changes its own flag alone,
     * so nothing in this class stops more than one flag from being true at the same time.
     */
    private boolean Datecs250 = true,Datecs350 = false,ZebraMZ320 = false,P80_2Connect = false,P58_2Connect = false,
            POS_2C_V10 = false;

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserNickName() {
        return UserNickName;
    }

    public void setUserNickName(String userNickName) {
        UserNickName = userNickName;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserPassword() {
        return UserPassword;
    }

    public void setUserPassword(String userPassword) {
        UserPassword = userPassword;
    }

    public String getUserCreatedAt() {
        return UserCreatedAt;
    }

    public void setUserCreatedAt(String userCreatedAt) {
        UserCreatedAt = userCreatedAt;
    }

    /**
     * Trims on each read, so an address stored as "  AB  " comes back as "AB". Because trim is
     * called on the field, storing null through the setter makes this call throw a
     * NullPointerException.
     */
    public String getUserBluetoothAddress() {
        return UserBluetoothAddress.trim();
    }

    public void setUserBluetoothAddress(String userBluetoothAddress) {
        UserBluetoothAddress = userBluetoothAddress;
    }

    public int getUserPrinter() {
        return UserPrinter;
    }

    public void setUserPrinter(int userPrinter) {
        UserPrinter = userPrinter;
    }

    public boolean isDatecs250() {
        return Datecs250;
    }

    public void setDatecs250(boolean datecs250) {
        Datecs250 = datecs250;
    }

    public boolean isDatecs350() {
        return Datecs350;
    }

    public void setDatecs350(boolean datecs350) {
        Datecs350 = datecs350;
    }

    public boolean isZebraMZ320() {
        return ZebraMZ320;
    }

    public void setZebraMZ320(boolean zebraMZ320) {
        ZebraMZ320 = zebraMZ320;
    }

    public int getUserGenerateNCF() {
        return UserGenerateNCF;
    }

    public void setUserGenerateNCF(int userGenerateNCF) {
        UserGenerateNCF = userGenerateNCF;
    }

    public int getUserSyncInvoice() {
        return userSyncInvoice;
    }

    public void setUserSyncInvoice(int userSyncInvoice) {
        this.userSyncInvoice = userSyncInvoice;
    }

    public int getUserSyncIncome() {
        return userSyncIncome;
    }

    public void setUserSyncIncome(int userSyncIncome) {
        this.userSyncIncome = userSyncIncome;
    }

    public int getUserSyncCustomer() {
        return userSyncCustomer;
    }

    public void setUserSyncCustomer(int userSyncCustomer) {
        this.userSyncCustomer = userSyncCustomer;
    }
    public int getUserSyncOrder() {
        return userSyncOrder;
    }

    public void setUserSyncOrder(int userSyncOrder) {
        this.userSyncOrder = userSyncOrder;
    }
    public int getUserSyncVisit() {
        return userSyncVisit;

    }
    public void setUserSyncVisit(int userSyncVisit) {
        this.userSyncVisit = userSyncVisit;
    }
    public int getUserSyncLocationTime() {
        return userSyncLocationTime;
    }
    public void setUserSyncLocationTime(int userSyncLocationTime) {
        this.userSyncLocationTime = userSyncLocationTime;
    }
    public int getUserLocationDistance() {
        return userLocationDistance;
    }
    public void setUserLocationDistance(int userLocationDistance) {
        this.userLocationDistance =userLocationDistance;
    }

    public int getUserNotRequireActiveGPS() {
        return userNotRequireActiveGPS;
    }

    public void setUserNotRequireActiveGPS(int userNotRequireActiveGPS) {
        this.userNotRequireActiveGPS = userNotRequireActiveGPS;
    }

    public double getMinimum_amount_order() {
        return minimum_amount_order;
    }

    public void setMinimum_amount_order(double minimum_amount_order) {
        this.minimum_amount_order = minimum_amount_order;
    }

    public int getMinimum_price() {
        return minimum_price;
    }

    public void setMinimum_price(int minimum_price) {
        this.minimum_price = minimum_price;
    }

    public boolean isP80_2Connect() {
        return P80_2Connect;
    }

    public void setP80_2Connect(boolean p80_2Connect) {
        P80_2Connect = p80_2Connect;
    }

    public boolean isP58_2Connect() {
        return P58_2Connect;
    }

    public void setP58_2Connect(boolean p58_2Connect) {
        P58_2Connect = p58_2Connect;
    }

    public boolean isPOS_2C_V10() {
        return POS_2C_V10;
    }

    public void setPOS_2C_V10(boolean POS_2C_V10) {
        this.POS_2C_V10 = POS_2C_V10;
    }

    public int getPrice_one() {
        return price_one;
    }

    public void setPrice_one(int price_one) {
        this.price_one = price_one;
    }

    public int getPrice_two() {
        return price_two;
    }

    public void setPrice_two(int price_two) {
        this.price_two = price_two;
    }

    public int getPrice_three() {
        return price_three;
    }

    public void setPrice_three(int price_three) {
        this.price_three = price_three;
    }

    public int getPrice_four() {
        return price_four;
    }

    public void setPrice_four(int price_four) {
        this.price_four = price_four;
    }

    public int getCut_off_time_for_placing_orders() {
        return cut_off_time_for_placing_orders;
    }

    public void setCut_off_time_for_placing_orders(int cut_off_time_for_placing_orders) {
        this.cut_off_time_for_placing_orders = cut_off_time_for_placing_orders;
    }

    public int getAllow_price_changes() {
        return allow_price_changes;
    }

    public void setAllow_price_changes(int allow_price_changes) {
        this.allow_price_changes = allow_price_changes;
    }

    public int getMinimum_price_credit_greater_or_equal_30_days() {
        return minimum_price_credit_greater_or_equal_30_days;
    }

    public void setMinimum_price_credit_greater_or_equal_30_days(int minimum_price_credit_greater_or_equal_30_days) {
        this.minimum_price_credit_greater_or_equal_30_days = minimum_price_credit_greater_or_equal_30_days;
    }
}
