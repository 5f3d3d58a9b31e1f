// Stand-in for the Paper server: a stack of one material, with its meta and enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta; none for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * Any enchantment at any level is stored here; Paper throws IllegalArgumentException for a
     * level out of range or an enchantment the item cannot take.
     */
    public void addEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.containsKey(enchantment);
    }

    /**
     * Display name and lore are not compared here, unlike Paper's isSimilar.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.enchantments.equals(enchantments);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.enchantments = new HashMap<>(enchantments);
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The plain map that a configuration file holds. */
    public Map<String, Object> serialize() {
        // Display name and lore are left out of this map, while Paper keeps them under a meta
        // entry.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (!enchantments.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchantments.forEach((e, level) -> levels.put(e.getName(), level));
            out.put("enchantments", levels);
        }
        return out;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        Object amount = map.get("amount");
        ItemStack item = new ItemStack(Material.matchMaterial(String.valueOf(map.get("type"))),
                amount instanceof Number n ? n.intValue() : 1);
        if (map.get("enchantments") instanceof Map<?, ?> levels) {
            levels.forEach((name, level) -> item.addEnchantment(Enchantment.getByName(String.valueOf(name)),
                    ((Number) level).intValue()));
        }
        return item;
    }
}
