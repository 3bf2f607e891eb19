// Stand-in for the game (Minecraft): NativeImageBackedTexture.
package net.minecraft;

import java.util.function.Supplier;

public record class_1043(Supplier<String> name, class_1011 image) {}
