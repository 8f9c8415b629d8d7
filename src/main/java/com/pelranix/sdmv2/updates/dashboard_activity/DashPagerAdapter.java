/*
 * Backs a five-page dashboard pager: each position inflates the layout named by the matching
 * DashPagerEnum constant and fills it with counts, amounts and charts for one date range. Every
 * page follows the same sequence: hide its result cards, show their progress bars, then start one
 * background executor per card that queries a model class and posts the figures back through
 * runOnUiThread, which reveals the card and hides its bar. The adapter keeps the date range, the
 * caption text and the device settings for its whole life and passes them into every static
 * loader. Because each card has its own thread, cards on a page fill in in whatever order their
 * queries finish.
 */
package com.pelranix.sdmv2.updates.dashboard_activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.InvoiceHeaderController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.ReceivablesHeaderController;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.graphics.HorizontalBarChartClass;
import com.pelranix.sdmv2.graphics.PieChartClass;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheInvoiceModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheQuotationsModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.receivables.ReceivableDetailsModel;
import com.pelranix.sdmv2.models.receivables.ReceivablesHeaderModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.repositories.Repository;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.views.lists.CustomersList;
import com.pelranix.sdmv2.views.lists.InvoiceList;
import com.pelranix.sdmv2.views.lists.OrdersList;
import com.pelranix.sdmv2.views.lists.QuotationsList;
import com.pelranix.sdmv2.views.lists.ReceiptIncomeList;
import com.pelranix.sdmv2.views.lists.VisitList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages are built eagerly with real views, so the page object handed to the pager is the inflated
 * root itself; isViewFromObject relies on that identity.
 */
public class DashPagerAdapter extends PagerAdapter
{
    /**
     * Used for inflating pages, resolving titles, building every model and posting results back to
     * the main thread, so it must outlive the background loaders started from here.
     */
    private final Activity activity;
    /**
     * Handed unchanged to every model constructor in the loaders; this class never reads it
     * itself.
     */
    private final DeviceSettingsController deviceSetting;
    /**
     * Caption text only: it is written into each page's dateFilterText, with a section prefix on
     * every page except the first, and never takes part in a query.
     */
    private final String dateFilter;
    /**
     * Lower bound of the range; it is pasted into the SQL date filters and passed to the
     * getCountDistinct calls, so it is expected in the same form that SQLite date() produces.
     */
    private final String fromDate;

    /**
     * Root of page 0, assigned in instantiateItem just before setDashMain runs; the setup and
     * hide/show helpers read it, so it must be set before any of them is called.
     */
    private ViewGroup dashMainLayout;
    private ViewGroup dashOrdersLayout;
    private ViewGroup dashQuotationsLayout;
    private ViewGroup dashIncomesLayout;
    private ViewGroup dashInvoicesLayout;

    /**
     * Only stores its arguments; no view work or query happens until the pager asks for a page.
     */
    public DashPagerAdapter(Activity activity,
        DeviceSettingsController deviceSetting,
        String dateFilter,
        String fromDate,
        String toDate)
    {
        this.dateFilter = dateFilter;
        this.fromDate = fromDate;
        this.toDate = toDate;

        this.activity = activity;
        this.deviceSetting = deviceSetting;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position)
    {
        // The position indexes the enum directly, so getCount and this lookup stay in step; a
        // position at or past the enum length would throw here.
        DashPagerEnum customPagerEnum = DashPagerEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false because the view is attached explicitly a few lines down, after
        // its page fields and loaders are set up.
        ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);

        // The case numbers must match the enum order, since the layout comes from the enum while
        // the setup comes from the position; for example, if the enum reordered the orders and
        // quotations pages, the orders setup would run against the quotations layout. A position
        // with no case is inflated and added but gets no data.
        switch(position)
        {
            case 0:
                dashMainLayout = layout;
                setDashMain();
                break;

            case 1:
                dashOrdersLayout = layout;
                setDashOrders();
                break;

            case 2:
                dashQuotationsLayout = layout;
                setDashQuotations();
                break;

            case 3:
                dashIncomesLayout = layout;
                setDashIncomes();
                break;

            case 4:
                dashInvoicesLayout = layout;
                setDashInvoices();
                break;
        }
        // Each call builds a fresh page and restarts all of its queries, so a page that the pager
        // destroyed and later recreates reloads its figures rather than reusing old ones.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view)
    {
        // Only detaches the view; the matching layout field still points at it until
        // instantiateItem for that position runs again and overwrites it.
        collection.removeView((View) view);
    }

    @Override
    public int getCount()
    {
        // The page count comes from the enum, so adding a constant adds a page, but that page also
        // needs a case in instantiateItem to get any content.
        return DashPagerEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // Holds because instantiateItem returns the inflated root as the page key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Uses the same position-to-enum mapping as instantiateItem, so a tab title always matches
        // the layout shown on that page.
        DashPagerEnum customPagerEnum = DashPagerEnum.values()[position];
        return activity.getString(customPagerEnum.getTitleResId());
    }

    /**
     * Declared down here but final and set in the constructor, so it is already assigned before
     * any loader reads it. It is the upper bound of every date filter and is compared inclusively.
     */
    private final String toDate;

    //region DashMain

