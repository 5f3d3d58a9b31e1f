// Stand-in for the Paper server: the sounds that the plug-in plays.
package org.bukkit;

public enum Sound { BLOCK_ANVIL_USE, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP, ENTITY_RAVAGER_ROAR }
