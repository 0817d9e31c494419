// Stand-in for Minecraft's MenuType: the kind of an open container, named by its id.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {

    private final String id;

    public MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
