// Stand-in for the Paper server: a player clicks a slot of the view they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final Player who;
    private final Inventory clicked;
    private final int slot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, Player who, Inventory clicked, int slot, boolean shift) {
        this.view = view;
        this.who = who;
        this.clicked = clicked;
        this.slot = slot;
        this.shift = shift;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public Entity getWhoClicked() {
        return who;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isShiftClick() {
        return shift;
    }
}
