// Stand-in for the game's chat text (class_2561), with the appending methods of its mutable form:
// plain characters, § formatting codes kept as written.
package net.minecraft;

public class class_2561 {
    private final StringBuilder content;

    private class_2561(String content) {
        this.content = new StringBuilder(content);
    }

    /** A literal text. */
    public static class_2561 method_43470(String content) {
        return new class_2561(content);
    }

    /** Appends a text. */
    public class_2561 method_10852(class_2561 text) {
        content.append(text.getString());
        return this;
    }

    /** Appends a string. */
    public class_2561 method_27693(String string) {
        content.append(string);
        return this;
    }

    public String getString() {
        return content.toString();
    }
}
