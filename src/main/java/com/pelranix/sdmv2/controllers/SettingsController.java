/*
 * Holds a flat record of configuration values, mostly int switches and counts plus a few double
 * and String fields and a long identifier, each behind its own public getter and setter with no
 * logic beyond assignment. Construction runs initializeVariables whenever SettingID is still 0L,
 * so every new instance starts from the same defaults: zero for numbers, empty strings for six
 * text values and 1 for print_copies. Four String fields get no default and stay null until a
 * caller sets them. Setters accept any value without range or format checks, so what each number
 * means is left to the code that reads it, and SettingID and the real values must be filled in
 * after construction.
 */
package com.pelranix.sdmv2.controllers;

public class SettingsController {
    /**
     * The constructor compares this field with 0L to decide whether to apply defaults. Only the
     * initializer and setSettingID write it, so it stays 0L until a caller assigns an identifier.
     */
    private long SettingID=0L;
    /**
     * Stored as a plain int with no range check. initializeVariables writes 0 here, and any later
     * value passed to setOrderBoxes, negative or large, is kept exactly as given.
     */
    private int OrderBoxes;
    private int InvoiceBoxes;
    /**
     * Order-side and invoice-side settings are separate fields with separate setters, so changing
     * AllowPriceChangeInOrders never alters AllowPriceChangeOnInvoices. The same split repeats
     * below for existence control, pricing, discounts and geolocation.
     */
    private int AllowPriceChangeInOrders;
    private int AllowPriceChangeOnInvoices;

    /**
     * Defaults to 0. The class attaches no meaning to any value, so how a nonzero TaxIsInclude is
     * read depends entirely on the code that calls getTaxIsInclude.
     */
    private int TaxIsInclude;

    private int ControlExistenceOrder;
    private int ControlExistenceInvoices;
    /**
     * ShowExistence is independent of the two ControlExistence fields above. The class never
     * derives one from another, so a caller must set each one it needs.
     */
    private int ShowExistence;

    /**
     * Pricing is described by two ints per document kind, one pair for orders and one for
     * invoices. All four start at 0 and are set one by one.
     */
    private int PricingTypeInOrders;
    private int TypeProductPricesInOrders;

    private int PricingTypeOnInvoices;
    private int TypeProductPricesOnInvoices;

    /**
     * All six discount settings for orders and invoices start at 0 through initializeVariables.
     * There is no combined setter, so enabling discounts for both kinds takes separate calls.
     */
    private int AllowDiscountOnOrders;
    private int AllowDiscountOnInvoices;
    private int OriginDiscountOrders;
    private int OriginDiscountBills;
    private int ApplyAutomaticDiscountOnOrders;
    private int ApplyAutomaticDiscountOnInvoices;

    /**
     * Default types are ints, not enums, so any int is accepted. A fresh instance reports 0 for
     * both.
     */
    private int DefaultOrderType;
    private int DefaultTypeInvoices;

    private int ShowOnlyCustomerOfDay;
    private int QuickOrder;
    private int QuickBill;

    /**
     * These four remember fields start at 0 and change only through their own setters.
     */
    private int RememberClientSearch;
    private int RememberProductSearch;
    private int RememberSelectedProduct;
    private int RememberSelectedCustomer;


    /**
     * Printing settings for orders and invoices start at 0, including PrintInvoicesAutomatically
     * and ReprintInvoices. print_copies, further down, is the print-related value that starts at 1
     * instead.
     */
    private int PrintOrders;
    private int PrintInvoices;
    private int PrintInvoicesAutomatically;
    private int ReprintInvoices;
    private int CancelBills;
    /**
     * RequiredActiveGPS and the two GeolocationRequired fields are stored separately and all start
     * at 0. The receipts counterpart, GeolocationRequiredInReceipts, is declared further down and
     * gets the same default.
     */
    private int RequiredActiveGPS;
    private int GeolocationRequiredInOrder;
    private int GeolocationRequiredInvoices;

    private int AddOrdersWithClick;
    private int AddProductWithClick;
    private int ChangeSettings;

    /**
     * initializeVariables does not touch CompanyID, so a new instance returns null from
     * getCompanyID instead of an empty string. Code that compares or concatenates it before
     * setCompanyID runs has to allow for null.
     */
    private String CompanyID;
    /**
     * Held as an ordinary String like the other text fields and returned by getPassword exactly as
     * stored. It is null until setPassword is called, since no default is written.
     */
    private String Password;
    /**
     * Kept as text that the class neither parses nor validates. Like CompanyID, it starts as null
     * rather than an empty string.
     */
    private String LastDateTimeOfSync;


    private int ProductPrice;
    private int CustomerRequiredLocation;
    /**
     * SyncLocationTimeByUser and SyncLocationTime get no call in initializeVariables. They still
     * read 0 on a fresh instance because Java zero-fills int fields, so the result matches the
     * other defaulted ints.
     */
    private int SyncLocationTimeByUser;
    private int SyncLocationTime;
    private int UseDistanceByUser;
    /**
     * An int, so only whole numbers fit: setDistanceBetweenLocation(150) makes the getter return
     * 150. A fractional distance has to be rounded by the caller before it can be stored.
     */
    private int DistanceBetweenLocation;
    private int ControlLocationVendor;
    private int ShowImgProducts;
    private int SyncTransactionCompleted;

    /**
     * Showing existence and showing products without existence are two independent ints. Both
     * start at 0, and neither setter adjusts the other.
     */
    private int show_product_existence;
    private int show_product_without_existence;

    /**
     * The control flag and the general and by-user selectors are ints, while the amount itself is
     * the double declared after them. All four start at zero.
     */
    private int control_minimum_amount_order;
    private int minimum_amount_order_general;
    private int minimum_amount_order_by_user;
    /**
     * The only double in this group. initializeVariables passes the int literal 0, which Java
     * widens to 0.0, and setMinimum_amount_order keeps fractions, so 49.99 stays 49.99.
     */
    private double minimum_amount_order;

