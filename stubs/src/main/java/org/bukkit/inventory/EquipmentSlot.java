// Stand-in for the Paper server: the hand an interaction comes from, among other slots.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
