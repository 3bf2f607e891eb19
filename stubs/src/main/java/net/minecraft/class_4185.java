// Stand-in for the game (Minecraft): ButtonWidget, runs its action when clicked.
package net.minecraft;

public class class_4185 extends ClickableWidget {
    private final PressAction action;

    private class_4185(class_2561 message, PressAction action, int x, int y, int width, int height) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public static Builder method_46430(class_2561 message, PressAction action) { return new Builder(message, action); }

    @Override
    protected void onClick() { action.onPress(this); }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static class Builder {
        private final class_2561 message;
        private final PressAction action;
        private int x, y, width = 150, height = 20;

        Builder(class_2561 message, PressAction action) {
            this.message = message;
            this.action = action;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Builds the button from its message, action and bounds alone, whereas the game's builder
         * also passes a narration supplier and sets any tooltip given to it.
         */
        public class_4185 method_46431() { return new class_4185(message, action, x, y, width, height); }
    }
}
