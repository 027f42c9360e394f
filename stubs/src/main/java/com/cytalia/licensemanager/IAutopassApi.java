// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager;

import com.cytalia.licensemanager.models.LicenseFeature;
import com.cytalia.licensemanager.models.LicenseInfo;
import com.cytalia.licensemanager.models.PdFeature;
import com.cytalia.licensemanager.settings.StartLicenseSettings;
import com.cytalia.licensemanager.util.IPredicate;

import java.util.Collection;
import java.util.List;

public interface IAutopassApi {
    void loadSettings(StartLicenseSettings settings);

    void readSettings();

    Enums.LicenseType getLicenseType();

    List<PdFeature> getFeatures(IPredicate<PdFeature> predicate);

    List<LicenseFeature> getExistingLicensesOnServer(Collection<LicenseFeature> features);

    LicenseInfo getLicenseFromString(String licenseKey);

    List<LicenseInfo> getAllLocalLicenses();

    List<LicenseFeature> getConsumedLicenses();

    List<LicenseInfo> getExpieredLicenses();

    boolean removeLicense(int id, String version);

    void cleanupCaches();
}
