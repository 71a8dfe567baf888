/*
 * Tests drive the mod through a MinecraftServer that prints into a byte buffer, and assert on the
 * exact text each console line produces. Before each test, startInEmptyFolder deletes the mod's
 * two JSON files and usercache.json and clears BirthdayMod.activeBirthdays, because all of them
 * would otherwise outlive the previous test. edit rewrites a JSON file on disk, and the mod only
 * sees the change after "birthday reload" or after start builds a new server. Dates come from
 * LocalDate.now, so TODAY and TOMORROW follow the machine clock.
 */
package com.talnedor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Drives the mod through the stand-in server as a console would, in surefire's run folder. */
class BirthdayModTest {
    /**
     * In the MM-dd form the mod stores. On 20 May this is "05-20", so setting it as a birthday
     * starts the celebration at once.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"));
    /**
     * Differs from TODAY, so a player given this date is not celebrated on join (Bob's join prints
     * only its own line).
     */
    static final String TOMORROW = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM-dd"));
    static final String REMINDER = "[to Alice] §eYou haven't set your birthday yet. Use §b/birthday MM-DD §eto set it.\n";
    static final String INVALID = "[to Alice] §cInvalid date format! §7Please use §eMM-DD§7 (e.g. §a05-20§7)\n";
    /**
     * WARNING and DENIED are only matched as fragments with contains or startsWith, so only this
     * part of the full message is pinned.
     */
    static final String WARNING = "too many times!";
    static final String DENIED = "Unknown or incomplete command";
    /**
     * One buffer serves every server a test creates, because start keeps passing the same stream.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    MinecraftServer server;

    @BeforeEach
    void startInEmptyFolder() throws Exception {
        // usercache.json sits in the run folder itself rather than under config/birthdaymod, since
        // the server resolves it against ".".
        for (Path path : new Path[] {file("config.json"), file("birthdays.json"), Path.of("usercache.json")}) {
            Files.deleteIfExists(path);
        }
        // A static set is not reset by a new server in the same JVM, so one test's birthdays would
        // leak into the next.
        BirthdayMod.activeBirthdays.clear();
        // Constructing the server runs the mod's initialization, which writes the default
        // config.json that the first test reads straight away.
        start();
    }

    void start() throws Exception {
        // A new server re-reads the config and the usercache.json written by earlier joins, but it
        // has no players online.
        server = new MinecraftServer(new PrintStream(output, true, UTF_8));
    }

    /** Feeds console lines and returns what they printed. */
    String run(String... lines) throws IOException {
        // Resetting first means the result holds only these lines' output; println ends each
        // printed line with "\n", hence the expected strings.
        output.reset();
        for (String line : lines) server.handle(line);
        return output.toString(UTF_8);
    }

    static Path file(String name) {
        return Path.of("config/birthdaymod", name);
    }

    static void edit(String name, Consumer<JsonElement> change) throws IOException {
        JsonElement json = JsonParser.parseString(Files.readString(file(name)));
        change.accept(json);
        // The tree is written back as compact JSON, while the mod's own file is pretty-printed (":
        // " in the config check), so the mod must read both forms.
        Files.writeString(file(name), json.toString());
    }

    /** Moves the first birthday's last change back a day, and reloads. */
    void modifiedYesterday() throws IOException {
        // Only the first entry is touched, which is the one player who set a birthday in the tests
        // that use this.
        edit("birthdays.json", json -> json.getAsJsonArray().get(0).getAsJsonObject()
                .addProperty("lastModified", LocalDate.now().minusDays(1).toString()));
        run("birthday reload");
    }

    @Test
    void loadingWritesDefaultsAndUsesEditedConfigAfterRestart() throws Exception {
        String config = Files.readString(file("config.json"));
        assertTrue(config.contains("\"maxModifications\": 3") && config.contains("\"announceCooldownHours\": 4"));
        edit("config.json", json -> json.getAsJsonObject().addProperty("birthdayReminder", "Set it!"));
        start();
        assertEquals("Alice joined the game\n[to Alice] Set it!\n", run("join Alice"));
    }

