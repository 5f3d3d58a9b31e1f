// Stand-in for the Paper server: slots of item stacks, with a holder and a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return contents.length;
    }

    public Component title() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Copies the stacks in, so that later changes here do not reach the given ones. */
    public void setContents(ItemStack[] items) {
        // Extra stacks beyond the inventory's size are silently dropped here; Paper rejects such
        // an array with an IllegalArgumentException.
        for (int i = 0; i < contents.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    public void clear() {
        Arrays.fill(contents, null);
    }

    /** Fills similar stacks up to their stack size, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null item fails here with a NullPointerException, where Paper throws
            // IllegalArgumentException; a slot is also capped only by the stack's own maximum, not
            // by the inventory's maximum stack size as in Paper.
            int amount = item.getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                    ItemStack here = contents[slot];
                    boolean empty = here == null || here.getType() == Material.AIR;
                    if (pass == 0 ? empty || !here.isSimilar(item) : !empty) continue;
                    int room = item.getMaxStackSize() - (empty ? 0 : here.getAmount());
                    int moved = Math.min(room, amount);
                    if (moved <= 0) continue;
                    if (empty) {
                        contents[slot] = item.clone();
                        contents[slot].setAmount(moved);
                    } else {
                        here.setAmount(here.getAmount() + moved);
                    }
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
