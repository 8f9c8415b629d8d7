/*
 * Lets the user enter how many bills and coins of each of ten denominations make up a bank
 * deposit, and compares their sum with the deposit's cash amount. onCreate reads the deposit id
 * from the intent and wires the views, and onResume loads the deposit and fills the header. A
 * single shared TextWatcher turns each edit into a count and subtotal for one denomination, then
 * recomputes the grand total. Counts and subtotals live in instance fields, which the next menu
 * item reads to check the total, ask for confirmation, save one BankDepositMoneyCounter per
 * positive count and open the deposit list.
 */
package com.pelranix.sdmv2.updates.bank_deposit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

public class BankDepositMoneyCounterActivity extends SDMActivity {

    private Activity activity;

    /**
     * Loaded in onResume. It stays null when the id is 0 or no deposit is found; then the total is
     * never colored and the next action returns without saving.
     */
    private BankDeposit bankDeposit;

    private TextView textViewDepositId;
    private TextView textViewDepositDate;
    private TextView textViewTotalAmount;
    private TextView totalCounterText;

    private TextView twoThousandTotalText;
    private TextView oneThousandTotalText;
    private TextView fiveHundredTotalText;
    private TextView twoHundredTotalText;
    private TextView oneHundredTotalText;
    private TextView fiftyTotalText;
    private TextView twentyFiveTotalText;
    private TextView tenTotalText;
    private TextView fiveTotalText;
    private TextView oneTotalText;

    private EditText twoThousandEditText;
    private EditText oneThousandEditText;
    private EditText fiveHundredEditText;
    private EditText twoHundredEditText;
    private EditText oneHundredEditText;
    private EditText fiftyEditText;
    private EditText twentyFiveEditText;
    private EditText tenEditText;
    private EditText fiveEditText;
    private EditText oneEditText;

    /**
     * Parsed from the intent extra in onCreate; 0 means none was supplied, and onResume only
     * queries the model for positive ids.
     */
    private int bank_deposit_id;
    /**
     * Last parsed count per denomination, written only by the matching setter. saveMoneyCounter
     * reads these fields, not the EditTexts, so the setters are what keep them in step with the
     * inputs.
     */
    private int twoThousandCounter;
    private int oneThousandCounter;
    private int fiveHundredCounter;
    private int twoHundredCounter;
    private int oneHundredCounter;
    private int fiftyCounter;
    private int twentyFiveCounter;
    private int tenCounter;
    private int fiveCounter;
    private int oneCounter;

    /**
     * Subtotal per denomination, count times face value. setTotalCounter sums all ten, so each
     * setter must update its subtotal before the sum is taken.
     */
    private double twoThousandTotal;
    private double oneThousandTotal;
    private double fiveHundredTotal;
    private double twoHundredTotal;
    private double oneHundredTotal;
    private double fiftyTotal;
    private double twentyFiveTotal;
    private double tenTotal;
    private double fiveTotal;
    private double oneTotal;

    /**
     * Sum of the ten subtotals, recomputed after each successful edit. It is compared with the
     * deposit's cash amount both for coloring and in checkMoneyCounter.
     */
    private double totalCounter;

    /**
     * Routes the system back action to closeWindow, the same method the toolbar navigation button
     * calls.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_deposit_money_counter);
        // Registered with this activity as lifecycle owner, so the dispatcher only uses the
        // callback while the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> closeWindow());

        // Kept so lambdas and the inner TextWatcher can reach the activity through getActivity();
        // it is null until onCreate reaches this line.
        activity = this;

        // The id arrives as a String extra, not an int. Missing extras or a missing key give 0,
        // and a null value, or a value stored as another type, falls back to "0". A present string
        // must be a decimal integer, or parseInt throws here.
        bank_deposit_id = getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(BankDepositModel.getKeyBankDepositId())
                ? Integer.parseInt(getIntent().getExtras().getString(BankDepositModel.getKeyBankDepositId(), "0"))
                : 0;

        // Must run after setContentView, because every findViewById it makes searches the inflated
        // layout.
        linkObjectsToViews();
    }

    public Activity getActivity() {
        return activity;
    }

    public void closeWindow() {
    }

    /**
     * Sends the deposit id to BankDepositListActivity as a String extra, under the same key this
     * screen reads on start.
     */
    private void goToBankDepositListActivity(long bank_deposit_id) {
        String[] keyBankDepositId = {BankDepositModel.getKeyBankDepositId()};
        String[] valueBankDepositId = {String.valueOf(bank_deposit_id)};

        // The first array holds the key and the second holds the value at the same index, one
        // entry each here.
        ArrayList<String[]> putExtras = new ArrayList<>();
        putExtras.add(keyBankDepositId);
        putExtras.add(valueBankDepositId);

        new ADGCloseAndStartActivity(
                getActivity(),
                false,
                BankDepositListActivity.class,
                R.string.app_name_large,
                putExtras
        );
    }

