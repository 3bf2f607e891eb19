// Stand-in for the game (Minecraft): TextRenderer, every character 6 pixels wide.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int width(String text) { return text.length() * 6; }

    public String method_27523(String text, int width) { return text.substring(0, Math.min(text.length(), width / 6)); }

    /**
     * A word wider than the width stays whole here; the game's renderer splits it.
     */
    public List<String> method_1728(class_2561 text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && width(line + " " + word) > width) {
                    lines.add(line);
                    line = word;
                } else {
                    line = line.isEmpty() ? word : line + " " + word;
                }
            }
            lines.add(line);
        }
        return lines;
    }
}
