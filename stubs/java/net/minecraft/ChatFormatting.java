// Stand-in for Minecraft's ChatFormatting: the text styles the mod names.
package net.minecraft;

public enum ChatFormatting {
    BOLD, UNDERLINE, GRAY, YELLOW, GREEN, RED
}
