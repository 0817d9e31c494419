// Stand-in for Minecraft's BuiltInRegistries: the menu type registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;

public class BuiltInRegistries {

    public static final Registry<MenuType<?>> MENU = new Registry<>();
}
