// Stand-in for the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int slot;

    public InventoryClickEvent(InventoryView view, int slot) {
        super(view);
        this.slot = slot;
    }

    /**
     * Only the top inventory is read here, unlike Bukkit, which reads whichever inventory was
     * clicked.
     */
    public ItemStack getCurrentItem() {
        return getView().getTopInventory().getItem(slot);
    }
}
