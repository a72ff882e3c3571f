/*
 * Client screen for searching logged events, paging through the results, selecting rows to roll
 * back or restore, following one missile's recorded flight and looking up inventories. Tabs 0 and
 * 1 each keep a TabState with filter fields, query, page, entries and selection. Tab 2 has no
 * TabState and hands layout, buttons, keys, clicks, scrolling and drawing to LookupPanel. Each
 * search, rollback or track request goes to the server through MelbeLioNetwork with a fresh id
 * from one shared counter. onPageResult, onRollbackResult and onTrackResult act only on replies
 * whose id matches the last id sent, and refreshButtons recomputes button visibility, enablement
 * and labels at the start of every draw call.
 */
package melbelio.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumChatFormatting;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * The static fields keep the last logs query, the last open tab and the page size from one
 * instance of this screen to the next; all other state belongs to one screen.
 */
public final class LogViewerScreen extends GuiScreen {

    /**
     * Written by sendPageRequest each time tab 0 sends a query, even an empty one. On the first
     * layout pass it fills tab 0's filters when the screen was opened without a preset query.
     */
    public static String lastQuery = "";

    /**
     * Stored when the screen closes. The constructor reads it only when it gets a negative tab
     * together with an empty target.
     */
    private static int savedTab;
    /**
     * The order in which the page-size button cycles. If pageSize is ever not in this array, the
     * next click falls back to index 0, which is 10.
     */
    private static final int[] pageSizes = {10, 20, 30, 50, 100};
    private static int pageSize = 20;

    /**
     * One counter for page, rollback and track requests, so each id is used once. Because it is
     * static, ids keep growing across screen instances.
     */
    private static int requestCounter;

    /**
     * Returns the current value and then increments it, which is the same post-increment the
     * request methods do inline.
     */
    static int nextRequestId() {
        return requestCounter++;
    }

