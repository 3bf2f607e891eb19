// Stand-in for the game (Minecraft): MinecraftClient, one instance with a world, a player, a screen and a task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    public final ClientWorld field_1687 = new ClientWorld();
    public final class_1657 field_1724 = new class_1657();
    public class_437 screen;
    public int width = 1280, height = 720;
    private final TextureManager textureManager = new TextureManager();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() { return INSTANCE; }

    public void method_1507(class_437 next) {
        if (screen != null) screen.method_25432();
        screen = next;
        if (next != null) next.init(this, width, height);
    }

    public TextureManager method_1531() { return textureManager; }

    public MapRenderer method_61965() { return mapRenderer; }

    /**
     * Always queued until the next tick, whereas the game's client can run a task at once on its
     * own thread.
     */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
