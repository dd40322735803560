package net.neoforged.api.distmarker;

/** Stand-in (stubs/) for NeoForge's Dist. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
