/*
 * Holds the mod's JSON settings in ./config/birthdaymod/config.json: message templates, the
 * modification limit, the announcement cooldown and the chat reward keywords. The constructor only
 * makes sure the directory exists; load must run before any getter, because data stays null until
 * then. Keys missing from the file keep ConfigData's initial values, since Gson builds the object
 * through its no-argument constructor.
 */
package com.talnedor.config;

import com.talnedor.BirthdayMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configPath = Path.of("./config/birthdaymod/config.json");
    private ConfigData data;

    /**
     * Templates are filled by String.format in the callers, so each %s must line up with the
     * arguments passed; birthdayAdminSet takes the player name first and then the date.
     */
    public static class ConfigData {
        public int maxModifications = 3;
        public int announceCooldownHours = 4;
        public String birthdaySet = "§6Your birthday: §e%s";
        public String birthdayAdminSet = "§6Set birthday for §b<%s> §6to: §e%s";
        public String birthdayTodayPlayers = "§dToday's birthday players: §a<%s>";
        public String birthdayReminder = "§eYou haven't set your birthday yet. Use §b/birthday MM-DD §eto set it.";
        public String birthdayCakeReceived = "§dYou received a birthday cake from §b<%s>";
        public String birthdayInvalid = "§cInvalid date format! §7Please use §eMM-DD§7 (e.g. §a05-20§7)";
        public String birthdayWarning = "§cYou've modified your birthday too many times! §7Please contact an admin if you need further changes.";
        public String birthdayAnnouncement = "§a[System] §6Today is §e<%s>§6's birthday (‾◡◝). §aLet's all wish them a happy birthday! §7(Type §b'Happy Birthday' §7in chat to receive a birthday cake!)";
        public String birthdayMessage = "§a[System] §e(｡･∀･)ﾉﾞ Hi §b%s§e, happy birthday! §aPlease check your inventory for a special gift from us. §dThank you for your continued support. May you find happiness under every starry sky!";
        public List<String> rewardKeywords = List.of("Happy Birthday", "生日快乐");
    }

    /**
     * If the directory cannot be created, the later save fails and its IOException is logged.
     */
    public ModConfig() {
        File configDir = new File("./config/birthdaymod");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
    }

    public void load() {
        try (FileReader reader = new FileReader(configPath.toFile())) {
            data = GSON.fromJson(reader, ConfigData.class);
            // An empty file makes Gson return null; the defaults are used then.
            if (data == null) {
                data = new ConfigData();
            }
        } catch (IOException e) {
            BirthdayMod.LOGGER.warn("The configuration file is not found, the default configuration will be created and used");
            // Any read error, not only a missing file, replaces the settings with defaults and
            // writes them back to the config path.
            data = new ConfigData();
            save();
        }
    }

    public void save() {
        try (FileWriter writer = new FileWriter(configPath.toFile())) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            BirthdayMod.LOGGER.error("Unable to save configuration file", e);
        }
    }

    public int getMaxModifications() { return data.maxModifications; }
    public int getAnnounceCooldownHours() { return data.announceCooldownHours; }
    public List<String> getRewardKeywords() { return data.rewardKeywords; }
    /**
     * Returns the live object, not a copy, so changes made through it are seen by every caller and
     * written by the next save.
     */
    public ConfigData getData() { return data; }
}
