// Stand-in for the Minecraft client and NeoForge's mod loader. It loads the mod as the loader
// does (META-INF/neoforge.mods.toml, the @Mod classes of its mod id, its @EventBusSubscriber
// classes on the game bus), puts one player in a level, then plays a script of player actions
// and screen input, one a line, printing what the player sees.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

public class Game {

    public final IEventBus gameBus = BusBuilder.builder().build();
    /**
     * One thread runs game events, screens and queued client tasks here. In a real single-player
     * game the server and its ServerPlayer run on a thread apart from the client's.
     */
    public final ServerPlayer player = new ServerPlayer("Steve");
    public final ModContainer container;
    public final Minecraft minecraft = Minecraft.getInstance();
    /** The mod list, which the config screen returns to. */
    private final Screen modList = new Screen(Component.literal("Mods")) {
    };

    /** Loads the mod from the class path root that holds its neoforge.mods.toml. */
    public Game(Path runDir) throws Exception {
        Path modsToml = Path.of(Game.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI());
        Path root = modsToml.getParent().getParent();
        String modId;
        try (FileConfig mods = FileConfig.of(modsToml)) {
            mods.load();
            modId = mods.<List<Config>>get("mods").get(0).get("modId");
        }
        container = new ModContainer(modId, runDir.resolve("config"));
        // No lifecycle events such as FMLClientSetupEvent are ever posted on this mod bus, unlike
        // NeoForge's loader, so listeners a mod adds to it in its constructor never run here.
        IEventBus modBus = BusBuilder.builder().build();

        List<Class<?>> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .sorted().map(Game::loadClass).toList();
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                Constructor<?> constructor = type.getConstructors()[0];
                // Any constructor parameter other than IEventBus or ModContainer gets Dist.CLIENT
                // here, while NeoForge's loader rejects parameter types it does not support.
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(param -> param == IEventBus.class ? modBus : param == ModContainer.class ? container : Dist.CLIENT)
                        .toArray());
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                // The side is not checked here, since this EventBusSubscriber has no list of
                // sides; NeoForge skips a subscriber whose sides exclude the running one.
                gameBus.register(type);
            }
        }
    }

    /** Plays the script in the file given, or on standard input; the game runs in ./run. */
    public static void main(String[] args) throws Exception {
        Game game = new Game(Path.of("run"));
        BufferedReader script = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = script.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                game.run(line.trim());
            }
        }
    }

    /** Plays one line of a script. */
    public void run(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] parts = rest.split(" ", 2);
        // Each action only posts its event and changes nothing in the level, so the game's own
        // follow-up, such as removing a broken block or dropping its items, never happens here.
        switch (words[0]) {
            case "break" -> gameBus.post(new BlockEvent.BreakEvent(block(rest).defaultBlockState(), player));
            case "place" -> gameBus.post(new BlockEvent.EntityPlaceEvent(block(rest).defaultBlockState(), player));
            case "kill" -> gameBus.post(new LivingDeathEvent(creature(rest), new DamageSource("player", player)));
            case "die" -> gameBus.post(new LivingDeathEvent(player, damage(rest)));
            // Only the Post damage event is posted, with no LivingIncomingDamageEvent or
            // LivingDamageEvent.Pre before it as in NeoForge, and the player's health is
            // untouched.
            case "hurt" -> gameBus.post(new LivingDamageEvent.Post(player, damage(parts[1]), Float.parseFloat(parts[0])));
            case "attack" -> gameBus.post(new AttackEntityEvent(player, creature(rest)));
            case "eat" -> gameBus.post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(rest, 1, new FoodProperties(4))));
            case "use" -> gameBus.post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(rest, 1, null)));
            case "pickup" -> gameBus.post(new ItemEntityPickupEvent.Post(player, new ItemStack(parts[1], Integer.parseInt(parts[0]), null)));
            case "xp" -> gameBus.post(new PlayerXpEvent.PickupXp(player, new ExperienceOrb(Integer.parseInt(rest))));
            case "advancement" -> gameBus.post(new AdvancementEvent.AdvancementEarnEvent(player, new AdvancementHolder(new Advancement(
                    rest.isEmpty() ? Optional.empty() : Optional.of(new DisplayInfo(Component.literal(rest)))))));
            case "open" -> gameBus.post(new PlayerContainerEvent.Open(player, new AbstractContainerMenu(rest.equals("horse") ? null
                    : BuiltInRegistries.MENU.register(ResourceLocation.parse(rest), new MenuType<>()))));
            case "trade" -> gameBus.post(new TradeWithVillagerEvent(player, new MerchantOffer(new ItemStack(rest, 1, null))));
            case "biome" -> player.level().setBiome(ResourceLocation.parse(rest));
            case "time" -> player.level().setDayTime(Long.parseLong(rest));
            // The player stays in the game after this logout, and later actions still post events
            // for the same player.
            case "logout" -> gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            case "tick" -> tick(Integer.parseInt(rest));
            case "config" -> minecraft.setScreen(container.getCustomExtension(IConfigScreenFactory.class)
                    .orElseThrow().createScreen(container, modList));
            case "show" -> show();
            case "click" -> click(rest);
            case "type" -> type(rest.split("=", 2));
            case "key" -> minecraft.screen.keyPressed(rest.equals("enter") ? GLFW.GLFW_KEY_ENTER : GLFW.GLFW_KEY_ESCAPE, 0, 0);
            default -> throw new IllegalArgumentException("Unknown action: " + line);
        }
    }

    /** Runs ticks at 20 a second: the player's tick, the client's queued tasks, the screen's tick. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            gameBus.post(new PlayerTickEvent.Post(player));
            minecraft.runTasks();
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            // A fixed 50 ms sleep after each tick's work paces the ticks, not the clock as in the
            // game, so slow handlers stretch each tick.
            Thread.sleep(50);
        }
    }

    /** Draws the open screen and returns what was drawn. */
    public GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, 0, 0, 0);
        return graphics;
    }

    private void show() {
        if (minecraft.screen == null) {
            System.out.println("  (no screen)");
            return;
        }
        System.out.println("  [" + minecraft.screen.getTitle().getString() + "]");
        Map<Integer, String> rows = frame().drawn.stream().collect(Collectors.groupingBy(
                GuiGraphics.Text::y, TreeMap::new, Collectors.mapping(GuiGraphics.Text::text, Collectors.joining(" | "))));
        rows.values().forEach(row -> System.out.println("  " + row));
    }

    /** Clicks the first drawn text that starts so and takes the click. */
    private void click(String text) {
        for (GuiGraphics.Text drawn : frame().drawn) {
            if (drawn.text().startsWith(text) && minecraft.screen.mouseClicked(drawn.x() + 1, drawn.y() + 1, 0)) {
                return;
            }
        }
        System.out.println("  (nothing to click: " + text + ")");
    }

    /** Clicks the field with that label, which focuses it, then sets its text. */
    private void type(String[] labelAndText) {
        frame();
        EditBox box = field(minecraft.screen, labelAndText[0].trim());
        minecraft.screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        if (box.isEditable()) {
            box.setValue(labelAndText.length > 1 ? labelAndText[1].trim() : "");
        }
    }

    private static EditBox field(GuiEventListener parent, String label) {
        if (parent instanceof EditBox box && box.getMessage().getString().equals(label)) {
            return box;
        }
        if (parent instanceof ContainerEventHandler container) {
            for (GuiEventListener child : container.children()) {
                EditBox found = field(child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A Blocks field name such as DIAMOND_ORE, or a display name such as Stone. */
    private static Block block(String name) throws IllegalAccessException {
        try {
            return (Block) Blocks.class.getField(name).get(null);
        } catch (NoSuchFieldException e) {
            return new Block(name);
        }
    }

    /** "monster Zombie", "animal Cow", "dragon" or "wither". */
    private static LivingEntity creature(String spec) {
        String[] parts = spec.split(" ", 2);
        return switch (parts[0]) {
            case "dragon" -> new EnderDragon();
            case "wither" -> new WitherBoss();
            case "monster" -> new Monster(parts[1]);
            case "animal" -> new LivingEntity(parts[1]);
            default -> throw new IllegalArgumentException("Unknown creature: " + spec);
        };
    }

    /** A damage type, with "by" and the creature behind it, as in "mob by monster Zombie". */
    private static DamageSource damage(String spec) {
        String[] parts = spec.split(" by ", 2);
        return new DamageSource(parts[0], parts.length > 1 ? creature(parts[1]) : null);
    }

    private static Class<?> loadClass(String file) {
        try {
            return Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, Game.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
