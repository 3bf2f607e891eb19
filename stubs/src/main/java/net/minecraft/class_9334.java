// Stand-in for the game (Minecraft): DataComponentTypes and the components that the mod reads.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_9334 {
    public static final Type<Container> field_49622 = new Type<>();
    public static final Type<class_9209> field_49646 = new Type<>();
    public static final Type<PotionContents> field_49651 = new Type<>();

    public static final class Type<T> {}

    public record Container(List<class_1799> stacks) {
        public Iterable<class_1799> method_59712() { return stacks.stream().filter(s -> !s.method_7960()).toList(); }
    }

    public record PotionContents(Optional<class_7923.Entry> comp_2378) {}
}