    private void setDashMain()
    {
        // Runs before any loader starts, so every card begins hidden with its spinner showing;
        // each loader later reverses only its own card, letting finished cards appear while slower
        // ones still load.
        hideDashMainCardView();
        showDashMainProgress();

        ((TextView)dashMainLayout.findViewById(R.id.dateFilterText)).setText(dateFilter);

        // Each card tap opens the matching list screen only when Repository.showModule approves
        // that module's code; when it does not, the tap does nothing and gives no message. The
        // ADGCloseAndStartActivity object is built only for what its constructor does, and the
        // reference is dropped.
        dashMainLayout.findViewById(R.id.card_view_customers).setOnClickListener(view ->
        {
            if(Repository.showModule(Modules.getCustomers_module_code()))
                new ADGCloseAndStartActivity(activity, false, CustomersList.class, R.string.app_name_large);
        });

        dashMainLayout.findViewById(R.id.card_view_visits).setOnClickListener(view ->
        {
            if(Repository.showModule(Modules.getVisits_module_code()))
                new ADGCloseAndStartActivity(activity, false, VisitList.class, R.string.app_name_large);
        });

        dashMainLayout.findViewById(R.id.card_view_orders).setOnClickListener(view ->
        {
            if(Repository.showModule(Modules.getOrders_module_code()))
                new ADGCloseAndStartActivity(activity, false, OrdersList.class, R.string.app_name_large);
        });

        dashMainLayout.findViewById(R.id.card_view_quotations).setOnClickListener(view ->
        {
            if(Repository.showModule(Modules.getQuotation_module_code()))
                new ADGCloseAndStartActivity(activity, false, QuotationsList.class, R.string.app_name_large);
        });

        dashMainLayout.findViewById(R.id.card_view_income).setOnClickListener(view ->
        {
            if(Repository.showModule(Modules.getReceivables_module_code()))
                new ADGCloseAndStartActivity(activity, false, ReceiptIncomeList.class, R.string.app_name_large);
        });

        dashMainLayout.findViewById(R.id.card_view_invoices).setOnClickListener(view ->
        {
            if(Repository.showModule(Modules.getInvoicing_module_code()))
                new ADGCloseAndStartActivity(activity, false, InvoiceList.class, R.string.app_name_large);
        });

        // Seven loaders start back to back, each on its own new thread, so these calls return at
        // once and the database work for all seven cards overlaps.
        CustomersQty(activity, fromDate, toDate, deviceSetting, dashMainLayout);
        VisitsQty(activity, fromDate, toDate, deviceSetting, dashMainLayout);
        Orders(activity, fromDate, toDate, deviceSetting, dashMainLayout);
        Quotations(activity, fromDate, toDate, deviceSetting, dashMainLayout);
        Invoices(activity, fromDate, toDate, deviceSetting, dashMainLayout);
        Income(activity, fromDate, toDate, deviceSetting, dashMainLayout);
        Distribution(activity, fromDate, toDate, deviceSetting, dashMainLayout);
    }

    /**
     * INVISIBLE rather than GONE keeps each card's space in the layout, so the page does not shift
     * as cards are revealed one by one.
     */
    private void hideDashMainCardView()
    {
        dashMainLayout.findViewById(R.id.card_view_customers_layout).setVisibility(View.INVISIBLE);
        dashMainLayout.findViewById(R.id.card_view_visits_layout).setVisibility(View.INVISIBLE);
        dashMainLayout.findViewById(R.id.card_view_orders_layout).setVisibility(View.INVISIBLE);
        dashMainLayout.findViewById(R.id.card_view_quotations_layout).setVisibility(View.INVISIBLE);
        dashMainLayout.findViewById(R.id.card_view_invoices_layout).setVisibility(View.INVISIBLE);
        dashMainLayout.findViewById(R.id.card_view_income_layout).setVisibility(View.INVISIBLE);
        dashMainLayout.findViewById(R.id.card_view_pie_layout).setVisibility(View.INVISIBLE);
    }

