// Stand-in for Minecraft's Component: literal or translatable text with a style.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.ChatFormatting;

/**
 * Immutable text, and withStyle returns a copy. Unlike Minecraft's components, no equals is
 * defined, so two components compare by identity.
 */
public final class Component {
	private final String text;
	private final Object[] args;
	private final boolean translatable;
	private final ChatFormatting style;

	private Component(String text, Object[] args, boolean translatable, ChatFormatting style) {
		this.text = text;
		this.args = args;
		this.translatable = translatable;
		this.style = style;
	}

	public static Component literal(String text) { return new Component(text, new Object[0], false, null); }
	public static Component translatable(String key, Object... args) { return new Component(key, args, true, null); }
	public static Component empty() { return literal(""); }
	public Component withStyle(ChatFormatting style) { return new Component(text, args, translatable, style); }

	/**
	 * A translatable component gives its key, followed by its arguments.
	 */
	public String getString() { return args.length == 0 ? text : text + Arrays.toString(args); }
	@Override
	public String toString() { return getString(); }
}
