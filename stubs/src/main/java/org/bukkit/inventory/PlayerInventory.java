// Stand-in for the Paper server: a player's 36 storage slots; the main hand is the first one.
// Armour is not modelled.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, Component.text("Inventory"));
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getContents()[0];
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public void setArmorContents(ItemStack[] items) {
        // no armour slots in the stand-in
    }
}
