// Stand-in for the maker's licensing library (see README): the start settings, stored in
// settings.properties in the settings folder.
package com.cytalia.licensemanager.settings;

import com.cytalia.licensemanager.Enums;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StartLicenseSettings {
    private final Properties values = new Properties();

    /// The folder of the settings, the license store and the log: -Dlicensemanager.home, else ~/.licensemanager
    public static File getFolder() {
        return new File(System.getProperty("licensemanager.home",
                new File(System.getProperty("user.home"), ".licensemanager").getPath()));
    }

    private static File file() {
        return new File(getFolder(), "settings.properties");
    }

    /// The stored settings, or the defaults where none are stored yet
    public static StartLicenseSettings readStored() {
        StartLicenseSettings settings = new StartLicenseSettings();
        if (file().exists()) {
            try (Reader reader = Files.newBufferedReader(file().toPath(), StandardCharsets.UTF_8)) {
                settings.values.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return settings;
    }

    public void storeSettings() {
        getFolder().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file().toPath(), StandardCharsets.UTF_8)) {
            values.store(writer, "license settings");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void cloneFrom(StartLicenseSettings other) {
        values.clear();
        values.putAll(other.values);
    }

    private void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value.toString());
        }
    }

    private int getInt(String key) {
        return Integer.parseInt(values.getProperty(key, "0"));
    }

    public Enums.LicenseType getLicenseType() {
        return Enums.LicenseType.valueOf(values.getProperty("licenseType", "Seat"));
    }

    public void setLicenseType(Enums.LicenseType type) {
        set("licenseType", type);
    }

    public Enums.CommuterMode getCommuterMode() {
        return Enums.CommuterMode.valueOf(values.getProperty("commuterMode", "None"));
    }

    public void setCommuterMode(Enums.CommuterMode mode) {
        set("commuterMode", mode);
    }

    public String getPrimaryServerName() {
        return values.getProperty("primaryServerName");
    }

    public void setPrimaryServerName(String name) {
        set("primaryServerName", name);
    }

    public int getPrimaryServerPort() {
        return getInt("primaryServerPort");
    }

    public void setPrimaryServerPort(int port) {
        set("primaryServerPort", port);
    }

    public String getPrimaryServerProtocol() {
        return values.getProperty("primaryServerProtocol", "http");
    }

    public void setPrimaryServerProtocol(String protocol) {
        set("primaryServerProtocol", protocol);
    }

    public String getSecondaryServerName() {
        return values.getProperty("secondaryServerName");
    }

    public void setSecondaryServerName(String name) {
        set("secondaryServerName", name);
    }

    public int getSecondaryServerPort() {
        return getInt("secondaryServerPort");
    }

    public void setSecondaryServerPort(int port) {
        set("secondaryServerPort", port);
    }

    public String getSecondaryServerProtocol() {
        return values.getProperty("secondaryServerProtocol", "http");
    }

    public void setSecondaryServerProtocol(String protocol) {
        set("secondaryServerProtocol", protocol);
    }

    /// Stored as "id:version" pairs separated by commas
    public List<StartupFeature> getFeatures() {
        List<StartupFeature> features = new ArrayList<>();
        for (String pair : values.getProperty("features", "").split(",")) {
            if (!pair.isEmpty()) {
                StartupFeature feature = new StartupFeature();
                feature.setId(Integer.parseInt(pair.substring(0, pair.indexOf(':'))));
                feature.setVersion(pair.substring(pair.indexOf(':') + 1));
                features.add(feature);
            }
        }
        return features;
    }

    public void setFeatures(List<StartupFeature> features) {
        StringBuilder pairs = new StringBuilder();
        for (StartupFeature feature : features) {
            pairs.append(pairs.length() == 0 ? "" : ",").append(feature.getId()).append(':').append(feature.getVersion());
        }
        set("features", pairs);
    }
}
