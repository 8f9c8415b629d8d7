// Stand-in for the company server (not available here): answers the app's form POSTs on a loopback port from the
// tables of data.json, keeps the documents it is sent (in memory) and computes the objectives reports from them.
// The device licence (hosts directory, user serial) is refused, always.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

@SuppressWarnings("unchecked")
public class CompanyServer {
    private static final String JSON = "application/json; charset=utf-8";
    /** count path, page path, count array, quantity key, table (= page array), lookups sent with the last page */
    private static final String[][] DOWNLOADS = {
        {"/customers/getCount", "/customers/index", "customers", "customers_quantity", "customers",
            "areas,routes,countries,provinces,cities,sectors,types_acounts_receivable"},
        {"/customers/getCustomerSellerBrandsCount", "/customers/customerSellerBrands", "customer_seller_brands", "customer_seller_brands_quantity", "customer_seller_brands", ""},
        {"/products/getCount", "/products/index", "products", "products_quantity", "products",
            "classifications,subclassifications,product_families,product_types,product_groups,brands,units,unit_details,deals,offers_customers,deals_type_accounts_receivable"},
        {"/products/getClassificationDiscountCount", "/products/classificationDiscount", "classification_discount", "classification_discount_quantity", "classification_discount", ""},
        {"/receivables/getCount", "/receivables/index", "receivables", "receivable_invoice_quantity", "receivables_invoices", ""},
        {"/return_invoices_products/getCount", "/return_invoices_products/index", "return_invoices_products", "return_invoices_products_quantity", "return_invoices_products", ""}};
    /** path, form field, wrapper keys, kind kept, reply array, fields of a repeat, fields echoed, server reference */
    private static final String[][] UPLOADS = {
        {"/customers/putCustomers", "customers", "customers", "customer_locations", "customers", "company_id,customer_code,customer_latitude,customer_longitude", "company_id,customer_code,seller_code", ""},
        {"/customers/saveCustomerNew", "customers_new", "customers_new", "customers_new", "customers_new", "company_id,seller_code,customer_id", "company_id,customer_id,seller_code", ""},
        {"/orders/putOrders", "orders", "orders", "orders", "orders", "company_id,seller_code,order_id", "company_id,order_id", "order_id_reference"},
        {"/quotations/putOrders", "orders", "orders", "quotations", "orders", "company_id,seller_code,order_id", "company_id,order_id", "order_id_reference"},
        {"/receipt_income/putReceiptIncome", "receipt_income", "receipt_income|orders", "receipts", "receipt_income_inserted", "company_id,seller_code,receipt_income_code", "company_id,receipt_income_code", "receipt_income_reference"},
        {"/visits/putVisits", "visits", "visits", "visits", "visits", "company_id,seller_code,visit_id", "company_id,visit_id", "visit_id_reference"},
        {"/invoices/putInvoices", "invoices", "invoices", "invoices", "invoices", "company_id,seller_code,invoice_id", "company_id,invoice_id", "invoice_id_reference"},
        {"/returns/putReturns", "returns", "returns", "returns", "returns", "company_id,seller_code,return_id", "company_id,return_id", "return_id_reference"},
        {"/advance_receipts/putAdvanceReceipts", "advance_receipts", "advance_receipts", "advance_receipts", "advance_receipts", "company_id,collector_code,advance_receipt_id", "company_id,advance_receipt_id", "advance_receipt_id_reference"},
        {"/deposit_of_invoices/put", "deposit_of_invoices", "deposit_of_invoices", "deposit_of_invoices", "deposit_of_invoices", "company_id,seller_code,deposit_of_invoices_id", "company_id,deposit_of_invoices_id", "deposit_of_invoices_id_reference"},
        {"/bank_deposit/put", "bank_deposits", "bank_deposits", "bank_deposits", "bank_deposits", "company_id,seller_code,bank_deposit_id", "company_id,bank_deposit_id", "bank_deposit_id_reference"},
        {"/settings/updateNcfSequence", "ncf_sequence", "ncf_sequence", "ncf_sequences", "ncf_sequence", "company_id,seller_code,box_code,ncf_type,sequence_id,ncf_current", "company_id,seller_code,box_code,ncf_type,sequence_id,ncf_current", ""},
        {"/devices/putDevices", "device", "", "devices", "device", "user_id,imei,date", "user_id,imei,date", ""},
        {"/sellers/saveLocations", "sellers", "sellers", "seller_locations", "sellers", "company_id,seller_code,seller_location_datetime", "company_id,seller_code,seller_location_datetime", ""},
        {"/sync_log/put", "sync_log", "sync_log", "sync_log", "sync_log", "company_id,seller_code,date,sync_type", "company_id,seller_code,date,sync_type", ""}};
    /** sequence field, kind kept, local id field */
    private static final String[][] SEQUENCES = {{"order_id", "orders", "order_id"}, {"invoice_id", "invoices", "invoice_id"},
        {"receipt_income_id", "receipts", "receipt_income_code"}, {"return_id", "returns", "return_id"}, {"advance_receipt_id", "advance_receipts", "advance_receipt_id"},
        {"deposit_of_invoices_id", "deposit_of_invoices", "deposit_of_invoices_id"}, {"bank_deposit_id", "bank_deposits", "bank_deposit_id"}, {"quotation_id", "quotations", "order_id"}};
    private static final String LOGIN = "companies,settings,users,users_companies,users_warehouses,ncf_sequences,banks,bank_accounts,sellers,collectors,warehouses,types_price,days,visit_types,sequences,modules_by_user,return_types";
    private static final String SETTINGS = "settings,users,users_companies,users_warehouses,banks,bank_accounts,ncf_sequences,sequences,visit_types,modules_by_user,return_types,sellers,collectors,customers_discounts,customers_discounts_details,warehouses";

