// Stand-in for the Paper server: an online player. What it is sent (chat, action bars, boss bars,
// sounds) is kept as plain text, and printed through the server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender, InventoryHolder {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory crafting = new Inventory(this, 5, Component.text("Crafting"));
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private Inventory open;
    private boolean op;
    private boolean sneaking;
    private boolean online = true;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;

    /** An offline-mode UUID, so that a name keeps its UUID over restarts. */
    public Player(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        setLocation(location);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** A node set on the player wins; else the default that a plugin.yml declares; else operators only. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        if (set != null) return set;
        String def = Bukkit.getServer().getPermissionDefault(node);
        if (def == null) return op;
        return switch (def) {
            case "true" -> true;
            case "op" -> op;
            case "not op", "notop", "!op" -> !op;
            default -> false;
        };
    }

    public boolean isPermissionSet(String node) {
        return permissions.containsKey(node);
    }

    /** Stand-in only: what a permissions plug-in would set on the player. */
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> out = new LinkedHashSet<>();
        permissions.forEach((node, value) -> out.add(new PermissionAttachmentInfo(node, value)));
        return out;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public double getHealth() {
        return health;
    }

    /** Dropping to 0 is a death. */
    public void setHealth(double value) {
        boolean alive = health > 0;
        // Values below 0 are clamped and no upper limit is checked, while Paper throws
        // IllegalArgumentException outside 0 to the maximum health.
        health = Math.max(0, value);
        if (alive && health == 0) Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
    }

    public void damage(double amount) {
        // No armour, EntityDamageEvent or other effect applies: the amount comes straight off
        // health.
        setHealth(health - amount);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the sound's name is recorded.
        sounds.add(sound.name());
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        sounds.add(sound);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(open != null ? open : crafting, inventory);
    }

    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent or InventoryCloseEvent is fired, here or in closeInventory.
        open = inv;
        return getOpenInventory();
    }

    public void closeInventory() {
        open = null;
    }

    /** A line typed into chat: a command goes through PlayerCommandPreprocessEvent, then runs. */
    public void chat(String message) {
        // Plain chat is dropped without any chat event or broadcast, unlike on Paper.
        if (!message.startsWith("/")) return;
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) Bukkit.getServer().dispatchCommand(this, event.getMessage().substring(1));
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired, so the move always happens and true is returned.
        super.teleport(to);
        Bukkit.getServer().print("[" + name + "] -> " + to.getWorld().getName() + " " + number(to.getX())
                + " " + number(to.getY()) + " " + number(to.getZ()));
        return true;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    private void receive(List<String> list, Component text) {
        list.add(plain(text));
        Bukkit.getServer().print("[" + name + "] " + plain(text));
    }

    @Override
    public void sendMessage(Component message) {
        receive(messages, message);
    }

    @Override
    public void sendActionBar(Component message) {
        receive(actionBars, message);
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        Bukkit.getServer().print("[" + name + "] " + plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    public List<String> messages() {
        return messages;
    }

    public List<String> actionBars() {
        return actionBars;
    }

    public List<String> sounds() {
        return sounds;
    }

    /** The titles of the boss bars shown now. */
    public List<String> bossBars() {
        return bossBars.stream().map(b -> plain(b.name())).toList();
    }
}
