// Stand-in for the game (Minecraft): Registries, here the item registry alone.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7923 {
    public static final ItemRegistry field_41178 = new ItemRegistry();

    public static class ItemRegistry {
        private final Map<class_2960, class_1792> items = new LinkedHashMap<>();

        ItemRegistry() {
            for (String id : new String[] {"stone", "dirt", "diamond", "diamond_sword", "potion", "shulker_box"}) {
                items.put(class_2960.method_60656(id), new class_1792(new class_1792.class_1793()));
            }
            items.put(class_2960.method_60656("filled_map"), new class_1806(new class_1792.class_1793()));
        }

        /**
         * Unknown ids give null here; the game's item registry gives air instead.
         */
        public class_1792 get(class_2960 id) { return items.get(id); }

        public class_2960 method_10221(class_1792 item) {
            return items.entrySet().stream().filter(e -> e.getValue() == item).findFirst().orElseThrow().getKey();
        }
    }

    public record Entry(String id) {
        public String method_55840() { return id; }
    }
}