    private final int port;
    private final Path dataFile;
    private HttpServer http;
    private Map<String, Object> data;
    private Map<String, List<Map<String, Object>>> tables;
    private final Map<String, List<Map<String, Object>>> kept = new HashMap<>();

    public CompanyServer(int port) { this(port, Path.of(System.getProperty("server.data", "stubs/server/data.json"))); }

    public CompanyServer(int port, Path dataFile) { this.port = port; this.dataFile = dataFile; }

    public void start() throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        tables = (Map<String, List<Map<String, Object>>>) data.get("tables");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() { if (http != null) http.stop(0); }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The documents of one kind received so far (orders, invoices, receipts, visits, sync_log, ...). */
    public synchronized List<Map<String, Object>> received(String kind) { return new ArrayList<>(kept.getOrDefault(kind, List.of())); }

    public static void main(String[] args) throws Exception {
        CompanyServer s = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085,
            Path.of(args.length > 1 ? args[1] : System.getProperty("server.data", "stubs/server/data.json")));
        s.start();
        System.out.println("Servidor de la compañía en " + s.url());
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath();
            if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            if (ex.getRequestMethod().equals("GET")) { file(ex, p); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object a;
            try { a = answer(p, form(body), ex.getRequestHeaders().getFirst("apikey")); }
            catch (RuntimeException e) { a = err("Solicitud inválida: " + e.getMessage()); }
            send(ex, a == null ? 404 : 200, JSON, Json.write(a == null ? err("Ruta no encontrada: " + p) : a).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String p, Map<String, String> f, String apikey) {
        if (p.equals("/hosts")) return obj("error", true);
        if (!str(data.get("api_key")).equals(apikey)) return err("Clave de acceso (apikey) inválida");
        if (p.equals("/user_serial/userSerial")) return obj("user_serial", List.of());
        Map<String, Object> u = null;
        if (f.containsKey("user_name") || f.containsKey("user_password")) {
            for (Map<String, Object> r : table("users"))
                if (str(r.get("user_nickname")).equals(f.get("user_name")) && str(r.get("user_password")).equalsIgnoreCase(f.getOrDefault("user_password", ""))) u = r;
            if (u == null) return err("Usuario o contraseña incorrectos");
        }
        for (String[] k : UPLOADS) if (k[0].equals(p)) return upload(k, f);
        for (String[] d : DOWNLOADS) {
            if (!d[0].equals(p) && !d[1].equals(p)) continue;
            if (u == null) return err("Usuario o contraseña incorrectos");
            List<Map<String, Object>> rows = rows(d[4], u);
            if (d[0].equals(p)) return obj(d[2], List.of(obj(d[3], rows.size())));
            int limit = Integer.parseInt(f.getOrDefault("limit", "0")), offset = Integer.parseInt(f.getOrDefault("offset", "0"));
            Map<String, Object> r = obj(d[4], rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size())));
            if (offset + limit >= rows.size() && !d[5].isEmpty()) for (String t : d[5].split(",")) r.put(t, rows(t, u));
            return r;
        }
        switch (p) {
            case "/settings/checkusersinws": case "/settings/index": {
                if (u == null) return err("Usuario o contraseña incorrectos");
                Map<String, Object> r = new LinkedHashMap<>();
                for (String t : (p.endsWith("index") ? SETTINGS : LOGIN).split(",")) r.put(t, t.equals("sequences") ? sequences(u) : rows(t, u));
                return r;
            }
            case "/versions/index": return obj("versions", table("versions"));
            case "/objectives/objectives": return objectives(f.get("company_id"), f.get("seller_code"), f.get("from_date"), f.get("to_date"));
            case "/objectives/dailyObjectives": return objectives(f.get("company_id"), f.get("seller_code"), f.get("date"), f.get("date"));
            case "/objectives/dayEffectiveness": return dayEffectiveness(f);
            case "/objectives/distribution": return distribution(f);
            case "/objectives/dropSizeOrders": return dropSize(f, "orders", "order");
            case "/objectives/dropSizeInvoices": return dropSize(f, "invoices", "invoice");
            case "/reprint_permission/checkReprintPermission": case "/reprint_permission/cancelReprintPermission": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> r : table("reprint_permissions"))
                    if (str(r.get("user_id")).equals(f.get("user_id")) && str(r.get("transaction_type")).equals(f.get("transaction_type"))
                        && str(r.get("transaction_code")).equals(f.get("transaction_code")) && str(r.get("status")).equals("1")) {
                        found.add(new LinkedHashMap<>(r));
                        if (p.contains("cancel")) r.put("status", 0L);
                    }
                return obj("reprint_permission", found);
            }
            default: return null;
        }
    }

    // ---- documents sent by the app
    private Object upload(String[] k, Map<String, String> f) {
        if (!f.containsKey(k[1])) return err("Falta el campo " + k[1]);
        Object v = Json.parse(f.get(k[1]));
        List<Object> docs = null;
        if (v instanceof Map<?, ?> m) for (String w : k[2].split("\\|")) if (m.get(w) instanceof List<?> l) docs = (List<Object>) l; else if (m.get(w) instanceof Map<?, ?> one) docs = List.of(one);
        if (docs == null) docs = v instanceof List<?> l ? (List<Object>) l : List.of(v);
        List<Map<String, Object>> store = kept.computeIfAbsent(k[3], x -> new ArrayList<>());
        List<Object> reply = new ArrayList<>();
        for (Object o : docs) {
            Map<String, Object> d = (Map<String, Object>) o, s = null;
            for (Map<String, Object> e : store) if (key(e, k[5]).equals(key(d, k[5]))) s = e;
            if (s == null) {
                s = new LinkedHashMap<>(d);
                if (!k[7].isEmpty()) s.put(k[7], (long) store.size() + 1);
                store.add(s);
                apply(k[3], s);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            for (String e : k[6].split(",")) r.put(e, d.get(e));
            if (!k[7].isEmpty()) r.put(k[7], s.get(k[7]));
            reply.add(r);
        }
        return obj(k[4], reply);
    }

    /** What a received document changes in the tables: a customer's new position, an NCF counter. */
    private void apply(String kind, Map<String, Object> d) {
        if (kind.equals("customer_locations"))
            for (Map<String, Object> c : table("customers"))
                if (same(c, d, "company_id,customer_code")) { c.put("customer_latitude", str(d.get("customer_latitude"))); c.put("customer_longitude", str(d.get("customer_longitude"))); }
        if (kind.equals("ncf_sequences"))
            for (Map<String, Object> n : table("ncf_sequences"))
                if (same(n, d, "company_id,seller_code,box_code,ncf_type,sequence_id") && num(d.get("ncf_current")) > num(n.get("ncf_current"))) n.put("ncf_current", (long) num(d.get("ncf_current")));
    }

    // ---- the user's rows
    private List<Map<String, Object>> table(String t) { return tables.getOrDefault(t, List.of()); }

    /** Rows of the user's companies (id, catalog, receivables company), the user's own rows and the user's sellers' rows. */
    private List<Map<String, Object>> rows(String t, Map<String, Object> u) { return mine(table(t), !t.equals("sellers"), u); }

    private List<Map<String, Object>> mine(List<Map<String, Object>> rows, boolean bySeller, Map<String, Object> u) {
        String uid = str(u.get("user_id"));
        Set<String> companies = new HashSet<>(), sellers = new HashSet<>();
        for (Map<String, Object> uc : table("users_companies"))
            if (str(uc.get("user_id")).equals(uid)) { companies.addAll(catalog(str(uc.get("company_id")))); sellers.add(str(uc.get("seller_code"))); }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows)
            if ((!r.containsKey("company_id") || companies.contains(str(r.get("company_id"))))
                && (!r.containsKey("user_id") || str(r.get("user_id")).equals(uid))
                && (!bySeller || !r.containsKey("seller_code") || sellers.contains(str(r.get("seller_code"))))) out.add(r);
        return out;
    }

    /** A company's id with its catalog and receivables company ids. */
    private Set<String> catalog(String company) {
        Set<String> ids = new HashSet<>(Set.of(company));
        for (Map<String, Object> c : table("companies"))
            if (str(c.get("company_id")).equals(company)) { ids.add(str(c.get("company_catalog_id"))); ids.add(str(c.get("company_cxc"))); }
        return ids;
    }

    /** The user's sequences, raised to the highest local id already received from the user's company and seller. */
    private List<Map<String, Object>> sequences(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows("sequences", u)) {
            Map<String, Object> s = new LinkedHashMap<>(r);
            for (String[] q : SEQUENCES) {
                long max = (long) num(s.get(q[0]));
                for (Map<String, Object> d : mine(kept.getOrDefault(q[1], List.of()), true, u)) max = Math.max(max, (long) num(d.get(q[2])));
                s.put(q[0], max);
            }
            out.add(s);
        }
        return out;
    }

    // ---- objectives reports
    private Object objectives(String company, String seller, String from, String to) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : table("objectives")) {
            if (!str(o.get("company_id")).equals(company) || str(o.get("from_date")).compareTo(to) > 0 || str(o.get("to_date")).compareTo(from) < 0) continue;
            List<Object> details = new ArrayList<>();
            for (Map<String, Object> d : (List<Map<String, Object>>) o.getOrDefault("details", List.of())) if (str(d.get("seller_code")).equals(seller)) details.add(d);
            if (details.isEmpty()) continue;
            Map<String, Object> h = new LinkedHashMap<>(o);
            h.put("details", details);
            out.add(h);
        }
        return obj("objectives", out);
    }

    private Object dayEffectiveness(Map<String, String> f) {
        String company = f.get("company_id"), seller = f.get("seller_code"), date = f.getOrDefault("date", "");
        List<String> routes = codes(f.get("route_codes"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : table("customers")) {
            if (!str(c.get("company_id")).equals(company) || !str(c.get("seller_code")).equals(seller) || !str(c.get("day_id")).equals(f.get("day_of_week"))
                || !routes.isEmpty() && !routes.contains(str(c.get("route_code")))) continue;
            String code = str(c.get("customer_code"));
            out.add(obj("company_id", company, "customer_id", c.get("customer_id"), "customer_code", code, "customer_name", c.get("customer_name"),
                "seller_code", seller, "day_id", c.get("day_id"), "order_quantity", count("orders", "order_date_finish", company, seller, code, date),
                "invoice_quantity", count("invoices", "invoice_date_finish", company, seller, code, date),
                "visit_quantity", count("visits", "visit_date", company, seller, code, date),
                "receipts_quantity", count("receipts", "receipt_income_date", company, seller, code, date)));
        }
        return obj("day_effectiveness", out);
    }

    private long count(String kind, String dateField, String company, String seller, String customer, String date) {
        return kept.getOrDefault(kind, List.of()).stream().filter(d -> str(d.get("company_id")).equals(company) && str(d.get("seller_code")).equals(seller)
            && str(d.get("customer_code")).equals(customer) && str(d.get(dateField)).startsWith(date)).count();
    }

    private Object distribution(Map<String, String> f) {
        String company = f.get("company_id"), seller = f.get("seller_code"), day = f.getOrDefault("only_customers_of_the_day", "0");
        boolean notBuy = "1".equals(f.get("only_customers_not_buy"));
        List<String> routes = codes(f.get("route_codes")), areas = codes(f.get("area_codes")), refs = codes(f.get("product_references"));
        Map<String, Map<String, Object>> customers = new LinkedHashMap<>();
        for (Map<String, Object> c : table("customers"))
            if (str(c.get("company_id")).equals(company) && str(c.get("seller_code")).equals(seller) && (day.equals("0") || str(c.get("day_id")).equals(day))
                && (routes.isEmpty() || routes.contains(str(c.get("route_code")))) && (areas.isEmpty() || areas.contains(str(c.get("area_code")))))
                customers.put(str(c.get("customer_code")), c);
        String[][] filters = {{"classification_codes", "classification_code"}, {"sub_classification_codes", "subclassification_code"}, {"family_codes", "family_code"},
            {"product_type_codes", "product_type_code"}, {"group_codes", "group_code"}, {"brand_id", "brand_id"}};
        Map<String, Map<String, Object>> products = new LinkedHashMap<>();
        for (Map<String, Object> p : products(company)) {
            boolean ok = refs.isEmpty() || refs.contains(str(p.get("product_reference")));
            if (refs.isEmpty()) for (String[] q : filters) { List<String> l = codes(f.get(q[0])); ok &= l.isEmpty() || l.contains(str(p.get(q[1]))); }
            if (ok) products.put(str(p.get("product_reference")), p);
        }
        Map<String, Map<String, double[]>> sold = new HashMap<>();
        for (Map<String, Object> o : docs("orders", company, seller, f.get("from_date"), f.get("to_date"), "order_date"))
            if (customers.containsKey(str(o.get("customer_code"))))
                for (Map<String, Object> l : lines(o, "order"))
                    if (products.containsKey(str(l.get("product_reference")))) {
                        double[] t = sold.computeIfAbsent(str(l.get("product_reference")), x -> new LinkedHashMap<>()).computeIfAbsent(str(o.get("customer_code")), x -> new double[2]);
                        t[0] += num(l.get("order_item_amount"));
                        t[1] += num(l.get("order_item_quantity"));
                    }
        List<Object> parents = new ArrayList<>();
        for (Map<String, Object> p : products.values()) {
            Map<String, double[]> buyers = sold.getOrDefault(str(p.get("product_reference")), Map.of());
            if (!notBuy && buyers.isEmpty()) continue;
            List<Object> child = new ArrayList<>();
            for (Map<String, Object> c : customers.values()) {
                double[] t = buyers.get(str(c.get("customer_code")));
                if (notBuy == (t == null))
                    child.add(obj("customer_code", c.get("customer_code"), "customer_name", c.get("customer_name"), "order_item_amount", t == null ? 0.0 : t[0], "order_item_quantity", t == null ? 0.0 : t[1]));
            }
            parents.add(obj("product_reference", p.get("product_reference"), "product_name", p.get("product_name"), "total_child", customers.size(), "customers_quantity", child.size(), "child", child));
        }
        return obj("distribution", obj("parents", parents));
    }

    private Object dropSize(Map<String, String> f, String kind, String prefix) {
        String company = f.get("company_id");
        List<String> routes = codes(f.get("route_codes"));
        Map<String, Map<String, Object>> products = new HashMap<>();
        for (Map<String, Object> p : products(company)) products.put(str(p.get("product_reference")), p);
        Map<String, double[]> amount = new LinkedHashMap<>();
        Map<String, Set<String>> docs = new HashMap<>();
        for (Map<String, Object> d : docs(kind, company, f.get("seller_code"), f.get("from_date"), f.get("to_date"), prefix + "_date")) {
            Map<String, Object> c = null;
            for (Map<String, Object> x : table("customers")) if (str(x.get("customer_code")).equals(str(d.get("customer_code"))) && str(x.get("company_id")).equals(company)) c = x;
            if (c == null || !routes.isEmpty() && !routes.contains(str(c.get("route_code")))) continue;
            for (Map<String, Object> l : lines(d, prefix)) {
                Map<String, Object> p = products.get(str(l.get("product_reference")));
                if (p == null) continue;
                String cl = str(p.get("classification_code"));
                amount.computeIfAbsent(cl, x -> new double[1])[0] += num(l.get(prefix + "_item_amount"));
                docs.computeIfAbsent(cl, x -> new HashSet<>()).add(str(d.get(prefix + "_id")));
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, double[]> e : amount.entrySet()) {
            Object name = "";
            for (Map<String, Object> c : table("classifications")) if (str(c.get("classification_code")).equals(e.getKey()) && catalog(company).contains(str(c.get("company_id")))) name = c.get("classification_name");
            out.add(obj("classification_code", e.getKey(), "classification_name", name, kind + "_amount", e.getValue()[0], kind + "_quantity", docs.get(e.getKey()).size()));
        }
        return obj("drop_size_" + kind, out);
    }

    private List<Map<String, Object>> products(String company) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : table("products")) if (catalog(company).contains(str(p.get("company_id")))) out.add(p);
        return out;
    }

    private List<Map<String, Object>> docs(String kind, String company, String seller, String from, String to, String dateField) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : kept.getOrDefault(kind, List.of())) {
            String day = str(d.get(dateField)).length() >= 10 ? str(d.get(dateField)).substring(0, 10) : str(d.get(dateField));
            if (str(d.get("company_id")).equals(company) && str(d.get("seller_code")).equals(seller) && day.compareTo(str(from)) >= 0 && day.compareTo(str(to)) <= 0) out.add(d);
        }
        return out;
    }

    /** The lines of an order or invoice: its "<prefix>_detail" holds {"detail":[...]} as a JSON string (or object). */
    private static List<Map<String, Object>> lines(Map<String, Object> d, String prefix) {
        Object v = d.get(prefix + "_detail");
        if (v instanceof String s && !s.isBlank()) v = Json.parse(s);
        if (v instanceof Map<?, ?> m) v = m.get("detail");
        return v instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
    }

    // ---- files: update.json, images and the APK it names
    private void file(HttpExchange ex, String p) throws IOException {
        Map<String, Object> up = (Map<String, Object>) data.get("update");
        if (p.equals("/update.json"))
            send(ex, 200, JSON, Json.write(obj("versionCode", up.get("versionCode"), "required", up.get("required"), "updateMessage", up.get("updateMessage"),
                "url", "http://" + ex.getRequestHeaders().getFirst("Host") + up.get("apk"))).getBytes(StandardCharsets.UTF_8));
        else if (p.equals("/logo.png")) send(ex, 200, "image/png", png(240, 120, false));
        else if (p.equals("/banner.png")) send(ex, 200, "image/png", png(480, 80, true));
        else if (p.equals(up.get("apk"))) send(ex, 200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        else send(ex, 404, JSON, Json.write(err("Ruta no encontrada: " + p)).getBytes(StandardCharsets.UTF_8));
    }

    /** A small RGB PNG: a blue disc on white (logo) or blue and white bands (banner). */
    private static byte[] png(int w, int h, boolean bands) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean blue = bands ? (y / 10) % 2 == 0 : Math.pow(x - w / 2.0, 2) + Math.pow(y - h / 2.0, 2) < Math.pow(h * 0.4, 2);
                    z.write(blue ? 0x15 : 0xff); z.write(blue ? 0x65 : 0xff); z.write(blue ? 0xc0 : 0xff);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(w);
        new DataOutputStream(ihdr).writeInt(h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", raw.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(d);
        o.writeInt(d.length);
        o.write(type.getBytes(StandardCharsets.US_ASCII));
        o.write(d);
        o.writeInt((int) crc.getValue());
    }

    // ---- helpers
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            f.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    /** "('A','B')" or "(1,2)" as sent by the report screens; "" gives an empty list. */
    private static List<String> codes(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String c : s.replaceAll("^\\s*\\(|\\)\\s*$", "").split(",")) {
            c = c.trim().replaceAll("^'|'$", "");
            if (!c.isEmpty()) out.add(c);
        }
        return out;
    }

    private static String key(Map<String, Object> d, String fields) {
        StringBuilder b = new StringBuilder();
        for (String k : fields.split(",")) b.append(str(d.get(k))).append('\u0001');
        return b.toString();
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b, String fields) { return key(a, fields).equals(key(b, fields)); }

    private static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return String.valueOf(d.longValue());
        return v.toString().trim();
    }

    private static double num(Object v) {
        try { return v instanceof Number n ? n.doubleValue() : Double.parseDouble(str(v)); } catch (NumberFormatException e) { return 0; }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> err(String message) { return obj("error", true, "message", message); }
}
