package com.pelranix.sdmv2.repositories;

import java.net.Socket;

/*
    La interfaz PrinterServerListenerRepository define el método que
    PrinterServerRepository invoca al recibir una conexión.
 */

interface  PrinterServerListenerRepository {
    // Se invoca al recibir una conexión
    void onConnect(Socket socket);
}
