/*
 * Exercises the command-line tool end to end: each test starts Main in a separate JVM whose
 * settings folder is a temporary directory, then checks what it prints and the files it leaves
 * there. A test often chains several runs, so what one run stores in settings.properties or
 * licenses.txt is what the next run reads; nothing carries over between test methods. Expected
 * messages are looked up by key in the bundle the tool prints from, rather than copied as text.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.MessageFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/// Runs the tool as a user does, in a child java process with its own settings folder
class JobsTest {
    /**
     * JUnit gives each test method a new, empty directory here. It is passed as
     * licensemanager.home, so it holds the settings, license store and log of every run in that
     * test.
     */
    @TempDir
    Path home;

    private String run(String... args) throws Exception {
        // The child uses the same java binary as the test JVM and loads classes from
        // target/classes, resolved against the working directory. The main classes must therefore
        // be compiled, and the test run from the project folder.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dlicensemanager.home=" + home, "-cp", "target/classes", Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so error text is returned too. The whole
        // stream is read before waitFor, so a full pipe cannot stall the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Every run must exit with status 0, refusals included; otherwise the output becomes the
        // failure message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    private static String text(String key) {
        return MessageFactory.getMessager().getString(key);
    }

    private String mode() throws Exception {
        // The mode is expected on the second line of the output; trim also drops a carriage return
        // left by Windows line endings.
        return run("config", "mode").split("\n")[1].trim();
    }

    @Test
    void help() throws Exception {
        assertTrue(run("help").contains("concurrent <id> <version> <server[:port]>"));
        assertTrue(run().contains("Please check arguments"));
    }

    @Test
    void statusOfAFreshFolder() throws Exception {
        String status = run("status");
        // (?s) lets .* span lines; the code must be word characters running up to the end of its
        // line.
        assertTrue(status.matches("(?s).*Locking code: \\w+\n.*"), status);
        assertTrue(status.contains("License type: seat"));
        assertTrue(status.contains("Licenses not available"));
    }

    @Test
    void activateInstallsTheDemoOnce() throws Exception {
        run("activate");
        // The second activation must not add another demo license, which the count below checks.
        run("activate");
        // The expected expiry is the day 30 days from now in dd/MM/yyyy, the lifetime the demo
        // license is installed with.
        String expiry = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)));
        String status = run("status");
        assertTrue(status.contains("|  10590|    1.0 |" + expiry + " | Instant-On license"), status);
        // Occurrences are counted by splitting: one "10590" in the text gives two pieces, hence 1.
        assertEquals(1, status.split("10590").length - 1);
        assertTrue(run("licenses", "seat").contains("|  10590|    1.0 |           | Instant-On license"));
    }

    @Test
    void seatKeyFileGivesAResultAKey() throws Exception {
        File keys = home.resolve("keys.txt").toFile();
        // A line starting with # is a comment. Each other line is a key, reported invalid on its
        // own line after a tab, and the comment is never echoed.
        Files.writeString(keys.toPath(), "# my keys\nKEY-ONE\nKEY-TWO\n");
        String output = run("seat", keys.getPath());
        assertTrue(output.contains(text("SeatLicenseInstall_Invalid_Message") + "\tKEY-ONE\n"), output);
        assertTrue(output.contains(text("SeatLicenseInstall_Invalid_Message") + "\tKEY-TWO\n"), output);
        assertFalse(output.contains("#"), output);
        assertEquals("Seat", mode());
    }

    @Test
    void seatSwitchNeedsASeatLicense() throws Exception {
        run("config", "mode", "concurrent");
        // Switching to seat needs a usable seat license; with none, the mode stays Concurrent.
        assertTrue(run("seat", "switch").contains("There is no available seat licenses."));
        assertEquals("Concurrent", mode());

        run("config", "mode", "seat");
        // The demo license is activated in seat mode, and it then lets the switch succeed from
        // concurrent mode.
        run("activate");
        run("config", "mode", "concurrent");
        run("seat", "switch");
        assertEquals("Seat", mode());
    }

    @Test
    void concurrentIsRefusedUnlessForced() throws Exception {
        // The license server refuses every request, so without /force nothing is written to the
        // settings folder.
        assertTrue(run("concurrent", "23078", "15.0", "localhost:5815").contains(text("ErrorCouldNotGetExistingLicensesFromServer")));
        assertFalse(home.resolve("settings.properties").toFile().exists());

        // With /force the same refusal is printed, but the server, id and version are stored and
        // shown by status.
        assertTrue(run("concurrent", "23078", "15.0", "localhost:5815", "/force").contains(text("ErrorCouldNotGetExistingLicensesFromServer")));
        String status = run("status");
        assertTrue(status.contains("License type: concurrent"), status);
        assertTrue(status.contains("Primary server localhost:5815"));
        assertTrue(status.contains("id: 23078 \tversion:15.0"));
    }

    @Test
    void concurrentChecksIdAndVersion() throws Exception {
        // An unknown feature id gets the wrong-id message.
        assertTrue(run("concurrent", "99999", "15.0", "localhost").contains(text("ConcurrentLicense_WrongLicenseId")));
        // an add-in feature is not offered on its own
        assertTrue(run("concurrent", "23080", "15.0", "localhost").contains(text("ConcurrentLicense_WrongLicenseId")));
        // A known id with a version it does not have gets the wrong-version message.
        assertTrue(run("concurrent", "23078", "9.9", "localhost").contains(text("ConcurrentLicense_WrongLicenseVersion")));
    }

    @Test
    void concurrentSwitchIsRefused() throws Exception {
        // The server refuses, so the mode stays at the default, Seat.
        assertTrue(run("concurrent", "switch").contains(text("ErrorCouldNotGetExistingLicensesFromServer")));
        assertEquals("Seat", mode());
    }

    @Test
    void licensesOfAServerAreRefused() throws Exception {
        assertTrue(run("licenses", "concurrent").contains(text("ErrorCouldNotGetExistingLicensesFromServer")));
        assertTrue(run("licenses", "localhost:5815", "otherhost").contains(text("ErrorCouldNotGetExistingLicensesFromServer")));
    }

    @Test
    void configReadsAndChangesTheSettings() throws Exception {
        run("config", "mode", "concurrent");
        assertEquals("Concurrent", mode());
        // Only the primary protocol changes. Matching "http\n" proves the secondary kept its
        // default http, not https.
        run("config", "protocol.primary", "https");
        assertTrue(run("config", "protocol.primary").contains("https"));
        assertTrue(run("config", "protocol.second").contains("http\n"));
    }

    @Test
    void cleanupKeyIsInvalid() throws Exception {
        // No cleanup key is accepted; the message key returned for the refusal is printed as its
        // text.
        assertTrue(run("cleanup", "CLEANUP-KEY").contains(text("WizardErrorInvalidLicenseKey")));
    }

    @Test
    void updateKeepsAnUnexpiredDemo() throws Exception {
        // On a fresh folder, update installs nothing; after activation it keeps the demo, which
        // has not expired.
        run("update");
        assertFalse(run("status").contains("10590"));
        run("activate");
        run("update");
        assertTrue(run("status").contains("10590"));
    }

    @Test
    void updateRemovesADemoExpiredOver90DaysAgo() throws Exception {
        Path store = home.resolve("licenses.txt");
        for (int days : new int[] {10, 100}) {
            // Writes the store directly in its line format, id|version|expiry in ms|description,
            // with no issued line. A demo expired 10 days ago must survive update; one expired 100
            // days ago must be removed.
            Files.writeString(store, "10590|1.0|" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)) + "|Instant-On license\n");
            // update prints exactly these two lines whether or not it removes anything.
            assertEquals("in process ...\nprocess finished\n", run("update"));
            assertEquals(days == 10, Files.readString(store).contains("10590"), days + " days");
        }
    }
}
