// Stand-in for the game (Minecraft): MapIdComponent.
package net.minecraft;

public record class_9209(int id) {}
