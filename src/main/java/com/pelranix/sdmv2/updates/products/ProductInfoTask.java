/*
 * Loads one product's picture and details and shows them in an info dialog. execute shows a
 * spinner, then on a single background thread picks a bitmap from a file in the SDMPICS folder or
 * from the product's base64 image. It then asks the UI thread to open the dialog, whose runnable
 * fills every field from the ProductsController and hides or shows the stock row according to the
 * SettingsController. The spinner is dismissed last through the main looper. When the product is
 * null, no dialog opens, but the spinner is still dismissed.
 */
package com.pelranix.sdmv2.updates.products;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.controllers.ProductsController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.image.ImageUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductInfoTask {

    private final WeakReference<Activity> activity;
    private final ProductsController product;
    private final SettingsController settings;
    /**
     * Written on the worker thread and read later by the dialog runnable on the UI thread, so it
     * carries the chosen image between the two.
     */
    private Bitmap bitmap;

    public ProductInfoTask(Activity activity, ProductsController product, SettingsController settings) {
        this.activity = new WeakReference<>(activity);
        this.product = product;
        this.settings = settings;
    }

    public void execute() {

        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(this.activity.get());
        customProgressBarSpinner.show("Cargando producto...", false);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            if (product != null) {
                // Reset on each run so an image from an earlier execute on the same task is not
                // shown again.
                bitmap = null;

                File file = new File(Environment.getExternalStorageDirectory(), "SDMPICS");

                if (file.exists()) {
                    String[] files_list = new File(String.valueOf(file)).list();
                    if (files_list != null) {
                        // Every file in the folder is checked and each match overwrites bitmap, so
                        // the last matching name in the listing order wins.
                        for (String s : files_list) {
                            // The name has to be the product code followed by .jpg, .png or .jpeg,
                            // all lower case or all upper case; for code A1 these are A1.jpg,
                            // A1.PNG and so on.
                            if (s.matches(product.getProductCode() + ".jpg") ||
                                    s.matches(product.getProductCode() + ".png") ||
                                    s.matches(product.getProductCode() + ".jpeg") ||
                                    s.matches(product.getProductCode() + ".JPG") ||
                                    s.matches(product.getProductCode() + ".PNG") ||
                                    s.matches(product.getProductCode() + ".JPEG")) {

                                bitmap = BitmapFactory.decodeFile(file.getPath() + "/" + s);
                            }
                        }
                    }
                } else if (!product.getImage().isEmpty()) {
                    bitmap = ImageUtil.base64ToBitmap(product.getImage());
                }

                activity.get().runOnUiThread(() -> {

                    // Handed to CustomInfo and run against the inflated layout through
                    // ADGAlertDialog.viewObject; the null checks skip all filling when that
                    // reference is absent or cleared.
                    Runnable r = () -> {
                        if (ADGAlertDialog.viewObject != null && ADGAlertDialog.viewObject.get() != null) {

                            // Indexed by getProductFormat below, so the format value must be a
                            // valid position in this array; format 0 shows the first entry.
                            String[] format_array = activity.get().getResources().getStringArray(R.array.array_products_format);

                            final SubsamplingScaleImageView imageViewProduct = ADGAlertDialog.viewObject.get().findViewById(R.id.imageViewProduct);
                            final ImageView imageViewOffer = ADGAlertDialog.viewObject.get().findViewById(R.id.imageViewOffer);

                            final TextView product_code = ADGAlertDialog.viewObject.get().findViewById(R.id.productCode);
                            final TextView product_reference = ADGAlertDialog.viewObject.get().findViewById(R.id.productReference);
                            final TextView product_second_reference = ADGAlertDialog.viewObject.get().findViewById(R.id.productSecondReference);
                            final TextView product_name = ADGAlertDialog.viewObject.get().findViewById(R.id.productName);
                            final TextView product_unit = ADGAlertDialog.viewObject.get().findViewById(R.id.productUnit);
                            final TextView product_format = ADGAlertDialog.viewObject.get().findViewById(R.id.productFormat);
                            final TextView product_brand = ADGAlertDialog.viewObject.get().findViewById(R.id.productBrand);
                            final TextView product_use = ADGAlertDialog.viewObject.get().findViewById(R.id.productUse);
                            final TextView product_classification = ADGAlertDialog.viewObject.get().findViewById(R.id.productClassification);
                            final TextView product_subclassification = ADGAlertDialog.viewObject.get().findViewById(R.id.productSubclassification);
                            final TextView product_family = ADGAlertDialog.viewObject.get().findViewById(R.id.productFamily);
                            final TextView product_packaging = ADGAlertDialog.viewObject.get().findViewById(R.id.productPackaging);
                            final TextView product_in_stock_label = ADGAlertDialog.viewObject.get().findViewById(R.id.productInStockLabel);
                            final TextView product_in_stock = ADGAlertDialog.viewObject.get().findViewById(R.id.productInStock);
                            final TextView product_price = ADGAlertDialog.viewObject.get().findViewById(R.id.productPrice);

                            final TextView expiration_date_text = ADGAlertDialog.viewObject.get().findViewById(R.id.expiration_date_text);

                            // Uses SubsamplingScaleImageView, so a large bitmap can be zoomed;
                            // with no bitmap the img_no_image drawable is loaded instead.
                            imageViewProduct.setImage(bitmap != null ? ImageSource.bitmap(bitmap) : ImageSource.resource(R.drawable.img_no_image));
                            // INVISIBLE rather than GONE keeps the offer badge's space in the
                            // layout, so the other views do not shift.
                            imageViewOffer.setVisibility(product.getProductOffer() != 0 ? View.VISIBLE : View.INVISIBLE);

                            // A single setting controls both the stock label and its value, so
                            // they are always shown or hidden together; any nonzero value shows
                            // them.
                            product_in_stock_label.setVisibility(settings.getShow_product_existence() != 0 ? View.VISIBLE : View.INVISIBLE);
                            product_in_stock.setVisibility(settings.getShow_product_existence() != 0 ? View.VISIBLE : View.INVISIBLE);

                            product_code.setText(product.getProductCode());
                            product_reference.setText(product.getProductReference());
                            product_second_reference.setText(product.getProductSecondReference());
                            product_name.setText(product.getProductName());
                            product_unit.setText(product.getProductUnitName());
                            product_format.setText(format_array[product.getProductFormat()]);
                            product_brand.setText(product.getProductBrandName());
                            product_use.setText(product.getProductUse());
                            product_classification.setText(product.getProductClassificationName());
                            product_subclassification.setText(product.getProductSubclassificationName());
                            product_family.setText(product.getProductFamilyName());
                            product_packaging.setText(String.valueOf(product.getProductPackaging()));
                            // Stock and price are passed through ADGString.DecimalFormat, while
                            // packaging above is only converted with String.valueOf.
                            product_in_stock.setText(ADGString.DecimalFormat(product.getProductInStock()));
                            product_price.setText(ADGString.DecimalFormat(product.getProductPrice()));

                            expiration_date_text.setText(product.getExpirationDate());
                        }
                    };

                    // Title, icon and button text are set on ADGAlertDialog before CustomInfo is
                    // called so that this dialog picks them up.
                    ADGAlertDialog.setTitle(product.getProductName());
                    ADGAlertDialog.setIcon(4);
                    ADGAlertDialog.setMessagePositiveButton("OK");
                    ADGAlertDialog.CustomInfo(activity.get(), R.layout.dialog_product_info, r);
                });
            }
            // Runs whether or not the product was null, and after the dialog request already
            // queued on the main looper.
            handler.post(customProgressBarSpinner::dismiss);
        });
    }
}
