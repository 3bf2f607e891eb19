// Stand-in for the game (Minecraft): MapRenderState, filled by the map renderer before a map is drawn.
package net.minecraft;

public class class_10090 {
    public class_2960 texture;
}
