/*
 * Turns entity equipment into per-slot byte arrays and back, keeping only appearance data.
 * cosmeticCopy rebuilds a one-item stack from a fixed list of visual components, a textures-only
 * profile, an explicit glint flag and a color-only potion. capture encodes the slots in SLOTS
 * order through encode, which writes that copy as NBT under a per-slot byte cap, then falls back
 * to the bare item and then to an empty array. decode reverses this slot by slot and runs
 * cosmeticCopy again, so decoded stacks are stripped the same way whatever the bytes held.
 */
package dev.weltatec.minecraft;

import com.google.common.collect.ArrayListMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import dev.weltatec.WeltaTec;
import dev.weltatec.core.EquipmentSnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Cosmetic-only equipment capture, encoding, and decoding.
 */
public final class GhostEquipment {
    /**
     * This order sets each slot's index in a snapshot, and decode reads by index, so reordering
     * changes what stored data means.
     */
    public static final List<EquipmentSlot> SLOTS = List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);

    private static final int SLOT_BYTES = EquipmentSnapshot.MAX_SLOT_BYTES;
    private static final int TOTAL_BYTES = EquipmentSnapshot.MAX_TOTAL_BYTES;
    private static final List<DataComponentType<?>> COSMETIC = List.of(
            DataComponents.CUSTOM_MODEL_DATA, DataComponents.DYED_COLOR, DataComponents.TRIM,
            DataComponents.DAMAGE, DataComponents.MAX_DAMAGE, DataComponents.BANNER_PATTERNS,
            DataComponents.BASE_COLOR, DataComponents.POT_DECORATIONS);

    private GhostEquipment() {}

    public static ItemStack cosmeticCopy(ItemStack source) {
        if (source.isEmpty()) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(source.getItem(), 1);
        for (DataComponentType<?> type : COSMETIC) copy(source, result, type);
        ResolvableProfile profile = source.get(DataComponents.PROFILE);
        if (profile != null) {
            ArrayListMultimap<String, Property> textures = ArrayListMultimap.create();
            // Keeps the profile id and name but only its textures property.
            textures.putAll("textures", profile.partialProfile().properties().get("textures"));
            result.set(DataComponents.PROFILE, ResolvableProfile.createResolved(new GameProfile(
                    profile.partialProfile().id(), profile.partialProfile().name(), new PropertyMap(textures))));
        }
        // Enchantments are not copied, so the glint is set from hasFoil to keep enchanted items
        // shining.
        result.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, source.hasFoil());
        PotionContents potion = source.get(DataComponents.POTION_CONTENTS);
        if (potion != null) {
            result.set(DataComponents.POTION_CONTENTS,
                    new PotionContents(Optional.empty(), Optional.of(potion.getColor()), List.of(), Optional.empty()));
        }
        return result;
    }

    private static <T> void copy(ItemStack source, ItemStack target, DataComponentType<T> type) {
        T value = source.get(type);
        if (value != null) target.set(type, value);
    }

    public static EquipmentSnapshot capture(LivingEntity entity) {
        ArrayList<byte[]> slots = new ArrayList<>(EquipmentSnapshot.SLOT_COUNT);
        int total = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack source = entity.getItemBySlot(slot);
            byte[] encoded = encode(source, entity.registryAccess());
            // A slot that would push the running total past TOTAL_BYTES is stored empty, and a
            // later, smaller slot may still fit.
            if (total + encoded.length > TOTAL_BYTES) encoded = new byte[0];
            slots.add(encoded);
            total += encoded.length;
        }
        return new EquipmentSnapshot(slots);
    }

    public static byte[] encode(ItemStack stack, HolderLookup.Provider registries) {
        // An empty array decodes back to an empty stack.
        if (stack.isEmpty()) return new byte[0];
        try {
            return encodeCosmetic(cosmeticCopy(stack), registries);
        } catch (IOException | RuntimeException error) {
            WeltaTec.LOGGER.debug("Ghost equipment detail omitted; using the base item", error);
        }
        // Reached only when the cosmetic copy failed to encode or hit the slot cap. The bare item
        // is tried next, and an empty array is the last resort.
        try {
            return encodeCosmetic(new ItemStack(stack.getItem(), 1), registries);
        } catch (IOException | RuntimeException ignored) {
            return new byte[0];
        }
    }

    private static byte[] encodeCosmetic(ItemStack stack, HolderLookup.Provider registries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The wrapper throws once writing would pass SLOT_BYTES, so an oversized item stops
        // mid-write instead of buffering fully. getOrThrow failures below are also caught by
        // encode.
        try (DataOutputStream output = new DataOutputStream(new OutputStream() {
            @Override public void write(int value) throws IOException {
                if (bytes.size() >= SLOT_BYTES) throw new IOException("Cosmetic item exceeds slot limit");
                bytes.write(value);
            }
            @Override public void write(byte[] value, int offset, int length) throws IOException {
                if (length > SLOT_BYTES - bytes.size()) throw new IOException("Cosmetic item exceeds slot limit");
                bytes.write(value, offset, length);
            }
        })) {
            NbtIo.write((CompoundTag) ItemStack.CODEC.encodeStart(
                    registries.createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow(), output);
        }
        return bytes.toByteArray();
    }

    public static List<ItemStack> decode(EquipmentSnapshot snapshot, HolderLookup.Provider registries) {
        ArrayList<ItemStack> result = new ArrayList<>(EquipmentSnapshot.SLOT_COUNT);
        for (int slot = 0; slot < EquipmentSnapshot.SLOT_COUNT; slot++) {
            byte[] bytes = snapshot.slot(slot);
            if (bytes.length == 0) {
                result.add(ItemStack.EMPTY);
                continue;
            }
            try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
                // The accounter caps the bytes the NBT read may take at 262144.
                CompoundTag tag = NbtIo.read(input, NbtAccounter.create(262144L));
                // Bytes left after one compound mean the slot is malformed.
                if (input.available() != 0) throw new IOException("Trailing cosmetic item bytes");
                result.add(cosmeticCopy(ItemStack.CODEC.parse(
                        registries.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow()));
            } catch (IOException | RuntimeException error) {
                WeltaTec.LOGGER.debug("Invalid ghost equipment detail ignored", error);
                result.add(ItemStack.EMPTY);
            }
        }
        return List.copyOf(result);
    }
}
