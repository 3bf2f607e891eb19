// Stand-in for the game (Minecraft): the texture manager, the textures registered by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    public final Map<class_2960, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) { textures.put(id, texture); }

    public void method_4615(class_2960 id) {
        class_1043 texture = textures.remove(id);
        if (texture != null) texture.image().close();
    }
}
