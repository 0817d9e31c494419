// Stand-in for Minecraft's GuiGraphics: records each string drawn, with its position, in place
// of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {

    /** A string drawn with its top-left corner at x, y. */
    public record Text(String text, int x, int y) {
    }

    /** Stand-in only: what was drawn, in drawing order. */
    public final List<Text> drawn = new ArrayList<>();

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(new Text(text.getString(), x, y));
        return x + font.width(text.getString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color);
    }
}
