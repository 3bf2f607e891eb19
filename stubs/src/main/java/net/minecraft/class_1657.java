// Stand-in for the game (Minecraft): PlayerEntity; messages sent to it are printed.
package net.minecraft;

public class class_1657 {
    public void method_7353(class_2561 message, boolean overlay) { System.out.println("[chat] " + message.getString()); }
}
