/*
 * Labels output as seat licenses and prints features with expiry dates.
 */
package com.cytalia.uft.license;

class SeatLicensePrinter extends PrinterLicenseInfo {
    @Override
    public void printLicenseInfo() {
        msg.show("License type: seat");
        printAvailableLicenses(true);
    }
}
