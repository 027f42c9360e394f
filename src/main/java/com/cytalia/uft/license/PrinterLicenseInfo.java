/*
 * Prints the feature list held by the object as a bordered text table. Subclasses supply
 * printLicenseInfo to label the license type before calling printAvailableLicenses. Borders and
 * headings go through the messenger, while each row is written to System.out directly.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.MessageFactory;
import com.cytalia.licensej.common.Messanger;
import com.cytalia.licensemanager.models.LicenseFeature;
import com.cytalia.licensemanager.models.LicenseInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PrinterLicenseInfo {
    /**
     * Holds the caller's list itself, so the sort in printAvailableLicenses reorders the caller's
     * list too.
     */
    public List<LicenseFeature> _availableLicenses;

    protected Messanger msg = MessageFactory.getMessager();

    public void setAvailableLicenses(List<LicenseFeature> _availableLicenses) {
        this._availableLicenses = _availableLicenses;
    }

    /**
     * Does nothing here; SeatLicensePrinter overrides it.
     */
    public void printLicenseInfo() {
    }

    public void printAvailableLicenses(boolean withExpDate) {
        msg.show("Available features:");

        // A null list prints only the heading and the trailing blank line; an empty list prints
        // the not-available line.
        if (_availableLicenses != null) {
            if(_availableLicenses.iterator().hasNext()){
                msg.show("+-------+--------+-----------+-----------------------------------------------+");
                msg.show("|  Id   | Version| Exp. date |         Name                                  |");
                msg.show("+-------+--------+-----------+-----------------------------------------------+");

                // Widths match the header: id right-aligned in 7, version in 7, date in 10
                // (dd/MM/yyyy is exactly 10 characters), and name left-aligned in 45. Longer
                // values widen a row rather than being cut.
                String leftAlignFormat = "|%7d|%7s |%10s | %-45s |\n";

                Collections.sort(_availableLicenses);

                DateFormat df =  new SimpleDateFormat("dd/MM/yyyy");
                // Stays empty when withExpDate is false, so the date column prints blank.
                String expDate = "";
                for (LicenseFeature licFeature : _availableLicenses) {
                    if(withExpDate) {
                        // With expiry dates on, every element must be a LicenseInfo or this cast
                        // throws. The expiry value is read as milliseconds for Date.
                        LicenseInfo info = (LicenseInfo) licFeature;
                        expDate = df.format(new Date(info.getExtExpiryDate()));
                    }

                    System.out.format(leftAlignFormat,
                            licFeature.getId(),
                            licFeature.getVersion(),
                            expDate,
                            licFeature.getDescription());
                }

                msg.show("+-------+--------+-----------+-----------------------------------------------+");
            } else {
                msg.show("\tLicenses not available");
            }
        }
        msg.show("\n");
    }
}
