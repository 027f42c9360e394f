/*
 * Parses the command-line arguments into Parameters and runs Executer on them when parsing
 * succeeds, otherwise shows a hint about the help command. Either way it ends by showing a
 * finished message.
 */
package com.cytalia.uft.license;

import com.cytalia.licensej.common.MessageFactory;
import com.cytalia.licensej.common.Messanger;

import java.io.IOException;

public class Main {

    public static void main(String[] args) throws IOException {

        Messanger msg = MessageFactory.getMessager();
        Parameters parameters = new Parameters();
        if (parameters.parseArguments(args)) {
            msg.show("in process ...");
            new Executer().run(parameters);
        }
        else
        {
            msg.show("Please check arguments or use 'help' command to get help information");
        }
        msg.show("process finished");

    }

}
