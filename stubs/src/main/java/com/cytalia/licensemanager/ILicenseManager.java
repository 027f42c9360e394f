// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager;

import com.cytalia.licensemanager.models.LicenseFeature;

import java.util.List;

public interface ILicenseManager {
    List<LicenseFeature> getEffectiveLicenses();

    boolean installSeatLicense(String licenseKey);

    String installCleanupLicense(String licenseKey);

    boolean installInstantOnLicense();

    void exit();
}
