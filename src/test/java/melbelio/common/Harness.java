/*
 * Drives the mod's client screens in tests by playing the server's part over the mod's own
 * channel. Each request the client sends is recorded in order and passed to the current answer
 * function. Its reply, if any, goes back to the player and so through ClientListener to the open
 * viewer. The static input helpers feed mouse and keyboard events to the current screen as the
 * game would, drawing a frame before each click. Reflection helpers read and write the screen's
 * private fields. server() is called before each test so that listeners, the open screen and the
 * remembered query start fresh.
 */
package melbelio.common;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.relauncher.Side;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Joins the mod as the launcher does, and stands in for the server part: it keeps what the client
 * sent and answers through the channel with what the test asks of it. The screen is 640 x 400, so
 * its panel starts at x 20, its buttons' row at y 72 and its list at y 122.
 */
final class Harness implements MelbeLioNetwork.ServerRequestListener {
    /**
     * The tests expect this exact text, in red, as the answer to requests sent while no server
     * listener is registered.
     */
    static final String         FIXED = "В этом мире нет серверной части MelbeLio, логов нет";
    static final Minecraft      mc = Minecraft.func_71410_x();
    static final EntityPlayerMP player = new EntityPlayerMP();

    static {
        // Initialising on the client side registers the messages; the player then gets a play
        // handler and the channel is connected to it, so messages can pass both ways for this one
        // player.
        new MelbeLio().init(new FMLInitializationEvent(Side.CLIENT));
        new NetHandlerPlayServer(player);
        MelbeLioNetwork.channel.connect(player);
    }

    /**
     * Every request received across all message types, oldest first; last and count search it.
     */
    final List<IMessage>         requests = new ArrayList<>();
    /**
     * The default returns null, so nothing is sent back until a test replaces it.
     */
    Function<IMessage, IMessage> answer = request -> null;

    /**
     * Closes any screen and installs a fresh server, the mod's own client listener and an empty
     * remembered query.
     */
    static Harness server() {
        // With no screen open, ClientListener drops any stray answer until the test opens a
        // viewer.
        mc.func_147108_a(null);
        Harness server = new Harness();
        MelbeLioNetwork.serverRequestListener = server;
        MelbeLioNetwork.clientResponseListener = new ClientListener();
        // Cleared so that open(-1, ...) does not bring back a query searched in an earlier test.
        LogViewerScreen.lastQuery = "";
        return server;
    }

    private void take(IMessage request) {
        requests.add(request);
        // The answer runs before anything is sent, so a reply can use the request's id or
        // contents, as page() does with requestId.
        IMessage reply = answer.apply(request);
        if (reply != null) MelbeLioNetwork.sendToPlayer(player, reply);
    }

    public void onIdListRequest(EntityPlayerMP player, MelbeLioNetwork.IdListMessage request) {
        take(request);
    }

    public void onPageRangeRequest(EntityPlayerMP player, MelbeLioNetwork.PageRangeRequest request) {
        take(request);
    }

    public void onActionRequest(EntityPlayerMP player, MelbeLioNetwork.ActionRequest request) {
        take(request);
    }

    public void onTimedRequest(EntityPlayerMP player, MelbeLioNetwork.TimedRequest request) {
        take(request);
    }

    public void onEventRequest(EntityPlayerMP player, MelbeLioNetwork.EventMessage request) {
        take(request);
    }

    public void onClientEventRequest(EntityPlayerMP player, MelbeLioNetwork.ClientEventMessage request) {
        take(request);
    }

