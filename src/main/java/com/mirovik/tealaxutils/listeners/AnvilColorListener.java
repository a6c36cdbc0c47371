/*
 * Lets players put '&' color codes into anvil rename text. When the anvil prepares its result and
 * the typed name contains '&', the result is replaced by a clone whose display name is the text
 * parsed as legacy ampersand formatting. Text without '&' leaves the vanilla result untouched.
 */
package com.mirovik.tealaxutils.listeners;

import com.mirovik.tealaxutils.TelaXUtils;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Örs renk dinleyicisi
 * 
 * - Örste yeniden adlandırırken '&' renk kodları kullanılabilir (örn. "&aYeşil Kılıç")
 */
public class AnvilColorListener implements Listener {

    private final TelaXUtils plugin;

    public AnvilColorListener(TelaXUtils plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        String text = event.getInventory().getRenameText();
        // The result can be null when the anvil has nothing to produce, and the guard below
        // returns before touching it.
        ItemStack result = event.getResult();
        
        // Renk kodu yoksa dokunma
        if (result == null || text == null || !text.contains("&")) return;
        
        // Sonucun kopyasına renkli isim ver
        ItemStack colored = result.clone();
        // The clone keeps the event's own stack unchanged, and setItemMeta afterwards is what
        // carries the new name onto the copy.
        ItemMeta meta = colored.getItemMeta();
        // A code pair such as "&a" is consumed, so the name shows as green text without the code
        // characters.
        meta.displayName(LegacyComponentSerializer.legacyAmpersand().deserialize(text));
        colored.setItemMeta(meta);
        
        // Setting the result is what makes the colored name appear in the output slot.
        event.setResult(colored);
    }
}
