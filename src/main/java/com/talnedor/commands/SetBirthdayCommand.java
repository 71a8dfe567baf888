/*
 * Builds the /birthday command tree and its handlers, which take texts and limits from
 * BirthdayMod.config and read or write dates through BirthdayMod.data. Dates travel as "MM-dd"
 * strings: the regex checks their shape and isToday compares them with the current date formatted
 * the same way. When a newly set date is today, triggerBirthdayEvent is called at once. Each
 * handler returns 1 on success and 0 on failure.
 */
package com.talnedor.commands;

import com.talnedor.BirthdayMod;
import com.talnedor.data.BirthdayData;
import com.talnedor.data.BirthdayStatus;
import com.talnedor.events.PlayerJoinHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.FileReader;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class SetBirthdayCommand {
    /**
     * String.matches must cover the whole string and both parts need two digits: "05-20" passes,
     * while "5-20" and "05-20x" fail; months run 01 to 12 and days 01 to 31.
     */
    private static final String DATE_REGEX = "(0[1-9]|1[0-2])-(0[1-9]|[12][0-9]|3[01])";
    /**
     * Same layout as the regex, so on 20 May isToday yields "05-20" and an equal stored string
     * counts as today.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("MM-dd");

    /**
     * A repeated UUID keeps its last name. Any failure, such as a missing file, bad JSON or a
     * malformed UUID, is logged, and the entries read before it are still returned, so callers
     * must handle absent names.
     */
    public static Map<UUID, String> getCachedPlayerNames(MinecraftServer server) {
        Map<UUID, String> uuidToNameMap = new HashMap<>();
        Path usercachePath = server.method_3758("./")
                                    .resolve("usercache.json");

        try (FileReader reader = new FileReader(usercachePath.toFile())) {
            JsonArray jsonArray = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                JsonObject obj = element.getAsJsonObject();
                UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
                String name = obj.get("name").getAsString();
                uuidToNameMap.put(uuid, name);
            }
        } catch (Exception e) {
            BirthdayMod.LOGGER.error("Unable to load usercache.json file!", e);
        }

        return uuidToNameMap;
    }

