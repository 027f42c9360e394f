/*
 * Checks argument parsing in-process, without starting the tool. Each case must either be
 * accepted, after which the parsed command, servers, flag or configuration is read back, or be
 * refused, with parseArguments returning false.
 */
package com.cytalia.uft.license;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParametersTest {
    private static Parameters parse(String... args) {
        Parameters parameters = new Parameters();
        // A refused argument list fails the test here, so callers only read the values of a
        // successful parse.
        assertTrue(parameters.parseArguments(args));
        return parameters;
    }

    private static boolean parses(String... args) {
        return new Parameters().parseArguments(args);
    }

    @Test
    void missingArgumentsAreRefused() {
        // Refused: no arguments; seat, cleanup or licenses without an operand; concurrent with
        // three arguments or a non-numeric id; activate with an extra word; and an unknown
        // command.
        assertFalse(parses());
        assertFalse(parses("seat"));
        assertFalse(parses("cleanup"));
        assertFalse(parses("licenses"));
        assertFalse(parses("concurrent", "23078", "15.0"));
        assertFalse(parses("concurrent", "seat", "15.0", "host"));
        assertFalse(parses("activate", "now"));
        assertFalse(parses("unknown"));
    }

    @Test
    void serverAddresses() {
        Parameters ps = parse("concurrent", "23078", "15.0", "primary", "second:7000", "/force");
        assertEquals("primary", ps.getPrimaryServerName());
        // A server without a port gets 5814, and an explicit port such as 7000 is kept.
        assertEquals(5814, ps.getPrimaryServerPort());
        assertEquals("second", ps.getSecondaryServerName());
        assertEquals(7000, ps.getSecondaryServerPort());
        assertTrue(ps.getForce());

        // With one server, no secondary is set, and /force is still recognised after it.
        ps = parse("concurrent", "23078", "15.0", "primary:1", "/force");
        assertNull(ps.getSecondaryServerName());
        assertTrue(ps.getForce());

        // a bad primary port is refused, a bad second one is left out
        assertFalse(parses("concurrent", "23078", "15.0", "host:abc"));
        assertFalse(parses("licenses", "host:abc"));
        ps = parse("licenses", "primary:1", "second:x");
        assertEquals(CommandType.Licenses, ps.getCommand());
        assertNull(ps.getSecondaryServerName());
    }

    @Test
    void configValues() {
        // The value is lowercased, "HTTPS" becoming "https", and giving a value marks the
        // configuration as changed.
        Configuration config = parse("config", "protocol.primary", "HTTPS").getConfiguration();
        assertTrue(config.isPrimary());
        assertTrue(config.hasChanges());
        assertEquals("https", config.getStringValue());

        // Naming a key without a value only reads it.
        config = parse("config", "protocol.second").getConfiguration();
        assertFalse(config.isPrimary());
        assertFalse(config.hasChanges());

        assertEquals(LicenseMode.Concurrent, parse("config", "mode", "concurrent").getConfiguration().getLicenseType());
        // Refused: an unknown mode, the protocol ftp and an unknown key.
        assertFalse(parses("config", "mode", "bogus"));
        assertFalse(parses("config", "protocol.second", "ftp"));
        assertFalse(parses("config", "colour"));
    }
}
