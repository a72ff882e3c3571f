/*
 * Runs each end-to-end job of the log viewer through Harness. The server opens the screen, then
 * the test types, clicks and scrolls as a player would, and finally checks the requests the server
 * received and the state the screen shows. Each test starts from Harness.server(), so the recorded
 * requests, the answer function and the remembered query are fresh. Most tests set an answer
 * before opening the screen, because a non-empty query searches at once. Positions assume the 640
 * x 400 screen: y 80 is the button row, y 58 the filter fields and row(i) a list row.
 */
package melbelio.common;

import static melbelio.common.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.Side;

import java.util.List;
import java.util.Set;

import melbelio.common.MelbeLioNetwork.ActionRequest;
import melbelio.common.MelbeLioNetwork.IdListMessage;
import melbelio.common.MelbeLioNetwork.PageRangeRequest;
import melbelio.common.MelbeLioNetwork.TimedRequest;

import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumChatFormatting;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/**
 * One test a job, each done as a player would do it on the screen the server opened.
 */
class JobsTest {
    private Harness server;

    @BeforeEach
    void setUp() {
        server = Harness.server();
    }

    @Test
    void startRegistersTheMessagesAndListensOnTheClientOnly() {
        // Cleared first so that the server-side init can be seen to leave it unset.
        MelbeLioNetwork.clientResponseListener = null;
        new MelbeLio().init(new FMLInitializationEvent(Side.SERVER));
        assertNull(MelbeLioNetwork.clientResponseListener);
        new MelbeLio().init(new FMLInitializationEvent(Side.CLIENT));
        assertInstanceOf(ClientListener.class, MelbeLioNetwork.clientResponseListener);
        // A viewer opens once the client listener is back in place.
        assertInstanceOf(LogViewerScreen.class, open(0, ""));
    }

    @Test
    void serverOpensTheViewerOnItsTabWithItsQuery() {
        open(0, "u:Alex");
        // On the actions tab a non-empty text is searched at once as the query.
        assertEquals("u:Alex", server.last(ActionRequest.class).query);
        open(2, "Steve");
        // On tab 2 the text is the player name, sent as the target of a TimedRequest; no further
        // ActionRequest follows, so the count stays at one.
        assertEquals("Steve", server.last(TimedRequest.class).target);
        assertEquals(1, server.count(ActionRequest.class));
        // Escape closes the viewer; reopening with -1 then returns to the last tab used, 2.
        key(Keyboard.KEY_ESCAPE, '\u001b');
        assertNull(mc.field_71462_r);
        assertEquals(2, get(open(-1, ""), "activeTab"));
    }

    @Test
    void actionsTabSearchesWithTheTypedFiltersAndShowsTheRows() {
        server.rows(1, event(1, EventType.BLOCK_CHANGE), event(2, EventType.EXPLOSION));
        LogViewerScreen screen = open(0, "");
        // Field 0 is the user filter, and its hint shows the expected form.
        assertEquals("name, name", ((StyledTextField) tab(screen, 0).filterFields.get(0)).placeholder);
        type("Steve Alex");
        // Tab moves to the time field and Shift+Tab comes back, where '!' is appended after the
        // names.
        key(Keyboard.KEY_TAB, '\t');
        type("2h");
        keyWith(Keyboard.KEY_LSHIFT, Keyboard.KEY_TAB, '\t');
        type("!");
        key(Keyboard.KEY_RETURN, '\r');
        // Field 0 holds the two names plus '!' and field 1 holds "2h"; the space between the names
        // becomes a comma in the query.
        assertEquals("u:Steve,Alex! t:2h", server.last(ActionRequest.class).query);
        // The button at x 30 searches again with the same filters, so a second ActionRequest is
        // recorded and its page fills the tab.
        click(30, 80, 0);
        assertEquals(2, server.count(ActionRequest.class));
        assertEquals(2, tab(screen, 0).entries.size());
        assertEquals("Page 1 of 1, 2 entries", tab(screen, 0).status);
        // Draws a frame with the mouse over the second row, which must not throw.
        screen.func_73863_a(300, row(1), 0);
    }

