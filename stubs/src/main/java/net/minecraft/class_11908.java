// Stand-in for the game (Minecraft): KeyInput.
package net.minecraft;

public record class_11908(int comp_4795) {}
