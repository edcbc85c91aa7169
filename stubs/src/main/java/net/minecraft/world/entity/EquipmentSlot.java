// Stand-in for Minecraft 26.3's EquipmentSlot: only what WeltaTec uses.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
