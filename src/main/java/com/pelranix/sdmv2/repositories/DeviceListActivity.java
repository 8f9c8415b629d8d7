/*
 * Lists the paired Bluetooth devices and returns the tapped device's address to the caller. On
 * Android 12 and later it first asks for the connect permission. The list is filled only once the
 * permission is known to be held, either directly in onCreate or from the permission callback. A
 * refusal or a missing adapter ends the activity with the cancelled result set at the start.
 */
package com.pelranix.sdmv2.repositories;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/*
    La clase DeviceListActivity muestra los dispositivos Bluetooth vinculados y devuelve la
    dirección del elegido en el extra "device_address" (RESULT_OK).
 */

public class DeviceListActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Kept parallel to the adapter's rows: row i shows the name and address of addresses.get(i).
     * This is how a click position maps back to an address.
     */
    private final ArrayList<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Seleccione la impresora");
        // Set first so that leaving by back, by refusal or with no adapter reports
        // RESULT_CANCELED. Only a row click replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
            finish();
        });
        setContentView(listView);

        // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S). On older versions the
        // bonded list is read right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
        } else {
            loadBondedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. An empty result array, as when the request is
        // interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadBondedDevices();
        } else {
            finish();
        }
    }

    // Llena la lista con los dispositivos vinculados: nombre y dirección
    @SuppressLint("MissingPermission")
    private void loadBondedDevices() {
        BluetoothAdapter bluetoothAdapter = Repository.getBluetoothAdapter(getApplicationContext());
        if (bluetoothAdapter == null) {
            finish();
            return;
        }
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addresses.add(device.getAddress());
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    }
}
