// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager.models;

public class CheckLicenseResult {
    private final LicenseFeature feature;
    private final String errorMessage;

    public CheckLicenseResult(LicenseFeature feature, String errorMessage) {
        this.feature = feature;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return errorMessage != null && !errorMessage.isEmpty();
    }

    public LicenseFeature getFeature() {
        return feature;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
