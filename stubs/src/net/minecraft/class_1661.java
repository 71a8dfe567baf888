// Stand-in for the game's player inventory (class_1661): an unbounded list, so nothing is dropped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> items = new ArrayList<>();
    private final class_3222 player;

    public class_1661(class_3222 player) {
        this.player = player;
    }

    /** Gives the stack to the player, and prints a line naming both. */
    public void method_7398(class_1799 stack) {
        items.add(stack);
        player.method_5682().print("[give " + player.method_5476().getString() + "] " + stack.item.name);
    }
}
