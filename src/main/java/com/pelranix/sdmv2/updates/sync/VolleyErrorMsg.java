/*
 * Turns a Volley error into a Spanish message chosen by its concrete error class, followed by the
 * error's own message text; any class not matched gets the generic "Error inesperado" text.
 */
package com.pelranix.sdmv2.updates.sync;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorMsg {
    //region VALIDATIONS VOLLEY ERROR RESPONSE
    public static String onErrorResponse(VolleyError error){
        String message="";
        if(error instanceof TimeoutError){
            message ="Error de red, tiempo de espera agotado: "+ error.getMessage();
        }
        else if(error instanceof NoConnectionError){
            message = "Error de red, no hay conexión: "+ error.getMessage();
        }
        else if(error instanceof AuthFailureError){

            message = "Error de red, autenticación fallida: "+ error.getMessage();
        }
        else if(error instanceof ServerError){
            message = "Error de red, el servidor no responde: "+ error.getMessage();

        }
        else if(error instanceof NetworkError){
            message = "Error de red, error de conexión: "+ error.getMessage();

        }
        else if(error instanceof ParseError){
            message = "Error interno (Parse Error): "+ error.getMessage();
        }else{
            message = "Error inesperado: "+ error.getMessage();
        }

        return message;
    }
    //endregion
}
