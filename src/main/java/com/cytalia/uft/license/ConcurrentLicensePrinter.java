package com.cytalia.uft.license;

/**
* Print information about current and available concurrent licenses.
 */
class ConcurrentLicensePrinter extends PrinterLicenseInfo {
    /**
     * Current concurrent license name.
     */
    public String _currLicense;
    /**
     * The second server name.
     */
    public String _secondaryServerName;
    /**
     * The second server port
     */
    public int _secondaryServerPort;

    /**
     * The primary server name.
     */
    public String _primaryServerName;

    /**
     * The primary server port
     */
    public int _primaryServerPort;

    /**
     * Call setServers first: it is the only place a null secondary name becomes empty, and isEmpty
     * below needs a non-null name.
     */
    @Override
    public void printLicenseInfo() {
        msg.show("License type: concurrent");
        msg.show("Current license: " + _currLicense);
        msg.show("Primary server " + _primaryServerName + ":" + _primaryServerPort);
        // An empty secondary name means there is no second server, so that line is left out.
        if(!_secondaryServerName.isEmpty()) {
            msg.show("Second server " + _secondaryServerName + ": " + _secondaryServerPort);
        }
        printAvailableLicenses(false);
    }

    /**
     * Set the primary and secondary license servers; null names become empty
     * @param primName Name of primary server
     * @param primPort Port of primary server
     * @param secondName Name of secondary server
     * @param secondPort Port of secondary server
     */
    public void setServers(String primName, int primPort, String secondName, int secondPort) {
        // Empty instead of null lets printLicenseInfo call isEmpty without throwing.
        _primaryServerName = primName != null ? primName : "";
        _primaryServerPort = primPort;
        _secondaryServerName = secondName != null ? secondName : "";
        _secondaryServerPort = secondPort;
    }

    public void setLicense(String license) {
        _currLicense = license;
    }
}
