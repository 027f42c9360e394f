// Stand-in for the maker's licensing library (see README): the licence check stays in force,
// so every seat license key is refused.
package com.cytalia.licensemanager.util;

import com.cytalia.licensemanager.models.CheckLicenseResult;
import com.cytalia.licensemanager.models.LicenseFeature;

public class SeatLicenseChecker {
    public CheckLicenseResult checkLicenseKey(String licenseKey) {
        return new CheckLicenseResult(new LicenseFeature(0, "", licenseKey, ""), "SeatLicenseInstall_Invalid_Message");
    }
}
