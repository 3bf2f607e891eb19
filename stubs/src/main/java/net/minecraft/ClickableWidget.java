// Stand-in for the game (Minecraft): the widget base, a labelled box that takes clicks while visible and active.
package net.minecraft;

public abstract class ClickableWidget {
    public int x, y, width, height;
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    public boolean focused;
    public class_2561 message;

    protected ClickableWidget(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void method_25355(class_2561 message) { this.message = message; }

    public void method_47400(class_7919 tooltip) {}

    public boolean method_25370() { return focused; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(class_11909 click) {
        if (!field_22763 || click.method_74245() != 0 || !isMouseOver(click.comp_4798(), click.comp_4799())) return false;
        onClick();
        return true;
    }

    protected void onClick() {}

    public boolean keyPressed(int keyCode) { return false; }

    public boolean charTyped(char chr) { return false; }

    public void render(class_332 context) {
        context.record("Button \"" + message.getString() + "\"" + context.at(x, y)
            + " " + width + "x" + height + (field_22763 ? " active" : " inactive"));
    }
}