    /**
     * Starts at 1 rather than 0; it is the one numeric value that initializeVariables sets to
     * something other than zero. A fresh instance therefore reports one copy, while
     * unauthorized_print_copies reports 0.
     */
    private int print_copies;
    private int control_reprint;
    private int compact_product_list;
    private int allow_change_order_type;
    private int just_seller_invoices;
    private int not_allow_delete_orders;
    private int print_transaction_completed;

    private int advances_classification_by_customer;
    private int just_futuristic_check_in_payment;
    /**
     * One of six String settings that initializeVariables sets to an empty string instead of
     * leaving null, so getReturned_check_doc_type on a new instance returns "".
     */
    private String returned_check_doc_type;

    private int payment_by_oldest_invoice;

    private int send_information_periodically;
    /**
     * sync_lock and sync_lock_hours, declared further down, are separate ints that both start at
     * 0. Setting one does not set the other.
     */
    private int sync_lock;
    private int control_receipts_without_deposits;
    private int show_customer_balance_in_print;
    /**
     * Not included in initializeVariables, so unlike the empty-string text settings it stays null
     * until setBank_deposits_start_date is called. The value is kept as text and never parsed
     * here.
     */
    private String bank_deposits_start_date;


    private int use_default_return_types;
    private int order_below_cost;

    private int live_search;

    private int discount_on_receipts;
    /**
     * A double, like minimum_amount_order. Its default comes from passing 0 to the setter, so
     * getMax_discount_on_receipts returns 0.0 on a fresh instance.
     */
    private double max_discount_on_receipts;
    private int discount_to_use_on_receipts;

    /**
     * Named in PascalCase among snake_case fields, so its setter can assign without this. Most
     * neighbouring setters need this because their parameter shares the field's name.
     */
    private int GeolocationRequiredInReceipts;

    private int SplitOrderByWarehouse;
    private int not_print_header_on_receipts;

    /**
     * The credit, price-selection and product-discount switches are ints that start at 0 and are
     * stored unchanged by their setters.
     */
    private int max_amount_by_credit_limited;
    private int enable_price_selection;
    private int allow_discount_on_products;


    private int discount_just_on_not_expired_invoices;
    private int not_allow_discount_on_returned_check;
    private int apply_automatic_discount_on_receipts;

    /**
     * Four independent price ints, each starting at 0 with its own setter. Nothing here checks
     * whether more than one, or none, is nonzero.
     */
    private int price_one;
    private int price_two;
    private int price_three;
    private int price_four;
    /**
     * minimum_price, minimum_price_with_discount and minimum_price_by_user are separate ints that
     * start at 0. The class does not compare them with each other or with any price.
     */
    private int minimum_price;
    private int minimum_price_with_discount;
    private int apply_discount_to_exempt_products;
    private int minimum_price_by_user;
    private int show_product_second_reference;

    private int not_show_amounts_in_returns;
    private int not_print_account_statement;
    private int save_order_with_final_date;
    private int save_geolocation_when_starting_transaction;
    private int apply_discount_on_partial_payment;
    /**
     * A plain int day count with no bounds: setDays_limit_for_returns(30) stores 30, and 0 or a
     * negative value is accepted just as readily.
     */
    private int days_limit_for_returns;
    private int default_transaction;

    private int show_existence_just_assigned_warehouse;

    private int not_allow_cash_order;
    private int not_allow_waiting_order;
    private int instant_sync;
    /**
     * Starts as an empty string through initializeVariables. The class does not check its content,
     * so any text passed to setDefault_filter is returned as-is.
     */
    private String default_filter;
    private int unauthorized_print_copies;
    private int money_counter_in_bank_deposits;
    /**
     * Has the same empty-string default as default_filter. The setter stores whatever String it
     * receives, including null.
     */
    private String default_products_order;
    private int stop_services_in_slow_connectivity;
    private int not_print_orders_automatically;

    /**
     * wait_to_print_copy and waiting_time_to_print_copy are left out of initializeVariables, so
     * they keep Java's zero default. The class does not tie the wait time to the flag.
     */
    private int wait_to_print_copy;
    private int waiting_time_to_print_copy;

    private int delete_filters_in_new_order;
    /**
     * A day count stored as given, so 15 stays 15. It is independent of the not-sell flag below
     * it.
     */
    private int expired_invoices_days;
    private int not_sell_to_customers_with_expired_invoices;
    private int show_brand_in_quotation_sharing;

    /**
     * Both quotation notes start as empty strings and accept any text, null included, through
     * their setters.
     */
    private String quotation_note_one;
    private String quotation_note_two;

    private int payment_with_transfer_in_receipts;
    private int add_products_from_list;
    private int price_selection_by_user;
    /**
     * The cut-off setting and its by-user variant are two ints that start at 0. The class does not
     * interpret either value as a time of day.
     */
    private int cut_off_time_for_placing_orders;
    private int cut_off_time_for_placing_orders_by_user;
    private int apply_discount_with_credit_note_return;
    private int price_zero_days_credit_condition;
    /**
     * Stored as free text with an empty-string default; no colour format is checked here.
     */
    private String color_in_reports;

    private int sync_lock_hours;
    private int keyboard_in_product_list;

    /**
     * The three credit settings at the end start at 0 like the other switches and are written only
     * through their own setters.
     */
    private int credit_limit_as_maximum;
    private int block_transactions_on_closed_credit;
    private int convert_cash_to_zero_day_credit;

