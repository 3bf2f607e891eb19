// Stand-in for the game (Minecraft): FilledMapItem.
package net.minecraft;

public class class_1806 extends class_1792 {
    public class_1806(class_1793 settings) { super(settings); }

    public static ClientWorld.MapState method_7997(class_9209 id, ClientWorld world) { return world.maps.get(id.id()); }
}
