/*
 * Builds a calculator dialog in code: a display TextView above rows of buttons taken from KEYS.
 * Each button calls press, which edits the expression buffer and refreshes the display. On "=",
 * the static calculate splits the text into BigDecimal numbers and operator characters, folds ×
 * and ÷ from left to right, then applies + and - from left to right. expression and
 * textViewDisplay are shared between buildView and press, so press needs buildView to have run
 * first.
 */
package com.pelranix.sdmv2.adgu.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelranix.sdmv2.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * Class managed to show a Calculator in a Dialog. × and ÷ go before + and -.
 */

public class ADGCalculator {

    /**
     * Only used to test membership of single characters; the order does not matter.
     */
    private static final String OPERATORS = "+-×÷";
    /**
     * The last row has two keys; each button has weight 1, so those two share the full row width.
     */
    private static final String[][] KEYS = {{"7", "8", "9", "÷"}, {"4", "5", "6", "×"}, {"1", "2", "3", "-"}, {"0", ".", "=", "+"}, {"C", "⌫"}};

    private final StringBuilder expression = new StringBuilder();
    /**
     * Set in buildView; press dereferences it, so it fails until the dialog view exists.
     */
    private TextView textViewDisplay;

    public ADGCalculator(Activity activity) {
        try {
            // runOnUiThread runs the code at once on the UI thread and posts it from any other
            // thread.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle("Calculadora")
                    .setIcon(R.drawable.ic_calculator)
                    .setView(buildView(activity))
                    .setPositiveButton("Cerrar", (dialog, id) -> dialog.cancel())
                    .create().show());
        } catch (Exception ex) {
            // Only sees exceptions thrown while building the dialog inline on the UI thread;
            // posted work fails outside this try.
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                Log.e("Exception", ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    private LinearLayout buildView(Activity activity) {
        // 12 dp in pixels; for example, 36 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        textViewDisplay = new TextView(activity);
        textViewDisplay.setGravity(Gravity.END);
        textViewDisplay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textViewDisplay.setPadding(0, 0, 0, padding);
        textViewDisplay.setText("0");
        layout.addView(textViewDisplay);

        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(activity);
            for (String key : row) {
                Button button = new Button(activity);
                button.setText(key);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                button.setOnClickListener(v -> press(key));
                line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            layout.addView(line);
        }
        return layout;
    }

    /**
     * Method managed to apply a key to the expression and show it
     */

    public void press(String key) {
        int length = expression.length();
        // A space when the buffer is empty, so it never matches an operator.
        char last = length > 0 ? expression.charAt(length - 1) : ' ';
        // The number being typed; "12+3.4" gives "3.4", and "-5" gives "-5" because index 0 is
        // never treated as an operator.
        String current = expression.substring(lastOperatorIndex() + 1);

        switch (key) {
            case "C":
                expression.setLength(0);
                break;
            case "⌫":
                if (length > 0) {
                    expression.setLength(length - 1);
                }
                break;
            case ".":
                if (!current.contains(".")) {
                    // Adds a leading zero when the number is empty or only "-", so "5×" becomes
                    // "5×0." and "-" becomes "-0.".
                    expression.append(current.isEmpty() || current.equals("-") ? "0." : ".");
                }
                break;
            case "=":
                try {
                    // On success the result replaces the whole expression, so typing continues
                    // from it.
                    String result = calculate(expression.toString());
                    expression.setLength(0);
                    expression.append(result);
                } catch (ArithmeticException ex) {
                    // The return skips the last setText, which would replace the message with "0".
                    expression.setLength(0);
                    textViewDisplay.setText("No se puede dividir entre cero");
                    return;
                }
                break;
            default:
                if (OPERATORS.contains(key)) {
                    // An operator after another one replaces it; only "-" may start the expression.
                    if (OPERATORS.indexOf(last) >= 0) {
                        // A lone leading "-" is kept, not replaced, so "-" followed by "×" stays
                        // "-"; "5+" followed by "×" becomes "5×".
                        if (length > 1) {
                            expression.setCharAt(length - 1, key.charAt(0));
                        }
                    } else if (length > 0 || key.equals("-")) {
                        expression.append(key);
                    }
                } else {
                    // Digits are appended as typed, so "07" can appear; BigDecimal reads it as 7.
                    expression.append(key);
                }
        }
        textViewDisplay.setText(expression.length() == 0 ? "0" : expression.toString());
    }

    private int lastOperatorIndex() {
        int index = -1;
        // Starts at 1 so a leading minus is skipped; with no operator it returns -1, and
        // substring(0) then gives the whole text.
        for (int i = 1; i < expression.length(); i++) {
            if (OPERATORS.indexOf(expression.charAt(i)) >= 0) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Method managed to evaluate an expression such as "2+3×4" (gives "14"). A trailing operator is ignored.
     */

    public static String calculate(String text) {
        // Removes every trailing operator, so "3+" becomes "3".
        while (!text.isEmpty() && OPERATORS.indexOf(text.charAt(text.length() - 1)) >= 0) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.isEmpty()) {
            // An empty result; press then shows "0" because the buffer is empty.
            return "";
        }

        // values always holds one more entry than operators.
        ArrayList<BigDecimal> values = new ArrayList<>();
        ArrayList<Character> operators = new ArrayList<>();
        int start = 0;
        // Starts at 1 so a leading "-" belongs to the first number.
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || OPERATORS.indexOf(text.charAt(i)) >= 0) {
                values.add(new BigDecimal(text.substring(start, i)));
                if (i < text.length()) {
                    operators.add(text.charAt(i));
                }
                start = i + 1;
            }
        }

        // i is not advanced after a fold, so chains are read from left to right: "8÷2×3" becomes
        // [4,3] and then [12].
        for (int i = 0; i < operators.size(); ) {
            char operator = operators.get(i);
            if (operator == '×' || operator == '÷') {
                BigDecimal left = values.get(i), right = values.get(i + 1);
                // DECIMAL64 rounds to 16 significant digits (1÷3 gives 0.3333333333333333); a zero
                // divisor throws ArithmeticException, which press catches.
                values.set(i, operator == '×' ? left.multiply(right) : left.divide(right, MathContext.DECIMAL64));
                values.remove(i + 1);
                operators.remove(i);
            } else {
                i++;
            }
        }

        // Only + and - remain here; "2+3×4" is now [2,12] with [+], which gives 14.
        BigDecimal result = values.get(0);
        for (int i = 0; i < operators.size(); i++) {
            result = operators.get(i) == '+' ? result.add(values.get(i + 1)) : result.subtract(values.get(i + 1));
        }
        // 2.50 becomes "2.5", and toPlainString prints 100 as "100" instead of "1E+2".
        return result.stripTrailingZeros().toPlainString();
    }
}
