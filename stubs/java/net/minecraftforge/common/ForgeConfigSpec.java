// Stand-in for Forge's ForgeConfigSpec: defined values backed by a TOML file read with night-config.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Only boolean values can be defined in this stub, whereas Forge's spec also takes other types,
 * ranges and sections, and the file is read through load rather than through Forge's config
 * loading.
 */
public class ForgeConfigSpec {
    private final List<BooleanValue> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<BooleanValue> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Host side: (re)reads the file, writes back any value that is missing or of the wrong type
     * with its default and comment, and makes the values readable.
     */
    public void load(Path file) throws java.io.IOException {
        Files.createDirectories(file.getParent());
        boolean existed = Files.exists(file);
        CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        cfg.load();
        boolean corrected = !existed;
        for (BooleanValue value : values) {
            if (!(cfg.get(value.path) instanceof Boolean)) {
                cfg.set(value.path, value.defaultValue);
                corrected = true;
            }
            if (value.comment != null) {
                cfg.setComment(value.path, " " + value.comment);
            }
        }
        if (corrected) {
            cfg.save();
        }
        config = cfg;
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, comment);
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class BooleanValue implements Supplier<Boolean> {
        private final String path;
        private final boolean defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

        BooleanValue(String path, boolean defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        @Override
        public Boolean get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return spec.config.get(path);
        }
    }
}
