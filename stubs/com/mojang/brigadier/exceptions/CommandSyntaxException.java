package com.mojang.brigadier.exceptions;

/** Stand-in (stubs/) for Brigadier's CommandSyntaxException, with a plain message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
