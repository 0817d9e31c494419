// Stand-in for NeoForge's ModConfig: the kinds of config file.
package net.neoforged.fml.config;

import java.util.Locale;

public final class ModConfig {

    public enum Type {
        CLIENT;

        /** The file name's suffix, as in ainarrator-client.toml. */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
