// Stand-in for the game's server-side player (class_3222): its profile, server and inventory; a
// message sent to it prints as one line naming it.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.util.UUID;

public class class_3222 {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);

    public class_3222(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.profile = profile;
    }

    /** The UUID as a string. */
    public String method_5845() {
        return profile.getId().toString();
    }

    public UUID method_5667() {
        return profile.getId();
    }

    /** The display name. */
    public class_2561 method_5476() {
        return class_2561.method_43470(profile.getName());
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** Sends this player a message. */
    public void method_64398(class_2561 message) {
        server.print("[to " + profile.getName() + "] " + message.getString());
    }

    /** Sends this player a message; the action bar is not modelled. */
    public void method_7353(class_2561 message, boolean overlay) {
        method_64398(message);
    }
}
