// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager.models;

public class LicenseFeature implements Comparable<LicenseFeature> {
    private final int id;
    private final String version;
    private final String name;
    private final String description;

    public LicenseFeature(int id, String version, String name, String description) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /// By id, then by version
    @Override
    public int compareTo(LicenseFeature other) {
        int byId = Integer.compare(id, other.id);
        return byId != 0 ? byId : version.compareTo(other.version);
    }
}