    /**
     * The field initializer sets SettingID to 0L before this body runs, so the check passes for
     * each new instance and initializeVariables always runs here.
     */
    public SettingsController() {
        if(getSettingID()==0L){
            initializeVariables();
        }
    }
    /**
     * Writes every default through the public setters, which are not final, so a subclass that
     * overrode one would have its version called during construction. The method is private and
     * called only from the constructor, so it offers no way to reset an existing instance to its
     * defaults.
     */
    private void initializeVariables(){
        // The calls do not follow declaration order. Each setter writes only its own field, so
        // reordering them changes nothing.
        setOrderBoxes(0);
        setInvoiceBoxes(0);
        setAllowPriceChangeInOrders(0);
        setAllowPriceChangeOnInvoices(0);
        setTaxIsInclude(0);
        setControlExistenceOrder(0);
        setControlExistenceInvoices(0);
        setShowExistence(0);
        setProductPrice(0);
        setPricingTypeInOrders(0);
        setTypeProductPricesInOrders(0);
        setPricingTypeOnInvoices(0);
        setTypeProductPricesOnInvoices(0);
        setAllowDiscountOnOrders(0);
        setAllowDiscountOnInvoices(0);
        setOriginDiscountOrders(0);
        setOriginDiscountBills(0);
        setApplyAutomaticDiscountOnOrders(0);
        setApplyAutomaticDiscountOnInvoices(0);
        setDefaultOrderType(0);
        setDefaultTypeInvoices(0);
        setShowOnlyCustomerOfDay(0);
        setQuickOrder(0);
        setQuickBill(0);
        setRememberClientSearch(0);
        setRememberProductSearch(0);
        setRememberSelectedProduct(0);
        setRememberSelectedCustomer(0);
        setPrintOrders(0);
        setPrintInvoices(0);
        setPrintInvoicesAutomatically(0);
        setReprintInvoices(0);
        setCancelBills(0);
        setRequiredActiveGPS(0);
        setGeolocationRequiredInOrder(0);
        setGeolocationRequiredInvoices(0);
        setAddOrdersWithClick(0);
        setAddProductWithClick(0);
        setChangeSettings(0);
        // There is no call for SyncLocationTimeByUser or SyncLocationTime here; they rely on
        // Java's zero default.
        setCustomerRequiredLocation(0);
        setUseDistanceByUser(0);
        setDistanceBetweenLocation(0);
        setControlLocationVendor(0);
        setShowImgProducts(0);
        setSyncTransactionCompleted(0);
        setShow_product_existence(0);
        setShow_product_without_existence(0);
        // Passes int 0 to a double parameter, so the stored value is 0.0.
        setMinimum_amount_order(0);
        setControl_minimum_amount_order(0);
        setMinimum_amount_order_general(0);
        setMinimum_amount_order_by_user(0);
        // The one nonzero default; changing it changes how many copies a new instance reports.
        setPrint_copies(1);
        setControl_reprint(0);
        setCompact_product_list(0);
        setAllow_change_order_type(0);
        setJust_seller_invoices(0);
        setNot_allow_delete_orders(0);
        setPrint_transaction_completed(0);
        setAdvances_classification_by_customer(0);
        setJust_futuristic_check_in_payment(0);
        // An empty string rather than null, so callers can read this value on a fresh instance
        // without a null check.
        setReturned_check_doc_type("");
        setPayment_by_oldest_invoice(0);
        setSend_information_periodically(0);
        setSync_lock(0);
        setControl_receipts_without_deposits(0);
        setShow_customer_balance_in_print(0);
        setUse_default_return_types(0);
        setOrder_below_cost(0);
        setLive_search(0);
        setDiscount_on_receipts(0);
        // Widened the same way as minimum_amount_order, so 0 becomes 0.0.
        setMax_discount_on_receipts(0);
        setDiscount_to_use_on_receipts(0);
        setGeolocationRequiredInReceipts(0);
        setSplitOrderByWarehouse(0);
        setNot_print_header_on_receipts(0);
        setMax_amount_by_credit_limited(0);
        setEnable_price_selection(0);
        setAllow_discount_on_products(0);
        setDiscount_just_on_not_expired_invoices(0);
        setNot_allow_discount_on_returned_check(0);
        setApply_automatic_discount_on_receipts(0);
        setPrice_one(0);
        setPrice_two(0);
        setPrice_three(0);
        setPrice_four(0);
        setMinimum_price(0);
        setMinimum_price_with_discount(0);
        setApply_discount_to_exempt_products(0);
        setMinimum_price_by_user(0);
        setShow_product_second_reference(0);
        setNot_show_amounts_in_returns(0);
        setNot_print_account_statement(0);
        setSave_order_with_final_date(0);
        setSave_geolocation_when_starting_transaction(0);
        setApply_discount_on_partial_payment(0);
        setDays_limit_for_returns(0);
        setDefault_transaction(0);
        setShow_existence_just_assigned_warehouse(0);
        setNot_allow_cash_order(0);
        setNot_allow_waiting_order(0);
        setInstant_sync(0);
        // An empty-string default for a text setting, like the one for returned_check_doc_type.
        setDefault_filter("");
        setUnauthorized_print_copies(0);
        setMoney_counter_in_bank_deposits(0);
        setDefault_products_order("");
        setStop_services_in_slow_connectivity(0);
        setNot_print_orders_automatically(0);
        // wait_to_print_copy and waiting_time_to_print_copy get no call here, so they stay at
        // Java's 0.
        setDelete_filters_in_new_order(0);
        setExpired_invoices_days(0);
        setNot_sell_to_customers_with_expired_invoices(0);
        setShow_brand_in_quotation_sharing(0);
        setQuotation_note_one("");
        setQuotation_note_two("");
        setPayment_with_transfer_in_receipts(0);
        setAdd_products_from_list(0);
        setPrice_selection_by_user(0);
        setCut_off_time_for_placing_orders(0);
        setCut_off_time_for_placing_orders_by_user(0);
        setApply_discount_with_credit_note_return(0);
        setPrice_zero_days_credit_condition(0);
        // The last of the six text defaults set to "". CompanyID, Password, LastDateTimeOfSync and
        // bank_deposits_start_date are not among them and remain null.
        setColor_in_reports("");
        setSync_lock_hours(0);
        setKeyboard_in_product_list(0);
        setCredit_limit_as_maximum(0);
        setBlock_transactions_on_closed_credit(0);
        setConvert_cash_to_zero_day_credit(0);
    }

    /**
     * Returns 0L on a new instance; any other value means setSettingID has been called.
     */
    public long getSettingID() {
        return SettingID;
    }

    /**
     * Assigning an identifier after construction neither reruns nor undoes initializeVariables;
     * every setting keeps whatever it already holds.
     */
    public void setSettingID(long settingID) {
        SettingID = settingID;
    }

    public int getOrderBoxes() {
        return OrderBoxes;
    }

