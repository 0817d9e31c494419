// Stand-in for Minecraft's MenuType: the kind of an open container, named only by its registry id.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
