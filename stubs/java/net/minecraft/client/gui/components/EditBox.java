// Stand-in for Minecraft's EditBox: a text field with a max length, an editable flag and a
// hint; it draws its value, or its hint when empty and unfocused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    /** Cut to the max length, as typing stops there. */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Stand-in only: whether typing reaches the field. */
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textY = getY() + (height - 8) / 2;
        if (!value.isEmpty()) {
            graphics.drawString(font, Component.literal(value), getX() + 4, textY, editable ? 0xE0E0E0 : 0x707070);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, getX() + 4, textY, 0x808080);
        }
    }
}