    /**
     * The parameter orderBoxes differs from the field OrderBoxes only by case, which makes it a
     * different identifier, so the bare assignment reaches the field without this.
     */
    public void setOrderBoxes(int orderBoxes) {
        OrderBoxes = orderBoxes;
    }

    public int getInvoiceBoxes() {
        return InvoiceBoxes;
    }

    public void setInvoiceBoxes(int invoiceBoxes) {
        InvoiceBoxes = invoiceBoxes;
    }

    public int getAllowPriceChangeInOrders() {
        return AllowPriceChangeInOrders;
    }

    public void setAllowPriceChangeInOrders(int allowPriceChangeInOrders) {
        AllowPriceChangeInOrders = allowPriceChangeInOrders;
    }

    public int getAllowPriceChangeOnInvoices() {
        return AllowPriceChangeOnInvoices;
    }

    public void setAllowPriceChangeOnInvoices(int allowPriceChangeOnInvoices) {
        AllowPriceChangeOnInvoices = allowPriceChangeOnInvoices;
    }

    public int getTaxIsInclude() {
        return TaxIsInclude;
    }

    public void setTaxIsInclude(int taxIsInclude) {
        TaxIsInclude = taxIsInclude;
    }

    public int getControlExistenceOrder() {
        return ControlExistenceOrder;
    }

    public void setControlExistenceOrder(int controlExistenceOrder) {
        ControlExistenceOrder = controlExistenceOrder;
    }

    public int getControlExistenceInvoices() {
        return ControlExistenceInvoices;
    }

    public void setControlExistenceInvoices(int controlExistenceInvoices) {
        ControlExistenceInvoices = controlExistenceInvoices;
    }

    public int getShowExistence() {
        return ShowExistence;
    }

    public void setShowExistence(int showExistence) {
        ShowExistence = showExistence;
    }

    public int getPricingTypeInOrders() {
        return PricingTypeInOrders;
    }

    public void setPricingTypeInOrders(int pricingTypeInOrders) {
        PricingTypeInOrders = pricingTypeInOrders;
    }

    public int getTypeProductPricesInOrders() {
        return TypeProductPricesInOrders;
    }

    public void setTypeProductPricesInOrders(int typeProductPricesInOrders) {
        TypeProductPricesInOrders = typeProductPricesInOrders;
    }

    public int getPricingTypeOnInvoices() {
        return PricingTypeOnInvoices;
    }

    public void setPricingTypeOnInvoices(int pricingTypeOnInvoices) {
        PricingTypeOnInvoices = pricingTypeOnInvoices;
    }

    public int getTypeProductPricesOnInvoices() {
        return TypeProductPricesOnInvoices;
    }

    public void setTypeProductPricesOnInvoices(int typeProductPricesOnInvoices) {
        TypeProductPricesOnInvoices = typeProductPricesOnInvoices;
    }

    public int getAllowDiscountOnOrders() {
        return AllowDiscountOnOrders;
    }

    public void setAllowDiscountOnOrders(int allowDiscountOnOrders) {
        AllowDiscountOnOrders = allowDiscountOnOrders;
    }

    public int getAllowDiscountOnInvoices() {
        return AllowDiscountOnInvoices;
    }

    public void setAllowDiscountOnInvoices(int allowDiscountOnInvoices) {
        AllowDiscountOnInvoices = allowDiscountOnInvoices;
    }

    public int getOriginDiscountOrders() {
        return OriginDiscountOrders;
    }

    public void setOriginDiscountOrders(int originDiscountOrders) {
        OriginDiscountOrders = originDiscountOrders;
    }

    public int getOriginDiscountBills() {
        return OriginDiscountBills;
    }

    public void setOriginDiscountBills(int originDiscountBills) {
        OriginDiscountBills = originDiscountBills;
    }

    public int getApplyAutomaticDiscountOnOrders() {
        return ApplyAutomaticDiscountOnOrders;
    }

    public void setApplyAutomaticDiscountOnOrders(int applyAutomaticDiscountOnOrders) {
        ApplyAutomaticDiscountOnOrders = applyAutomaticDiscountOnOrders;
    }

    public int getApplyAutomaticDiscountOnInvoices() {
        return ApplyAutomaticDiscountOnInvoices;
    }

    public void setApplyAutomaticDiscountOnInvoices(int applyAutomaticDiscountOnInvoices) {
        ApplyAutomaticDiscountOnInvoices = applyAutomaticDiscountOnInvoices;
    }

    public int getDefaultOrderType() {
        return DefaultOrderType;
    }

    public void setDefaultOrderType(int defaultOrderType) {
        DefaultOrderType = defaultOrderType;
    }

    public int getDefaultTypeInvoices() {
        return DefaultTypeInvoices;
    }

    public void setDefaultTypeInvoices(int defaultTypeInvoices) {
        DefaultTypeInvoices = defaultTypeInvoices;
    }

    public int getShowOnlyCustomerOfDay() {
        return ShowOnlyCustomerOfDay;
    }

    public void setShowOnlyCustomerOfDay(int showOnlyCustomerOfDay) {
        ShowOnlyCustomerOfDay = showOnlyCustomerOfDay;
    }

    public int getQuickOrder() {
        return QuickOrder;
    }

    public void setQuickOrder(int quickOrder) {
        QuickOrder = quickOrder;
    }

    public int getQuickBill() {
        return QuickBill;
    }

    public void setQuickBill(int quickBill) {
        QuickBill = quickBill;
    }

    public int getRememberClientSearch() {
        return RememberClientSearch;
    }

    public void setRememberClientSearch(int rememberClientSearch) {
        RememberClientSearch = rememberClientSearch;
    }

    public int getRememberProductSearch() {
        return RememberProductSearch;
    }

    public void setRememberProductSearch(int rememberProductSearch) {
        RememberProductSearch = rememberProductSearch;
    }

    public int getRememberSelectedProduct() {
        return RememberSelectedProduct;
    }

    public void setRememberSelectedProduct(int rememberSelectedProduct) {
        RememberSelectedProduct = rememberSelectedProduct;
    }

    public int getRememberSelectedCustomer() {
        return RememberSelectedCustomer;
    }

