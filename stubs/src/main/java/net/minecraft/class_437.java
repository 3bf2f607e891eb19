// Stand-in for the game (Minecraft): Screen, keeps its widgets, hands them input and renders them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793 = new class_327();
    public int field_22789, field_22790;
    public final List<ClickableWidget> children = new ArrayList<>();
    private ClickableWidget focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 getTitle() { return field_22785; }

    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25432() {}

    public void method_25410(int width, int height) { init(field_22787, width, height); }

    public void method_25419() { field_22787.method_1507(null); }

    public <T extends ClickableWidget> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_37066(ClickableWidget widget) { children.remove(widget); }

    public void method_57735(class_332 context) {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (ClickableWidget widget : children) {
            if (widget.field_22764) widget.render(context);
        }
    }

    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(input.comp_4795());
    }

    public boolean charTyped(char chr) { return focused != null && focused.charTyped(chr); }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (ClickableWidget widget : new ArrayList<>(children)) {
            if (widget.mouseClicked(click)) {
                setFocused(widget);
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    /**
     * Always false without asking the widgets, whereas the game's Screen passes scrolling to the
     * child under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    private void setFocused(ClickableWidget widget) {
        if (focused != null) focused.focused = false;
        focused = widget;
        if (widget != null) widget.focused = true;
    }
}
