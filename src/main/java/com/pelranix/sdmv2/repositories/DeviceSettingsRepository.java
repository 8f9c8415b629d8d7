/*
 * Saves a device settings controller through DeviceSettingsModel, first creating the device
 * settings record and then updating the seller settings from the same controller.
 */
package com.pelranix.sdmv2.repositories;

import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;

public class DeviceSettingsRepository extends Repository {

    public static void setSettingsDevice(DeviceSettingsController dsc) {

        DeviceSettingsModel dsm = new DeviceSettingsModel(_Activity.get());

        dsm.createNewDeviceSettings(dsc);

        dsm.updateSellerDeviceSettings(dsc);
    }
}