    @Test
    void pagingMovesByPageAndThePageSizeCyclesFromPageOne() {
        // Three pages, so next and previous both have somewhere to go.
        server.rows(3, event(1, EventType.BLOCK_BREAK));
        open(0, "u:Steve");
        // x 600 is next and x 580 previous.
        click(600, 80, 0);
        assertEquals(2, server.last(ActionRequest.class).page);
        click(580, 80, 0);
        assertEquals(1, server.last(ActionRequest.class).page);
        List<Integer> sizes = List.of(10, 20, 30, 50, 100);
        // Each pass moves to page 2 first, so the reload back to page 1 shows that the size button
        // resets the page; five passes cover every size, including the wrap from 100 back to 10.
        for (int i = 0; i < sizes.size(); i++) {
            int before = server.last(ActionRequest.class).pageSize;
            click(600, 80, 0);
            click(100, 80, 0);
            ActionRequest reload = server.last(ActionRequest.class);
            assertEquals(1, reload.page);
            assertEquals("u:Steve", reload.query);
            assertEquals(sizes.get((sizes.indexOf(before) + 1) % sizes.size()), reload.pageSize);
        }
    }

    @Test
    void rowsAreSelectedByClickCtrlClickShiftClickAndCtrlA() {
        server.rows(1, event(0, EventType.CHAT), event(1, EventType.CHAT), event(2, EventType.CHAT),
                event(3, EventType.CHAT), event(4, EventType.CHAT));
        // The set is held across the clicks, so the checks pass only if the screen changes this
        // same set.
        Set<Integer> selected = tab(open(0, "u:Steve"), 0).selectedRows;
        click(300, row(1), 0);
        assertEquals(Set.of(1), selected);
        clickWith(Keyboard.KEY_LCONTROL, 300, row(3), 0);
        assertEquals(Set.of(1, 3), selected);
        // Shift-click spans from the last clicked row, 3, to row 4 and replaces the earlier
        // selection, dropping 1.
        clickWith(Keyboard.KEY_LSHIFT, 300, row(4), 0);
        assertEquals(Set.of(3, 4), selected);
        keyWith(Keyboard.KEY_LCONTROL, Keyboard.KEY_A, 'a');
        assertEquals(Set.of(0, 1, 2, 3, 4), selected);
    }

    @Test
    void rollbackAndRestoreSendTheSelectedIdsOnTheSecondClick() {
        EventRecord block = event(1, EventType.BLOCK_BREAK);
        EventRecord item = event(2, EventType.ITEM_ADD);
        // Any request other than an ActionRequest is taken to be the rollback or restore; the
        // reply marks both rows with the new state.
        server.answer = request -> {
            if (request instanceof ActionRequest action) return page(action.requestId, 1, 1, block, item);
            IdListMessage ids = (IdListMessage) request;
            block.rolledBack = item.rolledBack = !ids.restore;
            return new MelbeLioNetwork.StatusMessage(ids.requestId, "Rolled back: 2", false, true);
        };
        LogViewerScreen screen = open(0, "u:Steve");
        click(300, row(0), 0);
        keyWith(Keyboard.KEY_LCONTROL, Keyboard.KEY_A, 'a');
        // x 200 is rollback; the first click only arms the confirmation, and nothing is sent until
        // the second.
        click(200, 80, 0);
        assertNull(server.last(IdListMessage.class));
        click(200, 80, 0);
        IdListMessage sent = server.last(IdListMessage.class);
        assertFalse(sent.restore);
        // Ids are split by kind: the block break goes in blockIds and the item add in itemIds.
        assertEquals(List.of(1L), sent.blockIds);
        assertEquals(List.of(2L), sent.itemIds);
        assertEquals(EnumChatFormatting.YELLOW + "Rolled back: 2", get(screen, "statusMessage"));
        // After the answer the page is searched again, hence a second ActionRequest, and the
        // reloaded row shows rolledBack.
        assertEquals(2, server.count(ActionRequest.class));
        assertTrue(tab(screen, 0).entries.get(0).rolledBack);
        // keyWith draws no frame, so one is drawn here to let the buttons follow the reloaded rows
        // before the selection.
        screen.func_73863_a(0, 0, 0);
        keyWith(Keyboard.KEY_LCONTROL, Keyboard.KEY_A, 'a');
        // x 300 is restore, which also takes two clicks.
        click(300, 80, 0);
        click(300, 80, 0);
        assertTrue(server.last(IdListMessage.class).restore);
        assertFalse(tab(screen, 0).entries.get(1).rolledBack);
    }

