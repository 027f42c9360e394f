/*
 * Splits text on LF or CRLF and returns, in order, every line that is non-empty and does not begin
 * with #. Lines are kept untrimmed.
 */
package com.cytalia.uft.license;

import java.util.ArrayList;
import java.util.List;

public class SeatLicenseUtil {

    static public Iterable<String> getLicenseKeysFromText(String text){
        String[] lines = text.split("\r?\n");
        List<String> keys = new ArrayList<String>();

        for (String line : lines) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                // not comment line
                keys.add(line);
            }
        }

        return keys;
    }
}
