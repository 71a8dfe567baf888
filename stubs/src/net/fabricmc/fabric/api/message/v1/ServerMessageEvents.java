// Stand-in for the loader API's message events: CHAT_MESSAGE, fired for each chat line a player
// sends. The message parameters are not modelled: the server hands null.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>();

    public interface ChatMessage {
        void onChatMessage(class_7471 message, class_3222 sender, Object params);
    }
}
