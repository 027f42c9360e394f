// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager.util;

import com.cytalia.licensemanager.factory.SingletonContainer;

public class LicenseTypeAvailability {
    /// Seat licenses are locked to the locking code, so they need one
    public static boolean IsSeatLicenseAllowed() {
        return !((AutopassLockingCode) SingletonContainer.INST.getSingleton(AutopassLockingCode.class)).getLockingValue().isEmpty();
    }
}
