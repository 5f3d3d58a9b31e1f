// Stand-in for the Paper server: the potion effects that the plug-in gives.
package org.bukkit.potion;

/**
 * Five effects only; Paper has many more.
 */
public enum PotionEffectType { ABSORPTION, HASTE, NIGHT_VISION, SPEED, STRENGTH }
