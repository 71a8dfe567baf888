/*
 * Keeps every player's birthday record in an in-memory list and saves it as pretty-printed JSON at
 * ./config/birthdaymod/birthdays.json. The list starts empty, and loadData replaces it with the
 * file's contents. setBirthday creates or updates a record and then rewrites the whole file at
 * once. Birthdays are stored as "MM-dd" strings and matched against today's date, so the year
 * never matters. canModifyToday limits changes to one per day, up to the configured maximum.
 */
package com.talnedor.data;

import com.talnedor.BirthdayMod;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class BirthdayData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Package-visible, so BirthdayStatus reads this list directly; loadData assigns a new list
     * rather than filling this one.
     */
    List<PlayerBirthday> birthdays = new ArrayList<>();
    private final Path dataPath = Path.of("./config/birthdaymod/birthdays.json");

    public Collection<PlayerBirthday> getTodayBirthdayPlayers() {
        // The pattern zero-pads both fields, so 5 March gives "03-05", and a record only matches
        // if it was stored in exactly that form.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"));
        return birthdays.stream()
                .filter(player -> today.equals(player.birthday))
                .collect(Collectors.toList());
    }

    public static class PlayerBirthday {
        public String uuid;
        public String birthday;
        public String lastModified;
        public int modifyCount;
        public String lastAnnounced;
    }

    public BirthdayData() {
        // Creating the directory here lets saveData's FileWriter open the file even when no file
        // has been saved yet.
        File configDir = new File("./config/birthdaymod");
        if (!configDir.exists()) {
            configDir.mkdirs(); // 创建目录
        }
    }

    /** 从JSON文件加载数据 */
    public void loadData() {
        try (FileReader reader = new FileReader(dataPath.toFile())) {
            // The TypeToken's anonymous subclass keeps the generic element type, so Gson builds
            // PlayerBirthday objects rather than plain maps.
            birthdays = GSON.fromJson(reader, new TypeToken<List<PlayerBirthday>>(){}.getType());
            // 空文件时 Gson 返回 null
            if (birthdays == null) {
                birthdays = new ArrayList<>();
            }
        } catch (IOException e) {
            // A missing file lands here, because FileNotFoundException is an IOException; the file
            // is only written later, by saveData.
            BirthdayMod.LOGGER.warn("Birthday data is not found, a new file will be created");
            birthdays = new ArrayList<>();
        }
    }

    /** 保存数据到JSON文件 */
    public void saveData() {
        // FileWriter truncates the file, so each save replaces the whole JSON array with the
        // current list.
        try (FileWriter writer = new FileWriter(dataPath.toFile())) {
            GSON.toJson(birthdays, writer);
        } catch (IOException e) {
            BirthdayMod.LOGGER.error("Unable to save birthday data!", e);
        }
    }

    /** 获取玩家生日数据 */
    public PlayerBirthday getData(String uuid) {
        // Linear scan that returns the first record with this uuid, or null when none exists.
        return birthdays.stream()
                .filter(b -> b.uuid.equals(uuid))
                .findFirst()
                .orElse(null);
    }

    /** 检查玩家是否可以修改生日 */
    public boolean canModifyToday(String uuid) {
        PlayerBirthday data = getData(uuid);
        // A player with no record has never set a birthday, so the first change is always allowed.
        if (data == null) return true;

        LocalDate today = LocalDate.now();
        // setBirthday writes lastModified with LocalDate.toString (ISO yyyy-MM-dd), which is the
        // format parse expects here.
        LocalDate lastMod = LocalDate.parse(data.lastModified);
        // Both limits must hold; for example, with a maximum of 3, a record at modifyCount 3 is
        // refused even on a new day.
        return !today.equals(lastMod) && data.modifyCount < BirthdayMod.config.getMaxModifications();
    }

    /** 设置玩家生日 */
    public void setBirthday(String uuid, String date) {
        PlayerBirthday data = getData(uuid);
        if (data == null) {
            data = new PlayerBirthday();
            data.uuid = uuid;
            // The record is added before its fields are set, which works because the list holds
            // the same object that the lines below update.
            birthdays.add(data);
        }
        data.birthday = date;
        data.lastModified = LocalDate.now().toString();
        // A new record starts at 0, so its first birthday setting leaves the count at 1.
        data.modifyCount++;
        saveData();
    }
}
