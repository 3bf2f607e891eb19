// Stand-in for the game (Minecraft): Item.
package net.minecraft;

import java.util.Optional;

public class class_1792 {
    /**
     * Settings are ignored here, unlike the game's Item.
     */
    public class_1792(class_1793 settings) {}

    public Optional<class_5632> method_32346(class_1799 stack) { return Optional.empty(); }

    public static class class_1793 {}

    public static class class_9635 {}
}
