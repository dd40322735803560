package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in (stubs/) for Brigadier's ArgumentType: parses one token of the input. */
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
