package net.velvato.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Bir GUI'nin {@link InventoryHolder}'i. Menu turunu, sayfa numarasini ve her
 * slota bagli eylemi tutar.
 *
 * <p>Eylemler: listelenen ogenin adi (warp, kit, ev veya rtp dunya anahtari) ya da
 * sayfalama icin {@code __nav_prev__} / {@code __nav_next__}.
 */
public final class MenuHolder implements InventoryHolder {

    /**
     * This decides which open method reopenAtPage calls for paging clicks.
     */
    public enum Type { WARP, KIT, HOME, RTP }

    private final Type type;
    /**
     * Maps a slot index to an item name or a NAV_PREV / NAV_NEXT marker. Unbound slots, such as
     * the page indicator, have no entry.
     */
    private final Map<Integer, String> slotActions = new HashMap<>();
    private Inventory inventory;
    /**
     * This is the zero-based page shown, already clamped by openPaged.
     */
    private int page = 0;

    public MenuHolder(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Rebinding the same slot replaces the earlier action.
     */
    public void bind(int slot, String action) {
        slotActions.put(slot, action);
    }

    /** Verilen slotta calisacak eylem; yoksa null. */
    public String actionAt(int slot) {
        return slotActions.get(slot);
    }

    /** Envanter referansini holder'a baglar ({@code getInventory()} o alani doner). */
    public void setInventory(Inventory inv) {
        // Must be called right after createInventory, because until then getInventory() returns
        // null.
        this.inventory = inv;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
