// Stand-in for the game (Minecraft): TooltipType.
package net.minecraft;

public class class_1836 {}
