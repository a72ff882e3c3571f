/*
 * Round-trips every MelbeLioNetwork message through the channel in both directions, and each
 * record through a bare Netty buffer, then edits written bytes by hand to check how the readers
 * react. All comparison goes through assertFieldsEqual, which walks lists, byte arrays and the
 * public fields of melbelio classes, so messages and records need no equals of their own.
 * fullEvent and fullSnapshot set many fields to distinct non-zero values, so a field that is
 * written or read in the wrong place shows up as a mismatch. The buffer tests write and read in
 * sequence on one buffer, so each read must consume exactly what its write produced.
 */
package melbelio.common;

import static melbelio.common.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import melbelio.common.MelbeLioNetwork.*;

import org.junit.jupiter.api.Test;

/**
 * Every message and record survives its bytes, and the readers keep the guards their comments
 * name.
 */
class WireTest {

    /**
     * Compares every public field, going into the project's records and into lists of them.
     */
    static void assertFieldsEqual(Object expected, Object actual) throws IllegalAccessException {
        // Lists are compared by size and then element by element, so order matters. actual is cast
        // without a check, so a non-list there fails with ClassCastException rather than an
        // assertion.
        if (expected instanceof List<?> list) {
            assertEquals(list.size(), ((List<?>) actual).size());
            for (int i = 0; i < list.size(); i++) assertFieldsEqual(list.get(i), ((List<?>) actual).get(i));
        } else if (expected instanceof byte[] bytes) {
            assertArrayEquals(bytes, (byte[]) actual);
        } else if (expected == null || expected instanceof Enum || !expected.getClass().getName().startsWith("melbelio")) {
            assertEquals(expected, actual);
        } else {
            // getFields returns only public fields, inherited ones included, so private state is
            // never compared. Public statics are skipped so that shared constants do not count.
            for (Field field : expected.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) assertFieldsEqual(field.get(expected), field.get(actual));
            }
        }
    }

    static EventRecord fullEvent() {
        EventRecord event = event(1, EventType.ITEM_ADD);
        event.target = "minecraft:potion";
        event.x = 3;
        event.y = 4;
        event.z = 5;
        event.dimension = -1;
        event.health = 6;
        event.food = 7;
        event.experience = 8;
        event.rolledBack = true;
        event.source = "hopper";
        event.slot = 9;
        event.itemId = 11;
        event.targetData = 200;
        event.targetX = 12;
        event.targetY = 13;
        event.targetZ = 14;
        event.oldTarget = "minecraft:glass_bottle";
        event.oldTargetData = 15;
        event.missileState = 2;
        event.impactX = 16;
        event.impactY = 17;
        event.impactZ = 18;
        return event;
    }

    static SnapshotRecord fullSnapshot() {
        SnapshotRecord snapshot = new SnapshotRecord();
        snapshot.id = 1;
        snapshot.timestamp = 2;
        snapshot.label = "death";
        snapshot.x = 3;
        snapshot.y = 4;
        snapshot.z = 5;
        snapshot.dimension = 6;
        snapshot.owner = "Steve";
        snapshot.health = 7;
        snapshot.food = 8;
        snapshot.experience = 9;
        snapshot.lastSeen = 10;
        snapshot.world = "world";
        snapshot.ticks = 11;
        snapshot.source = "death";
        // Set.of iterates in no fixed order, so the later check that encodeIds gives "3,17" holds
        // only if itemIds or encodeIds puts the ids in ascending order.
        snapshot.itemIds.addAll(Set.of(17, 3));
        snapshot.compressedInventory = inventory(stack(0, 276, 1, 200), stack(103, 310, 1, 0));
        return snapshot;
    }

    @Test
    void everyMessageSurvivesTheChannel() throws IllegalAccessException {
        Harness server = Harness.server();
        // One message of each request class, with non-default values. server.requests is expected
        // to hold the decoded copies in the same order.
        List<IMessage> toServer = List.of(new IdListMessage(1, true, List.of(3L, 4L), List.of(5L)),
                new PageRangeRequest(2, 9), new ActionRequest(3, "u:x", 2, 50), new TimedRequest(4, "Steve", 77),
                new EventMessage(5, 6, true, "name", true), new ClientEventMessage(7, 8, 9, true));
        for (IMessage message : toServer) MelbeLioNetwork.channel.sendToServer(message);
        assertFieldsEqual(toServer, server.requests);

        ReportMessage report = ReportMessage.create(10, "error");
        report.page = 1;
        report.pageCount = 2;
        report.total = 3;
        report.items.add(fullEvent());
        ByteStatusMessage open = new ByteStatusMessage();
        open.tab = 2;
        open.message = "Steve";
        DetailedReportMessage track = DetailedReportMessage.create(11, "text");
        track.summary = fullEvent();
        track.entries.add(new TrackPoint(12, 13, 14, 15));
        SearchResultMessage result = SearchResultMessage.create(13, "");
        result.complete = true;
        result.entries.add(fullSnapshot());
        List<IMessage> toClient = List.of(report, open, track, new StatusMessage(12, "ok", true, false), result,
                new ErrorMessage(14, "!e"));
        List<Object> received = new ArrayList<>();
        MelbeLioNetwork.clientResponseListener = new MelbeLioNetwork.ClientResponseListener() {
            public void onStatus(StatusMessage response) {
                received.add(response);
            }

            public void onReport(ReportMessage response) {
                received.add(response);
            }

            // This callback gets only the tab and the text, so it rebuilds a ByteStatusMessage
            // that can be compared field by field with the one sent.
            public void onByteStatus(int tab, String message) {
                ByteStatusMessage status = new ByteStatusMessage();
                status.tab = tab;
                status.message = message;
                received.add(status);
            }

            public void onDetailedReport(DetailedReportMessage response) {
                received.add(response);
            }

            public void onSearchResult(SearchResultMessage response) {
                received.add(response);
            }

            public void onError(ErrorMessage response) {
                received.add(response);
            }
        };
        for (IMessage message : toClient) MelbeLioNetwork.sendToPlayer(player, message);
        assertFieldsEqual(toClient, received);
    }

    @Test
    void eventRecordKeepsEveryFieldButTurnsEmptyTextsToNull() throws IllegalAccessException {
        EventRecord event = fullEvent();
        ByteBuf buf = Unpooled.buffer();
        // The first read moves the reader index past the first record, so the second read below
        // picks up the record appended after it.
        event.write(buf);
        assertFieldsEqual(event, EventRecord.read(buf));
        // An empty string and a null are both sent; both must come back as null.
        event.oldTarget = "";
        event.source = null;
        event.write(buf);
        EventRecord read = EventRecord.read(buf);
        assertNull(read.oldTarget);
        assertNull(read.source);
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void snapshotRecordSendsItsInventoryOnlyWhenAskedAndChecksItsLength() throws IllegalAccessException {
        SnapshotRecord snapshot = fullSnapshot();
        ByteBuf buf = Unpooled.buffer();
        snapshot.write(buf, true);
        SnapshotRecord full = SnapshotRecord.read(buf);
        assertFieldsEqual(snapshot, full);
        assertEquals("3,17", snapshot.encodeIds());
        assertEquals(2, full.getInventory().func_74745_c());
        assertEquals(103, full.getInventory().func_150305_b(1).func_74771_c("Slot"));

        // Here nulls must come back as empty strings, unlike EventRecord, which turns empty text
        // into null.
        snapshot.owner = snapshot.world = snapshot.source = null;
        snapshot.itemIds.clear();
        // The reader takes no flag, so it relies on the inventory length written last, which is 0
        // when false is passed.
        snapshot.write(buf, false);
        SnapshotRecord bare = SnapshotRecord.read(buf);
        assertEquals(List.of("", "", ""), List.of(bare.owner, bare.world, bare.source));
        assertEquals(Collections.emptySet(), bare.itemIds);
        assertEquals(0, bare.compressedInventory.length);
        assertEquals(0, bare.getInventory().func_74745_c());
        // Three bytes that do not form a compressed NBT stream still give an empty list rather
        // than an exception.
        bare.compressedInventory = new byte[]{1, 2, 3};
        assertEquals(0, bare.getInventory().func_74745_c());
        assertThrows(NumberFormatException.class, () -> bare.decodeIds("3,x"));

        // The last four bytes written are the inventory length, which was 0. A length of -1 must
        // be rejected, and a length of 1 claims a byte that is not there; both must end in
        // IndexOutOfBoundsException. clear() resets both indices for the next round.
        for (int length : new int[]{-1, 1}) {
            snapshot.write(buf, false);
            buf.setInt(buf.writerIndex() - 4, length);
            assertThrows(IndexOutOfBoundsException.class, () -> SnapshotRecord.read(buf));
            buf.clear();
        }
    }

    @Test
    void readersClampCountsAndCapIdListsButReadEveryEntry() {
        List<Long> many = new ArrayList<>();
        // 10001 ids: one more than the cap of 10000 checked below.
        for (long i = 0; i < 10001; i++) many.add(i);
        ByteBuf buf = Unpooled.buffer();
        new IdListMessage(1, false, many, List.of(7L)).toBytes(buf);
        IdListMessage ids = new IdListMessage();
        ids.fromBytes(buf);
        assertEquals(10000, ids.blockIds.size());
        // The item list still reads correctly, so the reader consumed all 10001 block ids even
        // though it kept only 10000; otherwise it would have read a block id as the item count.
        assertEquals(List.of(7L), ids.itemIds);

        // The request id, the restore flag, a block count of -5 and an item count of 0. The
        // negative count must clamp to an empty list.
        buf.clear().writeInt(1).writeBoolean(true).writeInt(-5).writeInt(0);
        ids.fromBytes(buf);
        assertEquals(List.of(), ids.blockIds);

        ReportMessage report = ReportMessage.create(1, "");
        report.toBytes(buf.clear());
        // With no items, the last int is the item count; overwriting it with -3 must give an empty
        // list.
        buf.setInt(buf.writerIndex() - 4, -3);
        report.fromBytes(buf);
        assertEquals(List.of(), report.items);
        report.toBytes(buf.clear());
        // A huge count is not refused in advance: reading stops with IndexOutOfBoundsException
        // once the buffer runs out.
        buf.setInt(buf.writerIndex() - 4, Integer.MAX_VALUE);
        assertThrows(IndexOutOfBoundsException.class, () -> report.fromBytes(buf));

        DetailedReportMessage track = DetailedReportMessage.create(2, "none");
        track.toBytes(buf.clear());
        DetailedReportMessage readTrack = new DetailedReportMessage();
        readTrack.fromBytes(buf);
        // A summary that was never set must come back as null.
        assertNull(readTrack.summary);

        ByteStatusMessage status = new ByteStatusMessage();
        status.tab = 200;
        status.toBytes(buf.clear());
        status.fromBytes(buf);
        // The tab travels as one signed byte, so 200 reads back as 200 - 256 = -56.
        assertEquals(-56, status.tab);
    }
}