    <T> T last(Class<T> type) {
        // Walks back from the newest so the most recent match wins; gives null when no request of
        // that type was sent.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (type.isInstance(requests.get(i))) return type.cast(requests.get(i));
        }
        return null;
    }

    long count(Class<?> type) {
        return requests.stream().filter(type::isInstance).count();
    }

    /**
     * Answers every ActionRequest with these rows, on the page asked for.
     */
    void rows(int pages, EventRecord... rows) {
        // Any other request type gets no reply. A page of 0, as a first search may ask, is
        // answered as page 1 of the given page count.
        answer = request -> request instanceof MelbeLioNetwork.ActionRequest action
                ? page(action.requestId, Math.max(1, action.page), pages, rows) : null;
    }

    static MelbeLioNetwork.ReportMessage page(int id, int page, int pages, EventRecord... rows) {
        MelbeLioNetwork.ReportMessage report = MelbeLioNetwork.ReportMessage.create(id, "");
        report.page = page;
        report.pageCount = pages;
        // total counts the rows given, so two rows yield a status such as "Page 1 of 1, 2 entries"
        // whatever the page size.
        report.total = rows.length;
        report.items = new ArrayList<>(Arrays.asList(rows));
        return report;
    }

    /**
     * The server opens the viewer, as its ByteStatusMessage does.
     */
    static LogViewerScreen open(int tab, String text) {
        MelbeLioNetwork.ByteStatusMessage message = new MelbeLioNetwork.ByteStatusMessage();
        message.tab = tab;
        message.message = text;
        // ClientListener.onByteStatus replaces the current screen with a new LogViewerScreen,
        // which the cast picks up; a non-empty text starts its search at once.
        MelbeLioNetwork.sendToPlayer(player, message);
        return (LogViewerScreen) mc.field_71462_r;
    }

    static int row(int index) {
        // The list starts at y 122 and rows are 11 px tall; the extra 3 lands inside the row, so
        // row 0 is y 125 and row 1 is y 136.
        return 122 + index * 11 + 3;
    }

    /**
     * The game draws a frame between two inputs, and the screen updates its buttons then.
     */
    static void click(int x, int y, int button) {
        // Drawing first lets the screen enable or disable its buttons for the current state, so a
        // click on a button that should be off is ignored as in the game.
        mc.field_71462_r.func_73863_a(x, y, 0);
        Mouse.setEvent(x, y, button, true, 0);
        mc.field_71462_r.func_146274_d();
    }

    static void clickWith(int modifier, int x, int y, int button) {
        // The modifier is held only for the click, so later inputs see it released.
        Keyboard.setEvent(modifier, '\0', true);
        click(x, y, button);
        Keyboard.setEvent(modifier, '\0', false);
    }

    static void wheel(int delta) {
        // Button -1 marks a pure wheel event over the list; the tests use 120 per notch, negative
        // to scroll down.
        Mouse.setEvent(300, 200, -1, false, delta);
        mc.field_71462_r.func_146274_d();
    }

    static void key(int key, char character) {
        Keyboard.setEvent(key, character, true);
        // Press, handle, release, so the key is not left down for the next input.
        mc.field_71462_r.func_146282_l();
        Keyboard.setEvent(key, character, false);
    }

    static void keyWith(int modifier, int key, char character) {
        Keyboard.setEvent(modifier, '\0', true);
        key(key, character);
        Keyboard.setEvent(modifier, '\0', false);
    }

    static void type(String text) {
        // KEY_NONE with a character makes each call a typed character rather than a control key,
        // entering the text into the focused field.
        for (char character : text.toCharArray()) key(Keyboard.KEY_NONE, character);
    }

    /**
     * The tab buttons follow the title, each as wide as its name and 20 px more, 2 px apart.
     */
    static int tabX(int tab) {
        // 20 is the panel's left edge and 18 steps past the title; each tab then adds its name's
        // width plus 22, that is 20 px padding and a 2 px gap, and the final 5 lands inside the
        // button.
        int x = 20 + mc.field_71466_p.func_78256_a("MelbeLio") + 18;
        String[] names = {"Actions", "Missiles", "Inventories"};
        for (int i = 0; i < tab; i++) x += mc.field_71466_p.func_78256_a(names[i]) + 22;
        return x + 5;
    }

    /**
     * The screen keeps its state private, so the tests read it as they would in a debugger.
     */
    static Object get(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, so the
            // field must be declared there.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException exception) {
            // Wrapped as an AssertionError so that a renamed field fails the test outright.
            throw new AssertionError(exception);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }

    static LogViewerScreen.TabState tab(LogViewerScreen screen, int index) {
        // The tests pass 0 for the actions tab and 1 for the missiles tab.
        return ((LogViewerScreen.TabState[]) get(screen, "tabs"))[index];
    }

    static EventRecord event(long id, EventType action) {
        EventRecord event = new EventRecord();
        event.id = id;
        // The current time keeps each row recent; the track test adds two seconds to it for its
        // first point.
        event.timestamp = System.currentTimeMillis();
        event.user = "Steve";
        event.action = action;
        event.target = "minecraft:stone";
        event.count = 1;
        return event;
    }

    static CompoundBinaryTag stack(int slot, int id, int count, int damage) {
        // The panel reads the slot back with & 255, so any slot up to 255 survives the byte cast;
        // 103 stays 103.
        return CompoundBinaryTag.builder().putByte("Slot", (byte) slot).putShort("id", (short) id)
                .putByte("Count", (byte) count).putShort("Damage", (short) damage).build();
    }

    static byte[] inventory(CompoundBinaryTag... stacks) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // A single root compound holding an Inventory list of compounds, gzip-compressed,
            // which is the form the tests put in SnapshotRecord.compressedInventory.
            BinaryTagIO.writer().write(CompoundBinaryTag.builder().put("Inventory",
                    ListBinaryTag.listBinaryTag(BinaryTagTypes.COMPOUND, new ArrayList<BinaryTag>(List.of(stacks)))).build(),
                    bytes, BinaryTagIO.Compression.GZIP);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return bytes.toByteArray();
    }

    /**
     * The player stand-in prints its chat, so this catches what an action put there.
     */
    static String chat(Runnable action) {
        PrintStream standard = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The player's chat is printed to standard output here, so it is swapped while the action
        // runs.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so that a failing assertion inside the action does not leave the
            // output captured for later tests.
            System.setOut(standard);
        }
        // Trimming drops the trailing line break; several lines stay joined by the system line
        // separator.
        return out.toString(StandardCharsets.UTF_8).trim();
    }
}