    @Test
    void rightClickOnARowTeleportsThroughChat() {
        EventRecord event = event(1, EventType.KILL);
        event.x = 10;
        event.y = 64;
        event.z = -5;
        event.dimension = -1;
        server.rows(1, event);
        open(0, "u:Steve");
        // A right-click runs a chat command with the row's x, y, z and dimension, which the player
        // prints as an outgoing message.
        assertEquals("[chat out] /sp tp 10 64 -5 -1", chat(() -> click(300, row(0), 1)));
    }

    @Test
    void missilesTabSearchesMissilesWithItsFilters() {
        EventRecord missile = event(1, EventType.MISSILE);
        missile.missileState = 2;
        missile.source = "guess";
        server.rows(1, missile);
        LogViewerScreen screen = open(0, "");
        // tabX(1) is the missiles tab button in the header row at y 15.
        click(tabX(1), 15, 0);
        assertEquals(1, get(screen, "activeTab"));
        // The fourth filter field: fields start at x 20 and are 120 px apart, and this one is
        // written into the query as b:.
        click(20 + 3 * 120 + 10, 58, 0);
        type("icbm");
        click(30, 80, 0);
        // The missiles query always leads with a:missile and leaves out empty fields.
        assertEquals("a:missile b:icbm", server.last(ActionRequest.class).query);
        assertEquals(1, tab(screen, 1).entries.size());
        // Draws the missile row with its state and source, which must not throw.
        screen.func_73863_a(300, row(0), 0);
    }

    @Test
    void leftClickOnAMissileShowsItsTrackUntilBackOrBackspace() {
        EventRecord missile = event(7, EventType.MISSILE);
        missile.slot = 4;
        missile.missileState = 1;
        // The track reply carries two points, the first two seconds after the missile's time.
        server.answer = request -> {
            if (request instanceof ActionRequest action) return page(action.requestId, 1, 1, missile);
            PageRangeRequest range = (PageRangeRequest) request;
            MelbeLioNetwork.DetailedReportMessage report = MelbeLioNetwork.DetailedReportMessage.create(range.requestId, "");
            report.summary = missile;
            report.entries = List.of(new TrackPoint(missile.timestamp + 2000, 5, 70, 6), new TrackPoint(0, 9, 80, 9));
            return report;
        };
        LogViewerScreen screen = open(1, "");
        click(30, 80, 0);
        // Left-clicking a missile row asks for its track by slot and enters track mode.
        click(300, row(0), 0);
        assertEquals(4, server.last(PageRangeRequest.class).slot);
        assertEquals(2, ((List<?>) get(screen, "trackPoints")).size());
        screen.func_73863_a(100, row(0), 0);
        // In track mode the rows are the track points, so right-clicking row 0 teleports to the
        // first point, 5 70 6.
        assertEquals("[chat out] /sp tp 5 70 6 0", chat(() -> click(100, row(0), 1)));
        // Backspace leaves track mode.
        key(Keyboard.KEY_BACK, '\b');
        assertFalse((boolean) get(screen, "trackMode"));
        click(300, row(0), 0);
        // The button at x 30 leaves track mode as well.
        click(30, 80, 0);
        assertFalse((boolean) get(screen, "trackMode"));
    }

