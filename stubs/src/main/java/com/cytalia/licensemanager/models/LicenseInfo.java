// Stand-in for the maker's licensing library (see README): a license of the local store.
package com.cytalia.licensemanager.models;

public class LicenseInfo extends LicenseFeature {
    private final long extExpiryDate;
    private final boolean demo;

    public LicenseInfo(LicenseFeature feature, long extExpiryDate, boolean demo) {
        super(feature.getId(), feature.getVersion(), feature.getName(), feature.getDescription());
        this.extExpiryDate = extExpiryDate;
        this.demo = demo;
    }

    /// Expiry time in milliseconds
    public long getExtExpiryDate() {
        return extExpiryDate;
    }

    public boolean IsDemo() {
        return demo;
    }
}
