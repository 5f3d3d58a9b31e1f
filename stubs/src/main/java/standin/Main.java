// Stand-in for the Paper server: the start. It starts the server with the plug-in (and the LuckPerms
// stand-in) in ./run, then reads lines from standard input until its end, and disables the plug-in.
//   <player> /<command>, <player> click <slot> [shift], <player> move <x> <y> <z>,
//   op <player>, perm <player> <node> <true|false>, give <player> <MATERIAL> [amount],
//   meta <player> <key> <value>, wait <seconds>, quit <player>
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Main {

    private static Server server;

    private Main() {}

    public static void main(String[] args) throws IOException {
        server = StandIn.start(new File("run"), true);
        server.getLog().forEach(System.out::println);
        server.setOutput(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                run(line.trim(), line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("! " + line + ": " + e);
            }
        }
        StandIn.stop();
    }

    private static void run(String line, String[] w) {
        switch (w[0]) {
            case "wait" -> StandIn.waitSeconds(Double.parseDouble(w[1]));
            case "op" -> player(w[1]).setOp(true);
            case "perm" -> player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
            case "give" -> player(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()),
                    w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "meta" -> ((LuckPermsStandIn) server.getPluginManager().getPlugin("LuckPerms"))
                    .setMeta(player(w[1]).getUniqueId(), w[2], w[3]);
            case "quit" -> StandIn.quit(player(w[1]));
            default -> {
                Player p = player(w[0]);
                if (w[1].startsWith("/")) {
                    p.chat(line.substring(line.indexOf('/')));
                } else if (w[1].equals("click")) {
                    StandIn.click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
                } else if (w[1].equals("move")) {
                    Location at = p.getLocation();
                    StandIn.move(p, new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                            Double.parseDouble(w[4]), at.getYaw(), at.getPitch()));
                } else {
                    System.out.println("? " + line);
                }
            }
        }
    }

    /** The online player of that name, joined in world on first use. */
    private static Player player(String name) {
        Player p = server.getPlayerExact(name);
        return p != null ? p : StandIn.join(name);
    }
}
