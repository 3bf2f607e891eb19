// Stand-in for the game (Minecraft): the client's main loop, one typed command a line, one tick after each.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Optional;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.ClickableWidget;
import net.minecraft.class_11908;
import net.minecraft.class_10712;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4185;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9209;
import net.minecraft.class_9334;

public class Main {
    /**
     * Reads one command a line from standard input and prints what results, where the game's main
     * parses launch options and opens the game window.
     */
    public static void main(String[] args) throws Exception {
        class_310 client = class_310.method_1551();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); client.tick()) {
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            class_437 screen = client.screen;
            switch (words[0]) {
                case "key" -> {
                    int code = keyCode(rest);
                    if (screen != null) screen.method_25404(new class_11908(code));
                    else class_304.REGISTERED.stream().filter(k -> k.keyCode == code).forEach(class_304::press);
                }
                case "type" -> rest.chars().forEach(c -> screen.charTyped((char) c));
                case "click" -> {
                    String[] xy = rest.split(" ");
                    if (xy.length == 2 && xy[0].matches("\\d+")) {
                        click(screen, Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
                    } else {
                        ClickableWidget button = screen.children.stream()
                            .filter(w -> w instanceof class_4185 && w.field_22764 && w.message.getString().equals(rest)).findFirst().orElseThrow();
                        click(screen, button.x + button.width / 2.0, button.y + button.height / 2.0);
                    }
                }
                case "scroll" -> {
                    String[] a = rest.split(" ");
                    screen.method_25401(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0, Double.parseDouble(a[2]));
                }
                case "size" -> {
                    String[] a = rest.split(" ");
                    client.width = Integer.parseInt(a[0]);
                    client.height = Integer.parseInt(a[1]);
                    if (screen != null) screen.method_25410(client.width, client.height);
                }
                case "wait" -> Thread.sleep(Long.parseLong(rest));
                case "render" -> render(screen);
                case "tooltip" -> tooltip(client, rest.split(" "));
                default -> System.out.println("unknown command: " + line);
            }
        }
        System.exit(0);
    }

    // tooltip <item> [count] [enchant=<id>:<level>,...] [potion=<id>] [map=<id>] [contents=<item>*<count>,...]
    private static void tooltip(class_310 client, String[] words) {
        class_1799 stack = stack(words[0], words.length > 1 ? words[1] : "1");
        for (String word : Arrays.copyOfRange(words, Math.min(2, words.length), words.length)) {
            String[] kv = word.split("=", 2);
            switch (kv[0]) {
                case "enchant" -> {
                    for (String e : kv[1].split(",")) {
                        int level = e.lastIndexOf(':');
                        stack.enchant(id(e.substring(0, level)), Integer.parseInt(e.substring(level + 1)));
                    }
                }
                case "potion" -> stack.set(class_9334.field_49651, new class_9334.PotionContents(Optional.of(new class_7923.Entry(id(kv[1])))));
                case "map" -> stack.set(class_9334.field_49646, new class_9209(Integer.parseInt(kv[1])));
                case "contents" -> stack.set(class_9334.field_49622, new class_9334.Container(
                    Arrays.stream(kv[1].split(",")).map(s -> s.split("\\*")).map(p -> stack(p[0], p.length > 1 ? p[1] : "1")).toList()));
                default -> throw new IllegalArgumentException("unknown tooltip part: " + word);
            }
        }
        stack.method_67194(new class_1792.class_9635(), new class_10712(), client.field_1724, new class_1836(),
            line -> System.out.println("[tooltip] " + line.getString()));
        stack.method_7909().method_32346(stack).map(TooltipComponentCallback.EVENT.invoker()::getComponent).ifPresent(component -> {
            class_327 font = new class_327();
            class_332 context = new class_332();
            int width = component.method_32664(font), height = component.method_32661(font);
            component.method_32666(font, 10, 20, width, height, context);
            System.out.println("[tooltip component] " + width + "x" + height);
            context.drawn.forEach(line -> System.out.println("  " + line));
        });
    }

    private static String id(String id) { return id.contains(":") ? id : "minecraft:" + id; }

    private static class_1799 stack(String id, String count) {
        return new class_1799(class_7923.field_41178.get(class_2960.method_60656(id)), Integer.parseInt(count));
    }

    private static void click(class_437 screen, double x, double y) {
        screen.method_25402(new class_11909(x, y, 0), false);
    }

    private static int keyCode(String name) {
        return switch (name.toUpperCase()) {
            case "ENTER" -> 257;
            case "ESCAPE" -> 256;
            case "BACKSPACE" -> 259;
            default -> name.length() == 1 ? name.toUpperCase().charAt(0) : Integer.parseInt(name);
        };
    }

    private static void render(class_437 screen) {
        if (screen == null) {
            System.out.println("[render] no screen open");
            return;
        }
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0f);
        System.out.println("[render] screen \"" + screen.getTitle().getString() + "\"");
        context.drawn.forEach(line -> System.out.println("  " + line));
    }
}