    public void setRememberSelectedCustomer(int rememberSelectedCustomer) {
        RememberSelectedCustomer = rememberSelectedCustomer;
    }

    public int getPrintOrders() {
        return PrintOrders;
    }

    public void setPrintOrders(int printOrders) {
        PrintOrders = printOrders;
    }

    public int getPrintInvoices() {
        return PrintInvoices;
    }

    public void setPrintInvoices(int printInvoices) {
        PrintInvoices = printInvoices;
    }

    public int getPrintInvoicesAutomatically() {
        return PrintInvoicesAutomatically;
    }

    public void setPrintInvoicesAutomatically(int printInvoicesAutomatically) {
        PrintInvoicesAutomatically = printInvoicesAutomatically;
    }

    public int getReprintInvoices() {
        return ReprintInvoices;
    }

    public void setReprintInvoices(int reprintInvoices) {
        ReprintInvoices = reprintInvoices;
    }

    public int getCancelBills() {
        return CancelBills;
    }

    public void setCancelBills(int cancelBills) {
        CancelBills = cancelBills;
    }

    public int getRequiredActiveGPS() {
        return RequiredActiveGPS;
    }

    public void setRequiredActiveGPS(int requiredActiveGPS) {
        RequiredActiveGPS = requiredActiveGPS;
    }

    public int getGeolocationRequiredInOrder() {
        return GeolocationRequiredInOrder;
    }

    public void setGeolocationRequiredInOrder(int geolocationRequiredInOrder) {
        GeolocationRequiredInOrder = geolocationRequiredInOrder;
    }

    public int getGeolocationRequiredInvoices() {
        return GeolocationRequiredInvoices;
    }

    public void setGeolocationRequiredInvoices(int geolocationRequiredInvoices) {
        GeolocationRequiredInvoices = geolocationRequiredInvoices;
    }

    public int getAddOrdersWithClick() {
        return AddOrdersWithClick;
    }

    public void setAddOrdersWithClick(int addOrdersWithClick) {
        AddOrdersWithClick = addOrdersWithClick;
    }

    public int getAddProductWithClick() {
        return AddProductWithClick;
    }

    public void setAddProductWithClick(int addProductWithClick) {
        AddProductWithClick = addProductWithClick;
    }

    public int getChangeSettings() {
        return ChangeSettings;
    }

    public void setChangeSettings(int changeSettings) {
        ChangeSettings = changeSettings;
    }

    /**
     * Returns null on a new instance because no default is written for this field.
     */
    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    /**
     * Returns the stored String as-is, which is null until setPassword has been called.
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    /**
     * Null on a new instance, so a caller that needs a default must supply its own.
     */
    public String getLastDateTimeOfSync() {
        return LastDateTimeOfSync;
    }

    public void setLastDateTimeOfSync(String lastDateTimeOfSync) {
        LastDateTimeOfSync = lastDateTimeOfSync;
    }

    public int getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(int productPrice) {
        ProductPrice = productPrice;
    }

    public int getCustomerRequiredLocation() {
        return CustomerRequiredLocation;
    }

    public void setCustomerRequiredLocation(int customerRequiredLocation) {
        CustomerRequiredLocation = customerRequiredLocation;
    }

    public int getSyncLocationTimeByUser() {
        return SyncLocationTimeByUser;
    }

    public void setSyncLocationTimeByUser(int syncLocationTimeByUser) {
        SyncLocationTimeByUser = syncLocationTimeByUser;
    }

    public int getSyncLocationTime() {
        return SyncLocationTime;
    }

    public void setSyncLocationTime(int syncLocationTime) {
        SyncLocationTime = syncLocationTime;
    }

    public int getUseDistanceByUser() {
        return UseDistanceByUser;
    }

    public void setUseDistanceByUser(int useDistanceByUser) {
        UseDistanceByUser = useDistanceByUser;
    }

    public int getDistanceBetweenLocation() {
        return DistanceBetweenLocation;
    }

    public void setDistanceBetweenLocation(int distanceBetweenLocation) {
        DistanceBetweenLocation = distanceBetweenLocation;
    }

    public int getControlLocationVendor() {
        return ControlLocationVendor;
    }

    public void setControlLocationVendor(int controlLocationVendor) {
        ControlLocationVendor = controlLocationVendor;
    }

    public int getShowImgProducts() {
        return ShowImgProducts;
    }

    public void setShowImgProducts(int showImgProducts) {
        ShowImgProducts = showImgProducts;
    }

    public int getSyncTransactionCompleted() {
        return SyncTransactionCompleted;
    }

    public void setSyncTransactionCompleted(int syncTransactionCompleted) {
        SyncTransactionCompleted = syncTransactionCompleted;
    }

    public int getShow_product_existence() {
        return show_product_existence;
    }

    /**
     * Here the parameter has exactly the field's name, so this is required: a bare
     * show_product_existence = show_product_existence would assign the parameter to itself and
     * leave the field unchanged. Every snake_case setter below relies on the same rule.
     */
    public void setShow_product_existence(int show_product_existence) {
        this.show_product_existence = show_product_existence;
    }

    public int getShow_product_without_existence() {
        return show_product_without_existence;
    }

    public void setShow_product_without_existence(int show_product_without_existence) {
        this.show_product_without_existence = show_product_without_existence;
    }

    public int getControl_minimum_amount_order() {
        return control_minimum_amount_order;
    }

    public void setControl_minimum_amount_order(int control_minimum_amount_order) {
        this.control_minimum_amount_order = control_minimum_amount_order;
    }

    public int getMinimum_amount_order_general() {
        return minimum_amount_order_general;
    }

    public void setMinimum_amount_order_general(int minimum_amount_order_general) {
        this.minimum_amount_order_general = minimum_amount_order_general;
    }

    public int getMinimum_amount_order_by_user() {
        return minimum_amount_order_by_user;
    }

    public void setMinimum_amount_order_by_user(int minimum_amount_order_by_user) {
        this.minimum_amount_order_by_user = minimum_amount_order_by_user;
    }

    /**
     * Returns 0.0 on a new instance, from the widened int default.
     */
    public double getMinimum_amount_order() {
        return minimum_amount_order;
    }

