/*
 * Starts the mod once at load: it builds and loads the settings, loads stored birthdays, then
 * registers the /birthday command, a join callback and a chat callback. The public static fields
 * are the state that the commands and handlers share.
 */
package com.talnedor;

import com.talnedor.commands.SetBirthdayCommand;
import com.talnedor.config.ModConfig;
import com.talnedor.data.BirthdayData;
import com.talnedor.data.BirthdayStatus;
import com.talnedor.events.ChatListener;
import com.talnedor.events.PlayerJoinHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirthdayMod implements ModInitializer {
    public static final String MOD_ID = "birthday";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static BirthdayData data;
    public static ModConfig config;
    /**
     * Keyed by player UUID and empty at every start, so it only holds entries added while the
     * server runs.
     */
    public static Map<UUID, BirthdayStatus> activeBirthdays = new HashMap<>();

    @Override
    public void onInitialize() {
        LOGGER.info("BirthdayMod Init");

        // Config and data are assigned before any callback is registered, because the callbacks
        // read both through these static fields.
        config = new ModConfig();
        config.load();
        
        data = new BirthdayData();
        data.loadData();

        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> 
            SetBirthdayCommand.register(dispatcher));
        
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            new PlayerJoinHandler().onPlayerJoin(handler.field_14140));

        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
            new ChatListener().onMessage(message, sender);
        });

        LOGGER.info("BirthdayMod Loaded");
    }
}
