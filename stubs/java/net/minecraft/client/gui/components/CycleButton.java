// Stand-in for Minecraft's CycleButton: a press moves to the next value, shows it and reports it.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {

    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final Function<T, Tooltip> tooltipSupplier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Builder<T> builder, OnValueChange<T> onValueChange) {
        // The message is the value alone, and the name given to create is ignored, where Minecraft
        // shows name: value.
        super(x, y, width, height, builder.valueStringifier.apply(builder.initialValue));
        this.values = builder.values;
        this.valueStringifier = builder.valueStringifier;
        this.tooltipSupplier = builder.tooltipSupplier;
        this.onValueChange = onValueChange;
        this.value = builder.initialValue;
        setTooltip(tooltipSupplier.apply(value));
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    @Override
    public void onPress() {
        // Always steps forward, wrapping to the first value; Minecraft steps back while Shift is
        // held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        setMessage(valueStringifier.apply(value));
        setTooltip(tooltipSupplier.apply(value));
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {

        private final Function<T, Component> valueStringifier;
        private Function<T, Tooltip> tooltipSupplier = value -> null;
        private List<T> values = List.of();
        private T initialValue;

        Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            return this;
        }

        public Builder<T> withTooltip(Function<T, Tooltip> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, this, onValueChange);
        }
    }
}
