/*
 * Works on a copy of the shared StartLicenseSettings singleton, so changed settings can be loaded
 * into the license API without altering the shared object. The constructor makes the copy.
 * applyNewConcurrentSettings and switchLicenseType change the copy and load it into the API. save
 * copies it back into the shared object and stores it, while restore has the API read its settings
 * again instead.
 */
package com.cytalia.uft.license;

import com.cytalia.licensemanager.Enums;
import com.cytalia.licensemanager.IAutopassApi;
import com.cytalia.licensemanager.factory.SingletonContainer;
import com.cytalia.licensemanager.settings.StartLicenseSettings;
import com.cytalia.licensemanager.settings.StartupFeature;

import java.util.ArrayList;
import java.util.List;

public class TemporarySettings {
    private StartLicenseSettings tempSettings;
    private StartLicenseSettings originalSettings;

    public TemporarySettings() {
        originalSettings = (StartLicenseSettings) SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
        tempSettings = new StartLicenseSettings();
        // cloneFrom fills the fresh object from the original, so later setters change only the
        // copy until save.
        tempSettings.cloneFrom(originalSettings);

    }

    public void applyNewConcurrentSettings(final Parameters params) {
        // Server names and ports are passed as parsed, so a secondary that was not given arrives
        // as null and 0.
        tempSettings.setPrimaryServerName(params.getPrimaryServerName());
        tempSettings.setPrimaryServerPort(params.getPrimaryServerPort());
        tempSettings.setSecondaryServerName(params.getSecondaryServerName());
        tempSettings.setSecondaryServerPort(params.getSecondaryServerPort());

        // An id of zero, as after "concurrent switch", leaves the copied feature list in place.
        // Otherwise the list is replaced by one feature with the given id and version.
        if (params.getLicenseId() != 0) {
            final List<StartupFeature> features = new ArrayList<StartupFeature>();
            features.add(new StartupFeature() {
                {
                    setId(params.getLicenseId());
                    setVersion(params.getLicenseVersion());
                }
            });
            tempSettings.setFeatures(features);
        }

        tempSettings.setLicenseType(Enums.LicenseType.Concurrent);

        ((IAutopassApi) SingletonContainer.INST.getSingleton(IAutopassApi.class)).loadSettings(tempSettings);
    }

    public void switchLicenseType(Enums.LicenseType licType) {
        tempSettings.setLicenseType(licType);
        ((IAutopassApi) SingletonContainer.INST.getSingleton(IAutopassApi.class)).loadSettings(tempSettings);
    }

    public void restore() {
        ((IAutopassApi) SingletonContainer.INST.getSingleton(IAutopassApi.class)).readSettings();
    }

    public void save() {
        // Copying into the original object updates the shared singleton before storeSettings
        // persists it.
        originalSettings.cloneFrom(tempSettings);
        originalSettings.storeSettings();
    }
}
