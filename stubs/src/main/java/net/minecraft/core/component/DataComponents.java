// Stand-in for Minecraft 26.3's DataComponents: only the components WeltaTec uses.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ResolvableProfile;

public final class DataComponents {
    // Values the mod only copies are plain Java values here (the game has records such as DyedItemColor for them).
    public static final DataComponentType<Integer> CUSTOM_MODEL_DATA = type("custom_model_data");
    public static final DataComponentType<Integer> DYED_COLOR = type("dyed_color");
    public static final DataComponentType<String> TRIM = type("trim");
    public static final DataComponentType<Integer> DAMAGE = type("damage");
    public static final DataComponentType<Integer> MAX_DAMAGE = type("max_damage");
    public static final DataComponentType<String> BANNER_PATTERNS = type("banner_patterns");
    public static final DataComponentType<String> BASE_COLOR = type("base_color");
    public static final DataComponentType<String> POT_DECORATIONS = type("pot_decorations");
    public static final DataComponentType<ResolvableProfile> PROFILE = type("profile");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = type("enchantment_glint_override");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = type("potion_contents");
    private DataComponents() {}
    private static <T> DataComponentType<T> type(String name) { return new DataComponentType<>(name); }
}
