// Stand-in for Minecraft's ContainerObjectSelectionList: a column of entries, each holding
// widgets, drawn from the list's top at a fixed height a row; rows below its bottom are not drawn.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        extends AbstractContainerEventHandler implements Renderable, NarratableEntry {

    protected final int width;
    protected final int height;
    protected final int itemHeight;
    private final int y;
    private final List<E> entries = new ArrayList<>();

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void clearEntries() {
        entries.clear();
    }

    @Override
    public List<E> children() {
        return entries;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        // The list's own left edge is taken as zero, where Minecraft adds it.
        return width / 2 - getRowWidth() / 2 + 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int index = 0; index < entries.size(); index++) {
            // There is no scrolling, and rows that only partly fit are dropped, where Minecraft
            // clips them.
            int top = y + 4 + index * itemHeight;
            if (top + itemHeight > y + height) {
                break;
            }
            // Hovering is always false here, where Minecraft passes whether the mouse is over the
            // row.
            entries.get(index).render(graphics, index, top, getRowLeft(), getRowWidth(), itemHeight - 4,
                    mouseX, mouseY, false, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractContainerEventHandler {

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract List<? extends NarratableEntry> narratables();
    }
}
