package com.mojang.brigadier.builder;

/** Stand-in (stubs/) for Brigadier's literal node: matches its word exactly. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's own LiteralArgumentBuilder has no parse method; there a built LiteralCommandNode
     * matches the word.
     */
    @Override
    public Object parse(String token) {
        return literal.equals(token) ? token : null;
    }
}
