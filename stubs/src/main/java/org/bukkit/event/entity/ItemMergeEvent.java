// Stand-in for the Paper server: a dropped item merges into another one nearby.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ItemMergeEvent extends Event implements Cancellable {

    private final Item item;
    private final Item target;

    public ItemMergeEvent(Item item, Item target) {
        this.item = item;
        this.target = target;
    }

    public Item getEntity() {
        return item;
    }

    public Item getTarget() {
        return target;
    }
}
