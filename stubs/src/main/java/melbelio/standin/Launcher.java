/*
 * main defers start to the Swing event thread, where start builds the mod, connects the one
 * player, and opens the viewer by sending a ByteStatusMessage. From then on the window forwards
 * input to the client's current screen, field_71462_r. Swing mouse and key events are turned into
 * LWJGL Mouse and Keyboard events before the screen's handlers run. paintComponent draws that
 * screen into mc.frame and copies the frame to the window, while a Swing Timer ticks the screen
 * and repaints.
 */
package melbelio.standin;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import melbelio.common.EventRecord;
import melbelio.common.EventType;
import melbelio.common.MelbeLioNetwork;
import melbelio.common.SnapshotRecord;
import melbelio.common.TrackPoint;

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
 * Stand-in for the host's start, Minecraft with Forge and its integrated server, which can't be
 * had here. It loads the mod as FML does, connects one player to the channel, fills the server
 * part's stand-in with a few records of every kind, and has the server open the viewer in a
 * window. Arguments: the tab (-1, the default, reopens the last one) and the query, or the player
 * for tab 2. With no screen open, Enter has the server open the viewer again with -1 and "";
 * F2 saves the frame as screenshot.png.
 */
public final class Launcher extends JComponent {
    private final Minecraft      mc = Minecraft.func_71410_x();
    private final EntityPlayerMP player;
    private int                  mouseX, mouseY;

    private Launcher(EntityPlayerMP player) {
        this.player = player;
        setPreferredSize(new Dimension(mc.frame.getWidth(), mc.frame.getHeight()));
        setFocusable(true);
        // Tab goes to the screen, not to Swing's focus traversal.
        setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                mouse(event, true, 0);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                mouse(event, false, 0);
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                mouseX = event.getX() / Minecraft.SCALE;
                mouseY = event.getY() / Minecraft.SCALE;
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                mouseMoved(event);
            }

