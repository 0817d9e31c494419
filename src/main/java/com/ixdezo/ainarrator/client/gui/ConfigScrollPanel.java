package com.ixdezo.ainarrator.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Scrollable list of the config screen's rows: labels, section headers, widgets and spacers.
 */
@OnlyIn(Dist.CLIENT)
public class ConfigScrollPanel extends ContainerObjectSelectionList<ConfigScrollPanel.Entry> {

    private static final int ROW_HEIGHT = 24;
    // ConfigScreen makes its widgets 300 wide
    private static final int ROW_WIDTH = 300;

    private final int screenWidth;

    /**
     * @param top the y of the panel's first row
     * @param screenWidth the width the rows are centred in
     */
    public ConfigScrollPanel(Minecraft minecraft, int width, int height, int top, int screenWidth) {
        super(minecraft, width, height, top, ROW_HEIGHT);
        this.screenWidth = screenWidth;
    }

    /**
     * Removes every row.
     */
    public void clear() {
        clearEntries();
    }

    /**
     * Adds a row of left-aligned text.
     */
    public void addLabelEntry(Component text) {
        addEntry(new Entry(text, false, null));
    }

    /**
     * Adds a row of centred text that opens a section.
     */
    public void addSectionHeader(Component text) {
        addEntry(new Entry(text, true, null));
    }

    /**
     * Adds a row holding the widget, which is placed on the row and receives its input.
     */
    public void addWidgetEntry(AbstractWidget widget) {
        addEntry(new Entry(null, false, widget));
    }

    /**
     * Adds an empty row.
     */
    public void addSpacerEntry() {
        addEntry(new Entry(null, false, null));
    }

    @Override
    public int getRowWidth() {
        return ROW_WIDTH;
    }

    @Override
    public int getRowLeft() {
        return screenWidth / 2 - ROW_WIDTH / 2;
    }

    /**
     * One row: a text, a widget, or neither for a spacer.
     */
    public static class Entry extends ContainerObjectSelectionList.Entry<Entry> {

        private final Component text;
        private final boolean header;
        private final AbstractWidget widget;

        Entry(Component text, boolean header, AbstractWidget widget) {
            this.text = text;
            this.header = header;
            this.widget = widget;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            if (text != null && header) {
                graphics.drawCenteredString(Minecraft.getInstance().font, text, left + width / 2, top + 6, 0xFFFFFF);
            } else if (text != null) {
                graphics.drawString(Minecraft.getInstance().font, text, left, top + 6, 0xFFFFFF);
            }
            if (widget != null) {
                widget.setPosition(left, top);
                widget.render(graphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return widget == null ? List.of() : List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return widget == null ? List.of() : List.of(widget);
        }
    }
}
