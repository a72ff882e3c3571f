/*
 * Checks the rules that the viewer's jobs rest on. It covers how queries map to and from the
 * filter fields, when buttons act or wait, and the two-click confirmation. It also covers which
 * rows a rollback or restore may send, which replies are dropped, the fixed answer when no server
 * listener is registered, duration formatting, and the inventories tab's handling of names and
 * errors. Each test starts from Harness.server() and uses the same screen positions as the job
 * tests.
 */
package melbelio.common;

import static melbelio.common.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import melbelio.common.MelbeLioNetwork.ActionRequest;
import melbelio.common.MelbeLioNetwork.IdListMessage;
import melbelio.common.MelbeLioNetwork.TimedRequest;

import net.minecraft.util.EnumChatFormatting;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest {
    private Harness server;

    @BeforeEach
    void setUp() {
        server = Harness.server();
    }

    @Test
    void queriesAreBuiltFromTheFieldsAndParsedBackIntoThem() {
        LogViewerScreen screen = open(0, "");
        LogViewerScreen.TabState actions = tab(screen, 0);
        actions.parseQuery(" u:x U:y z :w  a:break,place r:5 ");
        // Only lower-case prefixes are known: u: fills field 0, r: field 2 and a: field 3. Every
        // other token, "U:y", "z" and ":w", joins the free text in field 5 with single spaces.
        assertArrayEquals(new String[]{"x", "", "5", "break,place", "", "U:y z :w"}, actions.filterValues);
        actions.filterFields.get(0).func_146180_a(" a b ");
        actions.filterFields.get(1).func_146180_a("1d");
        actions.filterFields.get(5).func_146180_a("free text");
        // The names are trimmed and split on spaces into "a,b", empty fields are left out and free
        // text comes last.
        assertEquals("u:a,b t:1d free text", actions.buildQuery());
        LogViewerScreen.TabState missiles = tab(screen, 1);
        // Even with every field empty the missiles tab keeps its a:missile.
        assertEquals("a:missile", missiles.buildQuery());
        missiles.filterFields.get(0).func_146180_a("x");
        assertEquals("a:missile u:x", missiles.buildQuery());
    }

    @Test
    void pageButtonsFollowThePageAndWaitForTheAnswer() {
        open(0, "");
        // Before any search the page-size button sends nothing.
        click(100, 80, 0);
        assertEquals(0, server.count(ActionRequest.class));
        server.rows(1, event(1, EventType.CHAT));
        click(30, 80, 0);
        // With one page, next and previous send nothing either.
        click(600, 80, 0);
        click(580, 80, 0);
        assertEquals(1, server.count(ActionRequest.class));
        server.answer = request -> null;
        // This search gets no reply, so its request stays open.
        click(30, 80, 0);
        server.rows(2, event(1, EventType.CHAT));
        // Next waits for the open search to be answered, so the count stays at two.
        click(600, 80, 0);
        assertEquals(2, server.count(ActionRequest.class));
    }

    @Test
    void confirmationLastsFourSecondsAndAnyOtherActionDisarmsIt() {
        server.rows(1, event(1, EventType.BLOCK_PLACE));
        LogViewerScreen screen = open(0, "u:Steve");
        click(300, row(0), 0);
        click(200, 80, 0);
        set(screen, "confirmExpiry", System.currentTimeMillis() - 1);
        click(200, 80, 0);
        assertEquals(0, server.count(IdListMessage.class));
        // A row click, and below a page-size click, each disarm the confirmation.
        click(300, row(0), 0);
        click(200, 80, 0);
        click(100, 80, 0);
        click(300, row(0), 0);
        click(200, 80, 0);
        assertEquals(0, server.count(IdListMessage.class));
        click(200, 80, 0);
        assertEquals(1, server.count(IdListMessage.class));
        // No reply comes, so the rollback stays pending and further clicks send nothing.
        assertTrue((boolean) get(screen, "rollbackPending"));
        click(200, 80, 0);
        click(200, 80, 0);
        assertEquals(1, server.count(IdListMessage.class));
    }

    @Test
    void onlyBlocksAndAddedOrRemovedItemsInTheRightStateAreSent() {
        EventRecord restored = event(1, EventType.BLOCK_PLACE);
        EventRecord taken = event(2, EventType.ITEM_REMOVE);
        taken.rolledBack = true;
        EventRecord exploded = event(3, EventType.EXPLOSION);
        exploded.rolledBack = true;
        // Rows are chosen by state: a block not yet rolled back is sent for rollback and
        // rolled-back ones for restore, while chat and item drops are sent for neither.
        server.rows(1, restored, taken, exploded, event(4, EventType.CHAT), event(5, EventType.ITEM_DROP));
        open(0, "u:Steve");
        click(300, row(0), 0);
        keyWith(Keyboard.KEY_LCONTROL, Keyboard.KEY_A, 'a');
        click(200, 80, 0);
        click(200, 80, 0);
        IdListMessage rollback = server.last(IdListMessage.class);
        assertEquals(List.of(1L), rollback.blockIds);
        // The item removal is already rolled back, so it is left out.
        assertEquals(List.of(), rollback.itemIds);
        // A status for the rollback's id ends the pending state, so restore can be used.
        MelbeLioNetwork.sendToPlayer(player, new MelbeLioNetwork.StatusMessage(rollback.requestId, "", false, true));
        keyWith(Keyboard.KEY_LCONTROL, Keyboard.KEY_A, 'a');
        click(300, 80, 0);
        click(300, 80, 0);
        IdListMessage restore = server.last(IdListMessage.class);
        // The explosion counts as a block, and the rolled-back item removal is restored.
        assertEquals(List.of(3L), restore.blockIds);
        assertEquals(List.of(2L), restore.itemIds);
    }

    @Test
    void repliesToOtherRequestsAreDropped() {
        server.rows(1, event(1, EventType.CHAT));
        LogViewerScreen screen = open(0, "u:Steve");
        int current = tab(screen, 0).requestId;
        // Replies carry the id of the request they answer. A report for another id, and status,
        // track and search replies carrying the tab's search id, match nothing and are dropped.
        MelbeLioNetwork.sendToPlayer(player, MelbeLioNetwork.ReportMessage.create(current + 100, "stale"));
        MelbeLioNetwork.sendToPlayer(player, new MelbeLioNetwork.StatusMessage(current, "stale", true, true));
        MelbeLioNetwork.sendToPlayer(player, MelbeLioNetwork.DetailedReportMessage.create(current, "stale"));
        MelbeLioNetwork.sendToPlayer(player, MelbeLioNetwork.SearchResultMessage.create(current, "stale"));
        assertEquals("Page 1 of 1, 1 entries", tab(screen, 0).status);
        assertEquals("", get(screen, "statusMessage"));
        assertEquals("", get(screen, "trackStatus"));
        assertEquals("", get(screen.getInventoryPanel(), "status"));
        // With the viewer closed, ClientListener drops the report, so the old screen keeps its
        // status.
        mc.func_147108_a(null);
        MelbeLioNetwork.sendToPlayer(player, MelbeLioNetwork.ReportMessage.create(current, "no viewer"));
        assertEquals("Page 1 of 1, 1 entries", tab(screen, 0).status);
    }

    @Test
    void eachRequestGetsTheFixedAnswerWithoutTheServerPart() {
        MelbeLioNetwork.serverRequestListener = null;
        String red = EnumChatFormatting.RED + FIXED;
        LogViewerScreen screen = open(0, "u:Steve");
        EventRecord missile = event(2, EventType.MISSILE);
        // The page is delivered by hand with the tab's id, since the search itself got only the
        // fixed answer.
        MelbeLioNetwork.sendToPlayer(player, page(tab(screen, 0).requestId, 1, 1, event(1, EventType.BLOCK_BREAK), missile));
        click(300, row(0), 0);
        click(200, 80, 0);
        click(200, 80, 0);
        assertEquals(red, get(screen, "statusMessage"));
        // The fixed answer ends the rollback, so it is no longer pending.
        assertFalse((boolean) get(screen, "rollbackPending"));
        assertEquals(red, tab(screen, 0).status);
        MelbeLioNetwork.sendToPlayer(player, page(tab(screen, 0).requestId, 1, 1, missile));
        click(300, row(0), 0);
        // A missile row asks for its track, which gets the fixed answer too.
        assertEquals(red, get(screen, "trackStatus"));
        assertEquals(red, get(open(2, "Steve").getInventoryPanel(), "status"));
        // Event messages get it as a red chat line.
        assertEquals("[chat] " + red, chat(() -> MelbeLioNetwork.channel.sendToServer(new MelbeLioNetwork.ClientEventMessage())));
        assertEquals("[chat] " + red, chat(() -> MelbeLioNetwork.channel.sendToServer(new MelbeLioNetwork.EventMessage())));
    }

    @Test
    void durationsChangeUnitAtAMinuteAnHourAndADay() {
        // An end before the start gives 0 s.
        assertEquals("0 s", LogViewerScreen.formatDuration(5000, 0));
        assertEquals("59 s", LogViewerScreen.formatDuration(0, 59_000));
        // 90 s is 1.5 min, with one decimal; hours and days use two, so 5,400,000 ms is 1.50 h and
        // 172,800,000 ms is 2.00 d.
        assertEquals("1.5 min", LogViewerScreen.formatDuration(0, 90_000));
        assertEquals("1.50 h", LogViewerScreen.formatDuration(0, 5_400_000));
        assertEquals("2.00 d", LogViewerScreen.formatDuration(0, 172_800_000));
    }

    @Test
    void inventoriesTabAsksOnlyForANameAndKeepsItsListOnAnError() {
        SnapshotRecord snapshot = new SnapshotRecord();
        snapshot.label = "logout";
        snapshot.timestamp = 5;
        server.answer = request -> {
            TimedRequest timed = (TimedRequest) request;
            MelbeLioNetwork.SearchResultMessage result = MelbeLioNetwork.SearchResultMessage.create(timed.requestId, "");
            if (timed.timestamp == 0) result.entries.add(snapshot);
            result.complete = timed.timestamp != 0;
            return result;
        };
        LogViewerScreen screen = open(2, "");
        type("  ");
        // A blank name sends nothing, by Enter or by the search button.
        key(Keyboard.KEY_RETURN, '\r');
        click(30, 80, 0);
        assertEquals(0, server.requests.size());
        click(30, 58, 0);
        type("Steve");
        click(30, 80, 0);
        // Row 1 lies past the one listed snapshot, so the click is ignored.
        click(100, row(1), 0);
        assertEquals(1, server.requests.size());
        click(100, row(0), 0);
        // The full answer came back with no entry, so nothing is shown.
        assertEquals("Nothing found", get(screen.getInventoryPanel(), "status"));
        server.answer = request -> MelbeLioNetwork.SearchResultMessage.create(((TimedRequest) request).requestId, "gone");
        // An error reply is shown in red, and the list from the last good answer stays.
        click(30, 80, 0);
        assertEquals(EnumChatFormatting.RED + "gone", get(screen.getInventoryPanel(), "status"));
        assertEquals(1, ((List<?>) get(screen.getInventoryPanel(), "snapshots")).size());
    }
}