    @Test
    void settingOwnBirthday() throws Exception {
        run("join Alice");
        // "5-20" lacks the leading zero and month 13 does not exist; both are refused, and nothing
        // is saved, as the next check shows.
        assertEquals(INVALID + INVALID, run("Alice: /birthday 5-20", "Alice: /birthday 13-01"));
        assertFalse(Files.exists(file("birthdays.json")));
        assertEquals("[to Alice] §6Your birthday: §e05-20\n", run("Alice: /birthday 05-20"));
        assertTrue(Files.readString(file("birthdays.json")).contains("\"birthday\": \"05-20\""));
        // A second change on the same day is refused.
        assertTrue(run("Alice: /birthday 05-21").contains(WARNING));
        modifiedYesterday();
        run("Alice: /birthday 05-22");
        modifiedYesterday();
        run("Alice: /birthday 05-23");
        modifiedYesterday();
        // The stored dates 05-20, 05-22 and 05-23 make three, matching the default
        // maxModifications of 3, so the fourth change is refused even with lastModified a day
        // back, and the file keeps 05-23.
        assertTrue(run("Alice: /birthday 05-24").contains(WARNING));
        assertTrue(Files.readString(file("birthdays.json")).contains("\"05-23\""));

        // join is called directly to keep the player object, so its inventory can be checked
        // below.
        class_3222 bob = server.join("Bob");
        String event = run("Bob: /birthday " + TODAY);
        assertTrue(event.startsWith("[to Bob] §6Your birthday: §e" + TODAY + "\n[give Bob] cake\n[to Bob] §a[System] §e(｡･∀･)ﾉﾞ Hi §bBob§e"));
        assertTrue(event.contains("\n[broadcast] §a[System] §6Today is §e<Bob>§6's birthday"));
        // Exactly one cake, despite the setting, greeting and broadcast together.
        assertEquals(1, bob.method_31548().items.size());
    }

    @Test
    void infoShowsReminderOrStoredDate() throws Exception {
        run("join Alice");
        assertEquals(REMINDER, run("Alice: /birthday info"));
        run("Alice: /birthday 05-20");
        assertEquals("[to Alice] §6Your birthday: §e05-20\n", run("Alice: /birthday info"));
    }

    @Test
    void consoleSetsBirthdayForOthers() throws Exception {
        // Alice is only in the user cache now, so the console's "for" must resolve an offline
        // player through it.
        run("join Alice", "leave Alice", "join Bob");
        assertEquals("[console] §6Set birthday for §b<Alice> §6to: §e05-20\n", run("birthday for Alice 05-20"));
        // Unlike a player, the console can overwrite the date again on the same day without a
        // warning.
        assertEquals("[console] §6Set birthday for §b<Alice> §6to: §e05-21\n", run("birthday for Alice 05-21"));
        assertEquals("[console] Unknown player: Nobody\n", run("birthday for Nobody 05-20"));
        // Players run at level 0, so the dispatcher treats "for" as unknown for them, and the file
        // keeps the console's 05-21.
        assertTrue(run("Bob: /birthday for Alice 05-22").startsWith("[to Bob] " + DENIED));
        assertTrue(Files.readString(file("birthdays.json")).contains("\"05-21\""));
        String event = run("birthday for Bob " + TODAY);
        assertTrue(event.contains("[give Bob] cake\n") && event.contains("[broadcast] "));
    }

    @Test
    void listNamesTodaysPlayersWithFallback() throws Exception {
        run("join Alice", "Alice: /birthday " + TODAY);
        // The random UUID belongs to no joined player, so no name can be found for it.
        edit("birthdays.json", json -> json.getAsJsonArray().add(JsonParser.parseString(
                "{\"uuid\": \"" + UUID.randomUUID() + "\", \"birthday\": \"" + TODAY + "\"}")));
        run("birthday reload");
        // Alice's name is shown in §a, and the entry with no known name gets the mod's fallback
        // text in §c.
        assertEquals("[console] §dToday's birthday players: §a<§aAlice, §c未知玩家>\n", run("birthday list"));
    }

