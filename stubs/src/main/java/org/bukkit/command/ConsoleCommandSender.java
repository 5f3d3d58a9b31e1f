// Stand-in for the Paper server: the console, which has every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String node) {
        // Grants every node, even nodes defaulting to false, which Paper refuses the console.
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().log("[CONSOLE] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
