// Stand-in for the game (Minecraft): TooltipDisplayComponent.
package net.minecraft;

public class class_10712 {}