    @Test
    void inventoriesTabListsSnapshotsAndShowsOneWithItemTooltips() {
        SnapshotRecord snapshot = new SnapshotRecord();
        snapshot.timestamp = 1000;
        snapshot.label = "death";
        // Slot 0 is the first hotbar slot and 103 the head armour slot.
        snapshot.compressedInventory = inventory(stack(0, 276, 1, 200), stack(103, 310, 1, 0));
        server.answer = request -> {
            TimedRequest timed = (TimedRequest) request;
            MelbeLioNetwork.SearchResultMessage result = MelbeLioNetwork.SearchResultMessage.create(timed.requestId, "");
            // Timestamp 0 is the list request; any other timestamp asks for that one snapshot in
            // full.
            result.complete = timed.timestamp != 0;
            result.entries.add(snapshot);
            return result;
        };
        LogViewerScreen screen = open(2, "");
        type("Steve");
        key(Keyboard.KEY_RETURN, '\r');
        assertEquals(0, server.last(TimedRequest.class).timestamp);
        // Clicking row 0 asks for the snapshot by its timestamp.
        click(100, row(0), 0);
        assertEquals(1000, server.last(TimedRequest.class).timestamp);
        // The hotbar sits 58 px below the list top, at y 180, so y 185 falls inside slot 0; the
        // first tooltip line shows the item's id and damage.
        ItemStack hovered = screen.getInventoryPanel().drawPanel(440, 185);
        assertEquals("Item 276:200", hovered.func_82840_a(null, false).get(0));
        // Adding 9 * 18 + 6 reaches the armour column, whose head slot starts at the list top, y
        // 122, so y 125 is over it.
        assertNotNull(screen.getInventoryPanel().drawPanel(440 + 9 * 18 + 6, 125));
        // A full frame draws the hovered stack's tooltip over the screen, which must not throw.
        screen.func_73863_a(440, 185, 0);
    }

    @Test
    void withoutTheServerPartTheFixedTextShowsInRed() {
        MelbeLioNetwork.serverRequestListener = null;
        LogViewerScreen screen = open(0, "u:Steve");
        // With no server listener the search is answered with the fixed text, shown in red as the
        // tab's status.
        assertEquals(EnumChatFormatting.RED + FIXED, tab(screen, 0).status);
    }

    @Test
    void eventMessagesReachTheServerAndItsErrorIsShownToThePlayer() {
        // Both errors use id 5; only the reply to the EventMessage carries the '!' mark.
        server.answer = request -> new MelbeLioNetwork.ErrorMessage(5, request instanceof MelbeLioNetwork.EventMessage ? "!lost" : "note");
        String chat = chat(() -> {
            MelbeLioNetwork.channel.sendToServer(new MelbeLioNetwork.EventMessage(5, 1, true, "e", false));
            MelbeLioNetwork.channel.sendToServer(new MelbeLioNetwork.ClientEventMessage(6, 2, 3, true));
        });
        assertEquals(2, server.requests.size());
        // The mark is stripped and the text turned red, while the plain note is shown unchanged.
        assertEquals("[chat] " + EnumChatFormatting.RED + "lost" + System.lineSeparator() + "[chat] note", chat);
    }

    @Test
    void wheelScrollsWhileTheQueryTabAndTypedFiltersAreKept() {
        EventRecord[] rows = new EventRecord[40];
        for (int i = 0; i < rows.length; i++) rows[i] = event(i, EventType.CHAT);
        server.rows(1, rows);
        LogViewerScreen screen = open(0, "u:Steve");
        // One notch down moves three rows.
        wheel(-120);
        assertEquals(3, tab(screen, 0).scrollOffset);
        wheel(120);
        // Scrolling up stops at 0.
        wheel(120);
        assertEquals(0, tab(screen, 0).scrollOffset);
        for (int i = 0; i < 10; i++) wheel(-120);
        // 40 rows with 23 visible leave 17 as the furthest offset.
        assertEquals(40 - 23, tab(screen, 0).scrollOffset);
        // x 130 at y 58 is the second filter field, time.
        click(130, 58, 0);
        type("1d");
        // A resize rebuilds the fields, and the typed text must survive it, including the unsent
        // "1d".
        screen.func_146280_a(mc, 500, 300);
        assertEquals("1d", tab(screen, 0).filterFields.get(1).func_146179_b());
        assertEquals("Steve", tab(screen, 0).filterFields.get(0).func_146179_b());
        // On the 500 px wide screen the close button sits at x 480.
        click(480, 15, 0);
        assertNull(mc.field_71462_r);
        // The remembered query is the last one searched, so the unsent "1d" is not in it.
        assertEquals("u:Steve", LogViewerScreen.lastQuery);
        LogViewerScreen again = open(-1, "");
        // Reopening with -1 restores the tab and fills the fields from the remembered query.
        assertEquals(0, get(again, "activeTab"));
        assertEquals("Steve", tab(again, 0).filterFields.get(0).func_146179_b());
    }
}