    /**
     * Takes a double, so an int argument such as 50 is widened and read back as 50.0.
     */
    public void setMinimum_amount_order(double minimum_amount_order) {
        this.minimum_amount_order = minimum_amount_order;
    }

    /**
     * Returns 1 on a new instance, the only getter whose fresh value is neither zero, an empty
     * string nor null.
     */
    public int getPrint_copies() {
        return print_copies;
    }

    public void setPrint_copies(int print_copies) {
        this.print_copies = print_copies;
    }

    public int getControl_reprint() {
        return control_reprint;
    }

    public void setControl_reprint(int control_reprint) {
        this.control_reprint = control_reprint;
    }

    public int getCompact_product_list() {
        return compact_product_list;
    }

    public void setCompact_product_list(int compact_product_list) {
        this.compact_product_list = compact_product_list;
    }

    public int getAllow_change_order_type() {
        return allow_change_order_type;
    }

    public void setAllow_change_order_type(int allow_change_order_type) {
        this.allow_change_order_type = allow_change_order_type;
    }

    public int getJust_seller_invoices() {
        return just_seller_invoices;
    }

    public void setJust_seller_invoices(int just_seller_invoices) {
        this.just_seller_invoices = just_seller_invoices;
    }

    public int getNot_allow_delete_orders() {
        return not_allow_delete_orders;
    }

    public void setNot_allow_delete_orders(int not_allow_delete_orders) {
        this.not_allow_delete_orders = not_allow_delete_orders;
    }

    public int getPrint_transaction_completed() {
        return print_transaction_completed;
    }

    public void setPrint_transaction_completed(int print_transaction_completed) {
        this.print_transaction_completed = print_transaction_completed;
    }

    public int getAdvances_classification_by_customer() {
        return advances_classification_by_customer;
    }

    public void setAdvances_classification_by_customer(int advances_classification_by_customer) {
        this.advances_classification_by_customer = advances_classification_by_customer;
    }

    public int getJust_futuristic_check_in_payment() {
        return just_futuristic_check_in_payment;
    }

    public void setJust_futuristic_check_in_payment(int just_futuristic_check_in_payment) {
        this.just_futuristic_check_in_payment = just_futuristic_check_in_payment;
    }

    public String getReturned_check_doc_type() {
        return returned_check_doc_type;
    }

    public void setReturned_check_doc_type(String returned_check_doc_type) {
        this.returned_check_doc_type = returned_check_doc_type;
    }

    public int getPayment_by_oldest_invoice() {
        return payment_by_oldest_invoice;
    }

    public void setPayment_by_oldest_invoice(int payment_by_oldest_invoice) {
        this.payment_by_oldest_invoice = payment_by_oldest_invoice;
    }

    public int getSend_information_periodically() {
        return send_information_periodically;
    }

    public void setSend_information_periodically(int send_information_periodically) {
        this.send_information_periodically = send_information_periodically;
    }

    public int getSync_lock() {
        return sync_lock;
    }

    public void setSync_lock(int sync_lock) {
        this.sync_lock = sync_lock;
    }

    public int getControl_receipts_without_deposits() {
        return control_receipts_without_deposits;
    }

    public void setControl_receipts_without_deposits(int control_receipts_without_deposits) {
        this.control_receipts_without_deposits = control_receipts_without_deposits;
    }

    /**
     * Returns null on a new instance, since initializeVariables skips this field.
     */
    public String getBank_deposits_start_date() {
        return bank_deposits_start_date;
    }

    public void setBank_deposits_start_date(String bank_deposits_start_date) {
        this.bank_deposits_start_date = bank_deposits_start_date;
    }

    public int getShow_customer_balance_in_print() {
        return show_customer_balance_in_print;
    }

    public void setShow_customer_balance_in_print(int show_customer_balance_in_print) {
        this.show_customer_balance_in_print = show_customer_balance_in_print;
    }

    public int getUse_default_return_types() {
        return use_default_return_types;
    }

    public void setUse_default_return_types(int use_default_return_types) {
        this.use_default_return_types = use_default_return_types;
    }

    public int getOrder_below_cost() {
        return order_below_cost;
    }

    public void setOrder_below_cost(int order_below_cost) {
        this.order_below_cost = order_below_cost;
    }

    public int getLive_search() {
        return live_search;
    }

    public void setLive_search(int live_search) {
        this.live_search = live_search;
    }

    public int getDiscount_on_receipts() {
        return discount_on_receipts;
    }

    public void setDiscount_on_receipts(int discount_on_receipts) {
        this.discount_on_receipts = discount_on_receipts;
    }

    public double getMax_discount_on_receipts() {
        return max_discount_on_receipts;
    }

    /**
     * Stores the double unchanged, so 12.5 reads back as 12.5. No cap or sign check is applied.
     */
    public void setMax_discount_on_receipts(double max_discount_on_receipts) {
        this.max_discount_on_receipts = max_discount_on_receipts;
    }

    public int getDiscount_to_use_on_receipts() {
        return discount_to_use_on_receipts;
    }

    public void setDiscount_to_use_on_receipts(int discount_to_use_on_receipts) {
        this.discount_to_use_on_receipts = discount_to_use_on_receipts;
    }

    public int getGeolocationRequiredInReceipts() {
        return GeolocationRequiredInReceipts;
    }

    public void setGeolocationRequiredInReceipts(int geolocationRequiredInReceipts) {
        GeolocationRequiredInReceipts = geolocationRequiredInReceipts;
    }

    public int getSplitOrderByWarehouse() {
        return SplitOrderByWarehouse;
    }

    public void setSplitOrderByWarehouse(int splitOrderByWarehouse) {
        SplitOrderByWarehouse = splitOrderByWarehouse;
    }

    public int getNot_print_header_on_receipts() {
        return not_print_header_on_receipts;
    }

    public void setNot_print_header_on_receipts(int not_print_header_on_receipts) {
        this.not_print_header_on_receipts = not_print_header_on_receipts;
    }

    public int getMax_amount_by_credit_limited() {
        return max_amount_by_credit_limited;
    }

