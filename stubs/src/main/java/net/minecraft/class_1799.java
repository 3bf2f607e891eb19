// Stand-in for the game (Minecraft): ItemStack, an item, a count and components.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_1799 {
    private final class_1792 item;
    private final int count;
    private final Map<class_9334.Type<?>, Object> components = new HashMap<>();
    private final Enchantments enchantments = new Enchantments(new LinkedHashMap<>());

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Returns this stack for chaining; the game's ItemStack.set returns the component's previous
     * value.
     */
    public <T> class_1799 set(class_9334.Type<T> type, T value) {
        components.put(type, value);
        return this;
    }

    public class_1799 enchant(String id, int level) {
        enchantments.levels().put(new class_7923.Entry(id), level);
        return this;
    }

    /**
     * A null item counts as empty here, where the game checks for air.
     */
    public boolean method_7960() { return item == null || count <= 0; }

    public int method_7947() { return count; }

    public class_1792 method_7909() { return item; }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9334.Type<T> type) { return (T) components.get(type); }

    public Enchantments method_58657() { return enchantments; }

    public void method_67194(class_1792.class_9635 context, class_10712 display, class_1657 player, class_1836 type, Consumer<class_2561> textConsumer) {
        textConsumer.accept(class_2561.method_43470(class_7923.field_41178.method_10221(item).path()));
        enchantments.levels().forEach((id, level) -> textConsumer.accept(class_2561.method_43470(id.id() + " " + level)));
    }

    public record Enchantments(Map<class_7923.Entry, Integer> levels) {
        public Iterable<class_7923.Entry> method_57534() { return levels.keySet(); }

        public int method_57536(class_7923.Entry entry) { return levels.getOrDefault(entry, 0); }
    }
}
