/*
 * Wraps the license library's shared singletons, taken from SingletonContainer, behind static
 * calls for installing seat and cleanup keys, checking and saving concurrent-server settings,
 * listing available licenses, switching the startup license mode and reporting demo-license state.
 * Most methods read or change the one StartLicenseSettings singleton, and a change lasts only once
 * storeSettings is called. Concurrent queries first apply settings through a TemporarySettings
 * object so the server call sees them. Afterwards they save or restore that object, depending on
 * the caller. Feature lists for the server come from filterPdFeatures, which keeps concurrent
 * explicit features and drops those claimed by add-ins.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.Logger;
import com.cytalia.licensej.common.MessageFactory;
import com.cytalia.licensemanager.Enums;
import com.cytalia.licensemanager.IAutopassApi;
import com.cytalia.licensemanager.ILicenseManager;
import com.cytalia.licensemanager.factory.SingletonContainer;
import com.cytalia.licensemanager.impl.features.FeatureManager;
import com.cytalia.licensemanager.models.CheckLicenseResult;
import com.cytalia.licensemanager.models.LicenseFeature;
import com.cytalia.licensemanager.models.LicenseInfo;
import com.cytalia.licensemanager.models.PdFeature;
import com.cytalia.licensemanager.settings.StartLicenseSettings;
import com.cytalia.licensemanager.settings.StartupFeature;
import com.cytalia.licensemanager.util.AutopassLockingCode;
import com.cytalia.licensemanager.util.IPredicate;
import com.cytalia.licensemanager.util.LicenseTypeAvailability;
import com.cytalia.licensemanager.util.SeatLicenseChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LicenseService {

	/**
	 * Installs the seat license keys found in the given text.
	 *
	 * @param licenseText
	 *            - seat license text
	 * @return the installation result of every key; an environment or commuter
	 *         mode problem is reported before any key is installed.
	 */
    public static SeatInstallationResult installSeatLicense(String licenseText)
    {
        if ((licenseText == null) || licenseText.isEmpty())
        {
            throw new IllegalArgumentException("licenseText");
        }

        // Collects one entry per problem or per key, and the caller gets it back in every
        // non-throwing case.
        SeatInstallationResult result = new SeatInstallationResult();

        if (!LicenseTypeAvailability.IsSeatLicenseAllowed())
        {
            // The environment problem is only recorded here, not returned, so the commuter check
            // below still runs and both problems can be reported together.
            result.addResult("", false, "ChooseLicenseStep_InvalidEnvironment");
        }

        Logger log = Logger.getLogger("LicenseService");
        log.debug("installSeatLicense()", "seat license available");

        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
        if (settings.getCommuterMode() != Enums.CommuterMode.None)
        {
            result.addResult("", false, "ChooseLicenseStep_CommuterModeUsing");
        }

        log.debug("installSeatLicense()", "Commuter mode: none");

        // Any entry at this point comes from the two checks above, so no key is parsed or
        // installed while either problem exists.
        if (result.hasResults())
            return result;


        Iterable<String> keys = SeatLicenseUtil.getLicenseKeysFromText(licenseText);

        // Text with no recognisable key yields a single invalid-text entry with an empty feature
        // name.
        if (!keys.iterator().hasNext())
        {
            result.addResult("", false, "SeatLicenseInstall_Invalid_Message");
            return result;
        }

        final ILicenseManager licenseMng = (ILicenseManager)SingletonContainer.INST.getSingleton(ILicenseManager.class);

        final SeatLicenseChecker checker = new SeatLicenseChecker();

        boolean installationSucceded = false;
        // Each key is checked and installed on its own, so one bad key only adds a failed entry
        // and the remaining keys are still tried.
        for (String key : keys)
        {
            try
            {
                if ((key == null) || key.isEmpty())
                {
                    continue;
                }

                log.debug("installSeatLicense()", "check key");

                // Checking before installing lets a rejected key be reported under its feature
                // name with the checker's own error message.
                CheckLicenseResult checkRes = checker.checkLicenseKey(key);
                if (checkRes.hasError())
                {
                    result.addResult(checkRes.getFeature().getName(), false, checkRes.getErrorMessage());
                    continue;
                }

                log.debug("installSeatLicense()", "install key");

                if (licenseMng.installSeatLicense(key))
                {
                    result.addResult(checkRes.getFeature().getName(), true, "");
                    installationSucceded = true;
                }
                else
                {
                    result.addResult(checkRes.getFeature().getName(), false, "InstallationResult_Failed_Message");
                }
            }
            catch (Exception ex)
            {
                // A key that throws is reported under the key text itself, since its feature name
                // may not be known.
                result.addResult(key, false, "SeatLicenseInstall_Invalid_Message");
            }
        }

        // The startup mode becomes Seat if at least one key installed; for example, three keys
        // with one success still switch and persist the mode.
        if (installationSucceded)
        {

            settings.setLicenseType(Enums.LicenseType.Seat);
            settings.storeSettings();
        }

        return result;
    }


    /**
     * Returns a message key string: one of the fixed error keys on a failed check, otherwise
     * whatever the license manager returns for the install.
     */
    public static String installCleanupLicense(String licenseKey)
    {
        if ((licenseKey == null) || licenseKey.isEmpty())
        {
            throw new IllegalArgumentException("license key");
        }

        SeatInstallationResult result = new SeatInstallationResult();

        Iterable<String> keys = SeatLicenseUtil.getLicenseKeysFromText(licenseKey);

        if (!keys.iterator().hasNext())
        {
            return "SeatLicenseInstall_Invalid_Message";
        }

        final ILicenseManager manager = (ILicenseManager)SingletonContainer.INST.getSingleton(ILicenseManager.class);

        // Only the first key found in the text is used as the cleanup key, and any further keys
        // are ignored.
        final String cleanUpKey = keys.iterator().next();
        try
        {
            IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);
            LicenseInfo license = api.getLicenseFromString(cleanUpKey);

            if (license == null)
            {
                return "WizardErrorInvalidLicenseKey";
            }

            // 22222 is the feature id of the cleanup license
            else if (license.getId() != 22222)
            {
                // A license that parses but carries another feature id is rejected before its
                // expiry is looked at.
                return "Message_WrongCleanupFeature";
            }
            else if (license.getExtExpiryDate() < Calendar.getInstance().getTimeInMillis())
            {
                return "SeatLicenseInstall_Expiered_Message";
            }
            else if (result.hasResults())
            {
                return "";
            }

            // The manager is reached only after the key parsed, matched the cleanup id and had not
            // passed its extended expiry date.
            String message = manager.installCleanupLicense(cleanUpKey);

            return message;

        }
        catch (Exception ex)
        {
            // Any exception from parsing or installing is reduced to the generic invalid-key
            // message instead of propagating.
            return "SeatLicenseInstall_Invalid_Message";
        }
    }

    /**
     * Throws IllegalArgumentException unless the parameters carry the Concurrent command, and
     * throws Exception carrying a message key when validation fails.
     */
    public static void checkAndSaveConcurrentSettings(Parameters param) throws Exception {

        if (param.getCommand() != CommandType.Concurrent)
        {
            throw new IllegalArgumentException("param");
        }

        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
        if (settings.getCommuterMode() != Enums.CommuterMode.None)
        {
            // A commuter license blocks any switch, so nothing is applied or saved in that case.
            throw new Exception("You are currently using a commuter license.\n To switch to another license, return the commuter license to the license server.");
        }

        Collection<? extends LicenseFeature> pdFeatures = LicenseService.filterPdFeatures();

        TemporarySettings tmpSettings = new TemporarySettings();

        IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);

        try
        {
            List<LicenseFeature> selectedLicense = new ArrayList<LicenseFeature>();

            int licenseId = param.getLicenseId();

            FeatureManager featMng = (FeatureManager)SingletonContainer.INST.getSingleton(FeatureManager.class);
            // A synthetic id stands for several real feature ids, and every matching feature is
            // selected whatever its version.
            if (featMng.isSyntheticFeature(licenseId))
            {
                // For a non-synthetic id, the features are narrowed first by id and then by
                // version, and each step has its own error key so the caller can tell which value
                // was wrong.
                List<Integer> features = featMng.getLicensesIdFromSyntheticFeature(licenseId);
                for (LicenseFeature feat : pdFeatures)
                {
                    if (features.contains(feat.getId()))
                    {
                        selectedLicense.add(feat);
                    }
                }
            }
            else
            {
                List<LicenseFeature> ftsById = new ArrayList<LicenseFeature>();
                for (LicenseFeature feat : pdFeatures)
                {
                    if (feat.getId() == licenseId)
                    {
                        ftsById.add(feat);
                    }
                }
                if (ftsById.size() == 0)
                {
                    throw new Exception("ConcurrentLicense_WrongLicenseId");
                }
                List<LicenseFeature> ftsByVers = new ArrayList<LicenseFeature>();
                for (LicenseFeature feat : ftsById)
                {
                    if (feat.getVersion().equals(param.getLicenseVersion()))
                    {
                        ftsByVers.add(feat);
                    }
                }
                if (ftsByVers.size() == 0)
                {
                    throw new Exception("ConcurrentLicense_WrongLicenseVersion");
                }
                selectedLicense = ftsByVers;
            }

            // The new server parameters are applied before the query so that the existence check
            // runs against the server being configured.
            tmpSettings.applyNewConcurrentSettings(param);

            List<LicenseFeature> licenses = api.getExistingLicensesOnServer(selectedLicense);
            // Settings are saved in the try block only once the server confirms at least one of
            // the selected licenses exists on it.
            if (licenses == null || licenses.isEmpty())
            {
                throw new Exception("ErrorCouldNotGetExistingLicensesFromServer");
            }
            tmpSettings.save();
        }
        finally
        {
            //unless user forced app to save settings(even if failed to get validation) don't save wrong settings
            if (param.getForce())
            {
                // A forced run saves even when a check above threw, and on success it saves a
                // second time.
                tmpSettings.save();
            }
        }

    }


    /**
     * Runs the server query under the given parameters, and the finally block restores the
     * previous settings whether the query returns or throws.
     */
    public static List<LicenseFeature> getAvailableConcurrentLicenses(Parameters param) throws Exception {
        TemporarySettings settings = new TemporarySettings();
        List<LicenseFeature> features = null;

        try
        {
            settings.applyNewConcurrentSettings(param);

            features = getAvailableConcurrentLicenses();
        }
        finally
        {
            settings.restore();
        }

        return features;
    }

    /**
     * Returns the concurrent, explicit product features without those listed as add-in features,
     * and throws when the library reports none at all.
     */
    private static Collection<? extends LicenseFeature> filterPdFeatures() throws Exception {

        IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);

        IPredicate<PdFeature> predicate = new IPredicate<PdFeature>() {
            public boolean test(PdFeature pdFeature)
            {
                return pdFeature.isConcurrent() && pdFeature.isExplicit();
            }
        };

        List<PdFeature> explicitFeatures = api.getFeatures(predicate);

        if (explicitFeatures == null || explicitFeatures.size() == 0)
        {
            throw new Exception("Could not get explicit features");
        }

        Collection<Integer> addinsExplicitFeatsIds = ((FeatureManager)SingletonContainer.INST.getSingleton(FeatureManager.class)).getAddinsConcurrentExplicitFeaturesIds();
        // Sorting lets the inner scan stop early: the break at a larger id relies on the list
        // being in ascending id order.
        Collections.sort(explicitFeatures);
        for (int id : addinsExplicitFeatsIds)
        {
            // For example, with ids [3, 5, 9] and add-in id 5, index 0 is passed, index 1 matches
            // and is removed, leaving [3, 9]. With add-in id 4, the scan stops at 5 and removes
            // nothing. At most one entry is removed per add-in id.
            for(int i = 0; i < explicitFeatures.size(); i++)
            {
                int explId = explicitFeatures.get(i).getId();
                if (explId == id)
                {
                    explicitFeatures.remove(i);
                    break;
                }
                else if (explId > id)
                {
                    break;
                }
            }
        }

        return explicitFeatures;
    }


    public static void exitAutopass() {
        final ILicenseManager mng = (ILicenseManager)SingletonContainer.INST.getSingleton(ILicenseManager.class);
        // Exiting is skipped when the container holds no manager instance.
        if (mng != null)
            mng.exit();
    }


    /**
     * Builds a printable description of the configured mode, and returns null when the stored
     * license type is neither Concurrent nor Seat.
     */
    public static PrinterLicenseInfo getCurrentLicensePrinter() throws Exception {
        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);

        PrinterLicenseInfo license = null;
        if (settings.getLicenseType() == Enums.LicenseType.Concurrent)
        {
            ConcurrentLicensePrinter concurrPrinter = new ConcurrentLicensePrinter();
            concurrPrinter.setServers(settings.getPrimaryServerName(), settings.getPrimaryServerPort(), settings.getSecondaryServerName(), settings.getSecondaryServerPort());

            if (!settings.getFeatures().isEmpty())
            {
                // One setLicense call is made per configured startup feature, each given an id and
                // version line.
                for (StartupFeature feature : settings.getFeatures())
                {
                    concurrPrinter.setLicense(String.format("\n\tid: %1d \tversion:%2s", feature.getId(), feature.getVersion()));
                }
            }
            List<LicenseFeature> features;
            try
            {
                features = getAvailableConcurrentLicenses();
            }
            catch (Exception e)
            {
                // A failed server query is logged and replaced by an empty list, so the printout
                // of servers and configured features is still produced.
                Logger.getLogger(LicenseService.class.getName()).error("getCurrentLicensePrinter()", e.getMessage());
                features = new ArrayList<LicenseFeature>();
            }

            concurrPrinter.setAvailableLicenses(features);

            license = concurrPrinter;
        }

        if (settings.getLicenseType() == Enums.LicenseType.Seat)
        {
            SeatLicensePrinter seatLicense = new SeatLicensePrinter();

            final ILicenseManager licenseMng = (ILicenseManager)SingletonContainer.INST.getSingleton(ILicenseManager.class);

            // Seat mode lists the manager's effective licenses and does not contact a server.
            List<LicenseFeature> features = licenseMng.getEffectiveLicenses();

            seatLicense.setAvailableLicenses(features);

            license = seatLicense;
        }

        return license;
    }

    public static String getLockingCode() {
        return ((AutopassLockingCode)SingletonContainer.INST.getSingleton(AutopassLockingCode.class)).getLockingValue();
    }

    public static boolean installDemoLicense() {
        return ((ILicenseManager)SingletonContainer.INST.getSingleton(ILicenseManager.class)).installInstantOnLicense();
    }

    /**
     * Throws when the server returns no license for the filtered features, so on return the list
     * always holds at least one server license.
     */
    @SuppressWarnings("unchecked")
    public static List<LicenseFeature> getAvailableConcurrentLicenses() throws Exception {
        Collection<LicenseFeature> pdFeatures = (Collection<LicenseFeature>)filterPdFeatures();

        final IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);

        // The type check is made on the API, not on the stored settings, and the temporary switch
        // lets the server query run in concurrent mode.
        if (api.getLicenseType() != Enums.LicenseType.Concurrent)
        {
            TemporarySettings tempSettings = new TemporarySettings();
            tempSettings.switchLicenseType(Enums.LicenseType.Concurrent);
        }

        List<LicenseFeature> features = api.getExistingLicensesOnServer(pdFeatures);

        if (features == null || !features.iterator().hasNext())
        {
            throw new Exception("ErrorCouldNotGetExistingLicensesFromServer");
        }

        FeatureManager featMng = (FeatureManager)SingletonContainer.INST.getSingleton(FeatureManager.class);
        // Synthetic features are derived from the licenses the server actually returned and
        // appended to that same list.
        features.addAll(featMng.getAvailableSyntheticFeatures(features));

        return features;
    }

    public static List<LicenseFeature> getAvailableSeatLicenses() {

        final ILicenseManager licenseMng = (ILicenseManager)SingletonContainer.INST.getSingleton(ILicenseManager.class);

        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);

        // Unlike the concurrent variant, this checks the stored settings rather than the API
        // before switching temporarily to Seat.
        if (settings.getLicenseType() != Enums.LicenseType.Seat)
        {
            TemporarySettings tempSettings = new TemporarySettings();
            tempSettings.switchLicenseType(Enums.LicenseType.Seat);
        }

        return licenseMng.getEffectiveLicenses();
    }

    /**
     * Returns "" for any configuration kind other than MODE or PROTOCOL.
     */
    public static String getStartSettings(Configuration config)
    {
        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);

        switch(config.getConfig())
        {
            case MODE:
                return settings.getLicenseType().toString();
            case PROTOCOL:

                if (config.isPrimary())
                {
                    return settings.getPrimaryServerProtocol();
                }

                return settings.getSecondaryServerProtocol();
            default:
                return "";
        }

    }

    public static void changeStartupSetting(Configuration config)
    {
        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);

        switch(config.getConfig())
        {
            case MODE:
                // Only the Concurrent and Seat modes change the type; any other mode value leaves
                // it as it was.
                if (config.getLicenseType() == LicenseMode.Concurrent)
                {
                    settings.setLicenseType(Enums.LicenseType.Concurrent);
                }
                else if (config.getLicenseType() == LicenseMode.Seat)
                {
                    settings.setLicenseType(Enums.LicenseType.Seat);
                }
                break;
            case PROTOCOL:

                if (config.isPrimary())
                {
                    settings.setPrimaryServerProtocol(config.getStringValue());
                }
                else
                {
                    settings.setSecondaryServerProtocol(config.getStringValue());
                }
                break;
            default:
                break;
        }

        // Settings are stored after every call, even when the switch above changed nothing.
        settings.storeSettings();
    }

    public static void switchToSeatLicense() {
            Iterable<LicenseFeature> seatLicenses = getAvailableSeatLicenses();

            // The Seat mode is persisted only when at least one effective seat license exists;
            // otherwise the user gets a message and the settings stay untouched.
            if (seatLicenses.iterator().hasNext())
            {
                StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
                settings.setLicenseType(Enums.LicenseType.Seat);
                settings.storeSettings();
            }
            else
            {
                MessageFactory.getMessager().show("There is no available seat licenses.");
            }
    }

    public static boolean hasDemoLicense() {
            // Starts as true, so any license type other than Seat reports a demo license without
            // looking at local licenses.
            boolean result = true;
            IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);
            if (api.getLicenseType() == Enums.LicenseType.Seat)
            {
                List<LicenseInfo> consumedLicense =api.getAllLocalLicenses();
                for (LicenseInfo info : consumedLicense)
                {
                    if (info.IsDemo())
                    {
                            return true;
                    }
                }

                // In Seat mode, false is reached only when no local license is a demo one,
                // including when there are no local licenses.
                result = false;
            }
            return result;
    }

    public static void switchToConcurrentLicense() throws Exception
    {
            // Goes through the throwing query, so a server failure propagates out of this method
            // before the mode is changed.
            Iterable<LicenseFeature> licenses = getAvailableConcurrentLicenses();

            if (licenses.iterator().hasNext())
            {
                StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
                    settings.setLicenseType(Enums.LicenseType.Concurrent);
                    settings.storeSettings();
                    MessageFactory.getMessager().show("Configuration switched to concurrent mode");
            }
            else
            {
                MessageFactory.getMessager().show("There is no available concurrent licenses.");
            }

    }

    static boolean isLicensed()
    {
        IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);
        new ArrayList<>(api.getConsumedLicenses());

        // True when the API reports at least one consumed license.
        return api.getConsumedLicenses().size() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    static boolean demoInstallationEnable() {

        final StartLicenseSettings settings = (StartLicenseSettings)SingletonContainer.INST.getSingleton(StartLicenseSettings.class);
        // Seat mode always allows a demo install. Concurrent mode needs both a primary and a
        // secondary server name that are non-null and non-empty.
        if (settings.getLicenseType() == Enums.LicenseType.Seat)
        {
            return true;
        }
        else if (settings.getLicenseType() == Enums.LicenseType.Concurrent
                 && settings.getPrimaryServerName() != null
                 && !settings.getPrimaryServerName().isEmpty()
                 && settings.getSecondaryServerName() != null
                 && !settings.getSecondaryServerName().isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * expDate must have at least one element. It is written only when true is returned, and then
     * holds the whole days since the demo's extended expiry date.
     */
    public static boolean isDemoExpired(int[] expDate)
    {
        IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);

        TemporarySettings tempSettings = null;

        // A temporary switch to Seat is made only when needed, and the finally block restores it
        // on every return path.
        if (api.getLicenseType() != Enums.LicenseType.Seat)
        {
            tempSettings = new TemporarySettings();
            tempSettings.switchLicenseType(Enums.LicenseType.Seat);
        }

        try
        {
            long now = Calendar.getInstance().getTimeInMillis();
            Iterable<LicenseInfo> expiered = api.getExpieredLicenses();

            if (!expiered.iterator().hasNext())
                return false;
            // Only the first expired license is checked, so a demo license that is not first in
            // the list is not found.
            LicenseInfo licInfo = expiered.iterator().next();

            if (!licInfo.IsDemo())
                return false;

            // toDays truncates, so a license that expired 36 hours ago gives 1 and one that
            // expired 20 hours ago gives 0.
            long diff = TimeUnit.MILLISECONDS.toDays(now - licInfo.getExtExpiryDate());

            expDate[0] = (int)diff;

            return true;
        }
        finally
        {
            if (tempSettings != null)
                tempSettings.restore();
        }
    }

    public static void cleanIOLicense()
    {
        TemporarySettings tempSettings = new TemporarySettings();
        tempSettings.switchLicenseType(Enums.LicenseType.Seat);

        IAutopassApi api = (IAutopassApi)SingletonContainer.INST.getSingleton(IAutopassApi.class);
        // 10590 is the feature id of the instant-on license
        if (api.removeLicense(10590, "X"))
        {
            // Caches are cleared only when the removal reports success.
            api.cleanupCaches();
        }
    }
}
