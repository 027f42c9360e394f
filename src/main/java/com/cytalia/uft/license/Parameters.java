/*
 * Turns the words of the license tool's command line into a command type. It also fills in
 * whatever that command needs: the key, the license id and version, server names and ports, the
 * force flag, a license mode or a configuration item. parseArguments picks a branch by the first
 * word. It either fills the fields itself or hands the whole array to one of the private parsers,
 * which share tryParseServerAddress for host[:port] text. Callers read the outcome through the
 * getters only after parseArguments returns true; fields a branch does not touch keep their
 * defaults.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.MessageFactory;
import com.cytalia.licensej.common.Messanger;

public class Parameters {
    /**
     * Used to show resource-named messages when a server address or a protocol value is rejected.
     */
    private Messanger messanger = MessageFactory.getMessager();

    /**
     * Defaults to Seat and is only meaningful when parseArguments returned true.
     */
    private CommandType command = CommandType.Seat;
    public CommandType getCommand() {
        return command;
    }

    private String licenseKey;
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Stays zero unless the concurrent form with an id was parsed; TemporarySettings treats zero
     * as "no feature given".
     */
    private int licenseId;
    public int getLicenseId() {
        return licenseId;
    }

    private String licenseVersion;
    public String getLicenseVersion() {
        return licenseVersion;
    }

    /// <summary>
    /// Primary server name
    /// </summary>
    private String primaryServerName;
    public String getPrimaryServerName() {
        return primaryServerName;
    }

    /// <summary>
    /// Secondary server name
    /// </summary>
    private String secondaryServerName;
    public String getSecondaryServerName() {
        return secondaryServerName;
    }

    /// <summary>
    /// Primary server port
    /// </summary>
    private int primaryServerPort;
    public int getPrimaryServerPort() {
        return primaryServerPort;
    }

    /// <summary>
    /// Secondary server port
    /// </summary>
    private int secondaryServerPort;
    public int getSecondaryServerPort() {
        return secondaryServerPort;
    }

    private boolean force = false;
    public boolean getForce() {
        return force;
    }

    /**
     * Created afresh by each config parse, even one that then fails.
     */
    private Configuration config;
    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Set only by "licenses seat" or "licenses concurrent"; the address forms of licenses leave it
     * unset.
     */
    private LicenseMode mode;
    public LicenseMode getLicenseMode() {
        return mode;
    }

    /// <summary>
    /// Parse command line arguments
    /// </summary>
    /// <param name="args">command line arguments (without name of the executable)</param>
    /// <returns>true - when parsing OK, otherwise - false</returns>
    public boolean parseArguments(String[] args) {
        // Any exception from a helper is turned into false by the catch below. Most often this is
        // an index past the end of args when a command lacks its argument.
        try {
            if (args == null || args.length == 0) {
                return false;
            }

            // command
            String commandName = args[0].toLowerCase();
            if (commandName.equals("concurrent")) {
                return parseConcurrentInstallation(args);
            } else if (commandName.equals("seat")) {
                // seat needs exactly one key argument; any other count falls through to the final
                // false.
                if (args.length == 2) {
                    licenseKey = args[1];
                    command = CommandType.Seat;
                    return true;
                }
            } else if (commandName.equals("licenses")) {
                return parseLicenses(args);
            } else if (commandName.equals("status")) {
                command = CommandType.Status;
                return true;
            } else if (commandName.equals("help")) {
                command = CommandType.Help;
                return true;
            }
            else if (commandName.equals("cleanup")) {
                if (args.length == 2) {
                    command = CommandType.Cleanup;
                    licenseKey = args[1];
                    return true;
                }
            }
            else if (commandName.equals("update")) {
                if (args.length == 1) {
                    command = CommandType.Update;
                    return true;
                }
            }
            else if (commandName.equals("activate")) {
                if (args.length == 1) {
                    // The activate word maps to the Demo command type.
                    command = CommandType.Demo;
                    return true;
                }
            } else if (commandName.equals("config")) {
                return parseConfiguration(args);
            }

            // Reached for an unknown command word, or for a wrong argument count in seat, cleanup,
            // update or activate.
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /// <summary>
    /// Parse concurrent installation parameters
    /// </summary>
    /// <param name="args">command line arguments</param>
    /// <returns>true - when parsing OK, otherwise - false</returns>
    private boolean parseConcurrentInstallation(String[] args) {
        // The literal "switch" is compared with its case kept, unlike the command word. It is
        // stored as the license key, and no id, version or server is parsed, so licenseId stays
        // zero.
        if (args.length == 2 && args[1].equals("switch")) {
            command = CommandType.Concurrent;
            licenseKey = "switch";
            return true;
        }
        else {
            // Expected form: id version primary[:port] [secondary[:port]] [/force]. Each args
            // access may run past the end, which parseArguments turns into false.
            int argIndex = 1;
            String licenseIdText = args[argIndex++];

            try {
                // A non-numeric id fails at once, without a message.
                licenseId = Integer.valueOf(licenseIdText);
            } catch (NumberFormatException e) {
                return false;
            }

            licenseVersion = args[argIndex++];
            ServerAddress parseResult = tryParseServerAddress(args[argIndex++]);
            if (parseResult.success) {
                primaryServerName = parseResult.name;
                primaryServerPort = parseResult.port;
                // Example: "concurrent 42 2.0 srvA:6000 /force" gives argIndex 4 here. args[4] is
                // /force, so no secondary is parsed and force becomes true.
                if (args.length > argIndex) {
                    if (!args[argIndex].toLowerCase().equals("/force")) {

                        parseResult = tryParseServerAddress(args[argIndex++]);
                        if(parseResult.success) {
                            secondaryServerName = parseResult.name;
                            secondaryServerPort = parseResult.port;
                        }
                        else {
                            // A bad secondary address only shows a message; the parse still
                            // succeeds with the secondary fields unset.
                            messanger.showResource("ConcurrentLicense_WrongSecondServerAdress");
                        }
                    }
                    force = false;
                    // /force is recognised only as the word right after the primary or secondary
                    // address; any later words are ignored.
                    if (args.length > argIndex && args[argIndex].toLowerCase().equals("/force")) {
                        force = true;
                    }
                }

                command = CommandType.Concurrent;
                return true;
            }
        }

        // Reached when the primary address has a non-numeric port; no message is shown for it.
        return false;
    }

    /**
     * Result of tryParseServerAddress. success starts true and port starts at DefaultPort, so an
     * address without a port succeeds with 5814. Only a failed port conversion clears success.
     */
    class ServerAddress
    {
        boolean success;
        String name;
        int port;

        private static final int DefaultPort = 5814;

        ServerAddress()
        {
            success = true;
            port = DefaultPort;
        }
    }

    /// <summary>
    /// Try parse server address string
    /// </summary>
    /// <param name="serverAddress">string with server address</param>
    /// <returns>parsed server name and port, with success flag</returns>
    private ServerAddress tryParseServerAddress(String serverAddress) {
        ServerAddress address = new ServerAddress();

        // A colon at index 0 is not taken as a separator, so ":80" becomes the whole server name
        // with the default port. For "host:" the empty port text fails to convert and success
        // turns false. For "srv:7000" the name is "srv" and the port is 7000.
        int colon = serverAddress.indexOf(':');

        if (colon > 0) {
            address.name = serverAddress.substring(0, colon);
            try {
                // Everything after the first colon is the port, so "a:b:1" fails because "b:1" is
                // not a number.
                address.port = Integer.valueOf(serverAddress.substring(colon + 1));
            } catch (NumberFormatException e) {
                address.success = false;
            }
        } else
            address.name = serverAddress;

        return address;
    }

    /// <summary>
    /// Parse command line arguments
    /// </summary>
    /// <param name="args">command line arguments</param>
    /// <returns>true - when parsing OK, otherwise - false</returns>
    private boolean parseLicenses(String[] args) {
        // A missing second argument throws here, and parseArguments then returns false. The words
        // seat and concurrent are compared with their case kept, unlike the command word.
        if (args[1].equals("seat")) {
            command = CommandType.Licenses;
            mode = LicenseMode.Seat;
            return true;
        } else if (args[1].equals("concurrent")) {
            command = CommandType.Licenses;
            mode = LicenseMode.Concurrent;
            return true;
        } else {
            // Any other second word is read as a primary address. A secondary is read only when
            // exactly three words are given, and a bad secondary only shows a message.
            ServerAddress parseResult = tryParseServerAddress(args[1]);
            if (parseResult.success) {
                primaryServerName = parseResult.name;
                primaryServerPort = parseResult.port;
                if (args.length == 3) {
                    parseResult = tryParseServerAddress(args[2]);
                    if(parseResult.success) {
                        secondaryServerName = parseResult.name;
                        secondaryServerPort = parseResult.port;
                    }
                    else {
                        messanger.showResource("ConcurrentLicense_WrongSecondServerAdress");
                    }
                }
                command = CommandType.Licenses;
                return true;
            } else
                messanger.showResource("ConcurrentLicense_WrongPrimatyServerAdress");
        }

        return false;
    }

    /// <summary>
    /// Parse arguments for "config" command
    /// </summary>
    /// <param name="args">command line arguments</param>
    /// <returns>true - when parsing OK, otherwise - false</returns>
    private boolean parseConfiguration(String[] args) {
        // The local name hides the config field, which is why the field is written as this.config.
        String config = args[1].toLowerCase();
        // A new Configuration replaces any previous one, even when parsing then fails.
        this.config = new Configuration();

        //The first parameter selects the config item, the optional second one is the value to set
        switch (config) {

            case "mode":
                command = CommandType.Config;
                this.config.setConfig(Configuration.CONFIG.MODE);
                // Without a value the call only reads the mode, so hasChanges stays unset. An
                // unknown value returns false with command already set to Config.
                if (args.length == 3) {
                    String mode = args[2].toLowerCase();
                    if (mode.equals("seat"))
                        this.config.setLicenseType(LicenseMode.Seat);
                    else if (mode.equals("concurrent"))
                        this.config.setLicenseType(LicenseMode.Concurrent);
                    else
                        return false;
                    this.config.setHasChanges(true);
                }
                return true;

            case "protocol.primary":
                // The primary variant marks isPrimary and then runs the protocol.second code
                // below.
                this.config.setIsPrimary(true);
                // falls through
            case "protocol.second":
                command = CommandType.Config;
                this.config.setConfig(Configuration.CONFIG.PROTOCOL);
                if (args.length == 2)	//It was only reading
                    return true;

                if (args.length > 2) {
                    String protocol = args[2].toLowerCase();
                    // The value is accepted when indexOf finds it inside "http https", for example
                    // "https" at index 5. Otherwise the wrong-protocol message is shown and false
                    // is returned.
                    if ("http https".indexOf(protocol) >= 0) {
                        this.config.setStringValue(protocol);
                        this.config.setHasChanges(true);
                        return true;
                    }
                    else {
                        messanger.showResource("WrongProtocol_Message");
                    }
                }
                break;

            // Unknown config items return false without changing command.
            default:
                break;
        }
        return false;
    }
}
