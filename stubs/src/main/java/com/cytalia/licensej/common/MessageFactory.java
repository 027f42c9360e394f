// Stand-in for the maker's licensing library (see README).
package com.cytalia.licensej.common;

public class MessageFactory {
    private static final Messanger messanger = new Messanger();

    public static Messanger getMessager() {
        return messanger;
    }
}
