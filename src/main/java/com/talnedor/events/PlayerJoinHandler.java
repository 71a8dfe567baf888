/*
 * Handles birthdays when a player joins. The player's record is found by the method_5845 string.
 * Without a record, a reminder is sent; on a matching MM-dd date, triggerBirthdayEvent runs. The
 * first trigger of a calendar day gives a cake and a personal message. An announcement is
 * broadcast when it is the first trigger today or when the configured cooldown has passed since
 * lastAnnounced. Each announcement stamps lastAnnounced, saves the data and puts a new
 * BirthdayStatus into BirthdayMod.activeBirthdays, keyed by method_5667, which ChatListener then
 * reads.
 */
package com.talnedor.events;

import com.talnedor.BirthdayMod;
import com.talnedor.data.BirthdayData;
import com.talnedor.data.BirthdayStatus;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PlayerJoinHandler {

    public void onPlayerJoin(class_3222 player) {
        BirthdayData.PlayerBirthday data = BirthdayMod.data.getData(player.method_5845());

        if (data == null) {
            player.method_64398(
                    class_2561.method_43470(BirthdayMod.config.getData().birthdayReminder)
            );
            return;
        }

        // Only this path checks the date; triggerBirthdayEvent itself runs for any player who has
        // a record.
        if (!isBirthdayToday(data)) return;
        triggerBirthdayEvent(player);
    }

    public void triggerBirthdayEvent(class_3222 player) {
        // The record is fetched again because triggerBirthdayEvent is public and can be called
        // without onPlayerJoin.
        BirthdayData.PlayerBirthday data = BirthdayMod.data.getData(player.method_5845());
        if (data == null) return;

        // 第一步：当天首次触发时发放蛋糕
        Instant now = Instant.now();
        // A null, empty or unparsable lastAnnounced makes isSameDay return false, so it counts as
        // the day's first trigger.
        boolean firstToday = !isSameDay(data.lastAnnounced, now);
        if (firstToday) {
            class_1799 systemCake = new class_1799(
                    class_1802.field_17534
            );
            player.method_31548().method_7398(systemCake);

            // 发送系统消息
            String[] parts = BirthdayMod.config.getData().birthdayMessage
                    .split("%s", 2);
            player.method_7353(
                    class_2561.method_43470(parts[0])
                            .method_10852(player.method_5476())
                            .method_27693(parts.length > 1 ? parts[1] : ""),
                    false
            );
        }

        // 第二步：公告（冷却检查）
        // The day's first trigger always announces, so lastAnnounced records that its cake was given.
        if (firstToday || shouldAnnounce(data.lastAnnounced)) {
            // Only the first "%s" is replaced with the player's name, the same split as the
            // personal message.
            String[] parts = BirthdayMod.config.getData().birthdayAnnouncement
                    .split("%s", 2);
            Objects.requireNonNull(player.method_5682()).method_3760().method_43514(
                    class_2561.method_43470(parts[0])
                            .method_10852(player.method_5476())
                            .method_27693(parts.length > 1 ? parts[1] : ""),
                    false
            );

            // 更新公告时间并保存，然后加入活动列表
            data.lastAnnounced = Instant.now().toString();
            // Saving the new timestamp means a rejoin later the same day finds isSameDay true and
            // gives no second cake.
            BirthdayMod.data.saveData();
            // put replaces any earlier status for this player, clearing who has already been given
            // cake and recounting today's birthdays.
            BirthdayMod.activeBirthdays.put(player.method_5667(), new BirthdayStatus());
        }
    }

    private boolean isBirthdayToday(BirthdayData.PlayerBirthday data) {
        if(data == null) return false;
        // Only month and day are compared, so the record matches every year on that date.
        return LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")).equals(data.birthday);
    }

    private boolean shouldAnnounce(String lastAnnounced) {
        if (lastAnnounced == null || lastAnnounced.isEmpty()) return true;

        // Only reached when firstToday is false, which requires isSameDay to have parsed this same
        // string, so the parse succeeds here.
        Instant lastTime = Instant.parse(lastAnnounced);
        // For example, with a 6-hour cooldown and a last announcement at 10:00, a rejoin after
        // 16:00 announces again.
        return Instant.now().isAfter(
                lastTime.plus(BirthdayMod.config.getAnnounceCooldownHours(), ChronoUnit.HOURS)
        );
    }

    /** 判断两个时间戳是否在同一天 */
    private boolean isSameDay(String timestamp1, Instant timestamp2) {
        // A missing timestamp counts as a different day, so a player who has never been announced
        // gets the cake.
        if (timestamp1 == null || timestamp1.isEmpty()) {
            return false;
        }

        try {
            // 将字符串转换为 Instant
            Instant instant1 = Instant.parse(timestamp1);

            // 转换为 LocalDate（忽略时间部分）
            LocalDate date1 = instant1.atZone(ZoneId.systemDefault()).toLocalDate();
            // Both instants use the server's default zone, so the day ends at local midnight; an
            // announcement at 23:30 followed by a rejoin at 00:10 counts as a new day.
            LocalDate date2 = timestamp2.atZone(ZoneId.systemDefault()).toLocalDate();

            return date1.equals(date2);
        } catch (DateTimeParseException e) {
            return false; // 解析失败视为不同天
        }
    }
}
