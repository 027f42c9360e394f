// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensemanager.settings;

public class StartupFeature {
    private int id;
    private String version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
