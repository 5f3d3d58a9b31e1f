// Stand-in for the Paper server: the hand an interaction comes from, main or off hand.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