    public void setMax_amount_by_credit_limited(int max_amount_by_credit_limited) {
        this.max_amount_by_credit_limited = max_amount_by_credit_limited;
    }

    public int getEnable_price_selection() {
        return enable_price_selection;
    }

    public void setEnable_price_selection(int enable_price_selection) {
        this.enable_price_selection = enable_price_selection;
    }

    public int getAllow_discount_on_products() {
        return allow_discount_on_products;
    }

    public void setAllow_discount_on_products(int allow_discount_on_products) {
        this.allow_discount_on_products = allow_discount_on_products;
    }

    public int getDiscount_just_on_not_expired_invoices() {
        return discount_just_on_not_expired_invoices;
    }

    public void setDiscount_just_on_not_expired_invoices(int discount_just_on_not_expired_invoices) {
        this.discount_just_on_not_expired_invoices = discount_just_on_not_expired_invoices;
    }

    public int getNot_allow_discount_on_returned_check() {
        return not_allow_discount_on_returned_check;
    }

    public void setNot_allow_discount_on_returned_check(int not_allow_discount_on_returned_check) {
        this.not_allow_discount_on_returned_check = not_allow_discount_on_returned_check;
    }

    public int getApply_automatic_discount_on_receipts() {
        return apply_automatic_discount_on_receipts;
    }