    @Test
    void reloadIsConsoleOnlyAndReportsBrokenConfig() throws Exception {
        run("join Alice", "Alice: /birthday 05-20");
        edit("config.json", json -> json.getAsJsonObject().addProperty("birthdaySet", "Saved %s"));
        assertTrue(run("Alice: /birthday reload").startsWith("[to Alice] " + DENIED));
        // The edited config has no effect before a reload.
        assertEquals("[to Alice] §6Your birthday: §e05-20\n", run("Alice: /birthday info"));
        assertEquals("[console] §aBirthday configuration reloaded successfully!\n", run("birthday reload"));
        // The edited birthdaySet fills %s with the stored date.
        assertEquals("[to Alice] Saved 05-20\n", run("Alice: /birthday info"));
        Files.writeString(file("config.json"), "");
        // An empty file still reloads, and the next line shows the default messages are back.
        assertEquals("[console] §aBirthday configuration reloaded successfully!\n", run("birthday reload"));
        assertEquals("[to Alice] §6Your birthday: §e05-20\n", run("Alice: /birthday info"));
        Files.writeString(file("config.json"), "{ broken");
        assertEquals("[console] §cFailed to reload configuration! Check logs for details.\n", run("birthday reload"));
    }

    @Test
    void joiningOnBirthdayCelebratesOncePerCooldown() throws Exception {
        assertEquals("Alice joined the game\n" + REMINDER, run("join Alice"));
        // Both players must have joined once so that the console can name them while they are
        // offline.
        run("join Bob", "leave Bob", "leave Alice", "birthday for Alice " + TODAY, "birthday for Bob " + TOMORROW);
        assertEquals("Bob joined the game\n", run("join Bob"));
        // server.join bypasses run, so the buffer is reset by hand.
        output.reset();
        class_3222 alice = server.join("Alice");
        String event = output.toString(UTF_8);
        assertTrue(event.contains("[give Alice] cake\n[to Alice] §a[System]"));
        assertTrue(event.contains("[broadcast] §a[System] §6Today is §e<Alice>"));
        assertEquals(1, alice.method_31548().items.size());
        // An immediate rejoin falls within the default 4-hour cooldown, so only the join and leave
        // lines appear.
        assertEquals("Alice left the game\nAlice joined the game\n", run("leave Alice", "join Alice"));
        // Announced yesterday within the cooldown, as after a change of birthday: one cake today.
        edit("birthdays.json", json -> json.getAsJsonArray().get(0).getAsJsonObject().addProperty("lastAnnounced",
                LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toString()));
        edit("config.json", json -> json.getAsJsonObject().addProperty("announceCooldownHours", 48));
        // The reload picks up both edits. Only the first rejoin celebrates: yesterday's record
        // does not block today even within 48 hours, but today's announcement blocks the second
        // rejoin.
        String rejoins = run("birthday reload", "leave Alice", "join Alice", "leave Alice", "join Alice");
        assertTrue(rejoins.contains("[give Alice] cake") && rejoins.endsWith("Alice left the game\nAlice joined the game\n"));
    }

    @Test
    void wishingGivesEachSenderOneCakePerBirthday() throws Exception {
        run("join Alice", "Alice: /birthday " + TODAY, "leave Alice");
        class_3222 bob = server.join("Bob");
        run("join Carol");
        // While Alice is offline the wish is only echoed as chat.
        assertEquals("<Bob> Happy Birthday!\n", run("Bob: Happy Birthday!"));
        run("join Alice");
        // A line that is not a wish gives nothing.
        assertEquals("<Bob> hello\n", run("Bob: hello"));
        assertEquals("<Bob> Happy Birthday!\n[give Bob] cake\n[to Bob] §dYou received a birthday cake from §b<Alice>\n",
                run("Bob: Happy Birthday!"));
        // Carol's line gives no cake.
        assertEquals("<Carol> 生日快乐\n", run("Carol: 生日快乐"));
        run("join Dan", "Dan: /birthday " + TODAY);
        // Only Dan's cake is new: Bob has already had Alice's, and the count below stays at two.
        assertTrue(run("Bob: Happy Birthday!").endsWith("[give Bob] cake\n[to Bob] §dYou received a birthday cake from §b<Dan>\n"));
        // Bob has now had a cake from each birthday player, so a further wish gives nothing.
        assertEquals("<Bob> Happy Birthday!\n", run("Bob: Happy Birthday!"));
        assertEquals(2, bob.method_31548().items.size());
    }
}
