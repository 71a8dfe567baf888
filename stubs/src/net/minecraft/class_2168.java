// Stand-in for the game's command source (class_2168): a player at level 0, or the console (no
// player) at level 4.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    /** The player, or null for the console. */
    public class_3222 method_44023() {
        return player;
    }

    /** Has this permission level. */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** Sends feedback to the player, or prints it as the console's. */
    public void method_45068(class_2561 message) {
        if (player != null) player.method_64398(message);
        else server.print("[console] " + message.getString());
    }

    /** Sends an error, the same way as feedback. */
    public void method_9213(class_2561 message) {
        method_45068(message);
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
