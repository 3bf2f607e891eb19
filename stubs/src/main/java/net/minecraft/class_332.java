// Stand-in for the game (Minecraft): DrawContext; records each text, texture, map and widget drawn, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(8);

    public void record(String line) { drawn.add(line); }

    public String at(float x, float y) {
        Vector2f point = matrices.transformPosition(x, y, new Vector2f());
        return " at " + Math.round(point.x) + "," + Math.round(point.y);
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record("text \"" + text + "\"" + at(x, y));
    }

    public void method_51430(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        method_51433(renderer, text, x, y, color, shadow);
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        method_51433(renderer, text.getString(), x, y, color, true);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51433(renderer, text.getString(), centerX - renderer.width(text.getString()) / 2, y, color, true);
    }

    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture " + texture + at(x, y) + " " + width + "x" + height);
    }

    /**
     * Fills nothing and records nothing, where the game's DrawContext fills the rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_73198(int x, int y, int width, int height, int color) {}

    /**
     * No clipping: text outside the scissor area is still recorded, where the game cuts it off.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}

    public Matrix3x2fStack method_51448() { return matrices; }

    public void method_70857(class_10090 state) {
        record("map " + state.texture + at(0, 0) + " scale " + matrices.m00());
    }
}
