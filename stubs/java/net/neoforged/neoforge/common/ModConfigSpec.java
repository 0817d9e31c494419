// Stand-in for NeoForge's ModConfigSpec: values defined with comments under push/pop sections,
// kept in a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Stand-in only, the loader's part: reads the file (created when missing), puts the default in
     * place of each missing or invalid value, and writes it back with the comments.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(path, TomlFormat.instance())
                .preserveInsertionOrder().sync().build();
        loaded.load();
        // Keys in the file that no value defines are kept here, while NeoForge's correction
        // removes them.
        values.forEach(value -> value.load(loaded));
        comments.forEach(loaded::setComment);
        loaded.save();
        file = loaded;
    }

    public void save() {
        file.save();
    }

    public static class Builder {

        private final List<String> section = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();

        /** Adds a line to the comment of the next section or value. */
        public Builder comment(String line) {
            comment.add(line);
            return this;
        }

        /** The key of the value's name on the game's own config screens; not shown here. */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            // A dotted name stays one key here and in define, while NeoForge splits such names on
            // the dots into nested sections.
            section.add(name);
            takeComment(List.copyOf(section));
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue,
                    raw -> defaultValue.getClass().isInstance(raw) ? (T) raw : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, new ModConfigSpec(values, comments));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            takeComment(path);
            return path;
        }

        private void takeComment(List<String> path) {
            if (!comment.isEmpty()) {
                comments.put(path, String.join("\n", comment));
                comment.clear();
            }
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {

        private final List<String> path;
        private final T defaultValue;
        /** The file's value as T, or null when it is missing or invalid. */
        private final Function<Object, T> reader;
        private CommentedConfig config;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        void load(CommentedConfig config) {
            this.config = config;
            T read = reader.apply(config.get(path));
            set(read != null ? read : defaultValue);
        }

        public T get() {
            loaded();
            return value;
        }

        public void set(T value) {
            loaded().set(path, value instanceof Enum<?> constant ? constant.name() : value);
            this.value = value;
        }

        private CommentedConfig loaded() {
            if (config == null) {
                throw new IllegalStateException("Cannot use config value " + path + " before the config is loaded");
            }
            return config;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            // Here an out-of-range number falls back to the default, while NeoForge corrects it to
            // the nearer of min and max.
            super(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .filter(constant -> constant.name().equals(raw))
                    .findFirst().orElse(null));
        }
    }
}