    /**
     * Pairs with hideDashMainCardView: each spinner listed here has a loader that later sets it
     * back to INVISIBLE once its data arrives.
     */
    private void showDashMainProgress()
    {
        dashMainLayout.findViewById(R.id.customersProgressBar).setVisibility(View.VISIBLE);
        dashMainLayout.findViewById(R.id.visitsProgressBar).setVisibility(View.VISIBLE);
        dashMainLayout.findViewById(R.id.ordersProgressBar).setVisibility(View.VISIBLE);
        dashMainLayout.findViewById(R.id.quotationsProgressBar).setVisibility(View.VISIBLE);
        dashMainLayout.findViewById(R.id.invoicesProgressBar).setVisibility(View.VISIBLE);
        dashMainLayout.findViewById(R.id.incomeProgressBar).setVisibility(View.VISIBLE);
        dashMainLayout.findViewById(R.id.pieProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the value returned by CustomersModel.getCountDistinct for the range; the count is
     * queried off the main thread and displayed on it.
     */
    private static void CustomersQty(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        TextView customersQtyText = dashMainLayout.findViewById(R.id.customersQtyText);
        // A new single-thread executor is created on every call, so this query runs in parallel
        // with the other cards' queries instead of queuing behind them.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // The TextView was looked up before this lambda, on the calling thread; inside the lambda
        // only the model query runs, and all view work is deferred to the runOnUiThread block.
        executorService.execute(() ->
        {
            CustomersModel customersModel = new CustomersModel(activity, deviceSetting);
            // The range is passed as two separate arguments here, unlike the other cards, which
            // build a SQL fragment themselves.
            long customers_quantity = customersModel.getCountDistinct(fromDate, toDate);

            // Android views may only be changed on the main thread, so the text and visibility
            // updates are posted there with the captured count.
            activity.runOnUiThread(() ->
            {
                // "%,d" groups digits by the device locale, so 12345 becomes "12,345" in an
                // English locale.
                customersQtyText.setText(String.format(Locale.getDefault(), "%,d", customers_quantity));
                dashMainLayout.findViewById(R.id.customersProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_customers_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Counts visits by fetching every visit row in the range and showing the list size, rather
     * than asking the model for a count.
     */
    private static void VisitsQty(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        TextView visitsQtyText = dashMainLayout.findViewById(R.id.visitsQtyText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            VisitModel visitModel = new VisitModel(activity, deviceSetting);
            // The fragment starts with " AND", so it is appended after an existing WHERE
            // condition, and it refers to the visit table through alias v. date() trims any time
            // part, so both bounds are inclusive whole days; with fromDate and toDate both equal
            // to one day, every visit on that day matches.
            String whereArgs = " AND date(v.visit_date) >= '" + fromDate + "' AND date(v.visit_date) <= '" + toDate + "'";
            ArrayList<VisitController> listVisitController = visitModel.getAllVisit(whereArgs, false);

            activity.runOnUiThread(() ->
            {
                // The list size is the count; a range with no visits shows 0.
                visitsQtyText.setText(String.format(Locale.getDefault(), "%,d", listVisitController.size()));
                dashMainLayout.findViewById(R.id.visitsProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_visits_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Fills the orders card with both the number of order headers in the range and a money total.
     */
    private static void Orders(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        TextView ordersQtyText = dashMainLayout.findViewById(R.id.ordersQtyText);
        TextView ordersAmountText = dashMainLayout.findViewById(R.id.ordersAmountText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(activity, deviceSetting);
            // Same inclusive whole-day filter as the visits card, but on order_date through alias
            // h.
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            List<OrdersHeaderController> ordersHeader = ordersHeaderModel.getAllOrdersHeader(whereArgs, false);

            activity.runOnUiThread(() ->
            {
                ordersQtyText.setText(String.format(Locale.getDefault(), "%,d", ordersHeader.size()));

                // The total is read from _OrderAmount on the same model instance that ran the
                // query, never from a fresh one. The amount gets a literal "RD$ " prefix and
                // ADGString.DecimalFormat formatting.
                String ordersAmount = "RD$ " + ADGString.DecimalFormat(ordersHeaderModel._OrderAmount);
                ordersAmountText.setText(ordersAmount);

                dashMainLayout.findViewById(R.id.ordersProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_orders_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Same layout of work as Orders, but the query goes through QuotationsHeaderModel and the
     * results land in the quotations card.
     */
    private static void Quotations(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        TextView quotationsQtyText = dashMainLayout.findViewById(R.id.quotationsQtyText);
        TextView quotationsAmountText = dashMainLayout.findViewById(R.id.quotationsAmountText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            // The local names say orders, but the object is a QuotationsHeaderModel; its
            // getAllOrdersHeader and _OrderAmount supply the quotation count and total.
            QuotationsHeaderModel ordersHeaderModel = new QuotationsHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            List<OrdersHeaderController> ordersHeader = ordersHeaderModel.getAllOrdersHeader(whereArgs, false);

            activity.runOnUiThread(() ->
            {
                quotationsQtyText.setText(String.format(Locale.getDefault(), "%,d", ordersHeader.size()));

                // As on the orders card, the amount comes from the instance that ran the query, so
                // that call must finish before this line reads the field.
                String quotationsAmount = "RD$ " + ADGString.DecimalFormat(ordersHeaderModel._OrderAmount);
                quotationsAmountText.setText(quotationsAmount);

                dashMainLayout.findViewById(R.id.quotationsProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_quotations_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Shows the invoice count and the invoiced total for the range on the main page.
     */
    private static void Invoices(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        TextView invoicesQtyText = dashMainLayout.findViewById(R.id.invoicesQtyText);
        TextView invoicesAmountText = dashMainLayout.findViewById(R.id.invoicesAmountText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.invoice_date) >= '" + fromDate + "' AND date(h.invoice_date) <= '" + toDate + "'";
            // The third argument, true, separates this call from other getAllInvoiceHeader uses;
            // the same flags are used by the invoices-page average, so both cards count the same
            // set of invoices.
            List<InvoiceHeaderController> invoiceHeaders = invoiceHeaderModel.getAllInvoiceHeader(whereArgs, false, true);

            activity.runOnUiThread(() ->
            {
                invoicesQtyText.setText(String.format(Locale.getDefault(), "%,d", invoiceHeaders.size()));
                // The total comes through the getter on the model that ran the query.
                invoicesAmountText.setText("RD$ " + ADGString.DecimalFormat(invoiceHeaderModel.get_AllInvoiceAmount()));
                dashMainLayout.findViewById(R.id.invoicesProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_invoices_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Fills the income card from receivable headers: the number of receipts in the range and their
     * total.
     */
    private static void Income(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        TextView incomeQtyText = dashMainLayout.findViewById(R.id.incomeQtyText);
        TextView incomeAmountText = dashMainLayout.findViewById(R.id.incomeAmountText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(activity, deviceSetting);
            // Filters on receipt_income_date through alias ri, again inclusive on both ends.
            String whereArgs = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
            // The flags true and false are the same ones IncomeAverage and Distribution pass, so
            // the count here matches the count behind the income average and the "Cobros" slice.
            List<ReceivablesHeaderController> receivablesHeaders = receivablesHeaderModel.getAll(whereArgs, true, false);

            activity.runOnUiThread(() ->
            {
                incomeQtyText.setText(String.format(Locale.getDefault(), "%,d", receivablesHeaders.size()));
                incomeAmountText.setText("RD$ " + ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount()));
                dashMainLayout.findViewById(R.id.incomeProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_income_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Builds the pie chart from five separate queries run one after another on a single worker
     * thread; the chart appears only after all five return, so it is the slowest card on the page.
     */
    private static void Distribution(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashMainLayout)
    {
        PieChartClass visitsDistributionPieChart = dashMainLayout.findViewById(R.id.visitsDistributionPieChart);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            // The orders and quotations queries share this fragment because both filter order_date
            // through alias h; whereArgs is then reassigned for each other table's alias and
            // column.
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(activity, deviceSetting);
            List<OrdersHeaderController> ordersHeader = ordersHeaderModel.getAllOrdersHeader(whereArgs, false);

            QuotationsHeaderModel quotationsHeaderModel = new QuotationsHeaderModel(activity, deviceSetting);
            List<OrdersHeaderController> quotationsHeaders = quotationsHeaderModel.getAllOrdersHeader(whereArgs, false);

            // The fragment is rebuilt because receivables use alias ri and receipt_income_date;
            // reusing the order filter would name a column this query does not have.
            whereArgs = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
            ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(activity, deviceSetting);
            List<ReceivablesHeaderController> receivablesHeaders = receivablesHeaderModel.getAll(whereArgs, true, false);

            whereArgs = " AND date(v.visit_date) >= '" + fromDate + "' AND date(v.visit_date) <= '" + toDate + "'";
            VisitModel visitModel = new VisitModel(activity, deviceSetting);
            ArrayList<VisitController> listVisitController = visitModel.getAllVisit(whereArgs, false);

            whereArgs = " AND date(h.invoice_date) >= '" + fromDate + "' AND date(h.invoice_date) <= '" + toDate + "'";
            InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(activity, deviceSetting);
            List<InvoiceHeaderController> invoiceHeaders = invoiceHeaderModel.getAllInvoiceHeader(whereArgs, false, true);

            // All five result lists are final locals captured here, so the chart is built only
            // from data that was complete before the UI block was posted.
            activity.runOnUiThread(() ->
            {
                ArrayList<Float> myListFloat = new ArrayList<>();
                ArrayList<String> myListString = new ArrayList<>();

                // Only categories with at least one record become slices, which keeps zero-sized
                // slices and their labels off the chart. The two lists grow together, so index i
                // of the value list always matches index i of the label list.
                if (ordersHeader.size() > 0)
                {
                    myListFloat.add((float) ordersHeader.size());
                    myListString.add("Pedidos");
                }

                if (quotationsHeaders.size() > 0)
                {
                    myListFloat.add((float) quotationsHeaders.size());
                    myListString.add("Cotizaciones");
                }

                if (receivablesHeaders.size() > 0)
                {
                    myListFloat.add((float) receivablesHeaders.size());
                    myListString.add("Cobros");
                }

                if (listVisitController.size() > 0)
                {
                    myListFloat.add((float) listVisitController.size());
                    // The visit count from getAllVisit is what feeds the slice labelled "No
                    // venta".
                    myListString.add("No venta");
                }

                if (invoiceHeaders.size() > 0)
                {
                    myListFloat.add((float) invoiceHeaders.size());
                    myListString.add("Facturas");
                }

                // The chart takes a primitive float array, so the boxed values are copied one by
                // one. For example, 4 orders, no quotations, 3 receipts, no visits and 2 invoices
                // give yData [4, 3, 2] and xData ["Pedidos", "Cobros", "Facturas"].
                float[] yData = new float[myListFloat.size()];

                for (int i = 0; i < myListFloat.size(); i++)
                    yData[i] = myListFloat.get(i);

                // Passing new String[0] lets toArray size the result to the list, so xData always
                // has exactly as many entries as yData.
                String[] xData = myListString.toArray(new String[0]);
                // Unlike the bar charts, this is called even when all five counts are zero, in
                // which case both arrays are empty.
                visitsDistributionPieChart.setPieChart("", yData, xData, "");
                visitsDistributionPieChart.showLegend(false);
                visitsDistributionPieChart.setTextColor(Color.WHITE);
                visitsDistributionPieChart.setRotationEnabled(false);
                // The spinner and card switch after the chart is configured, so the card never
                // becomes visible half set up.
                dashMainLayout.findViewById(R.id.pieProgressBar).setVisibility(View.INVISIBLE);
                dashMainLayout.findViewById(R.id.card_view_pie_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    //endregion

    //region DashOrders

    private void setDashOrders()
    {
        // Same hide-then-show sequence as the main page; the three loaders below reverse these
        // settings card by card.
        hideDashOrdersCardView();
        showDashOrdersProgress();

        ((TextView)dashOrdersLayout.findViewById(R.id.dateFilterText)).setText("Pedidos - " + dateFilter);

        // The three orders-page loaders each get their own thread and run at the same time.
        ProductsOrdersQty(activity, fromDate, toDate, deviceSetting, dashOrdersLayout);
        SalesAverage(activity, fromDate, toDate, deviceSetting, dashOrdersLayout);
        TopSales(activity, fromDate, toDate, deviceSetting, dashOrdersLayout);
    }

    /**
     * Uses the same view ids as the quotations and invoices pages; findViewById is called on this
     * page's root, so only this page's copies change.
     */
    private void hideDashOrdersCardView()
    {
        dashOrdersLayout.findViewById(R.id.card_view_products_layout).setVisibility(View.INVISIBLE);
        dashOrdersLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.INVISIBLE);
        dashOrdersLayout.findViewById(R.id.card_view_top_sales_layout).setVisibility(View.INVISIBLE);
    }

    private void showDashOrdersProgress()
    {
        dashOrdersLayout.findViewById(R.id.productsProgressBar).setVisibility(View.VISIBLE);
        dashOrdersLayout.findViewById(R.id.averageProgressBar).setVisibility(View.VISIBLE);
        dashOrdersLayout.findViewById(R.id.topSalesProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Counts products on order details through DetailsOfTheOrdersModel.getCountDistinct, passing
     * the range as plain arguments.
     */
    private static void ProductsOrdersQty(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashOrdersLayout)
    {
        TextView productsQtyText = dashOrdersLayout.findViewById(R.id.productsQtyText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(activity, deviceSetting);
            // A long is kept so large counts format with "%,d" without a cast.
            long products_quantity = detailsOfTheOrdersModel.getCountDistinct(fromDate, toDate);

            activity.runOnUiThread(() ->
            {
                productsQtyText.setText(String.format(Locale.getDefault(), "%,d", products_quantity));
                dashOrdersLayout.findViewById(R.id.productsProgressBar).setVisibility(View.INVISIBLE);
                dashOrdersLayout.findViewById(R.id.card_view_products_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Shows the mean order value: the orders total divided by the number of order headers in the
     * range.
     */
    private static void SalesAverage(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashOrdersLayout)
    {
        TextView averageText = dashOrdersLayout.findViewById(R.id.averageText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            List<OrdersHeaderController> ordersHeader = ordersHeaderModel.getAllOrdersHeader(whereArgs, false);

            activity.runOnUiThread(() ->
            {
                String salesAverage;

                // A zero count would make the division produce NaN or infinity for the double
                // total, so either a zero count or a zero total shows a formatted 0 instead.
                // Otherwise, for example, 4 orders totalling 2000 show 2000 / 4 = 500.
                if (ordersHeader.size() == 0 || ordersHeaderModel._OrderAmount == 0d)
                    salesAverage = "RD$ " + ADGString.DecimalFormat(0d);
                else
                    salesAverage = "RD$ " + ADGString.DecimalFormat(ordersHeaderModel._OrderAmount / ordersHeader.size());

                averageText.setText(salesAverage);
                dashOrdersLayout.findViewById(R.id.averageProgressBar).setVisibility(View.INVISIBLE);
                dashOrdersLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Fills the top-sales bar chart from up to 10 ranked rows returned by
     * OrdersHeaderModel.getTopSales for the range.
     */
    private static void TopSales(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashOrdersLayout)
    {
        HorizontalBarChartClass topSalesHorizontalBar = dashOrdersLayout.findViewById(R.id.topSalesHorizontalBar);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            OrdersHeaderModel ordersHeaderModel = new OrdersHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            // 10 is the row limit passed to the model; the chart has one bar per returned row, so
            // fewer rows give fewer bars.
            ArrayList<TopSale> topSales = ordersHeaderModel.getTopSales(whereArgs, 10);

            activity.runOnUiThread(() ->
            {
                float[] yData = new float[topSales.size()];
                String[] xData = new String[topSales.size()];
                String[] selectedData = new String[topSales.size()];

                // The three arrays stay parallel: bar height is the amount, the axis label is the
                // customer code, and the selection text is the name followed by the quantity in
                // parentheses, such as a name with quantity 3 giving "<name> (3)".
                for(int x=0;x<topSales.size();x++)
                {
                    yData[x] = (float) topSales.get(x).getAmount();
                    xData[x] = topSales.get(x).getCustomer_code();
                    selectedData[x] = topSales.get(x).getCustomer_name() + " (" + topSales.get(x).getQuantity() + ")";
                }

                // With no rows the chart is left unconfigured, yet the card is still revealed
                // below, so an empty range shows an empty chart area rather than a spinner that
                // never stops.
                if(xData.length > 0)
                {
                    topSalesHorizontalBar.setHorizontalBarChart("", xData, yData,"",
                            selectedData);

                    topSalesHorizontalBar.getLegend().setEnabled(false);
                    topSalesHorizontalBar.setPinchZoom(true);
                }

                // Runs whether or not the chart was filled, so the spinner always stops once the
                // query returns.
                dashOrdersLayout.findViewById(R.id.topSalesProgressBar).setVisibility(View.INVISIBLE);
                dashOrdersLayout.findViewById(R.id.card_view_top_sales_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    //endregion

    //region DashQuotations

    private void setDashQuotations()
    {
        // Same hide-then-show sequence as the orders page, applied to the quotations page root.
        hideDashQuotationsCardView();
        showDashQuotationsProgress();

        ((TextView)dashQuotationsLayout.findViewById(R.id.dateFilterText)).setText("Cotizaciones - " + dateFilter);

        // These loaders mirror the orders-page ones but query the quotation models, writing into
        // views with the same ids on this page.
        ProductsQuotationsQty(activity, fromDate, toDate, deviceSetting, dashQuotationsLayout);
        QuotationsAverage(activity, fromDate, toDate, deviceSetting, dashQuotationsLayout);
        TopQuotations(activity, fromDate, toDate, deviceSetting, dashQuotationsLayout);
    }

    private void hideDashQuotationsCardView()
    {
        dashQuotationsLayout.findViewById(R.id.card_view_products_layout).setVisibility(View.INVISIBLE);
        dashQuotationsLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.INVISIBLE);
        dashQuotationsLayout.findViewById(R.id.card_view_top_sales_layout).setVisibility(View.INVISIBLE);
    }

    private void showDashQuotationsProgress()
    {
        dashQuotationsLayout.findViewById(R.id.productsProgressBar).setVisibility(View.VISIBLE);
        dashQuotationsLayout.findViewById(R.id.averageProgressBar).setVisibility(View.VISIBLE);
        dashQuotationsLayout.findViewById(R.id.topSalesProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Counts products on quotation details for the range through
     * DetailsOfTheQuotationsModel.getCountDistinct.
     */
    private static void ProductsQuotationsQty(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashQuotationsLayout)
    {
        TextView productsQtyText = dashQuotationsLayout.findViewById(R.id.productsQtyText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            DetailsOfTheQuotationsModel detailsOfTheQuotationsModel = new DetailsOfTheQuotationsModel(activity, deviceSetting);
            long products_quantity = detailsOfTheQuotationsModel.getCountDistinct(fromDate, toDate);

            activity.runOnUiThread(() ->
            {
                productsQtyText.setText(String.format(Locale.getDefault(), "%,d", products_quantity));
                dashQuotationsLayout.findViewById(R.id.productsProgressBar).setVisibility(View.INVISIBLE);
                dashQuotationsLayout.findViewById(R.id.card_view_products_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Mean quotation value, computed exactly like SalesAverage but from QuotationsHeaderModel.
     */
    private static void QuotationsAverage(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashQuotationsLayout)
    {
        TextView averageText = dashQuotationsLayout.findViewById(R.id.averageText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            QuotationsHeaderModel ordersHeaderModel = new QuotationsHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            List<OrdersHeaderController> ordersHeader = ordersHeaderModel.getAllOrdersHeader(whereArgs, false);

            activity.runOnUiThread(() ->
            {
                String quotationsAverage;

                // Same guard as the orders average: a zero count or zero total shows 0; otherwise,
                // for example, 5 quotations totalling 750 give 150.
                if (ordersHeader.size() == 0 || ordersHeaderModel._OrderAmount == 0d)
                    quotationsAverage = "RD$ " + ADGString.DecimalFormat(0d);
                else
                    quotationsAverage = "RD$ " + ADGString.DecimalFormat(ordersHeaderModel._OrderAmount / ordersHeader.size());

                averageText.setText(quotationsAverage);
                dashQuotationsLayout.findViewById(R.id.averageProgressBar).setVisibility(View.INVISIBLE);
                dashQuotationsLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Bar chart of up to 10 rows from QuotationsHeaderModel.getTopSales, drawn into this page's
     * topSalesHorizontalBar.
     */
    private static void TopQuotations(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashQuotationsLayout)
    {
        HorizontalBarChartClass topSalesHorizontalBar = dashQuotationsLayout.findViewById(R.id.topSalesHorizontalBar);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            QuotationsHeaderModel quotationsHeaderModel = new QuotationsHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.order_date) >= '" + fromDate + "' AND date(h.order_date) <= '" + toDate + "'";
            // Same filter alias and column as the orders chart, since the quotation query also
            // filters h.order_date.
            ArrayList<TopSale> topSales = quotationsHeaderModel.getTopSales(whereArgs, 10);

            activity.runOnUiThread(() ->
            {
                float[] yData = new float[topSales.size()];
                String[] xData = new String[topSales.size()];
                String[] selectedData = new String[topSales.size()];

                for(int x=0;x<topSales.size();x++)
                {
                    yData[x] = (float) topSales.get(x).getAmount();
                    xData[x] = topSales.get(x).getCustomer_code();
                    selectedData[x] = topSales.get(x).getCustomer_name() + " (" + topSales.get(x).getQuantity() + ")";
                }

                if(xData.length > 0)
                {
                    topSalesHorizontalBar.setHorizontalBarChart("", xData, yData,"",
                            selectedData);

                    topSalesHorizontalBar.getLegend().setEnabled(false);
                    topSalesHorizontalBar.setPinchZoom(true);
                }

                dashQuotationsLayout.findViewById(R.id.topSalesProgressBar).setVisibility(View.INVISIBLE);
                dashQuotationsLayout.findViewById(R.id.card_view_top_sales_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    //endregion

    //region DashIncomes

    private void setDashIncomes()
    {
        // The income page has its own card and spinner ids (invoices, average, top incomes),
        // hidden and shown here before its loaders start.
        hideDashIncomesCardView();
        showDashIncomesProgress();

        ((TextView)dashIncomesLayout.findViewById(R.id.dateFilterText)).setText("Cobros - " + dateFilter);

        // InvoicesQty here is the income page's first card and counts through the receivable
        // details model, not through the invoice models.
        InvoicesQty(activity, fromDate, toDate, deviceSetting, dashIncomesLayout);
        IncomeAverage(activity, fromDate, toDate, deviceSetting, dashIncomesLayout);
        TopIncomes(activity, fromDate, toDate, deviceSetting, dashIncomesLayout);
    }

    private void hideDashIncomesCardView()
    {
        dashIncomesLayout.findViewById(R.id.card_view_invoices_layout).setVisibility(View.INVISIBLE);
        dashIncomesLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.INVISIBLE);
        dashIncomesLayout.findViewById(R.id.card_view_top_incomes_layout).setVisibility(View.INVISIBLE);
    }

    private void showDashIncomesProgress()
    {
        dashIncomesLayout.findViewById(R.id.invoicesProgressBar).setVisibility(View.VISIBLE);
        dashIncomesLayout.findViewById(R.id.averageProgressBar).setVisibility(View.VISIBLE);
        dashIncomesLayout.findViewById(R.id.topIncomesProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the value of ReceivableDetailsModel.getCountDistinct for the range in the income
     * page's invoice-count card.
     */
    private static void InvoicesQty(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashIncomesLayout)
    {
        TextView invoicesQtyText = dashIncomesLayout.findViewById(R.id.invoicesQtyText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            ReceivableDetailsModel receivableDetailsModel = new ReceivableDetailsModel(activity, deviceSetting);
            // Like the other getCountDistinct calls, it gets the raw from and to dates rather than
            // a SQL fragment.
            long invoice_quantity = receivableDetailsModel.getCountDistinct(fromDate, toDate);

            activity.runOnUiThread(() ->
            {
                invoicesQtyText.setText(String.format(Locale.getDefault(), "%,d", invoice_quantity));
                dashIncomesLayout.findViewById(R.id.invoicesProgressBar).setVisibility(View.INVISIBLE);
                dashIncomesLayout.findViewById(R.id.card_view_invoices_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Mean receipt amount: the receivables total divided by the number of receipt headers in the
     * range.
     */
    private static void IncomeAverage(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashIncomesLayout)
    {
        TextView averageText = dashIncomesLayout.findViewById(R.id.averageText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
            List<ReceivablesHeaderController> receivablesHeaders = receivablesHeaderModel.getAll(whereArgs, true, false);

            activity.runOnUiThread(() ->
            {
                String incomeAverage;

                // The total is read through get_TotalAmount on the instance that ran getAll; a
                // zero count or zero total shows 0, so for example 2 receipts totalling 300 show
                // 150.
                if (receivablesHeaders.size() == 0 || receivablesHeaderModel.get_TotalAmount() == 0d)
                    incomeAverage = "RD$ " + ADGString.DecimalFormat(0d);
                else
                    incomeAverage = "RD$ " + ADGString.DecimalFormat(receivablesHeaderModel.get_TotalAmount() / receivablesHeaders.size());

                averageText.setText(incomeAverage);
                dashIncomesLayout.findViewById(R.id.averageProgressBar).setVisibility(View.INVISIBLE);
                dashIncomesLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Bar chart of up to 10 rows from ReceivablesHeaderModel.getTopIncomes, drawn into the
     * topIncomesHorizontalBar view.
     */
    private static void TopIncomes(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashIncomesLayout)
    {
        HorizontalBarChartClass topIncomesHorizontalBar = dashIncomesLayout.findViewById(R.id.topIncomesHorizontalBar);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            ReceivablesHeaderModel receivablesHeaderModel = new ReceivablesHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(ri.receipt_income_date) >= '" + fromDate + "' AND date(ri.receipt_income_date) <= '" + toDate + "'";
            // Rows are TopIncome rather than TopSale, but the loop reads the same four getters
            // from each.
            ArrayList<TopIncome> topIncomes = receivablesHeaderModel.getTopIncomes(whereArgs, 10);

            activity.runOnUiThread(() ->
            {
                float[] yData = new float[topIncomes.size()];
                String[] xData = new String[topIncomes.size()];
                String[] selectedData = new String[topIncomes.size()];

                for(int x=0;x<topIncomes.size();x++)
                {
                    yData[x] = (float) topIncomes.get(x).getAmount();
                    xData[x] = topIncomes.get(x).getCustomer_code();
                    selectedData[x] = topIncomes.get(x).getCustomer_name() + " (" + topIncomes.get(x).getQuantity() + ")";
                }

                // Configured only when rows exist; the income card and spinner switch below either
                // way.
                if(xData.length > 0)
                {
                    topIncomesHorizontalBar.setHorizontalBarChart("", xData, yData,"",
                            selectedData);

                    topIncomesHorizontalBar.getLegend().setEnabled(false);
                    topIncomesHorizontalBar.setPinchZoom(true);
                }

                dashIncomesLayout.findViewById(R.id.topIncomesProgressBar).setVisibility(View.INVISIBLE);
                dashIncomesLayout.findViewById(R.id.card_view_top_incomes_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    //endregion

    //region DashInvoices

    private void setDashInvoices()
    {
        // Same hide-then-show sequence as the orders page, reusing the same card ids on the
        // invoices page root.
        hideDashInvoicesCardView();
        showDashInvoicesProgress();

        ((TextView)dashInvoicesLayout.findViewById(R.id.dateFilterText)).setText("Facturas - " + dateFilter);

        // The three invoice loaders run in parallel on separate threads, like every other page.
        ProductsInvoicesQty(activity, fromDate, toDate, deviceSetting, dashInvoicesLayout);
        InvoicesAverage(activity, fromDate, toDate, deviceSetting, dashInvoicesLayout);
        TopInvoices(activity, fromDate, toDate, deviceSetting, dashInvoicesLayout);
    }

    private void hideDashInvoicesCardView()
    {
        dashInvoicesLayout.findViewById(R.id.card_view_products_layout).setVisibility(View.INVISIBLE);
        dashInvoicesLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.INVISIBLE);
        dashInvoicesLayout.findViewById(R.id.card_view_top_sales_layout).setVisibility(View.INVISIBLE);
    }

    private void showDashInvoicesProgress()
    {
        dashInvoicesLayout.findViewById(R.id.productsProgressBar).setVisibility(View.VISIBLE);
        dashInvoicesLayout.findViewById(R.id.averageProgressBar).setVisibility(View.VISIBLE);
        dashInvoicesLayout.findViewById(R.id.topSalesProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Counts products on invoice details for the range through
     * DetailsOfTheInvoiceModel.getCountDistinct.
     */
    private static void ProductsInvoicesQty(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashInvoicesLayout)
    {
        TextView productsQtyText = dashInvoicesLayout.findViewById(R.id.productsQtyText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            DetailsOfTheInvoiceModel detailsOfTheInvoiceModel = new DetailsOfTheInvoiceModel(activity, deviceSetting);
            long products_quantity = detailsOfTheInvoiceModel.getCountDistinct(fromDate, toDate);

            activity.runOnUiThread(() ->
            {
                productsQtyText.setText(String.format(Locale.getDefault(), "%,d", products_quantity));
                dashInvoicesLayout.findViewById(R.id.productsProgressBar).setVisibility(View.INVISIBLE);
                dashInvoicesLayout.findViewById(R.id.card_view_products_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Mean invoice value, using the same getAllInvoiceHeader flags as the main-page invoice card
     * so the count matches.
     */
    private static void InvoicesAverage(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashInvoicesLayout)
    {
        TextView averageText = dashInvoicesLayout.findViewById(R.id.averageText);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.invoice_date) >= '" + fromDate + "' AND date(h.invoice_date) <= '" + toDate + "'";
            List<InvoiceHeaderController> invoiceHeaders = invoiceHeaderModel.getAllInvoiceHeader(whereArgs, false, true);

            activity.runOnUiThread(() ->
            {
                String invoicesAverage;

                // Reads the _AllInvoiceAmount field directly, where the main page uses its getter;
                // a zero count or zero total shows 0, and for example 8 invoices totalling 4000
                // show 500.
                if (invoiceHeaders.size() == 0 || invoiceHeaderModel._AllInvoiceAmount == 0d)
                    invoicesAverage = "RD$ " + ADGString.DecimalFormat(0d);
                else
                    invoicesAverage = "RD$ " + ADGString.DecimalFormat(invoiceHeaderModel._AllInvoiceAmount / invoiceHeaders.size());

                averageText.setText(invoicesAverage);
                dashInvoicesLayout.findViewById(R.id.averageProgressBar).setVisibility(View.INVISIBLE);
                dashInvoicesLayout.findViewById(R.id.card_view_average_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    /**
     * Bar chart of up to 10 rows from InvoiceHeaderModel.getTopInvoicing, drawn into this page's
     * topSalesHorizontalBar.
     */
    private static void TopInvoices(Activity activity,
            String fromDate,
            String toDate,
            DeviceSettingsController deviceSetting,
            ViewGroup dashInvoicesLayout)
    {
        HorizontalBarChartClass topSalesHorizontalBar = dashInvoicesLayout.findViewById(R.id.topSalesHorizontalBar);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() ->
        {
            InvoiceHeaderModel invoiceHeaderModel = new InvoiceHeaderModel(activity, deviceSetting);
            String whereArgs = " AND date(h.invoice_date) >= '" + fromDate + "' AND date(h.invoice_date) <= '" + toDate + "'";
            // Filters invoice_date through alias h, the same inclusive range as the other invoice
            // cards, and asks for at most 10 rows.
            ArrayList<TopSale> topSales = invoiceHeaderModel.getTopInvoicing(whereArgs, 10);

            activity.runOnUiThread(() ->
            {
                float[] yData = new float[topSales.size()];
                String[] xData = new String[topSales.size()];
                String[] selectedData = new String[topSales.size()];

                for(int x=0;x<topSales.size();x++)
                {
                    yData[x] = (float) topSales.get(x).getAmount();
                    xData[x] = topSales.get(x).getCustomer_code();
                    selectedData[x] = topSales.get(x).getCustomer_name() + " (" + topSales.get(x).getQuantity() + ")";
                }

                if(xData.length > 0)
                {
                    topSalesHorizontalBar.setHorizontalBarChart("", xData, yData,"",
                            selectedData);

                    topSalesHorizontalBar.getLegend().setEnabled(false);
                    topSalesHorizontalBar.setPinchZoom(true);
                }

                dashInvoicesLayout.findViewById(R.id.topSalesProgressBar).setVisibility(View.INVISIBLE);
                dashInvoicesLayout.findViewById(R.id.card_view_top_sales_layout).setVisibility(View.VISIBLE);
            });

            handler.post(() -> {});
        });
    }

    //endregion
}
