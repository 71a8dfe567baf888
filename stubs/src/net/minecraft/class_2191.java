// Stand-in for the game's game-profile argument (class_2191): one player name, resolved from the
// server's user cache, so a player known from an earlier join resolves while offline.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class class_2191 implements ArgumentType<String> {
    public static class_2191 method_9329() {
        return new class_2191();
    }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        String player = context.getArgument(name, String.class);
        GameProfile profile = context.getSource().method_9211().userCache.get(player.toLowerCase(Locale.ROOT));
        if (profile == null) throw new CommandSyntaxException("Unknown player: " + player);
        return List.of(profile);
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
