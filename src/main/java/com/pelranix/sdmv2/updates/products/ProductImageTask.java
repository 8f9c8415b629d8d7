/*
 * Looks up a picture for one product code in the SDMPICS folder at the root of external storage
 * and shows it in a dialog titled with the product name. execute shows a spinner, scans the folder
 * on a single background thread, passes each decoded bitmap to the UI thread to open the dialog,
 * shows an error toast when nothing matched, and then posts the spinner's dismissal to the main
 * looper.
 */
package com.pelranix.sdmv2.updates.products;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductImageTask {

    /**
     * Held weakly so the queued background work does not itself keep the activity reachable.
     */
    private final WeakReference<Activity> activity;
    private String productCode, productName;

    public ProductImageTask(Activity activity, String productCode, String productName) {
        this.activity = new WeakReference<>(activity);
        this.setProductCode(productCode);
        this.setProductName(productName);
    }

    public void execute() {

        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(this.activity.get());
        customProgressBarSpinner.show("Cargando imagen...", false);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            // Set once any file name matches; it stays false for a missing folder, a null listing
            // or no match, and all of these lead to the toast.
            boolean files = false;
            File file = new File(Environment.getExternalStorageDirectory(), "SDMPICS");

            if (file.exists()) {
                String[] files_list = new File(String.valueOf(file)).list();
                if (files_list != null) {
                    for (String s : files_list) {
                        // A name matches only when it is the code followed by .jpg, .png or .jpeg,
                        // all lower case or all upper case: for code A1 that covers A1.jpg and
                        // A1.PNG, but not A1.Jpg.
                        if (s.matches(getProductCode() + ".jpg") || s.matches(getProductCode() + ".png") || s.matches(getProductCode() + ".jpeg") || s.matches(getProductCode() + ".JPG") || s.matches(getProductCode() + ".PNG") || s.matches(getProductCode() + ".JPEG")) {
                            files = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath() + "/" + s);

                            // Each matching file opens its own dialog, so A1.jpg and A1.png
                            // together give two dialogs.
                            activity.get().runOnUiThread(() -> {

                                // Passed to CustomInfo; it reads the inflated view through
                                // ADGAlertDialog.viewObject and leaves the image unset when that
                                // reference is absent or cleared.
                                Runnable r = () -> {
                                    if (ADGAlertDialog.viewObject != null && ADGAlertDialog.viewObject.get() != null) {
                                        final ImageView imageViewProduct = ADGAlertDialog.viewObject.get().findViewById(R.id.imageViewProduct);
                                        imageViewProduct.setImageBitmap(bitmap);
                                        ADGAlertDialog.alertDialog.setIcon(R.mipmap.ic_no_image);
                                    }
                                };

                                ADGAlertDialog.setTitle(getProductName());
                                ADGAlertDialog.setIcon(4);
                                ADGAlertDialog.setMessagePositiveButton("OK");
                                ADGAlertDialog.CustomInfo(activity.get(), R.layout.dialog_product_image, r);
                            });
                        }
                    }
                }
            }
            if (!files) {
                activity.get().runOnUiThread(() -> {
                    String error_message = "No se encuentra la imagen para este producto.";
                    FancyToast.makeText(activity.get(), error_message, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                });
            }

            // Posted last from the worker, so it runs after the dialog and toast runnables already
            // queued on the main looper.
            handler.post(customProgressBarSpinner::dismiss);
        });
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
