// Stand-in for the maker's licensing library (see README): the license manager, with a local
// license store in licenses.txt in the settings folder, one line a license (id|version|expiry
// in ms|description) and "issued|10590" once the Instant-On license was given out.
// The licence check stays in force: no license key is accepted and the license server always refuses.
package com.cytalia.licensemanager.impl;

import com.cytalia.licensemanager.Enums;
import com.cytalia.licensemanager.IAutopassApi;
import com.cytalia.licensemanager.ILicenseManager;
import com.cytalia.licensemanager.factory.SingletonContainer;
import com.cytalia.licensemanager.impl.features.FeatureManager;
import com.cytalia.licensemanager.models.LicenseFeature;
import com.cytalia.licensemanager.models.LicenseInfo;
import com.cytalia.licensemanager.models.PdFeature;
import com.cytalia.licensemanager.settings.StartLicenseSettings;
import com.cytalia.licensemanager.util.IPredicate;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LicenseManager implements IAutopassApi, ILicenseManager {
    private static final int INSTANT_ON_ID = 10590;
    private static final int INSTANT_ON_DAYS = 30;
    private static final String ISSUED = "issued";

    private StartLicenseSettings settings = stored();
    /// The store as read, until cleanupCaches()
    private List<LicenseInfo> licenses;
    private boolean instantOnIssued;

    private static StartLicenseSettings stored() {
        return (StartLicenseSettings) SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
    }

    private static FeatureManager featureManager() {
        return (FeatureManager) SingletonContainer.INST.getSingleton(FeatureManager.class);
    }

    private static File storeFile() {
        return new File(StartLicenseSettings.getFolder(), "licenses.txt");
    }

    private List<LicenseInfo> store() {
        if (licenses == null) {
            licenses = new ArrayList<>();
            instantOnIssued = false;
            try {
                List<String> lines = storeFile().exists()
                        ? Files.readAllLines(storeFile().toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
                for (String line : lines) {
                    String[] fields = line.split("\\|", 4);
                    if (fields[0].equals(ISSUED)) {
                        instantOnIssued = true;
                    } else if (fields.length == 4) {
                        int id = Integer.parseInt(fields[0]);
                        licenses.add(new LicenseInfo(new LicenseFeature(id, fields[1], fields[3], fields[3]),
                                Long.parseLong(fields[2]), id == INSTANT_ON_ID));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return licenses;
    }

    private void writeStore() {
        List<String> lines = new ArrayList<>();
        for (LicenseInfo license : licenses) {
            lines.add(license.getId() + "|" + license.getVersion() + "|" + license.getExtExpiryDate() + "|" + license.getDescription());
        }
        if (instantOnIssued) {
            lines.add(ISSUED + "|" + INSTANT_ON_ID);
        }
        StartLicenseSettings.getFolder().mkdirs();
        try {
            Files.write(storeFile().toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<LicenseInfo> byExpiry(boolean expired) {
        long now = System.currentTimeMillis();
        List<LicenseInfo> result = new ArrayList<>();
        for (LicenseInfo license : store()) {
            if ((license.getExtExpiryDate() < now) == expired) {
                result.add(license);
            }
        }
        return result;
    }

    @Override
    public void loadSettings(StartLicenseSettings settings) {
        this.settings = settings;
    }

    @Override
    public void readSettings() {
        settings = stored();
    }

    @Override
    public Enums.LicenseType getLicenseType() {
        return settings.getLicenseType();
    }

    @Override
    public List<PdFeature> getFeatures(IPredicate<PdFeature> predicate) {
        List<PdFeature> result = new ArrayList<>();
        for (PdFeature feature : featureManager().getProductFeatures()) {
            if (predicate.test(feature)) {
                result.add(feature);
            }
        }
        return result;
    }

    /// The license server always refuses
    @Override
    public List<LicenseFeature> getExistingLicensesOnServer(Collection<LicenseFeature> features) {
        return new ArrayList<>();
    }

    /// No license key is accepted
    @Override
    public LicenseInfo getLicenseFromString(String licenseKey) {
        return null;
    }

    @Override
    public boolean installSeatLicense(String licenseKey) {
        return false;
    }

    @Override
    public String installCleanupLicense(String licenseKey) {
        return "WizardErrorInvalidLicenseKey";
    }

    @Override
    public List<LicenseInfo> getAllLocalLicenses() {
        return new ArrayList<>(store());
    }

    @Override
    public List<LicenseFeature> getEffectiveLicenses() {
        return new ArrayList<>(byExpiry(false));
    }

    @Override
    public List<LicenseFeature> getConsumedLicenses() {
        return settings.getLicenseType() == Enums.LicenseType.Seat ? getEffectiveLicenses() : new ArrayList<>();
    }

    @Override
    public List<LicenseInfo> getExpieredLicenses() {
        return byExpiry(true);
    }

    /// Removes the licenses of the feature, whatever their version
    @Override
    public boolean removeLicense(int id, String version) {
        boolean removed = store().removeIf(license -> license.getId() == id);
        if (removed) {
            writeStore();
        }
        return removed;
    }

    @Override
    public void cleanupCaches() {
        licenses = null;
    }

    /// Adds the demo license, expiring in 30 days; it is issued once only
    @Override
    public boolean installInstantOnLicense() {
        store();
        if (instantOnIssued) {
            return false;
        }
        for (PdFeature feature : featureManager().getProductFeatures()) {
            if (feature.getId() == INSTANT_ON_ID) {
                licenses.add(new LicenseInfo(feature,
                        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(INSTANT_ON_DAYS), true));
                instantOnIssued = true;
                writeStore();
            }
        }
        return instantOnIssued;
    }

    /// Ends the library's session: a later call starts from the stored files
    @Override
    public void exit() {
        SingletonContainer.INST.clear();
    }
}
