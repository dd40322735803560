package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in (stubs/) for Brigadier's double argument (no bounds are used). */
public final class DoubleArgumentType implements ArgumentType<Double> {
    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType();
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String token) throws CommandSyntaxException {
        try {
            // Unlike Brigadier, this accepts NaN, Infinity and exponents such as 1e3.
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + token + "'");
        }
    }
}
