package net.velvato.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** MiniMessage metnini Adventure Component'e cevirir. */
public final class Text {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private Text() {}

    public static Component parse(String text) {
        // Null parses as empty text instead of failing.
        return MINI.deserialize(text == null ? "" : text);
    }

    /** Menu item names and lore: the same, with the italics that items get by default turned off. */
    public static Component noItalic(String text) {
        return parse(text).decoration(TextDecoration.ITALIC, false);
    }
}
