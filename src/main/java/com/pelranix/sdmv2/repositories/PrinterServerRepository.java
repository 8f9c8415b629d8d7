package com.pelranix.sdmv2.repositories;

import java.io.IOException;
import java.net.ServerSocket;

/*
    La clase PrinterServerRepository espera en el puerto 9100 la conexión de una impresora de red
    y entrega cada socket aceptado a PrinterServerListenerRepository.
 */

class PrinterServerRepository {

    private static final int PORT = 9100;
    private final ServerSocket serverSocket;

    PrinterServerRepository(PrinterServerListenerRepository listener) throws IOException {
        serverSocket = new ServerSocket(PORT);
        new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    listener.onConnect(serverSocket.accept());
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) e.printStackTrace();
                }
            }
        }).start();
    }

    // Deja de esperar conexiones
    void close() throws IOException {
        serverSocket.close();
    }
}
