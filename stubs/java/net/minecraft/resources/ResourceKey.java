// Stand-in for Minecraft's ResourceKey: the registry id of a value.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
