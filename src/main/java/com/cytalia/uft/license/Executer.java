/*
 * Runs one parsed command from Parameters. run switches on the command type and calls a private
 * handler. Each handler delegates to LicenseService and reports through the shared messager. Any
 * exception from a handler is logged, and its message, or "Fatal error." when it has none, is
 * passed to showResource. For every command except Help and Config, LicenseService.exitAutopass
 * runs in the finally block, whether the command succeeded or failed.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.Logger;
import com.cytalia.licensej.common.MessageFactory;
import com.cytalia.licensemanager.models.LicenseFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Executer  {
    private Logger log = Logger.getLogger(Executer.class.getName());
    void run(Parameters ps) {
        // Help and Config clear this flag before their handler runs, so finally skips exitAutopass
        // for them even if they throw.
        boolean withExit = true;
        try{
            switch (ps.getCommand()) {
                case Seat:
                    // The literal key "switch" changes the active mode to seat. Any other key is
                    // installed, either as text or as the path of a readable file.
                    if(ps.getLicenseKey().equals("switch"))
                        switchToSeat();
                    else
                        installSeatLicense(ps.getLicenseKey());
                    break;
                case Concurrent:
                    // A null key or any key other than "switch" leads to saving server and license
                    // settings taken from params.
                    if (ps.getLicenseKey() != null && ps.getLicenseKey().equals("switch") )
                        switchToConcurrent();
                    else
                        installConcurrentLicense(ps);
                    break;
                case Licenses:
                    fetchLicensesInfo(ps);
                    break;
                case Status:
                    printStatus();
                    break;
                case Help:
                    withExit = false;
                    printHelpInfo();
                    break;
                case Config:
                    withExit = false;
                    changeConfiguration(ps);
                    break;
                case Cleanup:
                    installCleanupLicense(ps.getLicenseKey());
                    break;
                case Demo:
                    // false installs a demo license only when none exists yet. Update passes true,
                    // so it may remove an expired demo license instead.
                    installDemoLicense(false);
                    break;
                case Update:
                    installDemoLicense(true);
                    break;
            }
        }
        catch(Exception e){
            String msg = e.getMessage();
            // A message-less exception, such as many NullPointerExceptions, is reported as "Fatal
            // error.".
            msg = (msg == null ? "Fatal error." : msg);
            log.error("run()", msg, e);
            MessageFactory.getMessager().showResource(msg);
            // Returning here still runs finally, so a failed command still exits when withExit is
            // true.
            return;
        }finally {
            if(withExit) {
                LicenseService.exitAutopass();
            }
        }
    }

    private void switchToConcurrent() throws Exception{
        log.info("switchToConcurrent", "switch to concurrent license");
        LicenseService.switchToConcurrentLicense();
        MessageFactory.getMessager().showResource("Success_ConcurrentSwitch_Message");
    }

    private void switchToSeat(){
        log.info("switchToSeat", "switch to seat license");
        LicenseService.switchToSeatLicense();
        MessageFactory.getMessager().showResource("Success_SeatSwitch_Message");
    }

    private void installDemoLicense(boolean isUpdate) {
        // install demo license only if none is installed yet
        if(!LicenseService.hasDemoLicense() && !isUpdate) {
            log.info("installDemoLicense()", "install demo license");
            LicenseService.installDemoLicense();
        } else if(isUpdate){
            // on update, remove the demo license if it has been expired longer than the period
            int expirePeriod = 90;
            // This one-element array acts as an out-parameter that isDemoExpired fills with days
            // since expiry. It is read only after isDemoExpired returns true, because &&
            // short-circuits.
            int[] expiredDays = new int[1];
            if (LicenseService.demoInstallationEnable()
                    && !LicenseService.isLicensed()
                    && (LicenseService.isDemoExpired(expiredDays) && expiredDays[0] > expirePeriod))
            {
                LicenseService.cleanIOLicense();
            }
        }else{
            log.info("installDemoLicense()", "demo license already installed.");
        } // if demo license is installed -> do nothing
    }

    private void installCleanupLicense(String licKey) throws IOException {
        log.info("installCleanupLicense()", "install cleanup license");
        log.info("installCleanupLicense()", "license key: " + licKey);
        String activeKey = licKey;
        // If the argument names a readable file, the file's UTF-8 content becomes the key.
        // Otherwise the argument itself is the key.
        File file = new File(licKey);
        if(file.exists() && file.canRead())
            activeKey = new String(Files.readAllBytes(Paths.get(licKey)), StandardCharsets.UTF_8);
        // The returned string is shown through showResource without being checked.
        String message = LicenseService.installCleanupLicense(activeKey);
        MessageFactory.getMessager().showResource(message);
    }

    private void changeConfiguration(Parameters params)
    {
        log.info("changeConfiguration()", "change configuration command");
        Configuration config = params.getConfiguration();
        // This is true only after a value setter was called. Otherwise nothing changes and the
        // current setting for config is printed.
        if (config.hasChanges())
        {
            LicenseService.changeStartupSetting(config);
            MessageFactory.getMessager().show("parameter changed succesfully");
        }
        else
        {

            MessageFactory.getMessager().show(LicenseService.getStartSettings(config));
        }
    }

    private void printHelpInfo() {
        MessageFactory.getMessager().showResource("InstallerHelp");
    }

    private void printStatus() throws Exception {
        log.info("printStatus()", "display status command");
        String locCode = LicenseService.getLockingCode();
        MessageFactory.getMessager().show("Locking code: " + locCode);
        PrinterLicenseInfo license = LicenseService.getCurrentLicensePrinter();
        license.printLicenseInfo();
    }

    private void fetchLicensesInfo(Parameters ps) throws Exception {
        log.trace("fetchLicensesInfo()", "start licenses command");
        log.info("fetchLicensesInfo()", String.format("server: %1s", ps.getPrimaryServerName()));
        List<LicenseFeature> features = null;
        // A given primary server name takes precedence over the license mode, and that server is
        // queried with params.
        if(ps.getPrimaryServerName() != null && !ps.getPrimaryServerName().isEmpty()){
            features = LicenseService.getAvailableConcurrentLicenses(ps);
        } else {
            // If the mode is neither Seat nor Concurrent, features stays null and is handed to the
            // printer as is.
            if(ps.getLicenseMode() == LicenseMode.Seat){
                features = LicenseService.getAvailableSeatLicenses();
            }else if(ps.getLicenseMode() == LicenseMode.Concurrent){
                features = LicenseService.getAvailableConcurrentLicenses();
            }
        }
        // This printer carries only the fetched list, with no current license set.
        PrinterLicenseInfo printer = new PrinterLicenseInfo();
        printer.setAvailableLicenses(features);
        printer.printAvailableLicenses(false);
        log.trace("fetchLicensesInfo()", "finish licenses command");
    }

    private void installSeatLicense(String seatLicense) throws IOException {
        log.trace("installSeatLicense()", "start seat license installation");
        log.info("installSeatLicense()", String.format("license key: %1s", seatLicense));
        String activeKey = seatLicense;
        File file = new File(seatLicense);
        // The same rule as for cleanup keys applies: readable file content or the raw argument.
        if(file.exists() && file.canRead())
            activeKey = new String(Files.readAllBytes(Paths.get(seatLicense)), StandardCharsets.UTF_8);
        // The result object prints its own outcome.
        SeatInstallationResult installedResult = LicenseService.installSeatLicense(activeKey);
        installedResult.print();
        log.trace("installSeatLicense()", "finish seat license installation");
    }

    private void installConcurrentLicense(Parameters params) throws Exception {
        log.trace("installConcurrentLicense()", "start concurrent license installation");
        log.info("installConcurrentLicense()", "primary server: " + params.getPrimaryServerName());
        log.info("installConcurrentLicense()",
                String.format("license id: %1d, version : %2s", params.getLicenseId(), params.getLicenseVersion()));
        // If checking or saving throws, run reports the error, and the confirmation below is not
        // shown.
        LicenseService.checkAndSaveConcurrentSettings(params);
        MessageFactory.getMessager().show("settings file changed with new parameters");
        log.trace("installConcurrentLicense()", "finish concurrent license installation");
    }
}