    /**
     * Looks up every header, subtotal and input view, then attaches one shared TextWatcher to all
     * ten inputs, so every edit ends up in textWatcher.afterTextChanged.
     */
    private void linkObjectsToViews() {
        textViewDepositId = findViewById(R.id.textViewDepositId);
        textViewDepositDate = findViewById(R.id.textViewDepositDate);
        textViewTotalAmount = findViewById(R.id.textViewTotalAmount);

        //Text
        twoThousandTotalText = findViewById(R.id.twoThousandTotalText);
        oneThousandTotalText = findViewById(R.id.oneThousandTotalText);
        fiveHundredTotalText = findViewById(R.id.fiveHundredTotalText);
        twoHundredTotalText = findViewById(R.id.twoHundredTotalText);
        oneHundredTotalText = findViewById(R.id.oneHundredTotalText);
        fiftyTotalText = findViewById(R.id.fiftyTotalText);
        twentyFiveTotalText = findViewById(R.id.twentyFiveTotalText);
        tenTotalText = findViewById(R.id.tenTotalText);
        fiveTotalText = findViewById(R.id.fiveTotalText);
        oneTotalText = findViewById(R.id.oneTotalText);

        totalCounterText = findViewById(R.id.totalCounterText);

        //Edit text
        twoThousandEditText = findViewById(R.id.twoThousandEditText);
        oneThousandEditText = findViewById(R.id.oneThousandEditText);
        fiveHundredEditText = findViewById(R.id.fiveHundredEditText);
        twoHundredEditText = findViewById(R.id.twoHundredEditText);
        oneHundredEditText = findViewById(R.id.oneHundredEditText);
        fiftyEditText = findViewById(R.id.fiftyEditText);
        twentyFiveEditText = findViewById(R.id.twentyFiveEditText);
        tenEditText = findViewById(R.id.tenEditText);
        fiveEditText = findViewById(R.id.fiveEditText);
        oneEditText = findViewById(R.id.oneEditText);

        // textWatcher is a field initialized when the activity is constructed, so it is already
        // non-null here even though it is declared further down the class.
        twoThousandEditText.addTextChangedListener(textWatcher);
        oneThousandEditText.addTextChangedListener(textWatcher);
        fiveHundredEditText.addTextChangedListener(textWatcher);
        twoHundredEditText.addTextChangedListener(textWatcher);
        oneHundredEditText.addTextChangedListener(textWatcher);
        fiftyEditText.addTextChangedListener(textWatcher);
        twentyFiveEditText.addTextChangedListener(textWatcher);
        tenEditText.addTextChangedListener(textWatcher);
        fiveEditText.addTextChangedListener(textWatcher);
        oneEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new model is built on each resume, using deviceSetting, a field inherited from
        // SDMActivity.
        BankDepositModel bankDepositModel = new BankDepositModel(getActivity(), deviceSetting);

        if (bank_deposit_id > 0) {
            // Queried again on every resume; a null result leaves the header as it was and
            // bankDeposit null.
            bankDeposit = bankDepositModel.get(bank_deposit_id);
            if (bankDeposit != null) {
                textViewDepositId.setText(String.valueOf(bankDeposit.getBank_deposit_id()));
                textViewDepositDate.setText(DateTime.getDateFormat(bankDeposit.getBank_deposit_date()));

                // Currency label, one space, then the formatted cash amount; setTotalCounter
                // builds the running total the same way, so the two read alike.
                String totalAmount =
                        getString(R.string.currency_rd)
                                + ADGString.space(1)
                                + ADGString.DecimalFormat(bankDeposit.getCash_amount());

                textViewTotalAmount.setText(totalAmount);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies item_next, which onOptionsItemSelected maps to
        // checkMoneyCounter.
        getMenuInflater().inflate(R.menu.menu_bank_deposit_money_counter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            checkMoneyCounter();
            return true;
        }
        // Any other item falls through to the superclass's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes one denomination and the grand total after any edit in the ten inputs.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // An empty field counts as 0, so clearing an input resets that denomination. Text
                // that is not a number or is outside int range makes parseInt throw; the catch
                // then shows a toast and skips both the setter and the total, so that field's last
                // good count stays.
                int counterValue = (!s.toString().isEmpty()) ? Integer.parseInt(s.toString()) : 0;
                // Picks the input whose current text has the same hash as the edited Editable and
                // calls that denomination's setter; when none matches, only the total is
                // refreshed.
                if (twoThousandEditText.getText().hashCode() == s.hashCode()) {
                    setTwoThousand(counterValue);
                } else if (oneThousandEditText.getText().hashCode() == s.hashCode()) {
                    setOneThousand(counterValue);
                } else if (fiveHundredEditText.getText().hashCode() == s.hashCode()) {
                    setFiveHundred(counterValue);
                } else if (twoHundredEditText.getText().hashCode() == s.hashCode()) {
                    setTwoHundred(counterValue);
                } else if (oneHundredEditText.getText().hashCode() == s.hashCode()) {
                    setOneHundred(counterValue);
                } else if (fiftyEditText.getText().hashCode() == s.hashCode()) {
                    setFifty(counterValue);
                } else if (twentyFiveEditText.getText().hashCode() == s.hashCode()) {
                    setTwentyFive(counterValue);
                } else if (tenEditText.getText().hashCode() == s.hashCode()) {
                    setTen(counterValue);
                } else if (fiveEditText.getText().hashCode() == s.hashCode()) {
                    setFive(counterValue);
                } else if (oneEditText.getText().hashCode() == s.hashCode()) {
                    setOne(counterValue);
                }

                // Runs after every successful parse, so the total and its color always reflect all
                // ten current subtotals.
                setTotalCounter();

            } catch (NumberFormatException e) {
                FancyToast.makeText(getActivity(), "Parse error: " + e, FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        }
    };

    /**
     * Each setter stores the count, multiplies it by the face value and shows the subtotal; for
     * example, 3 bills here give 3 × 2000 = 6000.
     */
    private void setTwoThousand (int twoThousandCounter) {
        this.twoThousandCounter = twoThousandCounter;
        twoThousandTotal = twoThousandCounter * 2000;
        twoThousandTotalText.setText(ADGString.DecimalFormat(twoThousandTotal));
    }

    private void setOneThousand (int oneThousandCounter) {
        this.oneThousandCounter = oneThousandCounter;
        oneThousandTotal = oneThousandCounter * 1000;
        oneThousandTotalText.setText(ADGString.DecimalFormat(oneThousandTotal));
    }

    private void setFiveHundred (int fiveHundredCounter) {
        this.fiveHundredCounter = fiveHundredCounter;
        fiveHundredTotal = fiveHundredCounter * 500;
        fiveHundredTotalText.setText(ADGString.DecimalFormat(fiveHundredTotal));
    }

    private void setTwoHundred (int twoHundredCounter) {
        this.twoHundredCounter = twoHundredCounter;
        twoHundredTotal = twoHundredCounter * 200;
        twoHundredTotalText.setText(ADGString.DecimalFormat(twoHundredTotal));
    }

    private void setOneHundred (int oneHundredCounter) {
        this.oneHundredCounter = oneHundredCounter;
        oneHundredTotal = oneHundredCounter * 100;
        oneHundredTotalText.setText(ADGString.DecimalFormat(oneHundredTotal));
    }

    private void setFifty (int fiftyCounter) {
        this.fiftyCounter = fiftyCounter;
        fiftyTotal = fiftyCounter * 50;
        fiftyTotalText.setText(ADGString.DecimalFormat(fiftyTotal));
    }

    /**
     * For example, 4 pieces here give 4 × 25 = 100.
     */
    private void setTwentyFive (int twentyFiveCounter) {
        this.twentyFiveCounter = twentyFiveCounter;
        twentyFiveTotal = twentyFiveCounter * 25;
        twentyFiveTotalText.setText(ADGString.DecimalFormat(twentyFiveTotal));
    }

    private void setTen (int tenCounter) {
        this.tenCounter = tenCounter;
        tenTotal = tenCounter * 10;
        tenTotalText.setText(ADGString.DecimalFormat(tenTotal));
    }

    private void setFive (int fiveCounter) {
        this.fiveCounter = fiveCounter;
        fiveTotal = fiveCounter * 5;
        fiveTotalText.setText(ADGString.DecimalFormat(fiveTotal));
    }

    private void setOne (int oneCounter) {
        this.oneCounter = oneCounter;
        // The face value is 1, so the subtotal equals the count.
        oneTotal = oneCounter;
        oneTotalText.setText(ADGString.DecimalFormat(oneTotal));
    }

    /**
     * Adds the ten subtotals, shows the sum with the currency label, then colors the text by
     * comparing it with the deposit's cash amount.
     */
    private void setTotalCounter () {
        totalCounter =
                twoThousandTotal +
                oneThousandTotal +
                fiveHundredTotal +
                twoHundredTotal +
                oneHundredTotal +
                fiftyTotal +
                twentyFiveTotal +
                tenTotal +
                fiveTotal +
                oneTotal;

        String counterText =
                getString(R.string.currency_rd)
                        + ADGString.space(1)
                        + ADGString.DecimalFormat(totalCounter);

        totalCounterText.setText(counterText);

        //compare with the deposit's cash amount
        if (bankDeposit == null) {
            // Without a loaded deposit there is nothing to compare, so the text keeps its current
            // color.
            return;
        }
        // Uses one color when short of the cash amount, one when equal and one when over. For
        // example, a cash amount of 3550 against one 2000, one 1000, one 500 and one 50 gives
        // exactly 3550, the equal case; clearing the 50 gives 3500, the short case.
        if (totalCounter < bankDeposit.getCash_amount()){
            totalCounterText.setTextColor(Color.parseColor("#F44336"));
        } else if (totalCounter == bankDeposit.getCash_amount()) {
            totalCounterText.setTextColor(Color.parseColor("#43A047"));
        } else if (totalCounter > bankDeposit.getCash_amount()) {
            totalCounterText.setTextColor(Color.parseColor("#1E88E5"));
        }
    }

    /**
     * Runs from the next menu item; without a loaded deposit it returns without saving.
     */
    private void checkMoneyCounter() {

        if (bankDeposit == null) {
            return;
        }
        // Any difference, short or over, opens a yes/no dialog that shows both formatted totals
        // and passes saveMoneyCounter as its action; equal totals go straight to saveMoneyCounter.
        if (totalCounter != bankDeposit.getCash_amount()) {

            CreateDialog.YesNo(
                    getActivity(),
                    "Diferencia en desglose",
                    "Existe una diferencia entre el total en efectivo [" + ADGString.DecimalFormat(bankDeposit.getCash_amount()) + "] y el total en desglose ["+ ADGString.DecimalFormat(totalCounter) +"] ¿Desea Continuar?",
                    this::saveMoneyCounter,
                    R.mipmap.ic_alert_new
            );

        } else {

            // saveMoneyCounter opens its own confirmation dialog, so nothing is written directly
            // from this method.
            saveMoneyCounter();

        }
    }

    /**
     * Builds the save work as a Runnable and hands it to a yes/no dialog; nothing is inserted
     * until that Runnable runs.
     */
    private void saveMoneyCounter() {
        // Reads bankDeposit without a null check; checkMoneyCounter, its only caller here, returns
        // early when bankDeposit is null. The counts are read when the Runnable runs, not when the
        // dialog opens.
        Runnable method = () -> {

            // Adds one entry per denomination with a positive count and leaves out zero or
            // negative counts, so an all-zero breakdown inserts an empty list.
            ArrayList<BankDepositMoneyCounter> bankDepositMoneyCounters = new ArrayList<>();

            //two thousands
            if (twoThousandCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                twoThousandCounter,
                                2000d,
                                false
                        )
                );
            }

            //one thousands
            if (oneThousandCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                oneThousandCounter,
                                1000d,
                                false
                        )
                );
            }

