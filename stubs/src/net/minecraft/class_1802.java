// Stand-in for the game's item registry (class_1802): the one item the mod hands out.
package net.minecraft;

public final class class_1802 {
    /** The cake. */
    public static final class_1792 field_17534 = new class_1792("cake");
}
