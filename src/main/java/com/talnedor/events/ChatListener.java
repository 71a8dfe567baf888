/*
 * Rewards chat greetings with cake. When a message contains any configured keyword, it walks
 * BirthdayMod.activeBirthdays and looks up each birthday player by UUID on the sender's server.
 * For each one found whose BirthdayStatus still allows it, the sender receives a cake and a
 * message naming that player, and is then marked in that status. One message can therefore earn
 * one cake per online birthday player.
 */
package com.talnedor.events;

import com.talnedor.BirthdayMod;

import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public class ChatListener {

    public void onMessage(class_7471 message, class_3222 sender) {
        // 解析消息内容
        String content = message.method_46291().getString();

        // 检查关键词
        if (BirthdayMod.config.getRewardKeywords().stream().noneMatch(content::contains)) {
            // String.contains does a case-sensitive substring test, so a keyword inside a longer
            // word also counts.
            return;
        }

        // 遍历今天生日的玩家，若其在线则给发送者发放蛋糕
        BirthdayMod.activeBirthdays.forEach((uuid, status) -> {

            // requireNonNull throws if the sender has no server attached rather than skipping the
            // lookup.
            class_3222 birthdayPlayer = Objects.requireNonNull(sender.method_5682())
                    .method_3760().method_14602(uuid);

            // Birthday players who are not online are skipped, and their status is left untouched
            // for later messages.
            if (birthdayPlayer != null &&
                    status.canGetCake(sender.method_5667())) {
                // 给予一个蛋糕
                class_1799 senderCake = new class_1799(
                        class_1802.field_17534
                );
                sender.method_31548().method_7398(senderCake);

                // 拼接消息并插入玩家名称
                String[] parts = BirthdayMod.config.getData().birthdayCakeReceived
                        .split("%s", 2);
                // split with limit 2 cuts only at the first "%s"; for example, "Cake from %s!"
                // gives "Cake from " and "!", and text without "%s" puts the name at the end.
                sender.method_7353(
                        class_2561.method_43470(parts[0])
                                .method_10852(birthdayPlayer.method_5476())
                                .method_27693(parts.length > 1 ? parts[1] : ""),
                        false
                );

                // Marking after the gift means this sender is refused by this status for the rest
                // of its life.
                status.markGiven(sender.method_5667());
            }
        });
    }
}