            //five hundreds
            if (fiveHundredCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                fiveHundredCounter,
                                500d,
                                false
                        )
                );
            }

            //two hundreds
            if (twoHundredCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                twoHundredCounter,
                                200d,
                                false
                        )
                );
            }

            //one hundreds
            if (oneHundredCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                oneHundredCounter,
                                100d,
                                false
                        )
                );
            }

            //fifty
            if (fiftyCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                fiftyCounter,
                                50d,
                                false
                        )
                );
            }

            //twenty five
            if (twentyFiveCounter > 0){
                // From 25 down to 1 the entries are flagged as coins, while 50 and above are saved
                // with coin false; the adapter picks its row icon from this flag.
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                twentyFiveCounter,
                                25d,
                                true
                        )
                );
            }

            //ten
            if (tenCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                tenCounter,
                                10d,
                                true
                        )
                );
            }

            //five
            if (fiveCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                fiveCounter,
                                5d,
                                true
                        )
                );
            }

            //one
            if (oneCounter > 0){
                bankDepositMoneyCounters.add(
                        new BankDepositMoneyCounter(
                                bankDeposit.getBank_deposit_id(),
                                oneCounter,
                                1d,
                                true
                        )
                );
            }

            // Inserts all entries in one call, then opens the deposit list.
            BankDepositMoneyCounterModel bankDepositMoneyCounterModel = new BankDepositMoneyCounterModel(getActivity());
            bankDepositMoneyCounterModel.insert(bankDepositMoneyCounters);

            // Passes the id of the loaded deposit, widened from int to the method's long parameter
            // and turned back into a String extra there.
            goToBankDepositListActivity(bankDeposit.getBank_deposit_id());

        };

        CreateDialog.YesNo(
                getActivity(),
                "Desglose de efectivo",
                "¿Desea guardar el desglose?",
                method,
                R.drawable.ic_cash_gray
        );
    }

}
