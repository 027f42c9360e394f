/*
 * Holds one configuration request: which setting it targets (MODE or PROTOCOL), whether it applies
 * to the primary side, and a new string or license-mode value. Calling either value setter also
 * sets hasChanges to true. Executer.changeConfiguration reads hasChanges to choose between
 * applying the request through LicenseService and printing the current settings. The value setters
 * are the only code here that set hasChanges, apart from setHasChanges.
 */
package com.cytalia.uft.license;

class Configuration {

    public CONFIG getConfig() {
        return _config;
    }

    public void setConfig(CONFIG config) {
        this._config = config;
    }

    enum CONFIG {
        MODE,
        PROTOCOL
    }

    private CONFIG _config;

    public boolean hasChanges() {
        return hasChanges;
    }

    public void setHasChanges(boolean val) {
        hasChanges = val;
    }

    private boolean hasChanges;

    public boolean isPrimary() {
        return _isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this._isPrimary = isPrimary;
    }

    private boolean _isPrimary;
    private String newStringValue;
    private LicenseMode licMode;

    public String getStringValue() {
        return newStringValue;
    }

    public void setStringValue(String newValue) {
        // The flag is set even when the new value is null or equal to the old one, so any call
        // counts as a change.
        hasChanges = true;
        newStringValue = newValue;
    }

    public LicenseMode getLicenseType() {
        return licMode;
    }

    public void setLicenseType(LicenseMode licType) {
        licMode = licType;
        hasChanges = true;
    }
}
