// Stand-in for the maker's licensing library (see README): a feature of the product feature list.
package com.cytalia.licensemanager.models;

public class PdFeature extends LicenseFeature {
    private final boolean concurrent;
    private final boolean explicit;

    public PdFeature(int id, String version, String description, boolean concurrent, boolean explicit) {
        super(id, version, description, description);
        this.concurrent = concurrent;
        this.explicit = explicit;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public boolean isExplicit() {
        return explicit;
    }
}
