// Stand-in for the maker's licensing library (see README): shows the tool's messages on standard output.
package com.cytalia.licensej.common;

import java.util.ResourceBundle;

public class Messanger {
    private final ResourceBundle messages = ResourceBundle.getBundle("messages");

    public void show(String message) {
        System.out.println(message);
    }

    public void showResource(String key) {
        show(getString(key));
    }

    /// The text of the key in the bundle "messages", or the key itself when the bundle has none
    public String getString(String key) {
        return messages.containsKey(key) ? messages.getString(key) : key;
    }
}
