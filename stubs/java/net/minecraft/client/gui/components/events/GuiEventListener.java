// Stand-in for Minecraft's GuiEventListener: an element that takes mouse and key input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
