/*
 * Builds a NeoForge ModConfigSpec from a platform ConfigGroup. Each option is defined with its
 * key, default value and validator, and is then bound so that reads and writes go through the
 * spec. The group's saver is set to save the spec, and SERVER is built once for GhostConfig when
 * the class loads.
 */
package dev.weltatec.neoforge;

import dev.weltatec.platform.ConfigGroup;
import dev.weltatec.platform.ConfigOption;
import dev.weltatec.platform.GhostConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class NeoForgeConfiguration
{
    public static final ModConfigSpec SERVER = create(GhostConfig.SPEC);

    public static ModConfigSpec create(ConfigGroup group)
    {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        for (ConfigOption<?> option : group.options())
        {
            bind(builder, option);
        }
        ModConfigSpec spec = builder.build();
        group.saver(spec::save);
        return spec;
    }

    private static <T> void bind(ModConfigSpec.Builder builder, ConfigOption<T> option)
    {
        // The validator normalizes before checking, so a whole number parsed as an Integer can
        // still pass a Long option.
        ModConfigSpec.ConfigValue<T> value = builder.define(
                option.key,
                option.defaultValue,
                candidate -> option.valid(normalize(option, candidate)));
        // The getter normalizes as well, so a Long option never returns an Integer. For example, a
        // stored 5 read as Integer 5 comes back as 5L.
        option.bind(() -> normalized(option, value.get()), value::set);
    }

    private static Object normalize(ConfigOption<?> option, Object value)
    {
        // Only Integer-to-Long widening is done here; every other value passes through unchanged.
        if (option.defaultValue instanceof Long && value instanceof Integer number)
        {
            return number.longValue();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T> T normalized(ConfigOption<T> option, Object value)
    {
        return (T) normalize(option, value);
    }

    private NeoForgeConfiguration()
    {
    }
}