    /**
     * Formats as day.month.four-digit year followed by 24-hour time with seconds, in the JVM
     * default time zone. A new formatter is built on every call.
     */
    static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(timestamp));
    }

    /**
     * Lowercasing with Locale.ROOT turns BLOCK_BREAK into the key melbelio.action.block_break
     * whatever the system locale is.
     */
    private static String actionName(EventType action) {
        return I18n.func_135052_a("melbelio.action." + action.name().toLowerCase(Locale.ROOT));
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so a new
     * EventType constant will not compile until it is added here and in entryDetail.
     */
    private static EnumChatFormatting actionColor(EventType action) {
        return switch (action) {
            case ITEM_ADD, ITEM_PICKUP, BLOCK_PLACE, LOGIN -> EnumChatFormatting.GREEN;
            case ITEM_REMOVE, ITEM_DROP, BLOCK_BREAK, KILL, LOGOUT, MISSILE, EXPLOSION -> EnumChatFormatting.RED;
            case BLOCK_CHANGE -> EnumChatFormatting.YELLOW;
            case CHAT, COMMAND -> EnumChatFormatting.GRAY;
            case INTERACT -> EnumChatFormatting.AQUA;
        };
    }

    /**
     * Builds the detail text used both in list rows and in tooltips. BLOCK_CHANGE shows old and
     * new blocks joined by an arrow. INTERACT and MISSILE drop the data value by passing 0.
     * EXPLOSION hands count and targetData to the translation as two arguments. LOGIN and LOGOUT
     * have no detail.
     */
    private static String entryDetail(EventRecord e) {
        return switch (e.action) {
            case BLOCK_BREAK, BLOCK_PLACE -> formatTarget(e.target, e.targetData);
            case BLOCK_CHANGE -> formatTarget(e.oldTarget, e.oldTargetData) + " \u2192 "
                    + formatTarget(e.target, e.targetData);
            case INTERACT -> formatTarget(e.target, 0);
            case ITEM_ADD, ITEM_REMOVE, ITEM_DROP, ITEM_PICKUP -> e.count + " x " + formatTarget(e.target, e.targetData);
            case KILL, CHAT, COMMAND -> e.target;
            case EXPLOSION -> I18n.func_135052_a("melbelio.explosion.blocks", e.count, e.targetData);
            case MISSILE -> formatTarget(e.target, 0) + " \u2192 " + e.targetX + " " + e.targetZ;
            case LOGIN, LOGOUT -> "";
        };
    }

    /**
     * Only states 1 and 2 have their own colors; 0 and any other value fall to yellow, the same
     * case that missileShortStatus and missileStatus show as still flying.
     */
    private static EnumChatFormatting missileColor(EventRecord e) {
        return switch (e.missileState) {
            case 1 -> EnumChatFormatting.RED;
            case 2 -> EnumChatFormatting.GREEN;
            default -> EnumChatFormatting.YELLOW;
        };
    }

    /**
     * Short form for the narrow status column of a list row: an impact shows only X and Z, and a
     * shot-down missile shows no coordinates.
     */
    private static String missileShortStatus(EventRecord e) {
        return switch (e.missileState) {
            case 1 -> I18n.func_135052_a("melbelio.missile.impact.short", e.impactX, e.impactZ);
            case 2 -> I18n.func_135052_a("melbelio.missile.shot_down.short");
            default -> I18n.func_135052_a("melbelio.missile.flying");
        };
    }

    /**
     * Long form for tooltips and the track header, giving full X Y Z for both an impact and a
     * shoot-down.
     */
    private static String missileStatus(EventRecord e) {
        return switch (e.missileState) {
            case 1 -> I18n.func_135052_a("melbelio.missile.impact", e.impactX, e.impactY, e.impactZ);
            case 2 -> I18n.func_135052_a("melbelio.missile.shot_down", e.impactX, e.impactY, e.impactZ);
            default -> I18n.func_135052_a("melbelio.missile.flying");
        };
    }

    /**
     * Only the minecraft: namespace is removed; other namespaces stay. The data value is appended
     * only when it is non-zero, so minecraft:wool with 14 gives wool:14, and othermod:x with 0
     * gives othermod:x. A null id gives ?.
     */
    private static String formatTarget(String targetId, int dataValue) {
        if (targetId == null) return "?";
        String id = targetId.startsWith("minecraft:") ? targetId.substring("minecraft:".length()) : targetId;
        return dataValue != 0 ? id + ":" + dataValue : id;
    }

    /**
     * There are only two TabStates and each array index equals its tabIndex. Tab 2 has none, so
     * currentTab falls back to tabs[0] while the inventory tab is open.
     */
    private final TabState[] tabs = {new TabState(0), new TabState(1)};
    /**
     * Receives this screen so it can reach the package-private drawing helpers and accessors
     * further down.
     */
    private final LookupPanel inventoryPanel = new LookupPanel(this);
    /**
     * The constructor routes the target either here, for the inventory tab, or into presetQuery,
     * so at most one of the two is non-empty.
     */
    private final String presetTarget;
    private final String presetQuery;
    private final boolean autoSearch;
    private int activeTab;
    /**
     * Separates the first layout pass, where presets and auto search are applied, from later
     * passes that only rebuild widgets.
     */
    private boolean initialized;

    private GuiButton searchButton;
    private GuiButton prevButton;
    private GuiButton nextButton;
    private GuiButton backButton;
    private GuiButton pageSizeButton;
    /**
     * Buttons 5 and 6 need two clicks within four seconds; the first click only arms them through
     * pendingConfirmId.
     */
    private GuiButton rollbackButton;
    private GuiButton restoreButton;
    private final List<StyledButton> tabButtons = new ArrayList<>();

    /**
     * Feedback from rollback replies, shown only on tab 0. A new page request or rollback request
     * clears it.
     */
    private String statusMessage = "";
    /**
     * Id of the last rollback request. While rollbackPending is true, updateButton keeps both
     * rollback and restore disabled, and only a reply whose done flag is set clears it.
     */
    private int rollbackRequestId = -1;
    private boolean rollbackPending;

    /**
     * Only takes effect on tab 1, through isTrackShowing. It stays set when the user switches
     * tabs, so returning to tab 1 shows the track again.
     */
    private boolean trackMode;
    private List<TrackPoint> trackPoints = new ArrayList<>();
    private String trackStatus = "";
    private int trackScroll;
    private int trackRequestId = -1;
    /**
     * Holds the clicked list row at first. A successful track reply replaces it with the server's
     * summary record.
     */
    private EventRecord trackedEntry;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;

    /**
     * Id of the armed button, 5 or 6, or -1 when neither is armed. confirmExpiry is the
     * millisecond time until which a second click counts.
     */
    private int pendingConfirmId = -1;
    private long confirmExpiry;

    /**
     * For tab 2 the target goes to the inventory lookup and auto search is forced off. A negative
     * tab reopens savedTab when the target is empty and otherwise opens the logs tab. The target
     * is read with isEmpty for every tab other than 2, so there it must not be null.
     */
    public LogViewerScreen(int tab, String target, boolean autoSearch) {
        boolean inventoryTab = tab == 2;
        this.presetQuery = inventoryTab ? "" : target;
        this.presetTarget = inventoryTab ? target : "";
        this.autoSearch = autoSearch && !inventoryTab;
        this.activeTab = tab >= 0 ? tab : (target.isEmpty() ? savedTab : 0);
    }

    public LookupPanel getInventoryPanel() {
        return inventoryPanel;
    }

    private boolean isInventoryTab() {
        return activeTab == 2;
    }

    /**
     * Lays out fields and buttons from the current screen size and can run more than once on one
     * screen. Existing field text is saved into filterValues first and written back into the
     * rebuilt fields, so typed filters survive. Presets, auto search and the inventory lookup run
     * only on the first pass.
     */
    @Override
    public void func_73866_w_() {
        // Turned off again when the screen closes, so held keys repeat only while the viewer is
        // open.
        Keyboard.enableRepeatEvents(true);
        for (TabState tab : tabs) {
            // On the first pass the field lists are still empty and nothing is copied; parseQuery
            // below fills filterValues for tab 0 instead.
            for (int i = 0; i < tab.filterFields.size(); i++) {
                tab.filterValues[i] = tab.filterFields.get(i).func_146179_b();
            }
        }
        boolean first = !initialized;
        if (first) {
            initialized = true;
            // A preset query wins over the remembered lastQuery. Only tab 0 is prefilled, so tab 1
            // starts with empty filters.
            if (!presetQuery.isEmpty()) {
                tabs[0].parseQuery(presetQuery);
            } else {
                tabs[0].parseQuery(lastQuery);
            }
        }
        // The panel is at most 600 pixels wide and is centred. For a screen 480 wide, panelWidth
        // is 452 and panelLeft is 14.
        panelWidth = Math.min(field_146294_l - 28, 600);
        panelLeft = (field_146294_l - panelWidth) / 2;
        panelTop = 38;

        for (TabState tab : tabs) {
            tab.filterFields.clear();
            int count = tab.columns.length;
            // The columns share the panel width with 4-pixel gaps. For panelWidth 452, tab 0's six
            // columns are (452-20)/6 = 72 wide and tab 1's five columns are 436/5 = 87 wide.
            int columnWidth = (panelWidth - (count - 1) * 4) / count;
            for (int cIndex = 0; cIndex < count; cIndex++) {
                StyledTextField field = new StyledTextField(field_146289_q,
                        panelLeft + cIndex * (columnWidth + 4), panelTop + 12, columnWidth, 16);
                field.func_146203_f(256);
                field.func_146180_a(tab.filterValues[cIndex]);
                // Each placeholder comes from the column's label key with .hint appended.
                field.placeholder = I18n.func_135052_a(tab.columns[cIndex][1] + ".hint");
                tab.filterFields.add(field);
            }
            // Each tab starts with focus on its first field, which is the user column.
            tab.filterFields.get(0).func_146195_b(true);
        }
        // The button list is emptied so that repeated layout passes do not add duplicates.
        field_146292_n.clear();
        tabButtons.clear();
        String[] tabNames = {
                I18n.func_135052_a("melbelio.gui.tab.actions"),
                I18n.func_135052_a("melbelio.gui.tab.missiles"),
                I18n.func_135052_a("melbelio.gui.tab.inventories")
        };
        // Tab buttons start right after the "MelbeLio" title and use ids 10, 11, 12.
        // func_146284_a maps these ids back to tab indices.
        int tabX = panelLeft + field_146289_q.func_78256_a("MelbeLio") + 18;
        for (int i = 0; i < tabNames.length; i++) {
            // Each tab button is its label width plus 20 pixels of padding, and the buttons sit 2
            // pixels apart.
            int width = field_146289_q.func_78256_a(tabNames[i]) + 20;
            StyledButton tabButton = new StyledButton(10 + i, tabX, 8, width, 22,
                    tabNames[i], StyledButton.ButtonStyle.TAB);
            tabX += width + 2;
            tabButtons.add(tabButton);
            field_146292_n.add(tabButton);
        }
        // The close button, id 9, sits at the right edge of the title bar and is handled before
        // any other id.
        field_146292_n.add(new StyledButton(9, panelLeft + panelWidth - 14, 10, 18, 16, "\u2715",
                StyledButton.ButtonStyle.TAB));

        // Search, page size, rollback, restore and the pager all share this row. The back button
        // sits where search does, and refreshButtons shows only one of them.
        int row1 = panelTop + 34;
        searchButton = new StyledButton(0, panelLeft, row1, 70, 20,
                I18n.func_135052_a("melbelio.gui.search"), StyledButton.ButtonStyle.PRIMARY);
        pageSizeButton = new StyledButton(4, panelLeft + 74, row1, 70, 20, "", StyledButton.ButtonStyle.PLAIN);
        // Splits the space between x offset 148 and the pager into two buttons of at most 116
        // pixels each. The restore button then ends at panelWidth-58 or earlier, 8 pixels left of
        // prev. For panelWidth 300 each button is (300-210)/2 = 45 wide.
        int toolButtonWidth = Math.min(116, (panelWidth - 148 - 58 - 4) / 2);
        rollbackButton = new StyledButton(5, panelLeft + 148, row1, toolButtonWidth, 20,
                "", StyledButton.ButtonStyle.DANGER);
        restoreButton = new StyledButton(6, panelLeft + 152 + toolButtonWidth, row1, toolButtonWidth, 20,
                "", StyledButton.ButtonStyle.SUCCESS);
        prevButton = new StyledButton(1, panelLeft + panelWidth - 50, row1, 24, 20, "\u25c0",
                StyledButton.ButtonStyle.PLAIN);
        nextButton = new StyledButton(2, panelLeft + panelWidth - 24, row1, 24, 20, "\u25b6",
                StyledButton.ButtonStyle.PLAIN);
        backButton = new StyledButton(3, panelLeft, row1, 90, 20,
                I18n.func_135052_a("melbelio.gui.back"), StyledButton.ButtonStyle.PLAIN);
        field_146292_n.add(searchButton);
        field_146292_n.add(pageSizeButton);
        field_146292_n.add(rollbackButton);
        field_146292_n.add(restoreButton);
        field_146292_n.add(prevButton);
        field_146292_n.add(nextButton);
        field_146292_n.add(backButton);

        // The inventory panel gets the same panel and list bounds used here, plus the shared
        // button list.
        inventoryPanel.layout(panelLeft, panelTop, panelWidth, getListTop(), getListBottom(), field_146292_n);

        // Sets visibility before anything is drawn, because every button above starts out visible.
        refreshButtons();
        // Tied to the first pass, so a later relayout does not send the search again.
        if (first && autoSearch) {
            requestPage(1);
        }
        if (first && isInventoryTab()) {
            inventoryPanel.search(presetTarget);
        }
    }

    /**
     * Saves the tab so that a later screen opened with a negative tab and an empty target reopens
     * it.
     */
    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        savedTab = activeTab;
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * The fallback to tabs[0] means that page numbers, keys and selection handling act on the logs
     * tab's state while the inventory tab is open.
     */
    private TabState currentTab() {
        return tabs[activeTab < tabs.length ? activeTab : 0];
    }

    private boolean isTrackShowing() {
        return activeTab == 1 && trackMode;
    }

    /**
     * Clears the rollback feedback so it does not stay next to a different result.
     */
    private void requestPage(int page) {
        statusMessage = "";
        sendPageRequest(currentTab(), page, true);
    }

    /**
     * Rebuilds the query from the fields only for a fresh search of page 1. Paging, page-size
     * changes and the refresh after a rollback reuse the query of the last search, so edits in the
     * fields do not affect them until the next search.
     */
    private void sendPageRequest(TabState tab, int page, boolean rebuildQuery) {
        if (rebuildQuery && page == 1) {
            tab.query = tab.buildQuery();
        }
        if (tab.tabIndex == 0) {
            lastQuery = tab.query;
        }
        // A new id replaces the tab's old one, so onPageResult drops any late reply to an earlier
        // request. loading disables prev and next until the reply arrives.
        tab.requestId = requestCounter++;
        tab.loading = true;
        tab.status = I18n.func_135052_a("melbelio.gui.loading");
        MelbeLioNetwork.channel.sendToServer(
                new MelbeLioNetwork.ActionRequest(tab.requestId, tab.query, page, pageSize));
        refreshButtons();
    }

    /**
     * A non-empty error is shown in red and the old entries stay. On success, the page, the page
     * count and the total hits are taken over. Selection and scroll are reset because row indices
     * refer to the old list.
     */
    public void onPageResult(MelbeLioNetwork.ReportMessage msg) {
        // Ids come from one shared counter, so a reply matches at most one tab.
        for (TabState tab : tabs) {
            if (msg.reportId != tab.requestId) continue;
            tab.loading = false;
            if (!msg.error.isEmpty()) {
                tab.status = EnumChatFormatting.RED + msg.error;
            } else {
                // The new entries replace the old list as a whole, which is why selection, anchor
                // and scroll are reset right after.
                tab.entries = msg.items;
                tab.page = msg.page;
                tab.pageCount = msg.pageCount;
                tab.loadedAt = System.currentTimeMillis();
                tab.selectedRows.clear();
                tab.anchorRow = -1;
                tab.scrollOffset = 0;
                tab.status = msg.total == 0
                        ? I18n.func_135052_a("melbelio.gui.empty")
                        : I18n.func_135052_a("melbelio.gui.page", tab.page, tab.pageCount, msg.total);
            }
        }
        refreshButtons();
    }

    /**
     * Splits the selected ids by kind so both lists can go in one IdListMessage.
     */
    static final class RollbackSelection {

        final List<Long> blockIds = new ArrayList<>();
        final List<Long> itemIds = new ArrayList<>();

        int size() {
            return blockIds.size() + itemIds.size();
        }
    }

    /**
     * Always reads tab 0. Passing false collects rows that can be rolled back, and true collects
     * rows already rolled back that can be restored. Only block-category rows and ITEM_ADD or
     * ITEM_REMOVE rows count, so a button's count can be smaller than the selection. For example,
     * an ITEM_ADD row not rolled back and an ITEM_REMOVE row already rolled back give a rollback
     * count of 1 and a restore count of 1.
     */
    private RollbackSelection collectSelection(boolean rolledBack) {
        TabState tab = tabs[0];
        RollbackSelection selection = new RollbackSelection();
        for (int row : tab.selectedRows) {
            // Row indices stay inside entries because onPageResult clears the selection whenever
            // it replaces the list.
            EventRecord entry = tab.entries.get(row);
            if (entry.rolledBack != rolledBack) continue;
            if (entry.action.category == EventType.EventCategory.BLOCK) {
                selection.blockIds.add(entry.id);
            } else if (entry.action == EventType.ITEM_ADD || entry.action == EventType.ITEM_REMOVE) {
                selection.itemIds.add(entry.id);
            }
        }
        return selection;
    }

    /**
     * A restore sends the rows that are already rolled back. If no row qualifies, nothing is sent
     * and nothing is marked pending.
     */
    private void sendRollbackRequest(boolean restore) {
        RollbackSelection selection = collectSelection(restore);
        if (selection.size() == 0) return;
        rollbackPending = true;
        rollbackRequestId = requestCounter++;
        statusMessage = "";
        MelbeLioNetwork.channel.sendToServer(
                new MelbeLioNetwork.IdListMessage(rollbackRequestId, restore,
                        selection.blockIds, selection.itemIds));
        refreshButtons();
    }

    /**
     * Replies for any other id are ignored. failed chooses red over yellow for the text. Only
     * done ends the pending state, and then the current page is re-requested with the unchanged
     * query so rolled-back rows show their new state.
     */
    public void onRollbackResult(MelbeLioNetwork.StatusMessage msg) {
        if (msg.code != rollbackRequestId) return;
        if (!msg.text.isEmpty()) {
            statusMessage = (msg.failed ? EnumChatFormatting.RED : EnumChatFormatting.YELLOW) + msg.text;
        }
        if (msg.done) {
            rollbackPending = false;
            TabState tab = tabs[0];
            // Reloads only once a search has been made, that is when a query exists or a request
            // id has been assigned, and keeps the same page.
            if (!tab.query.isEmpty() || tab.requestId >= 0) {
                sendPageRequest(tab, tab.page, false);
            }
        }
        refreshButtons();
    }

    /**
     * Called when a missile row is clicked, after the click handler has switched to tab 1. Any old
     * points are dropped right away, so the list stays empty until the reply arrives. The server
     * is asked for the entry's slot.
     */
    private void startTrack(EventRecord entry) {
        trackMode = true;
        trackedEntry = entry;
        trackPoints = new ArrayList<>();
        trackScroll = 0;
        trackRequestId = requestCounter++;
        trackStatus = I18n.func_135052_a("melbelio.gui.loading");
        MelbeLioNetwork.channel.sendToServer(
                new MelbeLioNetwork.PageRangeRequest(trackRequestId, entry.slot));
        refreshButtons();
    }

    /**
     * On an error the clicked entry and the empty point list stay and only the status turns red.
     * On success the server's summary replaces the entry, and the status shows the number of
     * points.
     */
    public void onTrackResult(MelbeLioNetwork.DetailedReportMessage msg) {
        if (msg.reportId != trackRequestId) return;
        if (!msg.text.isEmpty()) {
            trackStatus = EnumChatFormatting.RED + msg.text;
            return;
        }
        trackedEntry = msg.summary;
        trackPoints = msg.entries;
        trackStatus = I18n.func_135052_a("melbelio.gui.track.points", msg.entries.size());
    }

    /**
     * Does nothing until the first layout pass has created the buttons. The inventory-tab block at
     * the end runs last, so it overrides every earlier visibility choice.
     */
    private void refreshButtons() {
        if (prevButton == null) return;
        TabState tab = currentTab();
        boolean track = isTrackShowing();
        boolean logsTab = tab.tabIndex == 0;
        searchButton.field_146125_m = !track;
        pageSizeButton.field_146125_m = !track;
        prevButton.field_146125_m = !track;
        nextButton.field_146125_m = !track;
        backButton.field_146125_m = track;
        rollbackButton.field_146125_m = logsTab;
        restoreButton.field_146125_m = logsTab;
        // Prev and next follow the current tab's page and are disabled while a reply is
        // outstanding.
        prevButton.field_146124_l = !tab.loading && tab.page > 1;
        nextButton.field_146124_l = !tab.loading && tab.page < tab.pageCount;
        pageSizeButton.field_146126_j = I18n.func_135052_a("melbelio.gui.page_size", pageSize);
        // Runs on every draw, so an armed confirmation goes back to the normal label four seconds
        // after the first click, even without another click.
        if (System.currentTimeMillis() > confirmExpiry) pendingConfirmId = -1;
        updateButton(rollbackButton, collectSelection(false).size(), "melbelio.gui.rollback");
        updateButton(restoreButton, collectSelection(true).size(), "melbelio.gui.restore");
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).active = i == activeTab;
        }
        boolean inventoryTab = isInventoryTab();
        if (inventoryTab) {
            for (GuiButton hidden : new GuiButton[]{searchButton, pageSizeButton, prevButton, nextButton, backButton, rollbackButton, restoreButton}) {
                hidden.field_146125_m = false;
            }
        }
        inventoryPanel.updateButtons(inventoryTab);
    }

    /**
     * Enabled only when some selected row qualifies and no rollback is pending. The yellow confirm
     * label appears only while this button is armed and enabled.
     */
    private void updateButton(GuiButton button, int count, String key) {
        button.field_146124_l = count > 0 && !rollbackPending;
        button.field_146126_j = pendingConfirmId == button.field_146127_k && button.field_146124_l
                ? EnumChatFormatting.YELLOW + I18n.func_135052_a("melbelio.gui.confirm", count)
                : I18n.func_135052_a(key, count);
    }

    /**
     * Checks run in a fixed order: close, tab switch, hand-off to the inventory panel, the
     * two-click rollback and restore buttons, and then the remaining ids, which also disarm any
     * pending confirmation.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == 9) {
            field_146297_k.func_147108_a(null);
            return;
        }
        // Maps ids 10 to 12 back to tab indices 0 to 2.
        if (button.field_146127_k >= 10 && button.field_146127_k < 10 + tabButtons.size()) {
            activeTab = button.field_146127_k - 10;
            refreshButtons();
            return;
        }
        if (isInventoryTab()) {
            inventoryPanel.handleButton(button);
            refreshButtons();
            return;
        }
        if (button.field_146127_k == 5 || button.field_146127_k == 6) {
            // The first click arms the button for 4000 milliseconds. A second click on the same
            // button within that window sends the request, and id 6 means restore. A click on the
            // other button arms that one instead.
            if (pendingConfirmId == button.field_146127_k && System.currentTimeMillis() <= confirmExpiry) {
                pendingConfirmId = -1;
                sendRollbackRequest(button.field_146127_k == 6);
            } else {
                pendingConfirmId = button.field_146127_k;
                confirmExpiry = System.currentTimeMillis() + 4000;
            }
            refreshButtons();
            return;
        }
        pendingConfirmId = -1;
        switch (button.field_146127_k) {
            case 0 -> requestPage(1);
            // Both use the stored query. refreshButtons enables prev only above page 1 and next
            // only below pageCount.
            case 1 -> requestPage(currentTab().page - 1);
            case 2 -> requestPage(currentTab().page + 1);
            case 3 -> {
                trackMode = false;
                refreshButtons();
            }
            case 4 -> {
                // Moves to the next size and wraps around: 20 becomes 30, and 100 becomes 10.
                int next = 0;
                for (int i = 0; i < pageSizes.length; i++) {
                    if (pageSizes[i] == pageSize) next = (i + 1) % pageSizes.length;
                }
                pageSize = pageSizes[next];
                TabState tab = currentTab();
                // Reloads only if this tab has searched before. It goes back to page 1 because
                // page numbers change with the page size.
                if (tab.requestId >= 0) sendPageRequest(tab, 1, false);
                refreshButtons();
            }
            default -> {
            }
        }
    }

    /**
     * The inventory panel sees keys first and passes unhandled ones to the default handling. In
     * track view only Backspace is special and returns to the missile list.
     */
    @Override
    protected void func_73869_a(char character, int keyCode) {
        if (isInventoryTab()) {
            if (!inventoryPanel.handleKey(character, keyCode)) {
                super.func_73869_a(character, keyCode);
            }
            return;
        }
        if (isTrackShowing()) {
            if (keyCode == Keyboard.KEY_BACK) {
                trackMode = false;
                refreshButtons();
                return;
            }
            super.func_73869_a(character, keyCode);
            return;
        }
        List<GuiTextField> fields = currentTab().filterFields;
        // Enter always searches from page 1, even while a field has focus.
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            requestPage(1);
            return;
        }
        if (keyCode == Keyboard.KEY_TAB) {
            int current = -1;
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).func_146206_l()) current = i;
                fields.get(i).func_146195_b(false);
            }
            // Tab moves focus forward, and backward when func_146272_n holds. With 6 fields and
            // focus on 0, backward gives (0+5)%6 = 5. With no field focused, current is -1, so
            // forward gives 0 and backward gives 4.
            fields.get((current + (func_146272_n() ? fields.size() - 1 : 1)) % fields.size()).func_146195_b(true);
            return;
        }
        // Esc skips the fields, so the viewer still closes while one has focus.
        for (GuiTextField field : fields) {
            if (field.func_146206_l() && keyCode != Keyboard.KEY_ESCAPE) {
                field.func_146201_a(character, keyCode);
                return;
            }
        }
        TabState tab = currentTab();
        // Selects every loaded row of the current page on tab 0 only; tab 1 has no selection
        // shortcut.
        if (keyCode == Keyboard.KEY_A && func_146271_m() && tab.tabIndex == 0) {
            for (int i = 0; i < tab.entries.size(); i++) tab.selectedRows.add(i);
            refreshButtons();
            return;
        }
        super.func_73869_a(character, keyCode);
    }

    /**
     * Default handling runs first so button clicks happen before the list sees the click.
     * Right-click, button 1, teleports. In track view it goes to the hovered point in the tracked
     * entry's dimension.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        super.func_73864_a(mouseX, mouseY, button);
        if (isInventoryTab()) {
            inventoryPanel.handleClick(mouseX, mouseY, button);
            return;
        }
        if (isTrackShowing()) {
            TrackPoint point = trackPointAt(mouseX, mouseY);
            if (point != null && button == 1) {
                teleportTo(point.x, point.y, point.z, trackedEntry.dimension);
            }
            return;
        }
        TabState tab = currentTab();
        if (button == 0) {
            // Every filter field receives a left click, so clicking outside the fields also
            // reaches each of them.
            for (GuiTextField field : tab.filterFields) field.func_146192_a(mouseX, mouseY, button);
        }
        int row = rowAt(mouseX, mouseY);
        if (row < 0) return;
        EventRecord entry = tab.entries.get(row);
        if (button == 1) {
            teleportTo(entry.x, entry.y, entry.z, entry.dimension);
        } else if (button == 0 && entry.action == EventType.MISSILE) {
            activeTab = 1;
            startTrack(entry);
        } else if (button == 0) {
            toggleRow(tab, row);
        }
    }

    /**
     * With func_146271_m the row is toggled and becomes the anchor. With func_146272_n and an
     * anchor set, the selection becomes the inclusive range from anchor to row, and the anchor
     * stays put: anchor 2 then row 5 selects 2 to 5, and a later row 0 selects 0 to 2. Otherwise
     * the selection is just this row. Any change disarms a pending confirmation.
     */
    private void toggleRow(TabState tab, int row) {
        if (func_146271_m()) {
            if (!tab.selectedRows.remove(row)) tab.selectedRows.add(row);
            tab.anchorRow = row;
        } else if (func_146272_n() && tab.anchorRow >= 0) {
            tab.selectedRows.clear();
            for (int i = Math.min(tab.anchorRow, row); i <= Math.max(tab.anchorRow, row); i++) {
                tab.selectedRows.add(i);
            }
        } else {
            tab.selectedRows.clear();
            tab.selectedRows.add(row);
            tab.anchorRow = row;
        }
        pendingConfirmId = -1;
        refreshButtons();
    }

    /**
     * Sends a command with space-separated coordinates and the dimension; for 10, 64, -5 and
     * dimension 0 it is /sp tp 10 64 -5 0.
     */
    private void teleportTo(int x, int y, int z, int dimension) {
        field_146297_k.field_71439_g.func_71165_d("/sp tp " + x + " " + y + " " + z + " " + dimension);
    }

    /**
     * Each wheel notch scrolls 3 rows, upward for a positive wheel value. The offset is clamped to
     * 0 through the number of rows minus the visible rows: 25 entries with 20 visible rows allow
     * offsets 0 to 5, and fewer entries than visible rows allow only 0.
     */
    @Override
    public void func_146274_d() {
        super.func_146274_d();
        int wheel = Mouse.getEventDWheel();
        if (wheel == 0) return;
        int delta = wheel > 0 ? -3 : 3;
        if (isInventoryTab()) inventoryPanel.scroll(delta);
        else if (isTrackShowing()) {
            trackScroll = Math.max(0, Math.min(Math.max(0, trackPoints.size() - getVisibleRows()),
                    trackScroll + delta));
        } else {
            TabState tab = currentTab();
            tab.scrollOffset = Math.max(0, Math.min(Math.max(0, tab.entries.size() - getVisibleRows()),
                    tab.scrollOffset + delta));
        }
    }

    @Override
    public void func_73876_c() {
        // Only the widgets on screen are updated: the inventory panel or the current tab's filter
        // fields.
        if (isInventoryTab()) inventoryPanel.updateCursor();
        else for (GuiTextField field : currentTab().filterFields) field.func_146178_a();
    }

    /**
     * The list starts 84 pixels below the panel top, and every row is 11 pixels tall.
     */
    private int getListTop() {
        return panelTop + 84;
    }

    private int getVisibleRows() {
        // Leaves 6 pixels of bottom margin and 18 for the hint line, with a minimum of 3 rows. For
        // a screen 300 high the list top is 122, giving (300-24-122)/11 = 14 rows.
        return Math.max(3, (field_146295_m - 6 - 18 - getListTop()) / 11);
    }

    private int getListBottom() {
        return getListTop() + getVisibleRows() * 11;
    }

    /**
     * Returns -1 outside the list area or past the loaded rows. With scrollOffset 4, a y of list
     * top plus 25 gives row 25/11 + 4 = 6.
     */
    private int rowAt(int x, int y) {
        if (x < panelLeft || x > panelLeft + panelWidth || y < getListTop() || y >= getListBottom()) {
            return -1;
        }
        TabState tab = currentTab();
        int row = (y - getListTop()) / 11 + tab.scrollOffset;
        return row < tab.entries.size() ? row : -1;
    }

    private EventRecord entryAt(int x, int y) {
        int row = rowAt(x, y);
        return row >= 0 ? currentTab().entries.get(row) : null;
    }

    /**
     * Width of the track point list column. trackPointAt and drawTrackPanel both use it, and the
     * map itself is drawn to the right of it. For panelWidth 452 it is min(180, 222) = 180.
     */
    private int getTrackMapSize() {
        return Math.min(180, panelWidth / 2 - 4);
    }

    /**
     * The row is computed before the y range is checked. A y above the list gives a meaningless
     * row, which the range test then rejects.
     */
    private TrackPoint trackPointAt(int x, int y) {
        if (x < panelLeft || x > panelLeft + getTrackMapSize()) return null;
        int row = (y - getListTop()) / 11 + trackScroll;
        if (y >= getListTop() && y < getListBottom() && row < trackPoints.size()) return trackPoints.get(row);
        return null;
    }

    /**
     * Buttons are refreshed first and drawn by the superclass after the panel content, and
     * tooltips come last so they appear on top of everything.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        refreshButtons();
        DrawUtils.drawTitledBox(panelLeft - 10, 6, panelLeft + panelWidth + 10, field_146295_m - 6,
                24, "MelbeLio", field_146294_l, field_146295_m);
        if (isInventoryTab()) {
            ItemStack hovered = inventoryPanel.drawPanel(mouseX, mouseY);
            super.func_73863_a(mouseX, mouseY, partialTicks);
            if (hovered != null) drawItemTooltip(hovered, mouseX, mouseY);
            return;
        }
        if (isTrackShowing()) {
            drawTrackPanel(mouseX, mouseY);
            super.func_73863_a(mouseX, mouseY, partialTicks);
            TrackPoint hovered = trackPointAt(mouseX, mouseY);
            if (hovered != null) {
                drawTooltip(Arrays.asList(formatTimestamp(hovered.timestamp),
                        hovered.x + " " + hovered.y + " " + hovered.z,
                        EnumChatFormatting.DARK_GRAY + I18n.func_135052_a("melbelio.gui.teleport")),
                        mouseX, mouseY);
            }
            return;
        }
        TabState tab = currentTab();
        int count = tab.columns.length;
        int columnWidth = (panelWidth - (count - 1) * 4) / count;
        for (int cIndex = 0; cIndex < count; cIndex++) {
            DrawUtils.drawTrimmedText(I18n.func_135052_a(tab.columns[cIndex][1]),
                    panelLeft + cIndex * (columnWidth + 4), panelTop + 2, columnWidth, 0xFF9AA4B2);
            tab.filterFields.get(cIndex).func_146194_f();
        }

        // The info line joins the page status, the selection count and, on tab 0 only, the
        // rollback feedback.
        String info = tab.status;
        if (!tab.selectedRows.isEmpty()) {
            info += "  " + I18n.func_135052_a("melbelio.gui.selected", tab.selectedRows.size());
        }
        if (tab.tabIndex == 0 && !statusMessage.isEmpty()) {
            info += "  " + statusMessage;
        }
        DrawUtils.drawTrimmedText(info, panelLeft, panelTop + 61, panelWidth, 0xFF9AA4B2);

        drawColumnHeaders(tab.tabIndex == 1 ? missileColumns : actionColumns);
        int visible = getVisibleRows();
        int y = getListTop();
        // Draws only the visible window from scrollOffset onward. The absolute row index goes to
        // drawRow so stripes and selection stay attached to their rows while scrolling.
        for (int i = tab.scrollOffset; i < Math.min(tab.entries.size(), tab.scrollOffset + visible); i++) {
            EventRecord entry = tab.entries.get(i);
            drawRow(y, i, tab.selectedRows.contains(i), mouseX, mouseY);
            if (tab.tabIndex == 1) {
                drawMissileRow(entry, tab.loadedAt, y);
            } else {
                drawActionRow(entry, tab.loadedAt, y);
            }
            y += 11;
        }
        DrawUtils.drawScrollBar(panelLeft + panelWidth + 4, getListTop(), getListBottom(),
                tab.scrollOffset, visible, tab.entries.size());
        DrawUtils.drawTrimmedText(I18n.func_135052_a(tab.tabIndex == 1
                        ? "melbelio.gui.hint.missiles" : "melbelio.gui.hint"),
                panelLeft, getListBottom() + 4, panelWidth, 0xFF5C6573);

        super.func_73863_a(mouseX, mouseY, partialTicks);
        EventRecord hovered = entryAt(mouseX, mouseY);
        if (hovered != null) {
            drawTooltip(buildTooltip(hovered, tab.loadedAt), mouseX, mouseY);
        }
    }

    /**
     * Each pair is a header key suffix and its x offset. The offsets 0, 56, 150 and 218 match the
     * x steps in drawActionRow, and 0, 56 and 140 match those in drawMissileRow.
     */
    private static final Object[][] actionColumns = {
            {"time", 0}, {"user", 56}, {"action", 150}, {"target", 218}
    };
    private static final Object[][] missileColumns = {
            {"time", 0}, {"user", 56}, {"missile", 140}
    };

    /**
     * Headers are drawn 12 pixels above the list and are followed by a 1-pixel separator just
     * above the first row.
     */
    private void drawColumnHeaders(Object[][] columns) {
        int top = getListTop() - 12;
        for (Object[] column : columns) {
            DrawUtils.drawTrimmedText(I18n.func_135052_a("melbelio.gui.col." + column[0]),
                    panelLeft + (Integer) column[1], top, 120, 0xFF5C6573);
        }
        Gui.func_73734_a(panelLeft - 4, getListTop() - 3, panelLeft + panelWidth + 4,
                getListTop() - 2, 0xFF323A48);
    }

    /**
     * Three layers are drawn in order: a faint stripe on odd rows, the selection tint and a hover
     * highlight. Each covers the 11-pixel row starting 1 pixel above the text y.
     */
    void drawRow(int y, int row, boolean selected, int mouseX, int mouseY) {
        int left = panelLeft - 4;
        int right = panelLeft + panelWidth + 2;
        if (row % 2 == 1) {
            Gui.func_73734_a(left, y - 1, right, y + 11 - 1, 0x0FFFFFFF);
        }
        if (selected) {
            Gui.func_73734_a(left, y - 1, right, y + 11 - 1, 0x553FA7D6);
        }
        if (mouseY >= y - 1 && mouseY < y + 11 - 1 && mouseX >= left && mouseX <= right) {
            Gui.func_73734_a(left, y - 1, right, y + 11 - 1, 0x22FFFFFF);
        }
    }

    void drawTooltip(List<String> lines, int mouseX, int mouseY) {
        DrawUtils.drawTooltip(lines, mouseX, mouseY, field_146294_l, field_146295_m);
    }

    /**
     * The first tooltip line gets a formatting prefix taken from the stack. An empty tooltip is
     * passed on unchanged.
     */
    void drawItemTooltip(ItemStack stack, int mouseX, int mouseY) {
        List<String> tooltip = new ArrayList<>(stack.func_82840_a(field_146297_k.field_71439_g,
                field_146297_k.field_71474_y.field_82882_x));
        if (!tooltip.isEmpty()) {
            tooltip.set(0, stack.func_77953_t().field_77937_e + tooltip.get(0));
        }
        drawTooltip(tooltip, mouseX, mouseY);
    }

    /**
     * Rolled-back rows are struck through. The parameter receives the tab's loadedAt, so ages
     * count from when the page arrived, not from the current frame. The position is right-aligned,
     * and the detail fills the gap in between: with panelWidth 452 and a position 60 pixels wide,
     * detailWidth is 452-60-6-218 = 168.
     */
    private void drawActionRow(EventRecord entry, long now, int y) {
        String undone = entry.rolledBack ? EnumChatFormatting.STRIKETHROUGH.toString() : "";
        int x = panelLeft;
        String position = entry.x + " " + entry.y + " " + entry.z;
        int positionWidth = field_146289_q.func_78256_a(position);

        drawClippedText(EnumChatFormatting.GRAY + formatDuration(entry.timestamp, now), x, y, 52);
        x += 56;
        drawClippedText(EnumChatFormatting.AQUA + undone + entry.user, x, y, 90);
        x += 94;
        drawClippedText(actionColor(entry.action) + undone + actionName(entry.action), x, y, 64);
        x += 68;
        int detailWidth = panelLeft + panelWidth - positionWidth - 6 - x;
        drawClippedText(EnumChatFormatting.WHITE + undone + entryDetail(entry), x, y, detailWidth);

        field_146289_q.func_78276_b(EnumChatFormatting.GRAY + position,
                panelLeft + panelWidth - positionWidth, y, 0xFFFFFF);
    }

    private void drawMissileRow(EventRecord entry, long loadedAt, int y) {
        int x = panelLeft;
        drawClippedText(EnumChatFormatting.GRAY + formatDuration(entry.timestamp, loadedAt), x, y, 52);
        x += 56;
        drawClippedText(EnumChatFormatting.AQUA + entry.user
                + (entry.source != null ? EnumChatFormatting.GRAY + "?" : ""), x, y, 80);
        x += 84;
        // The type column gets whatever is left after the fixed columns: 600-424 = 176 pixels at
        // the widest panel.
        int missileWidth = panelWidth - 56 - 84 - 184 - 100;
        drawClippedText(EnumChatFormatting.WHITE + formatTarget(entry.target, 0), x, y, missileWidth);
        x += missileWidth + 4;
        drawClippedText(EnumChatFormatting.GRAY.toString() + entry.x + " " + entry.z, x, y, 88);
        x += 92;
        drawClippedText(EnumChatFormatting.GOLD + "\u2192 " + entry.targetX + " " + entry.targetZ, x, y, 88);
        x += 92;
        drawClippedText(missileColor(entry) + missileShortStatus(entry), x, y,
                panelLeft + panelWidth - x);
    }

    /**
     * Shows a header with user, missile type and slot, then the summary with status, a list of
     * points and a map to the right. Each point's time is whole seconds after the launch record,
     * truncated, so 2500 milliseconds shows as +2.
     */
    private void drawTrackPanel(int mouseX, int mouseY) {
        EventRecord entry = trackedEntry;
        field_146289_q.func_78276_b(
                EnumChatFormatting.AQUA + entry.user
                        + EnumChatFormatting.WHITE + " - " + formatTarget(entry.target, 0)
                        + " #" + entry.slot,
                panelLeft, panelTop + 2, 0xFFFFFF);
        field_146289_q.func_78276_b(
                EnumChatFormatting.GRAY + I18n.func_135052_a("melbelio.gui.track.summary",
                        entry.x, entry.y, entry.z, entry.targetX, entry.targetZ) + "  "
                        + missileColor(entry) + missileStatus(entry),
                panelLeft, panelTop + 16, 0xFFFFFF);
        DrawUtils.drawTrimmedText(trackStatus, panelLeft, panelTop + 61, panelWidth, 0xFF9AA4B2);

        int mapSize = getTrackMapSize();
        int y = getListTop();
        for (int i = trackScroll; i < Math.min(trackPoints.size(), trackScroll + getVisibleRows()); i++) {
            TrackPoint point = trackPoints.get(i);
            drawRow(y, i, false, mouseX, mouseY);
            long seconds = (point.timestamp - entry.timestamp) / 1000;
            drawClippedText(EnumChatFormatting.GRAY + "+" + seconds
                            + I18n.func_135052_a("melbelio.gui.track.sec") + " "
                            + EnumChatFormatting.WHITE + point.x + " " + point.y + " " + point.z,
                    panelLeft, y, mapSize);
            y += 11;
        }

        int mapLeft = panelLeft + mapSize + 10;
        int mapRight = panelLeft + panelWidth;
        int mapBottom = getListBottom();
        // The map is square, with a side equal to the smaller of the free width and the list
        // height.
        int mapHeight = Math.min(mapRight - mapLeft, mapBottom - getListTop());
        drawTrackMap(entry, mapLeft, getListTop(), mapHeight);

        field_146289_q.func_78276_b(EnumChatFormatting.DARK_GRAY + I18n.func_135052_a("melbelio.gui.track.legend"),
                panelLeft, getListBottom() + 4, 0x808080);
    }

    /**
     * Maps world X and Z to screen X and Y for the track map.
     */
    interface Projector {

        double[] project(double x, double z);
    }

    /**
     * The bounding box covers launch, target, every point and, when the state is non-zero, the
     * impact. The span is at least 16 blocks plus a 10% margin and must fit into size-8 pixels.
     * Example: launch 0,0 and target 100,40 give span 110 and centre 50,20; with size 188 the
     * scale is 180/110 ≈ 1.64, so launch lands at about x+12, y+61.
     */
    private void drawTrackMap(EventRecord entry, int x, int y, int size) {
        DrawUtils.drawBox(x, y, x + size, y + size, 0xFF141821);
        DrawUtils.drawBorder(x, y, x + size, y + size, 0xFF323A48);

        int minX = Math.min(entry.x, entry.targetX);
        int maxX = Math.max(entry.x, entry.targetX);
        int minZ = Math.min(entry.z, entry.targetZ);
        int maxZ = Math.max(entry.z, entry.targetZ);
        for (TrackPoint point : trackPoints) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minZ = Math.min(minZ, point.z);
            maxZ = Math.max(maxZ, point.z);
        }
        if (entry.missileState != 0) {
            minX = Math.min(minX, entry.impactX);
            maxX = Math.max(maxX, entry.impactX);
            minZ = Math.min(minZ, entry.impactZ);
            maxZ = Math.max(maxZ, entry.impactZ);
        }
        double span = Math.max(16, Math.max(maxX - minX, maxZ - minZ)) * 1.1;
        double centerX = (minX + maxX) / 2.0;
        double centerZ = (minZ + maxZ) / 2.0;
        double scale = (size - 8) / span;

        // Larger Z maps lower on screen, so negative Z is at the top, where the N label is drawn.
        Projector project = (worldX, worldZ) -> new double[]{
                x + size / 2.0 + (worldX - centerX) * scale,
                y + size / 2.0 + (worldZ - centerZ) * scale
        };

        // Texturing is turned off for the plain lines and turned back on before text and markers
        // are drawn. Line width is reset to 1 afterwards.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glLineWidth(1.0F);
        Tessellator tessellator = Tessellator.field_78398_a;
        // Mode 1 has the value of GL_LINES: one gray, partly transparent segment from launch to
        // target shows the planned course.
        tessellator.func_78371_b(1);
        tessellator.func_78384_a(0x808080, 160);
        addVertex(tessellator, project.project(entry.x, entry.z));
        addVertex(tessellator, project.project(entry.targetX, entry.targetZ));
        tessellator.func_78381_a();
        GL11.glLineWidth(2.0F);
        // Mode 3 has the value of GL_LINE_STRIP: the flown path runs in cyan from launch through
        // each point, and on to the impact when the state is non-zero.
        tessellator.func_78371_b(3);
        tessellator.func_78384_a(0x55FFFF, 255);
        addVertex(tessellator, project.project(entry.x, entry.z));
        for (TrackPoint point : trackPoints) {
            addVertex(tessellator, project.project(point.x, point.z));
        }
        if (entry.missileState != 0) {
            addVertex(tessellator, project.project(entry.impactX, entry.impactZ));
        }
        tessellator.func_78381_a();
        GL11.glLineWidth(1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        // Launch gets a green square, the target a red cross and the impact a yellow square.
        drawMarker(project.project(entry.x, entry.z), 0xFF55FF55);
        double[] target = project.project(entry.targetX, entry.targetZ);
        func_73734_a((int) target[0] - 4, (int) target[1], (int) target[0] + 5, (int) target[1] + 1, 0xFFFF5555);
        func_73734_a((int) target[0], (int) target[1] - 4, (int) target[0] + 1, (int) target[1] + 5, 0xFFFF5555);
        if (entry.missileState != 0) {
            drawMarker(project.project(entry.impactX, entry.impactZ), 0xFFFFFF55);
        }

        field_146289_q.func_78276_b("N", x + size / 2 - 2, y + 2, 0x808080);
        // The label gives the full span covered by the map, rounded to whole blocks, for example
        // 110 m.
        field_146289_q.func_78276_b(Math.round(span) + " m", x + 3, y + size - 10, 0x808080);
    }

    private static void addVertex(Tessellator tessellator, double[] point) {
        tessellator.func_78377_a(point[0], point[1], 0.0);
    }

    private static void drawMarker(double[] point, int color) {
        func_73734_a((int) point[0] - 2, (int) point[1] - 2, (int) point[0] + 3, (int) point[1] + 3, color);
    }

    private void drawClippedText(String text, int x, int y, int width) {
        field_146289_q.func_78276_b(field_146289_q.func_78269_a(text, width), x, y, 0xFFFFFF);
    }

    /**
     * drawText and the accessors below are package-private, so other classes in this package, such
     * as the LookupPanel given this screen, can reach them.
     */
    void drawText(String text, int x, int y, int width) {
        drawClippedText(text, x, y, width);
    }

    FontRenderer getFontRenderer() {
        return field_146289_q;
    }

    RenderItem getRenderItem() {
        return field_146296_j;
    }

    Minecraft getMinecraft() {
        return field_146297_k;
    }

    /**
     * The detail text goes through func_78271_c with 300 and can span several lines. Missile
     * entries add their status, a guessed note when a source is set and a hint about the track
     * view. Other entries show their source instead. Rolled-back entries get a yellow note.
     */
    private List<String> buildTooltip(EventRecord entry, long now) {
        List<String> lines = new ArrayList<>();
        lines.add(EnumChatFormatting.AQUA + entry.user + EnumChatFormatting.WHITE + " " + actionName(entry.action));
        lines.addAll(field_146289_q.func_78271_c(entryDetail(entry), 300));
        lines.add(EnumChatFormatting.GRAY + formatTimestamp(entry.timestamp));
        lines.add(EnumChatFormatting.GRAY + I18n.func_135052_a("melbelio.gui.position",
                entry.x, entry.y, entry.z, entry.dimension));
        if (entry.action == EventType.MISSILE) {
            lines.add(missileColor(entry) + missileStatus(entry));
            if (entry.source != null) {
                lines.add(EnumChatFormatting.GRAY + I18n.func_135052_a("melbelio.gui.guessed"));
            }
            lines.add(EnumChatFormatting.DARK_GRAY + I18n.func_135052_a("melbelio.gui.track.open"));
        } else if (entry.source != null) {
            lines.add(EnumChatFormatting.GRAY + I18n.func_135052_a("melbelio.gui.source", entry.source));
        }
        if (entry.rolledBack) {
            lines.add(EnumChatFormatting.YELLOW + I18n.func_135052_a("melbelio.gui.rolledback"));
        }
        lines.add(EnumChatFormatting.DARK_GRAY + I18n.func_135052_a("melbelio.gui.teleport"));
        return lines;
    }

    /**
     * Negative ages clamp to 0, and Locale.ROOT keeps a dot as the decimal mark. 45 seconds gives
     * 45, 90 seconds gives 1.5 minutes, 5400 seconds gives 1.50 hours and 172800 seconds gives
     * 2.00 days.
     */
    static String formatDuration(long timestamp, long now) {
        double seconds = Math.max(0, (now - timestamp) / 1000.0);
        if (seconds < 60) return I18n.func_135052_a("melbelio.time.seconds",
                String.format(Locale.ROOT, "%.0f", seconds));
        if (seconds < 3600) return I18n.func_135052_a("melbelio.time.minutes",
                String.format(Locale.ROOT, "%.1f", seconds / 60));
        if (seconds < 86400) return I18n.func_135052_a("melbelio.time.hours",
                String.format(Locale.ROOT, "%.2f", seconds / 3600));
        return I18n.func_135052_a("melbelio.time.days",
                String.format(Locale.ROOT, "%.2f", seconds / 86400));
    }

    /**
     * Search state of one list tab. The filter fields are rebuilt on every layout pass, and
     * filterValues keeps their text in between.
     */
    final class TabState {

        final int tabIndex;
        /**
         * Each column is a query key and a label key. An empty query key marks the free-text
         * column, which must come last in parseQuery's output order and is written without a
         * prefix.
         */
        final String[][] columns;
        final List<GuiTextField> filterFields = new ArrayList<>();
        String[] filterValues;
        /**
         * -1 means this tab has never sent a request, which several callers check before
         * reloading.
         */
        int requestId = -1;
        String query = "";
        int page = 1;
        int pageCount = 1;
        List<EventRecord> entries = new ArrayList<>();
        String status = "";
        boolean loading;
        long loadedAt;
        /**
         * A TreeSet ignores duplicates and iterates rows in ascending order.
         */
        final Set<Integer> selectedRows = new TreeSet<>();
        int anchorRow = -1;
        int scrollOffset;

        TabState(int tabIndex) {
            this.tabIndex = tabIndex;
            this.columns = tabIndex == 0
                    ? new String[][]{
                    {"u", "melbelio.gui.user"},
                    {"t", "melbelio.gui.time"},
                    {"r", "melbelio.gui.radius"},
                    {"a", "melbelio.gui.action"},
                    {"b", "melbelio.gui.block"},
                    {"", "melbelio.gui.extra"}}
                    : new String[][]{
                    {"u", "melbelio.gui.user"},
                    {"t", "melbelio.gui.time"},
                    {"r", "melbelio.gui.radius"},
                    {"b", "melbelio.gui.missile_type"},
                    {"", "melbelio.gui.extra"}};
            this.filterValues = new String[columns.length];
            Arrays.fill(filterValues, "");
        }

        /**
         * Reads the live fields, so layout must have run first. Spaces inside keyed values become
         * commas so each key stays one word for parseQuery. Example for tab 1: user "abc def" and
         * radius "20" give a:missile u:abc,def r:20. Free text is appended unchanged.
         */
        String buildQuery() {
            StringBuilder query = new StringBuilder(tabIndex == 1 ? "a:missile" : "");
            for (int i = 0; i < columns.length; i++) {
                String value = filterFields.get(i).func_146179_b().trim();
                if (value.isEmpty()) continue;
                if (query.length() > 0) query.append(' ');
                String key = columns[i][0];
                if (!key.isEmpty()) query.append(key).append(':');
                query.append(key.isEmpty() ? value : value.replace(' ', ','));
            }
            return query.toString();
        }

        /**
         * Splits on whitespace. A key is the text before the first colon, lowercased. Only the
         * first word for each known key fills its column, while plain words, unknown keys and
         * repeats all go to the free-text column. Example on tab 0: u:abc a:break foo u:xyz gives
         * user abc, action break and extra foo u:xyz. Commas are not turned back into spaces.
         */
        void parseQuery(String query) {
            Map<String, String> parsed = new LinkedHashMap<>();
            StringBuilder free = new StringBuilder();
            for (String word : query.trim().split("\\s+")) {
                if (word.isEmpty()) continue;
                int separator = word.indexOf(':');
                // A word that starts with a colon has no key and counts as free text, and u: alone
                // gives an empty user value.
                String key = separator > 0 ? word.substring(0, separator).toLowerCase(Locale.ROOT) : "";
                boolean known = !key.isEmpty()
                        && Arrays.stream(columns).anyMatch(column -> column[0].equals(key));
                if (known && !parsed.containsKey(key)) {
                    parsed.put(key, word.substring(separator + 1));
                } else {
                    if (free.length() > 0) free.append(' ');
                    free.append(word);
                }
            }
            for (int i = 0; i < columns.length; i++) {
                String key = columns[i][0];
                filterValues[i] = key.isEmpty()
                        ? free.toString()
                        : parsed.getOrDefault(key, "");
            }
        }
    }
}
