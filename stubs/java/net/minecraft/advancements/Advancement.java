// Stand-in for Minecraft's Advancement: only its display info is read.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
