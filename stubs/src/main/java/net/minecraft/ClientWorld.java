// Stand-in for the game (Minecraft): the client's world, which knows the maps seen so far.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class ClientWorld {
    public final Map<Integer, MapState> maps = new HashMap<>(Map.of(1, new MapState(), 7, new MapState()));

    public static class MapState {}
}
