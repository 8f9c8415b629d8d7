package com.pelranix.sdmv2.repositories;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.models.system.UsersCompaniesModel;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/*
    La clase PrinterRepository tiene como objetivo centralizar las utilidades implementadas
    en el ayudante de impresión.
 */

public class PrinterRepository extends Repository {

    // Variables de clase
    public static final int REQUEST_GET_DEVICE = 0;                                         // Constante para identificar la solicitud de obtener un dispositivo
    /**
     * Connection state is held in static fields, so only one printer connection exists per
     * process. The close methods clear these fields.
     */
    private static BluetoothSocket bluetoothSocket;                                         // Socket de conexion bluetooth
    private static ProtocolAdapter protocolAdapter;                                         // Adaptador del protocolo de impresión
    public static Printer printer;                                                          // Instancia de la impresora
    static PrinterInformation printerInformation;                                           // Información de la impresora
    private static PrinterServerRepository printerServerRepository;                                 // Instancia del servidor de impresión
    private static Socket socket;                                                           // Socket de conexión de red
    public static boolean BLUETOOTH_IS_CONNECTED = false;                                   //Variable que indica si el bluetooth esta conectado
    public static boolean restart;                                                          // Bandera para reiniciar la conexión

    // Manejador de eventos del canal de la impresora
    private static final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

