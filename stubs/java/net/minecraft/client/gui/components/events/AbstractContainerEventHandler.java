// Stand-in for Minecraft's AbstractContainerEventHandler: keeps the focused child; focusing
// another unfocuses it.
package net.minecraft.client.gui.components.events;

/**
 * Minecraft's handler also tracks dragging; this one keeps only focus.
 */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {

    private GuiEventListener focused;

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }
}
