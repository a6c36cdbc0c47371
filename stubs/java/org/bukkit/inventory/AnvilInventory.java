// Stand-in for the Bukkit API: an anvil holding the name a player typed.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class AnvilInventory extends Inventory {
    private final String renameText;

    public AnvilInventory(String renameText) {
        super(9, Component.text("Repair & Name"));
        this.renameText = renameText;
    }

    public String getRenameText() {
        return renameText;
    }
}
