// Stand-in for Minecraft 26.3's ItemStack: only what WeltaTec uses.
package net.minecraft.world.item;

import com.google.common.collect.ArrayListMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Codec;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * The codec encodes only Integer, Boolean, String, profile and potion component values and throws
 * on any other, unlike the game's ItemStack, which encodes every component. On load, component
 * types are found by their toString among the public DataComponents fields, and each value is
 * decoded by that field's generic argument. Custom potion effects are neither written nor read
 * back. isEmpty checks only the EMPTY instance, a null item and a count of zero or less, with no
 * check for an air item.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    // {id, count, components: {type: value}}; the stand-in NBT has no string tag, so text is kept as UTF-8 bytes.
    public static final Codec<ItemStack> CODEC = CompoundTag.CODEC.xmap(ItemStack::load, ItemStack::save);
    private static final Map<String, DataComponentType<?>> TYPES = new HashMap<>();
    private static final Map<DataComponentType<?>, Class<?>> VALUES = new HashMap<>();
    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    static {
        for (Field field : DataComponents.class.getFields()) {
            try {
                if (field.get(null) instanceof DataComponentType<?> type && field.getGenericType() instanceof ParameterizedType generic) {
                    TYPES.put(type.toString(), type);
                    VALUES.put(type, (Class<?>) generic.getActualTypeArguments()[0]);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }
    public Item getItem() { return item; }
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    public boolean hasFoil() { return Boolean.TRUE.equals(get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    private static CompoundTag save(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        CompoundTag tag = new CompoundTag(), components = new CompoundTag();
        tag.put("id", text(stack.item.id().toString()));
        tag.putInt("count", stack.count);
        stack.components.forEach((type, value) -> components.put(type.toString(), encode(value)));
        tag.put("components", components);
        return tag;
    }

    private static ItemStack load(CompoundTag tag) {
        ItemStack stack = new ItemStack(new Item(Identifier.parse(text(tag.get("id")))), tag.getIntOr("count", 1));
        CompoundTag components = tag.getCompound("components").orElseGet(CompoundTag::new);
        TYPES.forEach((name, type) -> {
            if (components.get(name) != null) stack.components.put(type, decode(VALUES.get(type), components.get(name)));
        });
        return stack;
    }

    private static Tag encode(Object value) {
        return switch (value) {
            case Integer number -> new IntTag(number);
            case Boolean flag -> new IntTag(flag ? 1 : 0);
            case String string -> text(string);
            case ResolvableProfile(GameProfile profile) -> {
                CompoundTag tag = new CompoundTag();
                ListTag properties = new ListTag();
                tag.store("id", UUIDUtil.CODEC, profile.id());
                tag.put("name", text(profile.name()));
                for (Property property : profile.properties().values()) {
                    CompoundTag one = new CompoundTag();
                    one.put("name", text(property.name()));
                    one.put("value", text(property.value()));
                    if (property.hasSignature()) one.put("signature", text(property.signature()));
                    properties.add(one);
                }
                tag.put("properties", properties);
                yield tag;
            }
            case PotionContents potion -> {
                CompoundTag tag = new CompoundTag();
                potion.potion().ifPresent(id -> tag.put("potion", text(id.toString())));
                potion.customColor().ifPresent(color -> tag.putInt("custom_color", color));
                potion.customName().ifPresent(name -> tag.put("custom_name", text(name)));
                yield tag;
            }
            default -> throw new IllegalArgumentException("Unsupported component value: " + value);
        };
    }

    private static Object decode(Class<?> type, Tag tag) {
        if (type == Integer.class) return ((IntTag) tag).value();
        if (type == Boolean.class) return ((IntTag) tag).value() != 0;
        if (type == String.class) return text(tag);
        CompoundTag compound = (CompoundTag) tag;
        if (type == PotionContents.class) {
            return new PotionContents(Optional.ofNullable(compound.get("potion")).map(id -> Identifier.parse(text(id))),
                    Optional.ofNullable(compound.get("custom_color")).map(color -> ((IntTag) color).value()), List.of(),
                    Optional.ofNullable(compound.get("custom_name")).map(ItemStack::text));
        }
        ArrayListMultimap<String, Property> properties = ArrayListMultimap.create();
        for (Tag entry : compound.getListOrEmpty("properties")) {
            CompoundTag one = (CompoundTag) entry;
            String name = text(one.get("name"));
            properties.put(name, new Property(name, text(one.get("value")), one.get("signature") == null ? null : text(one.get("signature"))));
        }
        return new ResolvableProfile(new GameProfile(compound.read("id", UUIDUtil.CODEC).orElseThrow(), text(compound.get("name")), new PropertyMap(properties)));
    }

    private static Tag text(String text) { return new ByteArrayTag(text.getBytes(StandardCharsets.UTF_8)); }
    private static String text(Tag tag) { return new String(((ByteArrayTag) tag).getAsByteArray(), StandardCharsets.UTF_8); }
}
