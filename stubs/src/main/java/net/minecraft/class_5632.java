// Stand-in for the game (Minecraft): TooltipData.
package net.minecraft;

public interface class_5632 {}