        // Evento cuando se ha leído una tarjeta encriptada
        @Override
        public void onReadEncryptedCard() {
            _Activity.get().runOnUiThread(() -> FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.msg_read_encrypted_card), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show());
        }
        // Evento cuando se ha leído una tarjeta (sin acción)
        @Override
        public void onReadCard() { }
        // Evento cuando se ha leído un código de barras (sin acción)
        @Override
        public void onReadBarcode() { }
        // Evento cuando el papel de la impresora está listo o no
        @Override
        public void onPaperReady(boolean ready) {
            _Activity.get().runOnUiThread(() -> {
                FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.msg_paper_ready), FancyToast.LENGTH_LONG, ready ? FancyToast.SUCCESS : FancyToast.WARNING, false).show();
            });
        }
        // Evento cuando la impresora se ha sobrecalentado
        @Override
        public void onOverHeated(boolean overheated) {
            _Activity.get().runOnUiThread(() -> {
                if (overheated) {
                    FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.msg_overheated), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            });
        }
        // Evento cuando la batería de la impresora es baja
        @Override
        public void onLowBattery(boolean lowBattery) {
            _Activity.get().runOnUiThread(() -> {
                if (lowBattery) {
                    FancyToast.makeText(_Activity.get(), _Activity.get().getString(R.string.msg_low_battery), FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
                }
            });
        }
    };

    // Método para mostrar mensajes de error
    public static void error(String text, boolean restart) {
        if (restart) {
            _Activity.get().runOnUiThread(() -> FancyToast.makeText(_Activity.get(), text, FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show());
            PrinterRepository.waitForConnection();
        }
    }




    // Método para ejecutar una tarea en un hilo
    public static void doJob(Runnable job) {
        // Mostrar una barra de progreso y ejecutar la tarea en un hilo separado
        _Activity.get().runOnUiThread(() -> {
            // Iniciar una barra de progreso circular
            CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(_Activity.get());
            customProgressBarSpinner.show(_Activity.get().getString(R.string.please_wait_message), false);
            // Crear un hilo para ejecutar la tarea
            Thread thread = new Thread(() -> {
                try {
                    // Procesar la tarea
                    job.run();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cerrar la barra de progreso
                    customProgressBarSpinner.dismiss();
                }
            });
            thread.start();
        });
    }

    public static boolean exists = false;



    // Método para inicializar la impresora
    private static void initPrinter(InputStream input, OutputStream output, Runnable onReady) throws IOException {
        // Crear un adaptador de protocolo y configurarlo
        protocolAdapter = new ProtocolAdapter(input, output);
        // Verificar si el protocolo está habilitado
        if (protocolAdapter.isProtocolEnabled()) {
            // Obtener el canal de la impresora y configurarlo
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
            channel.setListener(mChannelListener);
            // Crear un hilo para procesar los eventos del canal
            new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        channel.pullEvent();
                    } catch (IOException e) {
                        e.printStackTrace();
                        error(e.getMessage(), restart);
                        break;
                    }
                }
            }).start();
            // Inicializar la instancia de la impresora
            printer = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            // Inicializar la instancia de la impresora sin el protocolo
            printer = new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream());
        }
        // Obtener la información de la impresora
        printerInformation = printer.getInformation();
        // Si la impresora y la función se establecieron correctamente, las ejecuta
        if (printer != null && onReady != null){
            onReady.run();
        }
    }

    // Método para esperar la conexión
    static synchronized void waitForConnection() {
        // Cerrar la conexión activa
        closeActiveConnection();
        _Activity.get().startActivityForResult(new Intent(_Activity.get(), DeviceListActivity.class), REQUEST_GET_DEVICE);
        try {
            printerServerRepository = new PrinterServerRepository(socket -> {
                // The accepted socket is stored in the static field so closeNetworkConnection can
                // close it later. This path passes no onReady.
                PrinterRepository.socket = socket;
                try {
                    InputStream input = socket.getInputStream();
                    OutputStream output = socket.getOutputStream();
                    initPrinter(input, output, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    error(_Activity.get().getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), restart);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            _Activity.get().runOnUiThread(() -> FancyToast.makeText(_Activity.get(), e.getMessage(), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show());
        }
    }




    // Método para establecer una conexión Bluetooth y configurar la impresora
    public static void establishBluetoothConnection(String deviceAddress, Runnable onReady) {
        // Cerrar el servidor de impresión
        closePrinterServer();
        // Realizar la tarea en un hilo
        doJob(() -> {
            // Obtener el adaptador Bluetooth
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
            // Obtener el dispositivo remoto
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            // Crear el UUID de la conexión serial
            UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            // Compatibilidad con permisos de android 12 en adelante
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later, a missing BLUETOOTH_SCAN permission ends the job
                // silently, with no message and no onReady.
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Cancelar cualquier operación de descubrimiento
            bluetoothAdapter.cancelDiscovery();
            // Configurar la conexión Bluetooth y obtener los streams de entrada y salida
            InputStream input = null;
            OutputStream output = null;
            try {
                BluetoothSocket newSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Consulta el estado del bluetooth (el resultado no se usa)
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.isEnabled();
                }
                // Conecta la impresora
                newSocket.connect();
                // Libera la conexión anterior antes de usar la nueva
                closePrinterConnection();
                closeBluetoothConnection();
                bluetoothSocket = newSocket;
                // Obtiene el input y output
                input = bluetoothSocket.getInputStream();
                output = bluetoothSocket.getOutputStream();
                // Indica que el socket ya esta conectado
                BLUETOOTH_IS_CONNECTED = true;
                // Controla alguna excepción
            } catch (IOException e) {
                e.printStackTrace();
                // If the connect fails, onReady still runs when a printer from an earlier
                // connection exists, so callers print on that instance.
                if (printer != null && onReady != null){
                    onReady.run();
                }
                return;
            }
            // Configurar la impresora
            try {
                initPrinter(input, output, onReady);
            } catch (IOException e) {
                e.printStackTrace();
                error(_Activity.get().getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), restart);
            }
        });
    }



    // Método para establecer una conexión de red utilizando una dirección específica
    public static void establishNetworkConnection(String deviceAddress) {
        // Cierra el servidor de la impresora
        closePrinterServer();
        doJob(() -> {
            Socket socket;
            try {
                // Parsear la dirección del dispositivo y establecer la conexión de red
                String[] addressParts = deviceAddress.split(":");
                int port = 9100;
                try {
                    // Si se especificó el puerto, se usa, de lo contrario se usa el puerto predeterminado
                    if (addressParts.length > 1) port = Integer.parseInt(addressParts[1]);
                } catch (java.lang.NumberFormatException e) {
                    e.printStackTrace();
                }
                // Crear una instancia de Socket
                socket = new Socket(addressParts[0], port);
                // TCP_NODELAY sends small command writes at once instead of buffering them.
                socket.setKeepAlive(true);
                socket.setTcpNoDelay(true);
            } catch (IOException e) {
                // Manejar cualquier error de conexión
                error(_Activity.get().getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), restart);
                return;
            }
            // Obtener los flujos de entrada y salida del socket
            InputStream input = null;
            OutputStream output = null;
            try {
                // The local socket is copied into the static field only after the connect
                // succeeds, so a failed attempt leaves it null.
                PrinterRepository.socket = socket;
                input = PrinterRepository.socket.getInputStream();
                output = PrinterRepository.socket.getOutputStream();
            } catch (IOException e) {
                // Manejar cualquier error al obtener los flujos de entrada y salida
                error(_Activity.get().getString(R.string.msg_failed_to_connect) + ". " + e.getMessage(), restart);
                return;
            }
            try {
                // Inicializar la impresora con los flujos de entrada y salida obtenidos
                initPrinter(input, output, null);
            } catch (IOException e) {
                error(_Activity.get().getString(R.string.msg_failed_to_init) + ". " + e.getMessage(), restart);
            }
        });
    }

    // Método para cerrar cualquier conexión Bluetooth activa
    private static synchronized void closeBluetoothConnection() {
        // The field is cleared before close, so repeated calls and a failing close both leave no
        // stale socket.
        BluetoothSocket closable = bluetoothSocket;
        bluetoothSocket = null;
        BLUETOOTH_IS_CONNECTED = false;
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Método para cerrar cualquier conexión de red activa
    private static synchronized void closeNetworkConnection() {
        // The field is cleared before shutdown, so later calls see no socket even if shutdown or
        // close throws.
        Socket closable = socket;
        socket = null;
        if (closable != null) {
            try {
                closable.shutdownInput();
                closable.shutdownOutput();
                closable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Método para cerrar el servidor de la impresora
    private static synchronized void closePrinterServer() {
        // Cerrar cualquier conexión de red activa
        closeNetworkConnection();
        // Obtener el servidor activo
        PrinterServerRepository server = printerServerRepository;
        printerServerRepository = null;
        // Si hay un servidor, cerrarlo
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Método para cerrar la conexión con la impresora
    private static synchronized void closePrinterConnection() {
        // Si la impresora está disponible, liberar sus recursos
        if (printer != null) {
            printer.release();
        }
        // Si el adaptador de protocolo está disponible, liberar sus recursos
        if (protocolAdapter != null) {
            protocolAdapter.release();
        }
    }

    // Método para cerrar la conexión activa con la impresora
    public static synchronized void closeActiveConnection() {
        // Cerrar la conexión con la impresora
        closePrinterConnection();
        // Cerrar cualquier conexión Bluetooth activa
        closeBluetoothConnection();
        // Cerrar cualquier conexión de red activa
        closeNetworkConnection();
        // Cerrar el servidor de la impresora
        closePrinterServer();
    }

    // Método para inicializar la conexión con la impresora
    public static void init(Runnable onReady) {
        // Obtener la información de sesión del usuario
        String[] _session = getSessionVars();
        // Obtener un modelo de usuarios y compañías
        UsersCompaniesModel usersCompaniesModel = new UsersCompaniesModel(_Activity.get());
        // Obtener la información del usuario y la compañía
        UsersCompaniesController userCompany = usersCompaniesModel.getUsersCompanies(_DeviceSetting.getDeviceSettingCompanyCode(), _session[0]);
        // Obtener la dirección Bluetooth del dispositivo
        String address_device = userCompany.getBluetoothAddress();
        // Obtener el adaptador Bluetooth
        BluetoothAdapter mBtAdapter = getBluetoothAdapter(_Activity.get().getApplicationContext());
        // Evaluar si el dispositivo soporta Bluetooth y verificar si el usuario lo ha encendido
        if (mBtAdapter == null) {
            FancyToast.makeText(_Activity.get(), "El dispositivo no soporta Bluetooth", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        } else if (mBtAdapter.isEnabled()) {
            // Below Android 12, init returns only when both BLUETOOTH and BLUETOOTH_ADMIN are
            // missing. It returns silently.
            if (   (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) &&    // Compatibilidad con android 12 en adelante
                    ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
            ) {
                return;
            }
            //Segunda compatibilidad para nuevos permisos de android 12
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later, a missing BLUETOOTH_CONNECT permission ends init
                // silently.
                if (ActivityCompat.checkSelfPermission(_Activity.get(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Obtener la lista de dispositivos emparejados y comprobar si existe el seleccionado
            exists = false;
            @SuppressLint("MissingPermission") Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
            while (iterator.hasNext()) {
                BluetoothDevice pairedDevice = iterator.next();
                if (pairedDevice.getAddress().equalsIgnoreCase(address_device)) {
                    exists = true;
                    // The paired device's own address string replaces the configured one, so the
                    // connect uses the form Android reports. The comparison ignores case.
                    address_device = pairedDevice.getAddress();
                    break;
                }
            }
        } else {
            FancyToast.makeText(_Activity.get(), "El Bluetooth esta inactivo en el dispositivo.", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
        }
        // Conectar si el dispositivo está emparejado o si no se pudo comprobar la lista de emparejados
        if ((exists) || mBtAdapter == null || !mBtAdapter.isEnabled()) {
            // Cancela el descubrimiento del bluetooth
            if (mBtAdapter != null) mBtAdapter.cancelDiscovery();
            // Verifica si la direccion bluetooth existe
            if (BluetoothAdapter.checkBluetoothAddress(address_device)) {
                establishBluetoothConnection(address_device, onReady);
            } else {
                FancyToast.makeText(_Activity.get(), "La dirección Bluetooth no es valida", FancyToast.LENGTH_LONG, FancyToast.WARNING, false).show();
            }
        } else {
            FancyToast.makeText(_Activity.get(), "El dispositivo configurado [" + address_device  +"] no aparece en la lista de dispositivos conectados.", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }
    }
}
