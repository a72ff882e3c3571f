package melbelio.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.EnumChatFormatting;

import org.lwjgl.input.Keyboard;

/**
 * The inventories tab: a player's inventory snapshots on the left and the chosen one's items on
 * the right. It uses the screen's request counter, so its replies are told apart from the other
 * tabs' by id alone.
 */
public final class LookupPanel {

    /**
     * The screen's own buttons use ids 0 to 6 and 9 to 12.
     */
    private static final int SEARCH_BUTTON_ID = 7;
    /**
     * Nine 18 px slot columns, a 6 px gap and the armour column.
     */
    private static final int INVENTORY_WIDTH = 9 * 18 + 6 + 18;

    private final LogViewerScreen screen;
    private StyledTextField nameField;
    private GuiButton searchButton;
    private int left;
    private int top;
    private int width;
    private int listTop;
    private int listBottom;

    private String player = "";
    private int requestId = -1;
    private boolean loading;
    private String status = "";
    private List<SnapshotRecord> snapshots = new ArrayList<>();
    private int selectedRow = -1;
    private SnapshotRecord shown;
    private int scroll;

    LookupPanel(LogViewerScreen screen) {
        this.screen = screen;
    }

    /**
     * Runs on every resize, so the typed name is carried into the new field.
     */
    void layout(int left, int top, int width, int listTop, int listBottom, List<GuiButton> buttons) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.listTop = listTop;
        this.listBottom = listBottom;
        String typed = nameField != null ? nameField.func_146179_b() : "";
        nameField = new StyledTextField(screen.getFontRenderer(), left, top + 12, 160, 16);
        nameField.func_146203_f(64);
        nameField.func_146180_a(typed);
        nameField.placeholder = I18n.func_135052_a("melbelio.gui.player.hint");
        nameField.func_146195_b(true);
        searchButton = new StyledButton(SEARCH_BUTTON_ID, left, top + 34, 70, 20,
                I18n.func_135052_a("melbelio.gui.search"), StyledButton.ButtonStyle.PRIMARY);
        buttons.add(searchButton);
    }

    void updateButtons(boolean shown) {
        searchButton.field_146125_m = shown;
        searchButton.field_146124_l = !loading && !nameField.func_146179_b().trim().isEmpty();
    }

    /**
     * Timestamp 0 asks for the list of the player's snapshots, without their inventories.
     */
    void search(String name) {
        nameField.func_146180_a(name);
        if (name.trim().isEmpty()) return;
        player = name.trim();
        request(0);
    }

    private void request(long timestamp) {
        requestId = LogViewerScreen.nextRequestId();
        loading = true;
        status = I18n.func_135052_a("melbelio.gui.loading");
        MelbeLioNetwork.channel.sendToServer(new MelbeLioNetwork.TimedRequest(requestId, player, timestamp));
    }

    /**
     * A non-empty error is shown in red while the list stays. A complete answer holds
     * the one snapshot asked for, with its inventory; any other is the list of snapshots.
     */
    public void onSearchResult(MelbeLioNetwork.SearchResultMessage msg) {
        if (msg.resultId != requestId) return;
        loading = false;
        if (!msg.error.isEmpty()) {
            status = EnumChatFormatting.RED + msg.error;
            return;
        }
        if (msg.complete) {
            shown = msg.entries.isEmpty() ? null : msg.entries.get(0);
        } else {
            snapshots = msg.entries;
            selectedRow = -1;
            shown = null;
            scroll = 0;
        }
        status = snapshots.isEmpty() || msg.complete && shown == null
                ? I18n.func_135052_a("melbelio.gui.empty")
                : I18n.func_135052_a("melbelio.gui.snapshots", snapshots.size());
    }

    void handleButton(GuiButton button) {
        if (button.field_146127_k == SEARCH_BUTTON_ID) search(nameField.func_146179_b());
    }

    /**
     * Returns false for a key it does not use, so the screen still closes on Esc.
     */
    boolean handleKey(char character, int key) {
        if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
            search(nameField.func_146179_b());
            return true;
        }
        return nameField.func_146201_a(character, key);
    }

    void handleClick(int x, int y, int button) {
        nameField.func_146192_a(x, y, button);
        if (button != 0 || x < left || x >= listRight() || y < listTop || y >= listBottom) return;
        int row = (y - listTop) / 11 + scroll;
        if (row >= snapshots.size()) return;
        selectedRow = row;
        shown = null;
        request(snapshots.get(row).timestamp);
    }

    void scroll(int delta) {
        scroll = Math.max(0, Math.min(Math.max(0, snapshots.size() - visibleRows()), scroll + delta));
    }

    void updateCursor() {
        nameField.func_146178_a();
    }

    private int visibleRows() {
        return (listBottom - listTop) / 11;
    }

    private int listRight() {
        return left + width - INVENTORY_WIDTH - 10;
    }

    /**
     * Returns the stack under the cursor, for the screen to draw its tooltip over everything.
     */
    ItemStack drawPanel(int mouseX, int mouseY) {
        DrawUtils.drawTrimmedText(I18n.func_135052_a("melbelio.gui.player"), left, top + 2, 160, 0xFF9AA4B2);
        nameField.func_146194_f();
        DrawUtils.drawTrimmedText(status, left, top + 61, width, 0xFF9AA4B2);
        int y = listTop;
        for (int i = scroll; i < Math.min(snapshots.size(), scroll + visibleRows()); i++) {
            SnapshotRecord snapshot = snapshots.get(i);
            screen.drawRow(y, i, i == selectedRow, mouseX, mouseY);
            screen.drawText(EnumChatFormatting.GRAY + LogViewerScreen.formatTimestamp(snapshot.timestamp), left, y, 100);
            screen.drawText(EnumChatFormatting.AQUA + snapshot.label, left + 104, y, 60);
            screen.drawText(EnumChatFormatting.GRAY.toString() + snapshot.x + " " + snapshot.y + " " + snapshot.z
                    + " [" + snapshot.dimension + "]", left + 168, y, 92);
            screen.drawText(EnumChatFormatting.WHITE + I18n.func_135052_a("melbelio.gui.stats", snapshot.health,
                    snapshot.food, snapshot.experience), left + 264, y, listRight() - left - 264);
            y += 11;
        }
        DrawUtils.drawScrollBar(listRight() + 2, listTop, listBottom, scroll, visibleRows(), snapshots.size());
        return shown != null ? drawInventory(mouseX, mouseY) : null;
    }

    private ItemStack drawInventory(int mouseX, int mouseY) {
        for (int slot = 0; slot < 104; slot++) {
            int[] at = slotPosition(slot);
            if (at != null) DrawUtils.drawBox(at[0] - 1, at[1] - 1, at[0] + 17, at[1] + 17, 0xFF2C3341);
        }
        RenderItem render = screen.getRenderItem();
        TextureManager textures = screen.getMinecraft().func_110434_K();
        ItemStack hovered = null;
        NBTTagList inventory = shown.getInventory();
        for (int i = 0; i < inventory.func_74745_c(); i++) {
            NBTTagCompound tag = inventory.func_150305_b(i);
            int[] at = slotPosition(tag.func_74771_c("Slot") & 255);
            ItemStack stack = ItemStack.func_77949_a(tag);
            // The game gives null for an item it does not know.
            if (at == null || stack == null) continue;
            render.func_82406_b(screen.getFontRenderer(), textures, stack, at[0], at[1]);
            render.func_77021_b(screen.getFontRenderer(), textures, stack, at[0], at[1]);
            if (mouseX >= at[0] - 1 && mouseX < at[0] + 17 && mouseY >= at[1] - 1 && mouseY < at[1] + 17) {
                hovered = stack;
            }
        }
        return hovered;
    }

    /**
     * Slots 9 to 35 fill three rows of nine and the hotbar, 0 to 8, comes last, a little apart.
     * Armour, 103 (head) down to 100 (feet), stands in a column on the right. Other slots have no
     * place and give null.
     */
    private int[] slotPosition(int slot) {
        int x = left + width - INVENTORY_WIDTH;
        if (slot >= 0 && slot < 36) {
            return new int[]{x + slot % 9 * 18, listTop + (slot < 9 ? 58 : (slot / 9 - 1) * 18)};
        }
        if (slot >= 100 && slot < 104) {
            return new int[]{x + INVENTORY_WIDTH - 18, listTop + (103 - slot) * 18};
        }
        return null;
    }
}
