// Stand-in for Minecraft's AbstractContainerMenu: an open container. Menus opened without a type,
// such as a horse's inventory, throw from getType.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {

    private final MenuType<?> type;

    public AbstractContainerMenu(MenuType<?> type) {
        this.type = type;
    }

    public MenuType<?> getType() {
        if (type == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return type;
    }
}
