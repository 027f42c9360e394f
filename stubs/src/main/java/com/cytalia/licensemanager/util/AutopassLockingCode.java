// Stand-in for the maker's licensing library (see README): the locking code of this machine,
// computed from its host name.
package com.cytalia.licensemanager.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class AutopassLockingCode {
    /// Same machine, same code; empty when the host name can't be found
    public String getLockingValue() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(hash, 0, 8);
        } catch (UnknownHostException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
