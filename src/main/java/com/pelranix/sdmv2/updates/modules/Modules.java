/*
 * Holds the fixed four-letter code and the Spanish display name of sixteen modules as private
 * string constants, and hands each one out through its own static getter. Nothing is computed or
 * stored at run time: each getter returns its constant. A module's code and name are linked only
 * by sharing the same field prefix, such as orders_module_code and orders_module_name. Every
 * constant has a getter, so all sixteen pairs can be reached from outside.
 */
package com.pelranix.sdmv2.updates.modules;

public class Modules {
    // modules codes
    private static final String settings_module_code = "MCON";
    /**
     * Every code is four upper-case letters beginning with M. A caller that compares one with a
     * code read from the database or from JSON has to use equals, since those strings are separate
     * instances from these constants.
     */
    private static final String maps_module_code = "MMAP";
    private static final String products_module_code = "MPRO";
    private static final String customers_module_code = "MCLI";
    private static final String orders_module_code = "MPED";
    private static final String visits_module_code = "MVIS";
    private static final String invoicing_module_code = "MFAC";
    private static final String returns_module_code = "MDEV";
    private static final String receivables_module_code = "MCXC";
    private static final String advance_receipts_module_code = "MREC";
    private static final String deposit_of_invoices_module_code = "MDEP";
    private static final String bank_deposit_module_code = "MBAN";
    private static final String reports_module_code = "MREP";
    private static final String objectives_module_code = "MOBJ";
    private static final String sync_module_code = "MSIN";
    private static final String quotation_module_code = "MCOT";

    // modules names
    private static final String settings_module_name = "Configuraciones";
    /**
     * These labels are plain display text. Nothing in this class maps a name back to its code, so
     * a lookup by name has to compare against each name getter in turn.
     */
    private static final String maps_module_name = "Mapa";
    private static final String products_module_name = "Productos";
    private static final String customers_module_name = "Clientes";
    private static final String orders_module_name = "Pedidos";
    private static final String visits_module_name = "Visitas";
    /**
     * Several names carry accented letters, as in Facturación and Depósitos, so the source must be
     * compiled as UTF-8 for the returned strings to hold the intended text.
     */
    private static final String invoicing_module_name = "Facturación";
    private static final String returns_module_name = "Devoluciones";
    private static final String receivables_module_name = "Cuentas por cobrar";
    private static final String advance_receipts_module_name = "Recibos de adelanto";
    private static final String deposit_of_invoices_module_name = "Depósitos de facturas";
    private static final String bank_deposit_module_name = "Depósitos bancarios";
    private static final String reports_module_name = "Reportes";
    private static final String objectives_module_name = "Objetivos";
    private static final String sync_module_name = "Sincronización";
    private static final String quotation_module_name = "Cotizaciones";

    /**
     * Getters do not follow field order, and no list or map gathers the modules. Adding a module
     * therefore means adding a code constant, a name constant and two getters, with nothing else
     * to register.
     */
    public static String getOrders_module_code() {
        return orders_module_code;
    }

    public static String getCustomers_module_code() {
        return customers_module_code;
    }

    public static String getSettings_module_code() {
        return settings_module_code;
    }

    public static String getReceivables_module_code() {
        return receivables_module_code;
    }

    public static String getDeposit_of_invoices_module_code() {
        return deposit_of_invoices_module_code;
    }

    public static String getReturns_module_code() {
        return returns_module_code;
    }

    public static String getInvoicing_module_code() {
        return invoicing_module_code;
    }

    public static String getMaps_module_code() {
        return maps_module_code;
    }

    public static String getObjectives_module_code() {
        return objectives_module_code;
    }

    public static String getProducts_module_code() {
        return products_module_code;
    }

    public static String getAdvance_receipts_module_code() {
        return advance_receipts_module_code;
    }

    public static String getReports_module_code() {
        return reports_module_code;
    }

    public static String getSync_module_code() {
        return sync_module_code;
    }

    public static String getVisits_module_code() {
        return visits_module_code;
    }


    public static String getBank_deposit_module_code() {
        return bank_deposit_module_code;
    }

    public static String getOrders_module_name() {
        return orders_module_name;
    }

    public static String getCustomers_module_name() {
        return customers_module_name;
    }

    public static String getSettings_module_name() {
        return settings_module_name;
    }

    public static String getReceivables_module_name() {
        return receivables_module_name;
    }

    public static String getDeposit_of_invoices_module_name() {
        return deposit_of_invoices_module_name;
    }

    public static String getReturns_module_name() {
        return returns_module_name;
    }


    public static String getInvoicing_module_name() {
        return invoicing_module_name;
    }

    public static String getMaps_module_name() {
        return maps_module_name;
    }

    public static String getObjectives_module_name() {
        return objectives_module_name;
    }

    public static String getProducts_module_name() {
        return products_module_name;
    }

    public static String getAdvance_receipts_module_name() {
        return advance_receipts_module_name;
    }

    public static String getReports_module_name() {
        return reports_module_name;
    }

    public static String getSync_module_name() {
        return sync_module_name;
    }

    public static String getVisits_module_name() {
        return visits_module_name;
    }

    public static String getBank_deposit_module_name() {
        return bank_deposit_module_name;
    }

    public static String getQuotation_module_code() {
        return quotation_module_code;
    }

    public static String getQuotation_module_name() {
        return quotation_module_name;
    }
}
