// Stand-in for the game (Minecraft): TextFieldWidget, holds typed text up to a maximum length.
package net.minecraft;

public class class_342 extends ClickableWidget {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    public String method_1882() { return text; }

    public void method_1852(String text) { this.text = text; }

    @Override
    public boolean charTyped(char chr) {
        if (text.length() < maxLength) text += chr;
        return true;
    }

    /**
     * Handles only Backspace at the end of the text; the game's field also moves a cursor and
     * deletes forward.
     */
    @Override
    public boolean keyPressed(int keyCode) {
        if (keyCode != 259 || text.isEmpty()) return false;
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public void render(class_332 context) {
        String shown = text.isEmpty() && placeholder != null ? "placeholder \"" + placeholder.getString() + "\"" : "\"" + text + "\"";
        context.record("TextField " + shown + context.at(x, y) + (focused ? " focused" : ""));
    }
}