public static void register(CommandDispatcher<class_2168> dispatcher) {
    // Brigadier prefers a matching literal over the sibling string argument, so /birthday list,
    // reload and info run their own handlers instead of being taken as a date; the for and reload
    // branches are offered only when method_9259(4) holds for the source.
    dispatcher.register(class_2170.method_9247("birthday")
        .then(class_2170.method_9244("date", StringArgumentType.string())
            .executes(SetBirthdayCommand::setOwnBirthday))
        .then(class_2170.method_9247("for")
            .requires(source -> source.method_9259(4))
            .then(class_2170.method_9244("target", class_2191.method_9329())
                .then(class_2170.method_9244("date", StringArgumentType.string())
                    .executes(SetBirthdayCommand::setBirthdayForOtherPlayer))))
        .then(class_2170.method_9247("list")
            .executes(SetBirthdayCommand::listTodayBirthdays))

        .then(class_2170.method_9247("reload")
            .requires(source -> source.method_9259(4))
            .executes(SetBirthdayCommand::reloadConfig))
        .then(class_2170.method_9247("info")
            .executes(SetBirthdayCommand::showBirthdayInfo)));
    } 

    private static int showBirthdayInfo(CommandContext<class_2168> ctx) {
        try {
            var player = ctx.getSource().method_44023();
            if (player == null) return 0;

            String uuid = player.method_5845();
            BirthdayData.PlayerBirthday data = BirthdayMod.data.getData(uuid);
            
            // A missing record, a null date and an empty date all get the reminder text, and the
            // command still counts as a success.
            if (data == null || data.birthday == null || data.birthday.isEmpty()) {
                player.method_64398(class_2561.method_43470(BirthdayMod.config.getData().birthdayReminder));
                return 1;
            }
            
            String message = String.format(BirthdayMod.config.getData().birthdaySet, data.birthday);
            
            player.method_64398(class_2561.method_43470(message));
            return 1;
        } catch (Exception e) {
            BirthdayMod.LOGGER.error("Error showing birthday info", e);
            ctx.getSource().method_9213(class_2561.method_43470("§cFailed to get birthday information"));
            return 0;
        }
    }

    private static int reloadConfig(CommandContext<class_2168> ctx) {
        try {
            // Config is reloaded before data; ModConfig.load handles an unreadable file itself, so
            // this catch sees other errors such as malformed JSON from Gson, in which case the
            // data reload is skipped.
            BirthdayMod.config.load();
            BirthdayMod.data.loadData();
            ctx.getSource().method_45068(
                class_2561.method_43470("§aBirthday configuration reloaded successfully!")
            );
            return 1;
        } catch (Exception e) {
            BirthdayMod.LOGGER.error("Failed to reload birthday config", e);
            ctx.getSource().method_9213(
                class_2561.method_43470("§cFailed to reload configuration! Check logs for details.")
            );
            return 0;
        }
    }

    private static int setOwnBirthday(CommandContext<class_2168> ctx) {
        var player = ctx.getSource().method_44023();
        if (player == null) return 0;

        String date = StringArgumentType.getString(ctx, "date");
        
        // An invalid date returns before canModifyToday or setBirthday is called.
        if (!isValidDate(date)) {
            player.method_64398(class_2561.method_43470(BirthdayMod.config.getData().birthdayInvalid));
            return 0;
        }

        if (!BirthdayMod.data.canModifyToday(player.method_5845())) {
            player.method_64398(class_2561.method_43470(BirthdayMod.config.getData().birthdayWarning));
            return 0;
        }

        BirthdayMod.data.setBirthday(player.method_5845(), date);
        player.method_64398(
            class_2561.method_43470(String.format(BirthdayMod.config.getData().birthdaySet, date))
        );

        // Only a date equal to today's puts a fresh BirthdayStatus under this UUID, replacing any
        // existing one, before the event is triggered.
        if (isToday(date)) {
            BirthdayMod.activeBirthdays.put(player.method_5667(), new BirthdayStatus());
            new PlayerJoinHandler().triggerBirthdayEvent(player);
        }
        
        return 1;
    }

    private static int setBirthdayForOtherPlayer(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // The argument yields a collection of profiles; only the first is used.
        GameProfile targetProfile = class_2191.method_9330(ctx, "target").iterator().next();

        String date = StringArgumentType.getString(ctx, "date");
        class_2168 source = ctx.getSource();

        if (!isValidDate(date)) {
            source.method_9213(class_2561.method_43470(BirthdayMod.config.getData().birthdayInvalid));
            return 0;
        }


        // Unlike setOwnBirthday, no canModifyToday check is made, so this branch does not depend
        // on the modification limit.
        BirthdayMod.data.setBirthday(targetProfile.getId().toString(), date);
        source.method_45068(
            class_2561.method_43470(
                String.format(BirthdayMod.config.getData().birthdayAdminSet, targetProfile.getName(), date)
            )
        );

        // The event fires only when the lookup by UUID returns a player and the new date is today;
        // otherwise the date is just stored.
        class_3222 targetPlayer = source.method_9211().method_3760().method_14602(targetProfile.getId());
        if (targetPlayer != null && isToday(date)) {
            new PlayerJoinHandler().triggerBirthdayEvent(targetPlayer);
        }

        return 1;
    }

    private static int listTodayBirthdays(CommandContext<class_2168> ctx) {
        Map<UUID, String> cachedPlayers = getCachedPlayerNames(ctx.getSource().method_9211());

        List<String> birthdayPlayers = BirthdayMod.data.getTodayBirthdayPlayers().stream()
            .map(player -> {
                String name = cachedPlayers.get(UUID.fromString(player.uuid));
                // Cached names show in green; a UUID missing from the cache shows as a fixed red
                // placeholder, so a failed cache read still lists one entry per player.
                return name != null ? "§a" + name : "§c未知玩家";
            })
            .collect(Collectors.toList());

        // With no birthdays the joined string is empty, so the default template shows "<>";
        // usercache.json is read afresh on each call.
        ctx.getSource().method_45068(class_2561.method_43470(
            String.format(
                BirthdayMod.config.getData().birthdayTodayPlayers, 
                String.join(", ", birthdayPlayers)
            )
        ));
        return 1;
    }

    private static boolean isValidDate(String date) {
        return date.matches(DATE_REGEX);
    }

    private static boolean isToday(String date) {
        // LocalDate.now() uses the system default time zone, so "today" follows the server's clock
        // and zone.
        return LocalDate.now().format(DATE_FORMATTER).equals(date);
    }
}
