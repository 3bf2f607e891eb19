// Stand-in for the game (Minecraft): the map renderer, gives a known map its texture.
package net.minecraft;

public class MapRenderer {
    public void method_62230(class_9209 id, ClientWorld.MapState state, class_10090 renderState) {
        renderState.texture = class_2960.method_60656("map/" + id.id());
    }
}
