package com.pelranix.sdmv2.async_task;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pelranix.sdmv2.controllers.CompaniesController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.HostsController;
import com.pelranix.sdmv2.controllers.SellersController;
import com.pelranix.sdmv2.models.system.CompaniesModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.HostsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.updates.sync_log.SyncLog;
import com.pelranix.sdmv2.updates.sync_log.SyncLogDetails;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.UnCaughtException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tarea base de sincronización de la aplicación.
 */
public abstract class SDMTask {

    // ATRIBUTOS DE CLASE
    public static SyncLog syncLog = null;
    public boolean receiving = true;
    /**
     * Held weakly so a pending task does not keep a finished Activity in memory.
     */
    public WeakReference<Activity> activity;
    public String url;
    public HashMap<String, String> postDataParams;
    public DeviceSettingsController deviceSetting;
    public HostsController hostsController;
    public CompaniesController company;
    public SellersController sellerController;
    public boolean error = false;
    public boolean warning = false;
    public String message = "";
    public long result = 0;

    /**
     * Constructor.
     *
     * @param activity Activity a la cual pertenece el método.
     * @param url      URL para la obtención de información.
     */
    public SDMTask(Activity activity, String url) {
        // Actividad actual:
        this.activity = new WeakReference<>(activity);
        // URL de conexión:
        this.url = url;
        // Clase para host de conexión:
        HostsModel hostsModel = new HostsModel(activity);
        // Obtener host para enlace de conexión:
        this.hostsController = hostsModel.getHost();
        // Obtener configuración del dispositivo:
        DeviceSettingsModel deviceSettingModel = new DeviceSettingsModel(activity);
        // When no device settings exist, the crash handler gets no company or seller context, and
        // no sync log is created.
        this.deviceSetting = deviceSettingModel.getDeviceSettings();

        if (deviceSetting != null) {
            SellersModel sellerModel = new SellersModel(activity, this.deviceSetting);
            // Locals shadow the fields, so in this constructor sellerController and company stay
            // null on the task.
            SellersController sellerController = sellerModel.getSeller(this.deviceSetting.getDeviceSettingSellerCode());
            CompaniesModel companiesModel = new CompaniesModel(activity);
            CompaniesController company = companiesModel.get(this.deviceSetting.getDeviceSettingCompanyCode());

            if (sellerController != null && company != null) {
                // Example subject: company name, then " (" code " - " name ") ".
                String subject = company.getCompanyName() + " (" + sellerController.getSellerCode() + " - " + sellerController.getSellerName() + ") ";

                StringBuilder body = new StringBuilder();
                body.append("Compañía: ").append(company.getCompanyID()).append(" - ")
                        .append(company.getCompanyName()).append('\n')
                        .append('\n');
                body.append("Vendedor: ").append(sellerController.getSellerCode()).append(" - ")
                        .append(sellerController.getSellerName()).append('\n')
                        .append('\n');

                // The default handler is process-wide. Each task constructed replaces it, so the
                // most recent task's context is the one reported.
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity, subject, body));
            } else {
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
            }
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
        }

        // Registro de log de envío:
        if (syncLog == null && this.deviceSetting != null) {
            // syncLog is static and created only once. Later tasks append to this first log, with
            // its fixed timestamp and type, until it is set back to null.
            syncLog = new SyncLog(
                    this.deviceSetting.getDeviceSettingCompanyCode(),
                    this.deviceSetting.getDeviceSettingSellerCode(),
                    DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"), "Descarga", new ArrayList<SyncLogDetails>());
        }
    }

    /**
     * Constructor.
     *
     * @param activity       Activity a la cual pertenece el método.
     * @param urlPhp         Servlet o nombre de la página web a la cual se desea acceder.
     * @param postDataParams Parámetros requeridos para el acceso en la página web de destino.
     */
    public SDMTask(Activity activity, String urlPhp, HashMap<String, String> postDataParams) {
        // Actividad actual:
        this.activity = new WeakReference<>(activity);
        // URL de conexión:
        this.url = urlPhp;
        // Parámetros de consulta:
        this.postDataParams = postDataParams;
        // Obtener configuración del dispositivo:
        DeviceSettingsModel deviceSettingModel = new DeviceSettingsModel(activity);
        this.deviceSetting = deviceSettingModel.getDeviceSettings();

        if (deviceSetting != null) {
            SellersModel sellerModel = new SellersModel(activity, this.deviceSetting);
            this.sellerController = sellerModel.getSeller(this.deviceSetting.getDeviceSettingSellerCode());
            CompaniesModel companiesModel = new CompaniesModel(activity);
            this.company = companiesModel.get(this.deviceSetting.getDeviceSettingCompanyCode());

            if (this.sellerController != null && this.company != null) {
                // Called only after both fields are set, so the subject and body are never empty
                // here.
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity, getExceptionSubject(), getExceptionBody()));
            } else {
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
            }
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(activity, activity));
        }

        // Registro de log de envío:
        if (syncLog == null && this.deviceSetting != null) {
            syncLog = new SyncLog(
                    this.deviceSetting.getDeviceSettingCompanyCode(),
                    this.deviceSetting.getDeviceSettingSellerCode(),
                    DateTime.getDateTime("yyyy-MM-dd HH:mm:ss"), "Descarga", new ArrayList<SyncLogDetails>());
        }
    }

    /**
     * Buscar la cantidad de registros al servlet.
     *
     * @param quantity cantidad total.
     * @return la cantidad de registros a enviar.
     */
    public int _limited(int quantity) {
        // Batch size by total count: 5001 gives 500, 5000 gives 200, 999 gives 100, 100 gives 50,
        // 99 gives 20. Zero or negative gives 0.
        int response = 0;

        if (quantity > 5000) {
            response = 500;
        } else if (quantity >= 1000) {
            response = 200;
        } else if (quantity >= 500) {
            response = 100;
        } else if (quantity >= 100) {
            response = 50;
        } else if (quantity > 0) {
            response = 20;
        }

        return response;
    }

    /**
     * Ajustar la cantidad de llamados para enviar registros al servlet.
     *
     * @param quantity cantidad total.
     * @param length   la cantidad de registros a enviar.
     * @return la cantidad de veces a invocar al servlet.
     */
    protected int _iterator(int quantity, int length) {
        // Cantidad de iteraciones para el proceso:
        int response = 0;
        // Ceiling division: for 1050 records in batches of 200, 1050 / 200 is 5 with a remainder
        // of 50, so 6 calls are made. A length of zero with a positive quantity throws
        // ArithmeticException. _limited returns 0 only when the quantity is not positive, so
        // pairing the two never divides by zero.
        if (quantity > 0) {
            // Si la división es exacta no se requiere una llamada adicional:
            if ((quantity % length) == 0) {
                response = (quantity / length);
            } else {
                response = (quantity / length) + 1;
            }
        }
        return response;
    }

    /**
     * Método utilizado para leer variables almacenadas en preferencias de sesión.
     *
     * @param activity Actividad a la cual pertenece el método.
     */
    public String[] getSessionVars(Activity activity) {
        // Nombre de usuario utilizado para la sesión:
        SharedPreferences sharedPreference = activity.getSharedPreferences("MySharedPreference", Activity.MODE_PRIVATE);
        // Both values default to "" when not stored. The preference file name and keys must match
        // wherever they are written.
        String name = sharedPreference.getString("nameKey", "");
        String password = sharedPreference.getString("passwordKey", "");
        return new String[]{name, password};
    }

    private String getExceptionSubject() {
        String response = "";

        // Returns an empty subject when either the company or the seller is missing.
        if (this.company != null && this.sellerController != null) {
            response = this.company.getCompanyName() + " (" + this.sellerController.getSellerCode() + " - " + this.sellerController.getSellerName() + ")";
        }

        return response;
    }

    private StringBuilder getExceptionBody() {
        StringBuilder response = new StringBuilder();

        // Returns an empty body when either the company or the seller is missing.
        if (this.company != null && this.sellerController != null) {
            response = new StringBuilder();
            response.append("Compañía: ").append(this.company.getCompanyID()).append(" - ")
                    .append(this.company.getCompanyName()).append('\n')
                    .append('\n');
            response.append("Vendedor: ").append(this.sellerController.getSellerCode()).append(" - ")
                    .append(this.sellerController.getSellerName()).append('\n')
                    .append('\n');
        }

        return response;
    }
}
