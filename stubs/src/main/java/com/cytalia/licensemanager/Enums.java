// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager;

public class Enums {
    public enum LicenseType {
        Seat,
        Concurrent
    }

    public enum CommuterMode {
        None,
        InUse
    }
}
