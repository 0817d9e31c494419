// Stand-in for Minecraft's Level: the biome at the player and the day time, both set by the host.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class Level {

    private ResourceLocation biome = ResourceLocation.parse("plains");
    private long dayTime;

    /** The stand-in world is one biome wide, so the position does not matter. */
    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = new ResourceKey<>(biome);
        return () -> Optional.of(key);
    }

    /** Stand-in only: the host moves the player into another biome. */
    public void setBiome(ResourceLocation biome) {
        this.biome = biome;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
