package com.pelranix.sdmv2.updates.customer_dashboard;

/**
 * Opción del tablero del cliente: título, código de módulo, icono y la acción que ejecuta al tocarla.
 */
public class CustomerOption {

    private final String tittle, code;
    private final int image;
    private final Runnable action;

    public CustomerOption(String tittle, String code, int image, Runnable action) {
        this.tittle = tittle;
        this.code = code;
        this.image = image;
        this.action = action;
    }

    public String getTittle() {
        return tittle;
    }

    public int getImage() {
        return image;
    }

    public Runnable getAction() {
        return action;
    }
}