    public void setApply_automatic_discount_on_receipts(int apply_automatic_discount_on_receipts) {
        this.apply_automatic_discount_on_receipts = apply_automatic_discount_on_receipts;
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

    public int getMinimum_price() {
        return minimum_price;
    }

    public void setMinimum_price(int minimum_price) {
        this.minimum_price = minimum_price;
    }

    public int getMinimum_price_with_discount() {
        return minimum_price_with_discount;
    }

    public void setMinimum_price_with_discount(int minimum_price_with_discount) {
        this.minimum_price_with_discount = minimum_price_with_discount;
    }

    public int getApply_discount_to_exempt_products() {
        return apply_discount_to_exempt_products;
    }

    public void setApply_discount_to_exempt_products(int apply_discount_to_exempt_products) {
        this.apply_discount_to_exempt_products = apply_discount_to_exempt_products;
    }

    public int getMinimum_price_by_user() {
        return minimum_price_by_user;
    }

    public void setMinimum_price_by_user(int minimum_price_by_user) {
        this.minimum_price_by_user = minimum_price_by_user;
    }

    public int getShow_product_second_reference() {
        return show_product_second_reference;
    }

    public void setShow_product_second_reference(int show_product_second_reference) {
        this.show_product_second_reference = show_product_second_reference;
    }

    public int getNot_show_amounts_in_returns() {
        return not_show_amounts_in_returns;
    }

    public void setNot_show_amounts_in_returns(int not_show_amounts_in_returns) {
        this.not_show_amounts_in_returns = not_show_amounts_in_returns;
    }

    public int getNot_print_account_statement() {
        return not_print_account_statement;
    }

    public void setNot_print_account_statement(int not_print_account_statement) {
        this.not_print_account_statement = not_print_account_statement;
    }

    public int getSave_order_with_final_date() {
        return save_order_with_final_date;
    }

    public void setSave_order_with_final_date(int save_order_with_final_date) {
        this.save_order_with_final_date = save_order_with_final_date;
    }

    public int getSave_geolocation_when_starting_transaction() {
        return save_geolocation_when_starting_transaction;
    }

    public void setSave_geolocation_when_starting_transaction(int save_geolocation_when_starting_transaction) {
        this.save_geolocation_when_starting_transaction = save_geolocation_when_starting_transaction;
    }

    public int getApply_discount_on_partial_payment() {
        return apply_discount_on_partial_payment;
    }

    public void setApply_discount_on_partial_payment(int apply_discount_on_partial_payment) {
        this.apply_discount_on_partial_payment = apply_discount_on_partial_payment;
    }

    public int getDays_limit_for_returns() {
        return days_limit_for_returns;
    }

    public void setDays_limit_for_returns(int days_limit_for_returns) {
        this.days_limit_for_returns = days_limit_for_returns;
    }

    public int getDefault_transaction() {
        return default_transaction;
    }

    public void setDefault_transaction(int default_transaction) {
        this.default_transaction = default_transaction;
    }

    public int getShow_existence_just_assigned_warehouse() {
        return show_existence_just_assigned_warehouse;
    }

    public void setShow_existence_just_assigned_warehouse(int show_existence_just_assigned_warehouse) {
        this.show_existence_just_assigned_warehouse = show_existence_just_assigned_warehouse;
    }

    public int getNot_allow_cash_order() {
        return not_allow_cash_order;
    }

    public void setNot_allow_cash_order(int not_allow_cash_order) {
        this.not_allow_cash_order = not_allow_cash_order;
    }

    public int getNot_allow_waiting_order() {
        return not_allow_waiting_order;
    }

    public void setNot_allow_waiting_order(int not_allow_waiting_order) {
        this.not_allow_waiting_order = not_allow_waiting_order;
    }

    public int getInstant_sync() {
        return instant_sync;
    }

    public void setInstant_sync(int instant_sync) {
        this.instant_sync = instant_sync;
    }

    /**
     * Returns "" on a new instance, from the initializeVariables default.
     */
    public String getDefault_filter() {
        return default_filter;
    }

    public void setDefault_filter(String default_filter) {
        this.default_filter = default_filter;
    }

    public int getUnauthorized_print_copies() {
        return unauthorized_print_copies;
    }

    public void setUnauthorized_print_copies(int unauthorized_print_copies) {
        this.unauthorized_print_copies = unauthorized_print_copies;
    }

    public int getMoney_counter_in_bank_deposits() {
        return money_counter_in_bank_deposits;
    }

    public void setMoney_counter_in_bank_deposits(int money_counter_in_bank_deposits) {
        this.money_counter_in_bank_deposits = money_counter_in_bank_deposits;
    }

    public String getDefault_products_order() {
        return default_products_order;
    }

    public void setDefault_products_order(String default_products_order) {
        this.default_products_order = default_products_order;
    }

    public int getStop_services_in_slow_connectivity() {
        return stop_services_in_slow_connectivity;
    }

    public void setStop_services_in_slow_connectivity(int stop_services_in_slow_connectivity) {
        this.stop_services_in_slow_connectivity = stop_services_in_slow_connectivity;
    }

    public int getNot_print_orders_automatically() {
        return not_print_orders_automatically;
    }

    public void setNot_print_orders_automatically(int not_print_orders_automatically) {
        this.not_print_orders_automatically = not_print_orders_automatically;
    }

    /**
     * Returns 0 on a new instance through Java's zero default, even though initializeVariables
     * never sets it.
     */
    public int getWait_to_print_copy() {
        return wait_to_print_copy;
    }

    public void setWait_to_print_copy(int wait_to_print_copy) {
        this.wait_to_print_copy = wait_to_print_copy;
    }

    public int getWaiting_time_to_print_copy() {
        return waiting_time_to_print_copy;
    }

    public void setWaiting_time_to_print_copy(int waiting_time_to_print_copy) {
        this.waiting_time_to_print_copy = waiting_time_to_print_copy;
    }

    public int getDelete_filters_in_new_order() {
        return delete_filters_in_new_order;
    }

    public void setDelete_filters_in_new_order(int delete_filters_in_new_order) {
        this.delete_filters_in_new_order = delete_filters_in_new_order;
    }

    public int getExpired_invoices_days() {
        return expired_invoices_days;
    }

    public void setExpired_invoices_days(int expired_invoices_days) {
        this.expired_invoices_days = expired_invoices_days;
    }

    public int getNot_sell_to_customers_with_expired_invoices() {
        return not_sell_to_customers_with_expired_invoices;
    }

    public void setNot_sell_to_customers_with_expired_invoices(int not_sell_to_customers_with_expired_invoices) {
        this.not_sell_to_customers_with_expired_invoices = not_sell_to_customers_with_expired_invoices;
    }

    public int getShow_brand_in_quotation_sharing() {
        return show_brand_in_quotation_sharing;
    }

    public void setShow_brand_in_quotation_sharing(int show_brand_in_quotation_sharing) {
        this.show_brand_in_quotation_sharing = show_brand_in_quotation_sharing;
    }

    public String getQuotation_note_one() {
        return quotation_note_one;
    }

    public void setQuotation_note_one(String quotation_note_one) {
        this.quotation_note_one = quotation_note_one;
    }

    public String getQuotation_note_two() {
        return quotation_note_two;
    }

    public void setQuotation_note_two(String quotation_note_two) {
        this.quotation_note_two = quotation_note_two;
    }

    public int getPayment_with_transfer_in_receipts() {
        return payment_with_transfer_in_receipts;
    }

    public void setPayment_with_transfer_in_receipts(int payment_with_transfer_in_receipts) {
        this.payment_with_transfer_in_receipts = payment_with_transfer_in_receipts;
    }

    public int getAdd_products_from_list() {
        return add_products_from_list;
    }

    public void setAdd_products_from_list(int add_products_from_list) {
        this.add_products_from_list = add_products_from_list;
    }

    public int getPrice_selection_by_user() {
        return price_selection_by_user;
    }

    public void setPrice_selection_by_user(int price_selection_by_user) {
        this.price_selection_by_user = price_selection_by_user;
    }

    public int getCut_off_time_for_placing_orders() {
        return cut_off_time_for_placing_orders;
    }

    public void setCut_off_time_for_placing_orders(int cut_off_time_for_placing_orders) {
        this.cut_off_time_for_placing_orders = cut_off_time_for_placing_orders;
    }

    public int getCut_off_time_for_placing_orders_by_user() {
        return cut_off_time_for_placing_orders_by_user;
    }

    public void setCut_off_time_for_placing_orders_by_user(int cut_off_time_for_placing_orders_by_user) {
        this.cut_off_time_for_placing_orders_by_user = cut_off_time_for_placing_orders_by_user;
    }

    public int getApply_discount_with_credit_note_return() {
        return apply_discount_with_credit_note_return;
    }

    public void setApply_discount_with_credit_note_return(int apply_discount_with_credit_note_return) {
        this.apply_discount_with_credit_note_return = apply_discount_with_credit_note_return;
    }

    public int getPrice_zero_days_credit_condition() {
        return price_zero_days_credit_condition;
    }

    public void setPrice_zero_days_credit_condition(int price_zero_days_credit_condition) {
        this.price_zero_days_credit_condition = price_zero_days_credit_condition;
    }

    /**
     * Returns "" on a new instance; the text is never validated.
     */
    public String getColor_in_reports() {
        return color_in_reports;
    }

    public void setColor_in_reports(String color_in_reports) {
        this.color_in_reports = color_in_reports;
    }

    /**
     * Independent of getSync_lock; both read 0 until set.
     */
    public int getSync_lock_hours() {
        return sync_lock_hours;
    }

    public void setSync_lock_hours(int sync_lock_hours) {
        this.sync_lock_hours = sync_lock_hours;
    }

    public int getKeyboard_in_product_list() {
        return keyboard_in_product_list;
    }

    public void setKeyboard_in_product_list(int keyboard_in_product_list) {
        this.keyboard_in_product_list = keyboard_in_product_list;
    }

    public int getCredit_limit_as_maximum() {
        return credit_limit_as_maximum;
    }

    public void setCredit_limit_as_maximum(int credit_limit_as_maximum) {
        this.credit_limit_as_maximum = credit_limit_as_maximum;
    }

    public int getBlock_transactions_on_closed_credit() {
        return block_transactions_on_closed_credit;
    }

    public void setBlock_transactions_on_closed_credit(int block_transactions_on_closed_credit) {
        this.block_transactions_on_closed_credit = block_transactions_on_closed_credit;
    }

    /**
     * Like every getter here, returns the field with no computation; it reads 0 on a new instance.
     */
    public int getConvert_cash_to_zero_day_credit() {
        return convert_cash_to_zero_day_credit;
    }

    public void setConvert_cash_to_zero_day_credit(int convert_cash_to_zero_day_credit) {
        this.convert_cash_to_zero_day_credit = convert_cash_to_zero_day_credit;
    }
}
