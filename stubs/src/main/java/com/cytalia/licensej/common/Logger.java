// Stand-in for the maker's licensing library (see README): hands on to java.util.logging,
// writing to license.log in the settings folder, not to the console.
package com.cytalia.licensej.common;

import com.cytalia.licensemanager.settings.StartLicenseSettings;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

public class Logger {
    private static Handler file;
    private final java.util.logging.Logger log;
    private final String name;

    private Logger(String name) {
        this.name = name;
        log = java.util.logging.Logger.getLogger(name);
        log.setUseParentHandlers(false);
        Handler handler = fileHandler();
        if (handler != null && log.getHandlers().length == 0) {
            log.addHandler(handler);
        }
    }

    private static synchronized Handler fileHandler() {
        if (file == null) {
            File folder = StartLicenseSettings.getFolder();
            folder.mkdirs();
            try {
                file = new FileHandler(new File(folder, "license.log").getPath(), true);
                file.setFormatter(new SimpleFormatter());
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void trace(String method, String message) {
        log.logp(Level.FINER, name, method, message);
    }

    public void debug(String method, String message) {
        log.logp(Level.FINE, name, method, message);
    }

    public void info(String method, String message) {
        log.logp(Level.INFO, name, method, message);
    }

    public void error(String method, String message) {
        log.logp(Level.SEVERE, name, method, message);
    }

    public void error(String method, String message, Throwable error) {
        log.logp(Level.SEVERE, name, method, message, error);
    }
}
