// Stand-in for the game (Minecraft): Text, a literal with appended siblings and a style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    public Style style = new Style(null);

    private class_2561(String literal) { this.literal = literal; }

    public static class_2561 method_43470(String literal) { return new class_2561(literal); }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_2561 method_27694(UnaryOperator<Style> styler) {
        style = styler.apply(style);
        return this;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(literal);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    /**
     * Holds only a colour; the game's Style also carries formatting, click and hover settings.
     */
    public record Style(Integer color) {
        public Style method_36139(int color) { return new Style(color); }
    }
}
