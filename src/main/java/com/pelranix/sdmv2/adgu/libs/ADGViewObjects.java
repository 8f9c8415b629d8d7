package com.pelranix.sdmv2.adgu.libs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Hacer referencia o desreferencia de objetos de acuerdo con la condición establecida.
 */
public class ADGViewObjects {

    /**
     * Método utilizado para desreferenciar un objeto.
     *
     * @param viewGroup          Vista en la que se va a desactivar el KeyListener de todos sus objetos hijos.
     * @param objects_not_include Objetos que NO se van a desactivar, a pesar de ser hijos del contenedor indicado.
     */
    public static void setKeyListenerNull(ViewGroup viewGroup, int[] objects_not_include) {
        // Only direct children are visited. Views inside a nested ViewGroup are never reached.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            // A child without an id reports View.NO_ID, so it is excluded only if the list
            // contains that same value.
            int res_id = view.getId();
            // A null or empty exclusion list disables every direct EditText and Spinner child.
            // Other view types are always left as they are.
            if (objects_not_include != null && objects_not_include.length > 0) {
                boolean excluded = false;
                for (int not_include : objects_not_include) {
                    if (res_id == not_include) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    if (view instanceof EditText) {
                        ((EditText) view).setKeyListener(null);
                    } else if (view instanceof Spinner) {
                        view.setEnabled(false);
                    }
                }
            } else {
                if (view instanceof EditText) {
                    ((EditText) view).setKeyListener(null);
                } else if (view instanceof Spinner) {
                    view.setEnabled(false);
                }
            }
        }
    }

}
