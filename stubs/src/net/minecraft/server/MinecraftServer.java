// Stand-in for the game's dedicated server, and the start of the stand-in. As the loader does, it
// creates each main entrypoint named by a fabric.mod.json on the classpath and calls onInitialize,
// then fires command registration. It reads console lines:
//   join NAME | leave NAME | NAME: /command | NAME: chat text | command (as the console)
// and prints each message to a player, broadcast and item given as one line.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_7471;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MinecraftServer {
    /** Every player who has joined, by lower-case name, as usercache.json holds them. */
    public final Map<String, GameProfile> userCache = new LinkedHashMap<>();
    private final PrintStream out;
    private final class_3324 playerManager = new class_3324(this);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(System.out);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                server.handle(line);
            } catch (Exception e) {
                server.print("[error] " + e);
            }
        }
    }

    /** Starts in the working directory, which is the run folder. */
    public MinecraftServer(PrintStream out) throws Exception {
        this.out = out;
        // A new server process starts with no listeners.
        CommandRegistrationCallback.EVENT.listeners.clear();
        ServerPlayConnectionEvents.JOIN.listeners.clear();
        ServerMessageEvents.CHAT_MESSAGE.listeners.clear();
        Path cache = method_3758("usercache.json");
        if (Files.exists(cache)) {
            try (Reader reader = Files.newBufferedReader(cache)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject entry = element.getAsJsonObject();
                    String name = entry.get("name").getAsString();
                    userCache.put(name.toLowerCase(Locale.ROOT),
                            new GameProfile(UUID.fromString(entry.get("uuid").getAsString()), name));
                }
            }
        }
        Enumeration<URL> mods = getClass().getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitialize();
                }
            }
        }
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, null));
    }

    /** Takes one console line. */
    public void handle(String line) throws IOException {
        int colon = line.indexOf(": ");
        if (line.startsWith("join ")) {
            join(line.substring(5).trim());
        } else if (line.startsWith("leave ")) {
            String name = line.substring(6).trim();
            // Leaving only drops the player from the map, whereas the game also fires Fabric's
            // DISCONNECT event, which is not modelled here.
            if (playerManager.players.remove(offlineId(name)) != null) print(name + " left the game");
        } else if (colon > 0) {
            String name = line.substring(0, colon);
            String text = line.substring(colon + 2);
            class_3222 player = playerManager.method_14602(offlineId(name));
            if (player == null) {
                print(name + " is not online");
            } else if (text.startsWith("/")) {
                // Players always run at level 0 here, whereas the game gives an operator their op
                // level.
                command(new class_2168(this, player, 0), text.substring(1));
            } else {
                print("<" + name + "> " + text);
                ServerMessageEvents.CHAT_MESSAGE.listeners.forEach(listener ->
                        listener.onChatMessage(new class_7471(class_2561.method_43470(text)), player, null));
            }
        } else if (!line.isBlank()) {
            command(new class_2168(this, null, 4), line.trim());
        }
    }

    /** Brings a player online: the user cache is written, then JOIN fires. */
    public class_3222 join(String name) throws IOException {
        GameProfile profile = new GameProfile(offlineId(name), name);
        userCache.put(name.toLowerCase(Locale.ROOT), profile);
        JsonArray cache = new JsonArray();
        for (GameProfile known : userCache.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", known.getName());
            entry.addProperty("uuid", known.getId().toString());
            cache.add(entry);
        }
        Files.writeString(method_3758("usercache.json"), cache.toString());
        class_3222 player = new class_3222(this, profile);
        playerManager.players.put(profile.getId(), player);
        print(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.listeners.forEach(listener ->
                listener.onPlayReady(new class_3244(player), null, this));
        return player;
    }

    private void command(class_2168 source, String line) {
        // Only syntax errors reach the source. Any other exception from a command propagates out
        // of handle, whereas the game's command manager catches it and tells the source an
        // unexpected error occurred.
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** Offline-mode UUIDs are made from the name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    /** A path in the run folder. */
    public Path method_3758(String path) {
        return Path.of(".").resolve(path);
    }

    /** The player manager. */
    public class_3324 method_3760() {
        return playerManager;
    }

    public void print(String line) {
        out.println(line);
    }
}
