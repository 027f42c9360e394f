/*
 * Collects one outcome per license key in the order they are added, then prints one line per key
 * through the messenger.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.MessageFactory;
import com.cytalia.licensej.common.Messanger;

import java.util.ArrayList;
import java.util.List;

class SeatInstallationResult {
    class KeyInstallationResult {
        String licenseKey;

        /// <summary>
        /// Was installation successful
        /// </summary>
        boolean isInstalled;

        /// <summary>
        /// Reason why installation was unsuccessful
        /// </summary>
        String failReason;

        /// <param name="licKey">license key</param>
        /// <param name="isInstall">was installed</param>
        /// <param name="reason">reason why was not installed</param>
        public KeyInstallationResult(String licKey, boolean isInstall, String reason) {
            licenseKey = licKey;
            isInstalled = isInstall;
            failReason = reason;
        }
    }

    List<KeyInstallationResult> results;

    /**
     * The list starts empty, so hasResults is false until addResult is called.
     */
    SeatInstallationResult() {
        results = new ArrayList<KeyInstallationResult>();
    }

    void addResult(String licKey, boolean isInstall, String reason) {
        results.add(new KeyInstallationResult(licKey, isInstall, reason));
    }

    boolean hasResults() {
        return !results.isEmpty();
    }

    void print() {
        Messanger msg = MessageFactory.getMessager();
        for (KeyInstallationResult result : results) {
            StringBuilder message = new StringBuilder();

            // Success lines use a fixed resource text, the key, and any reason text as given.
            // Failure lines look up failReason as a resource name, so for failures it must be a
            // resource key rather than display text.
            if (result.isInstalled) {
                message.append(msg.getString("InstallationResult_Success_Message") + "\t" + result.licenseKey);
                if (result.failReason != null && !result.failReason.isEmpty())
                    message.append("\t" + result.failReason);
            } else {
                message.append(msg.getString(result.failReason) + "\t" + result.licenseKey);
            }

            msg.show(message.toString());
        }
    }
}
