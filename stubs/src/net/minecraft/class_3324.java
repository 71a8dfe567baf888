// Stand-in for the game's player manager (class_3324): the online players, and broadcasts.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    public final Map<UUID, class_3222> players = new HashMap<>();
    private final MinecraftServer server;

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** The online player with this UUID, or null. */
    public class_3222 method_14602(UUID id) {
        return players.get(id);
    }

    /** Sends a message to every online player and the console: one line. */
    public void method_43514(class_2561 message, boolean overlay) {
        server.print("[broadcast] " + message.getString());
    }
}