            /**
             * LWJGL counts 120 a notch, up being positive.
             */
            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                mouse(event, false, -event.getWheelRotation() * 120);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                key(event, true);
            }

            @Override
            public void keyReleased(KeyEvent event) {
                key(event, false);
            }
        });
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(() -> start(args.length > 0 ? Integer.parseInt(args[0]) : -1, args.length > 1 ? args[1] : ""));
    }

    private static void start(int tab, String text) {
        try {
            // FML creates the @Mod class and calls its handlers for the init event.
            Object mod = Class.forName("melbelio.common.MelbeLio").getDeclaredConstructor().newInstance();
            // FML also calls handlers for the pre-initialization and post-initialization events;
            // here only handlers whose first parameter is FMLInitializationEvent are run.
            for (Method method : mod.getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class)
                        && method.getParameterTypes()[0] == FMLInitializationEvent.class) {
                    method.invoke(mod, new FMLInitializationEvent(Side.CLIENT));
                }
            }
            EntityPlayerMP player = new EntityPlayerMP();
            new NetHandlerPlayServer(player);
            MelbeLioNetwork.channel.connect(player);
            MelbeLioNetwork.serverRequestListener = sampleServer();

            Launcher view = new Launcher(player);
            JFrame window = new JFrame("MelbeLio");
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            window.add(view);
            window.pack();
            window.setResizable(false);
            window.setVisible(true);
            view.requestFocusInWindow();
            view.open(tab, text);
            // The game ticks screens 20 times a second.
            new Timer(50, event -> {
                if (view.mc.field_71462_r != null) view.mc.field_71462_r.func_73876_c();
                view.repaint();
            }).start();
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private void open(int tab, String text) {
        MelbeLioNetwork.ByteStatusMessage message = new MelbeLioNetwork.ByteStatusMessage();
        message.tab = tab;
        message.message = text;
        MelbeLioNetwork.sendToPlayer(player, message);
    }

    private void mouse(MouseEvent event, boolean pressed, int wheel) {
        int button = SwingUtilities.isLeftMouseButton(event) ? 0 : SwingUtilities.isRightMouseButton(event) ? 1 : 2;
        Mouse.setEvent(event.getX() / Minecraft.SCALE, event.getY() / Minecraft.SCALE, wheel != 0 ? -1 : button, pressed, wheel);
        if (mc.field_71462_r != null) mc.field_71462_r.func_146274_d();
        repaint();
    }

    private void key(KeyEvent event, boolean pressed) {
        boolean right = event.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;
        // LWJGL has a code for every key, but here only the keys listed map; every other key, F2
        // and letters other than A included, is passed as KEY_NONE, with only its character.
        int key = switch (event.getKeyCode()) {
            case KeyEvent.VK_ESCAPE -> Keyboard.KEY_ESCAPE;
            case KeyEvent.VK_BACK_SPACE -> Keyboard.KEY_BACK;
            case KeyEvent.VK_TAB -> Keyboard.KEY_TAB;
            case KeyEvent.VK_ENTER -> event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD
                    ? Keyboard.KEY_NUMPADENTER : Keyboard.KEY_RETURN;
            case KeyEvent.VK_CONTROL -> right ? Keyboard.KEY_RCONTROL : Keyboard.KEY_LCONTROL;
            case KeyEvent.VK_SHIFT -> right ? Keyboard.KEY_RSHIFT : Keyboard.KEY_LSHIFT;
            case KeyEvent.VK_A -> Keyboard.KEY_A;
            default -> Keyboard.KEY_NONE;
        };
        char character = event.getKeyChar() == KeyEvent.CHAR_UNDEFINED ? 0 : event.getKeyChar();
        Keyboard.setEvent(key, character, pressed);
        if (mc.field_71462_r != null) {
            mc.field_71462_r.func_146282_l();
        } else if (pressed && key == Keyboard.KEY_RETURN) {
            open(-1, "");
        }
        if (pressed && event.getKeyCode() == KeyEvent.VK_F2) {
            try {
                ImageIO.write(mc.frame, "png", new File("screenshot.png"));
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        repaint();
    }

    /**
     * Draws the open screen onto the client's image, then shows the image.
     */
    @Override
    protected void paintComponent(Graphics graphics) {
        mc.graphics.setColor(new Color(0x2B3A2B));
        mc.graphics.fillRect(0, 0, mc.frame.getWidth(), mc.frame.getHeight());
        if (mc.field_71462_r != null) {
            // The game passes the fraction of a tick elapsed since the last tick here. This always
            // passes 0, so anything the screen interpolates between ticks is drawn at the start of
            // the tick.
            mc.field_71462_r.func_73863_a(mouseX, mouseY, 0);
        } else {
            mc.field_71466_p.func_78261_a("Enter: the server opens the viewer again", 8, 8, 0xFFFFFF);
        }
        graphics.drawImage(mc.frame, 0, 0, null);
    }

    private static long   nextId = 1;
    private static final long now = System.currentTimeMillis();

    private static EventRecord event(ServerPart server, EventType action, String user, String target, int data, long age) {
        EventRecord event = new EventRecord();
        event.id = nextId++;
        event.timestamp = now - age;
        event.user = user;
        event.action = action;
        event.target = target;
        event.targetData = data;
        event.x = 100 + (int) (age % 37);
        event.y = 64;
        event.z = -200 + (int) (age % 23);
        event.health = 20;
        event.food = 18;
        event.count = 1;
        server.events.add(event);
        return event;
    }

    /**
     * A few records of every kind: each EventType, one missile with its flown track and impact,
     * and two inventory snapshots of Steve.
     */
    private static ServerPart sampleServer() throws IOException {
        ServerPart server = new ServerPart();
        event(server, EventType.BLOCK_BREAK, "Steve", "minecraft:stone", 0, 20_000);
        event(server, EventType.BLOCK_BREAK, "Steve", "minecraft:log", 2, 45_000);
        event(server, EventType.BLOCK_PLACE, "Alex", "minecraft:wool", 14, 120_000);
        EventRecord change = event(server, EventType.BLOCK_CHANGE, "Steve", "minecraft:grass", 0, 300_000);
        change.oldTarget = "minecraft:dirt";
        event(server, EventType.ITEM_REMOVE, "Alex", "minecraft:diamond", 0, 600_000).count = 3;
        event(server, EventType.ITEM_ADD, "Steve", "minecraft:diamond_sword", 200, 900_000);
        event(server, EventType.ITEM_DROP, "Alex", "minecraft:cobblestone", 0, 1_200_000).count = 64;
        event(server, EventType.ITEM_PICKUP, "Steve", "minecraft:apple", 0, 1_800_000).count = 2;
        event(server, EventType.CHAT, "Alex", "anyone near spawn?", 0, 2_400_000);
        event(server, EventType.COMMAND, "Steve", "/home base", 0, 3_000_000);
        event(server, EventType.LOGOUT, "Alex", "", 0, 3_600_000);
        event(server, EventType.LOGIN, "Steve", "", 0, 5_400_000);
        event(server, EventType.KILL, "Steve", "Zombie", 0, 7_200_000);
        event(server, EventType.INTERACT, "Alex", "minecraft:lever", 0, 10_000_000);
        EventRecord explosion = event(server, EventType.EXPLOSION, "Steve", "minecraft:tnt", 4, 14_000_000);
        explosion.count = 12;
        explosion.source = "minecraft:tnt";

        EventRecord missile = event(server, EventType.MISSILE, "Alex", "icbm:explosive", 0, 90_000);
        missile.slot = 1;
        missile.x = 100;
        missile.y = 70;
        missile.z = -200;
        missile.targetX = 300;
        missile.targetY = 64;
        missile.targetZ = 150;
        missile.missileState = 1;
        missile.impactX = 296;
        missile.impactY = 66;
        missile.impactZ = 141;
        missile.source = "launcher near Alex";
        List<TrackPoint> track = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // A ballistic arc, a point every two seconds.
            track.add(new TrackPoint(missile.timestamp + i * 2000L, 100 + i * 16, 70 + i * (13 - i) * 4, -200 + i * 28));
        }
        server.tracks.put(1, track);

        server.snapshots.add(snapshot("death", now - 3_600_000L, 12, stack(0, 276, 1, 200), stack(9, 4, 64, 0),
                stack(103, 310, 1, 0), stack(100, 313, 1, 12)));
        server.snapshots.add(snapshot("logout", now - 86_400_000L, 20, stack(0, 275, 1, 0), stack(1, 260, 5, 0),
                stack(35, 50, 16, 0)));
        return server;
    }

    private static CompoundBinaryTag stack(int slot, int id, int count, int damage) {
        return CompoundBinaryTag.builder().putByte("Slot", (byte) slot).putShort("id", (short) id)
                .putByte("Count", (byte) count).putShort("Damage", (short) damage).build();
    }

    private static SnapshotRecord snapshot(String label, long timestamp, int health, CompoundBinaryTag... stacks)
            throws IOException {
        SnapshotRecord snapshot = new SnapshotRecord();
        snapshot.id = nextId++;
        snapshot.timestamp = timestamp;
        snapshot.label = label;
        snapshot.owner = "Steve";
        snapshot.x = 120;
        snapshot.y = 64;
        snapshot.z = -180;
        snapshot.health = health;
        snapshot.food = 16;
        snapshot.experience = 27;
        snapshot.world = "world";
        List<BinaryTag> inventory = new ArrayList<>(List.of(stacks));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryTagIO.writer().write(CompoundBinaryTag.builder()
                .put("Inventory", ListBinaryTag.listBinaryTag(BinaryTagTypes.COMPOUND, inventory)).build(),
                bytes, BinaryTagIO.Compression.GZIP);
        snapshot.compressedInventory = bytes.toByteArray();
        return snapshot;
    }
}
