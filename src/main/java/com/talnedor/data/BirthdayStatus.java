/*
 * Tracks which chat senders have already received a cake for one birthday player. The limit on
 * total recipients is fixed when the object is created, as the number of records whose birthday is
 * today.
 */
package com.talnedor.data;

import com.talnedor.BirthdayMod;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BirthdayStatus {
    private final Map<UUID, Boolean> givenCake = new HashMap<>();
    private final int maxGifts;

    public BirthdayStatus() {
        // Counted only once, so birthdays set later today do not raise this instance's cap.
        this.maxGifts = countTodayBirthdayPlayers();
    }

    public boolean canGetCake(UUID senderUuid) {
        // With two birthdays today the cap is 2, so after two different senders are marked, every
        // further request is refused.
        return givenCake.size() < maxGifts && !givenCake.containsKey(senderUuid);
    }

    public void markGiven(UUID senderUuid) {
        givenCake.put(senderUuid, true);
    }

    /** 计算今天生日的玩家数量 */
    private int countTodayBirthdayPlayers() {
        return (int) BirthdayMod.data.birthdays.stream()
                .filter(b -> LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"))
                        .equals(b.birthday))
                .count();
    }
}
