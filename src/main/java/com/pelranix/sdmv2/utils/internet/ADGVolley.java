/*
 * Turns a Volley request failure into an error dialog. onErrorResponse picks a text for the error,
 * stores it in the static error_message, then passes title, message and icon to ADGAlertDialog.
 * Because the field is static, the last failure's text stays readable after the call.
 */
package com.pelranix.sdmv2.utils.internet;

import android.app.Activity;

import com.pelranix.sdmv2.adgu.libs.ADGAlertDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ADGVolley {

    /**
     * Variable que se utiliza como parametro al mostrar el mensaje de error en pantalla
     */
    public static String error_message = "";

    public static void onErrorResponse(Activity context, VolleyError error, String title) {
        if (error instanceof TimeoutError) {
            error_message = "Tiempo de espera agotado...";
        } else if (isServerProblem(error)) {
            error_message = handleServerError(error);
        } else if (isNetworkProblem(error)) {
            error_message = "No existe conexión a internet";
        } else {
            // Any other error falls back to its own message, which may be null.
            error_message = error.getMessage();
        }

        ADGAlertDialog.setTitle(title);
        ADGAlertDialog.setMessage("Ha ocurrido un error al realizar la petición al Webservices:\n" + error_message);
        ADGAlertDialog.setIcon(2);
        ADGAlertDialog.Message(context);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    private static String handleServerError(Object err) {
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // With a response, 401 and 422 get a fixed no-permission text, while 404 and every
            // other code return the body bytes decoded with the platform default charset. Without
            // a response, the error's toString is used.
            switch (response.statusCode) {
                case 404:
                    return new String(response.data);
                case 422:
                case 401:
                    return "Usted no tiene permisos para acceder a este servicio. ";
                default:
                    return new String(response.data);
        }

    }
        return error.toString();
    }
}
