// Stand-in for Minecraft's AbstractContainerMenu: an open container.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {

    private final MenuType<?> type;

    public AbstractContainerMenu(MenuType<?> type) {
        this.type = type;
    }

    public MenuType<?> getType() {
        return type;
    }
}
