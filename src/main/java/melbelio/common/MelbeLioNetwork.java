/*
 * Defines the client–server protocol on one FML simple channel: six request types travel from
 * client to server and six response types travel back. Each message writes its fields in a fixed
 * order in toBytes and reads them in the same order in fromBytes. Handlers do not act on messages
 * themselves. Each passes the decoded message to the listener stored in one of two static volatile
 * fields. With no server listener set, every request handler answers the sender at once with a
 * reply carrying the request's id and a fixed notice, and with no client listener, responses are
 * dropped.
 */
package melbelio.common;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Only static members and nested message types, so the class is used without creating instances.
 */
public final class MelbeLioNetwork {

    /**
     * Both ends must open the channel under the same name, "melbelio", for packets to reach
     * these handlers.
     */
    public static final SimpleNetworkWrapper channel =
            NetworkRegistry.INSTANCE.newSimpleChannel("melbelio");
    /**
     * Server-side code assigns this to receive decoded requests. It is volatile so a handler
     * running on another thread sees the latest assignment. Null makes every request handler send
     * its fallback reply instead.
     */
    public static volatile ServerRequestListener serverRequestListener;
    /**
     * Null makes every client-side handler ignore its message.
     */
    public static volatile ClientResponseListener clientResponseListener;

    /**
     * Each method receives the sending player and the message already decoded by the matching
     * Handler.
     */
    public interface ServerRequestListener {

        void onIdListRequest(EntityPlayerMP player, IdListMessage request);

        void onPageRangeRequest(EntityPlayerMP player, PageRangeRequest request);

        void onActionRequest(EntityPlayerMP player, ActionRequest request);

        void onTimedRequest(EntityPlayerMP player, TimedRequest request);

        void onEventRequest(EntityPlayerMP player, EventMessage request);

        void onClientEventRequest(EntityPlayerMP player, ClientEventMessage request);
    }

    /**
     * All methods receive whole messages except onByteStatus, which gets the two fields unpacked.
     */
    public interface ClientResponseListener {

        void onStatus(StatusMessage response);

        void onReport(ReportMessage response);

        void onByteStatus(int tab, String message);

        void onDetailedReport(DetailedReportMessage response);

        void onSearchResult(SearchResultMessage response);

        void onError(ErrorMessage response);
    }

    /**
     * Discriminators 0 to 11 are each used once. Both sides must register the same classes under
     * the same numbers, or a packet is decoded as the wrong class. Side.SERVER marks messages
     * handled on the server, that is, requests sent by the client.
     */
    public static void registerMessages() {
        channel.registerMessage(ActionRequest.Handler.class, ActionRequest.class, 0, Side.SERVER);
        channel.registerMessage(ReportMessage.Handler.class, ReportMessage.class, 1, Side.CLIENT);
        channel.registerMessage(ByteStatusMessage.Handler.class,
                ByteStatusMessage.class, 2, Side.CLIENT);
        channel.registerMessage(PageRangeRequest.Handler.class,
                PageRangeRequest.class, 3, Side.SERVER);
        channel.registerMessage(DetailedReportMessage.Handler.class,
                DetailedReportMessage.class, 4, Side.CLIENT);
        channel.registerMessage(IdListMessage.Handler.class, IdListMessage.class, 5, Side.SERVER);
        channel.registerMessage(StatusMessage.Handler.class, StatusMessage.class, 6, Side.CLIENT);
        channel.registerMessage(TimedRequest.Handler.class, TimedRequest.class, 7, Side.SERVER);
        channel.registerMessage(SearchResultMessage.Handler.class,
                SearchResultMessage.class, 8, Side.CLIENT);
        channel.registerMessage(EventMessage.Handler.class, EventMessage.class, 9, Side.SERVER);
        channel.registerMessage(ErrorMessage.Handler.class, ErrorMessage.class, 10, Side.CLIENT);
        channel.registerMessage(ClientEventMessage.Handler.class,
                ClientEventMessage.class, 11, Side.SERVER);
    }

    /**
     * When field_71135_a is null the message is dropped without any error or retry.
     */
    public static void sendToPlayer(EntityPlayerMP player, IMessage message) {
        if (player.field_71135_a != null) {
            channel.sendTo(message, player);
        }
    }

    /**
     * Clamps an announced list size into [0, limit] for ArrayList preallocation only. For example,
     * size -5 gives 0, and size 50000 with limit 10000 gives 10000. A corrupt count therefore
     * cannot force a huge allocation up front.
     */
    private static int initialCapacity(int size, int limit) {
        return Math.max(0, Math.min(size, limit));
    }

    // Consumes every entry on the wire but keeps at most the first 10000.
    private static List<Long> readLongList(ByteBuf buf) {
        // A negative size skips the loop and yields an empty list. Every announced entry is still
        // read so that the next field (itemIds after blockIds) starts at the right offset. A
        // count larger than the bytes present makes readLong throw.
        int size = buf.readInt();
        List<Long> values = new ArrayList<Long>(initialCapacity(size, 10000));
        for (int i = 0; i < size; i++) {
            long value = buf.readLong();
            if (i < 10000) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Writes a 4-byte size followed by 8 bytes per value, which is the layout readLongList
     * expects. A null element throws NullPointerException when it is unboxed.
     */
    private static void writeLongList(ByteBuf buf, List<Long> values) {
        buf.writeInt(values.size());
        for (Long value : values) {
            buf.writeLong(value);
        }
    }

    /**
     * Request carrying a restore flag and two id lists. Wire layout: int requestId, boolean
     * restore, block list, item list.
     */
    public static final class IdListMessage implements IMessage {

        public int requestId;
        public boolean restore;
        /**
         * Both lists start empty, so a no-arg instance serializes. The four-argument constructor
         * stores the lists it is given rather than copies.
         */
        public List<Long> blockIds = new ArrayList<Long>();
        public List<Long> itemIds = new ArrayList<Long>();

        public IdListMessage() {
        }

        public IdListMessage(int requestId, boolean restore,
                List<Long> blockIds, List<Long> itemIds) {
            this.requestId = requestId;
            this.restore = restore;
            this.blockIds = blockIds;
            this.itemIds = itemIds;
        }

        /**
         * The read order must mirror toBytes exactly, since the two lists are only told apart by
         * position.
         */
        public void fromBytes(ByteBuf buf) {
            requestId = buf.readInt();
            restore = buf.readBoolean();
            blockIds = readLongList(buf);
            itemIds = readLongList(buf);
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(requestId);
            buf.writeBoolean(restore);
            writeLongList(buf, blockIds);
            writeLongList(buf, itemIds);
        }

        public static final class Handler implements IMessageHandler<IdListMessage, IMessage> {

            public IMessage onMessage(IdListMessage message, MessageContext ctx) {
                // The volatile field is read once into a local, so the null check and the call use
                // the same listener even if the field is reassigned in between.
                ServerRequestListener listener = serverRequestListener;
                if (listener != null) {
                    listener.onIdListRequest(ctx.getServerHandler().field_147369_b, message);
                } else {
                    // Fallback reply: a StatusMessage whose code is the requestId, with failed and
                    // done both true.
                    sendToPlayer(ctx.getServerHandler().field_147369_b,
                            new StatusMessage(message.requestId, "В этом мире нет "
                                    + "серверной части MelbeLio, логов нет", true, true));
                }
                // Returning null sends no automatic reply. All answers go through sendToPlayer.
                return null;
            }
        }
    }

    /**
     * Status or progress response. Wire layout: int code, UTF-8 text, boolean failed, boolean
     * done.
     */
    public static final class StatusMessage implements IMessage {

        public int code;
        /**
         * Defaults to an empty string so a no-arg instance can serialize without text being set.
         */
        public String text = "";
        public boolean failed;
        public boolean done;

        public StatusMessage() {
        }

        public StatusMessage(int code, String text, boolean failed, boolean done) {
            this.code = code;
            this.text = text;
            this.failed = failed;
            this.done = done;
        }

        public void fromBytes(ByteBuf buf) {
            code = buf.readInt();
            text = ByteBufUtils.readUTF8String(buf);
            failed = buf.readBoolean();
            done = buf.readBoolean();
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(code);
            ByteBufUtils.writeUTF8String(buf, text);
            buf.writeBoolean(failed);
            buf.writeBoolean(done);
        }

        public static final class Handler implements IMessageHandler<StatusMessage, IMessage> {

            public IMessage onMessage(StatusMessage message, MessageContext ctx) {
                ClientResponseListener listener = clientResponseListener;
                if (listener != null) {
                    listener.onStatus(message);
                }
                return null;
            }
        }
    }

    /**
     * Fixed 8-byte request made of two ints, requestId then slot.
     */
    public static final class PageRangeRequest implements IMessage {

        public int requestId;
        public int slot;

        public PageRangeRequest() {
        }

        public PageRangeRequest(int requestId, int slot) {
            this.requestId = requestId;
            this.slot = slot;
        }

        public void fromBytes(ByteBuf buf) {
            requestId = buf.readInt();
            slot = buf.readInt();
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(requestId);
            buf.writeInt(slot);
        }

        public static final class Handler
                implements IMessageHandler<PageRangeRequest, IMessage> {

            public IMessage onMessage(PageRangeRequest message, MessageContext ctx) {
                ServerRequestListener listener = serverRequestListener;
                if (listener != null) {
                    listener.onPageRangeRequest(ctx.getServerHandler().field_147369_b, message);
                } else {
                    // The fallback reply uses requestId as the reportId of the
                    // DetailedReportMessage.
                    sendToPlayer(ctx.getServerHandler().field_147369_b,
                            DetailedReportMessage.create(message.requestId,
                                    "В этом мире нет серверной части MelbeLio, логов нет"));
                }
                return null;
            }
        }
    }

    /**
     * Paged query request. Wire layout: int requestId, UTF-8 query, int page, int pageSize.
     */
    public static final class ActionRequest implements IMessage {

        public int requestId;
        /**
         * query starts null, unlike the string fields of the other messages, which start as an
         * empty string, so set it before sending.
         */
        public String query;
        public int page;
        public int pageSize;

        public ActionRequest() {
        }

        public ActionRequest(int requestId, String query, int page, int pageSize) {
            this.requestId = requestId;
            this.query = query;
            this.page = page;
            this.pageSize = pageSize;
        }

        public void fromBytes(ByteBuf buf) {
            requestId = buf.readInt();
            query = ByteBufUtils.readUTF8String(buf);
            page = buf.readInt();
            pageSize = buf.readInt();
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(requestId);
            ByteBufUtils.writeUTF8String(buf, query);
            buf.writeInt(page);
            buf.writeInt(pageSize);
        }

        public static final class Handler implements IMessageHandler<ActionRequest, IMessage> {

            public IMessage onMessage(ActionRequest message, MessageContext ctx) {
                ServerRequestListener listener = serverRequestListener;
                if (listener != null) {
                    listener.onActionRequest(ctx.getServerHandler().field_147369_b, message);
                } else {
                    // The fallback reply uses requestId as the reportId of the ReportMessage, with
                    // zero counts and no items.
                    sendToPlayer(ctx.getServerHandler().field_147369_b,
                            ReportMessage.create(message.requestId, "В этом мире нет "
                                    + "серверной части MelbeLio, логов нет"));
                }
                return null;
            }
        }
    }

    /**
     * One page of EventRecords along with paging counters and an error string.
     */
    public static final class ReportMessage implements IMessage {

        public int reportId;
        public String error = "";
        public int page;
        public int pageCount;
        public int total;
        public List<EventRecord> items = new ArrayList<EventRecord>();

        /**
         * Builds an error-only report: page, pageCount and total stay 0 and items stays empty.
         */
        public static ReportMessage create(int reportId, String error) {
            ReportMessage message = new ReportMessage();
            message.reportId = reportId;
            message.error = error;
            return message;
        }

        public void fromBytes(ByteBuf buf) {
            reportId = buf.readInt();
            error = ByteBufUtils.readUTF8String(buf);
            page = buf.readInt();
            pageCount = buf.readInt();
            total = buf.readInt();
            // A negative size skips the loop and leaves an empty list. A size larger than the data
            // present fails inside EventRecord.read once the buffer runs out.
            int size = buf.readInt();
            // The readable byte count caps the preallocation, so a bogus size cannot reserve
            // memory beyond what the packet holds.
            items = new ArrayList<EventRecord>(initialCapacity(size, buf.readableBytes()));
            for (int i = 0; i < size; i++) {
                // EventRecord.read must consume exactly what item.write produced, or every later
                // item is misaligned.
                items.add(EventRecord.read(buf));
            }
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(reportId);
            ByteBufUtils.writeUTF8String(buf, error);
            buf.writeInt(page);
            buf.writeInt(pageCount);
            buf.writeInt(total);
            buf.writeInt(items.size());
            for (EventRecord item : items) {
                item.write(buf);
            }
        }

        public static final class Handler implements IMessageHandler<ReportMessage, IMessage> {

            public IMessage onMessage(ReportMessage message, MessageContext ctx) {
                ClientResponseListener listener = clientResponseListener;
                if (listener != null) {
                    listener.onReport(message);
                }
                return null;
            }
        }
    }

    /**
     * Has no constructors of its own, so senders set tab and message directly on a new instance.
     */
    public static final class ByteStatusMessage implements IMessage {

        public int tab;
        public String message = "";

        public void fromBytes(ByteBuf buf) {
            // readByte sign-extends and writeByte keeps only the low 8 bits, so only tabs
            // -128..127 arrive unchanged; 200 is read back as -56.
            tab = buf.readByte();
            message = ByteBufUtils.readUTF8String(buf);
        }

        public void toBytes(ByteBuf buf) {
            buf.writeByte(tab);
            ByteBufUtils.writeUTF8String(buf, message);
        }

        public static final class Handler
                implements IMessageHandler<ByteStatusMessage, IMessage> {

            public IMessage onMessage(ByteStatusMessage message, MessageContext ctx) {
                ClientResponseListener listener = clientResponseListener;
                if (listener != null) {
                    listener.onByteStatus(message.tab, message.message);
                }
                return null;
            }
        }
    }

    /**
     * Request naming a target and a long timestamp. Wire layout: int requestId, UTF-8 target, long
     * timestamp.
     */
    public static final class TimedRequest implements IMessage {

        public int requestId;
        public String target = "";
        public long timestamp;

        public TimedRequest() {
        }

        public TimedRequest(int requestId, String target, long timestamp) {
            this.requestId = requestId;
            this.target = target;
            this.timestamp = timestamp;
        }

        public void fromBytes(ByteBuf buf) {
            requestId = buf.readInt();
            target = ByteBufUtils.readUTF8String(buf);
            timestamp = buf.readLong();
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(requestId);
            ByteBufUtils.writeUTF8String(buf, target);
            buf.writeLong(timestamp);
        }

        public static final class Handler
                implements IMessageHandler<TimedRequest, IMessage> {

            public IMessage onMessage(TimedRequest message, MessageContext ctx) {
                ServerRequestListener listener = serverRequestListener;
                if (listener != null) {
                    listener.onTimedRequest(ctx.getServerHandler().field_147369_b, message);
                } else {
                    // Fallback reply: a SearchResultMessage with resultId equal to requestId,
                    // complete false and no entries.
                    sendToPlayer(ctx.getServerHandler().field_147369_b,
                            SearchResultMessage.create(message.requestId, "В этом мире нет "
                                    + "серверной части MelbeLio, логов нет"));
                }
                return null;
            }
        }
    }

    /**
     * Response with a text, an optional summary record and a list of track points.
     */
    public static final class DetailedReportMessage implements IMessage {

        public int reportId;
        public String text = "";
        public EventRecord summary;
        public List<TrackPoint> entries = new ArrayList<TrackPoint>();

        public static DetailedReportMessage create(int reportId, String text) {
            DetailedReportMessage message = new DetailedReportMessage();
            message.reportId = reportId;
            message.text = text;
            return message;
        }

        public void fromBytes(ByteBuf buf) {
            reportId = buf.readInt();
            text = ByteBufUtils.readUTF8String(buf);
            // A presence flag precedes the summary. When it is false nothing more is read for it,
            // and summary stays null on a fresh instance.
            if (buf.readBoolean()) {
                summary = EventRecord.read(buf);
            }
            int size = buf.readInt();
            // Capacity is capped by the readable bytes, as in ReportMessage.
            entries = new ArrayList<TrackPoint>(initialCapacity(size, buf.readableBytes()));
            for (int i = 0; i < size; i++) {
                // Each entry takes 20 bytes: a long and three ints. Java evaluates arguments left
                // to right, so the reads happen in the order toBytes writes timestamp, x, y and z.
                entries.add(new TrackPoint(buf.readLong(), buf.readInt(),
                        buf.readInt(), buf.readInt()));
            }
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(reportId);
            ByteBufUtils.writeUTF8String(buf, text);
            // The boolean written here tells fromBytes whether summary bytes follow.
            buf.writeBoolean(summary != null);
            if (summary != null) {
                summary.write(buf);
            }
            buf.writeInt(entries.size());
            for (TrackPoint entry : entries) {
                buf.writeLong(entry.timestamp);
                buf.writeInt(entry.x);
                buf.writeInt(entry.y);
                buf.writeInt(entry.z);
            }
        }

        public static final class Handler
                implements IMessageHandler<DetailedReportMessage, IMessage> {

            public IMessage onMessage(DetailedReportMessage message, MessageContext ctx) {
                ClientResponseListener listener = clientResponseListener;
                if (listener != null) {
                    listener.onDetailedReport(message);
                }
                return null;
            }
        }
    }

    /**
     * Search response with an error string, a complete flag and a list of SnapshotRecords.
     */
    public static final class SearchResultMessage implements IMessage {

        public int resultId;
        public String error = "";
        public boolean complete;
        public List<SnapshotRecord> entries = new ArrayList<SnapshotRecord>();

        public static SearchResultMessage create(int resultId, String error) {
            SearchResultMessage message = new SearchResultMessage();
            message.resultId = resultId;
            message.error = error;
            return message;
        }

        public void fromBytes(ByteBuf buf) {
            resultId = buf.readInt();
            error = ByteBufUtils.readUTF8String(buf);
            complete = buf.readBoolean();
            int size = buf.readInt();
            // A negative size yields an empty list. Capacity is bounded by the remaining bytes.
            entries = new ArrayList<SnapshotRecord>(initialCapacity(size, buf.readableBytes()));
            for (int i = 0; i < size; i++) {
                entries.add(SnapshotRecord.read(buf));
            }
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(resultId);
            ByteBufUtils.writeUTF8String(buf, error);
            buf.writeBoolean(complete);
            buf.writeInt(entries.size());
            for (SnapshotRecord entry : entries) {
                // Each entry is written with the message's complete flag, but SnapshotRecord.read
                // receives only the buffer.
                entry.write(buf, complete);
            }
        }

        public static final class Handler
                implements IMessageHandler<SearchResultMessage, IMessage> {

            public IMessage onMessage(SearchResultMessage message, MessageContext ctx) {
                ClientResponseListener listener = clientResponseListener;
                if (listener != null) {
                    listener.onSearchResult(message);
                }
                return null;
            }
        }
    }

    /**
     * Request of fixed-position fields: int eventId, long timestamp, boolean enabled, UTF-8 name,
     * boolean flag.
     */
    public static final class EventMessage implements IMessage {

        public int eventId;
        public long timestamp;
        public boolean enabled;
        public String name = "";
        public boolean flag;

        public EventMessage() {
        }

        public EventMessage(int eventId, long timestamp, boolean enabled, String name,
                boolean flag) {
            this.eventId = eventId;
            this.timestamp = timestamp;
            this.enabled = enabled;
            this.name = name;
            this.flag = flag;
        }

        public void fromBytes(ByteBuf buf) {
            eventId = buf.readInt();
            timestamp = buf.readLong();
            enabled = buf.readBoolean();
            name = ByteBufUtils.readUTF8String(buf);
            flag = buf.readBoolean();
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(eventId);
            buf.writeLong(timestamp);
            buf.writeBoolean(enabled);
            ByteBufUtils.writeUTF8String(buf, name);
            buf.writeBoolean(flag);
        }

        public static final class Handler implements IMessageHandler<EventMessage, IMessage> {

            public IMessage onMessage(EventMessage message, MessageContext ctx) {
                ServerRequestListener listener = serverRequestListener;
                if (listener != null) {
                    listener.onEventRequest(ctx.getServerHandler().field_147369_b, message);
                } else {
                    // Fallback reply: an ErrorMessage whose code is eventId and whose text starts
                    // with "!".
                    sendToPlayer(ctx.getServerHandler().field_147369_b,
                            new ErrorMessage(message.eventId, "!В этом мире нет "
                                    + "серверной части MelbeLio, логов нет"));
                }
                return null;
            }
        }
    }

    /**
     * Plain error response: an int code followed by UTF-8 text.
     */
    public static final class ErrorMessage implements IMessage {

        public int code;
        public String text = "";

        public ErrorMessage() {
        }

        public ErrorMessage(int code, String text) {
            this.code = code;
            this.text = text;
        }

        public void fromBytes(ByteBuf buf) {
            code = buf.readInt();
            text = ByteBufUtils.readUTF8String(buf);
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(code);
            ByteBufUtils.writeUTF8String(buf, text);
        }

        public static final class Handler implements IMessageHandler<ErrorMessage, IMessage> {

            public IMessage onMessage(ErrorMessage message, MessageContext ctx) {
                ClientResponseListener listener = clientResponseListener;
                if (listener != null) {
                    listener.onError(message);
                }
                return null;
            }
        }
    }

    /**
     * Fixed 17-byte request: 4 for eventId, 8 for timestamp, 4 for count and 1 for enabled.
     */
    public static final class ClientEventMessage implements IMessage {

        public int eventId;
        public long timestamp;
        public int count;
        public boolean enabled;

        public ClientEventMessage() {
        }

        public ClientEventMessage(int eventId, long timestamp, int count, boolean enabled) {
            this.eventId = eventId;
            this.timestamp = timestamp;
            this.count = count;
            this.enabled = enabled;
        }

        public void fromBytes(ByteBuf buf) {
            eventId = buf.readInt();
            timestamp = buf.readLong();
            count = buf.readInt();
            enabled = buf.readBoolean();
        }

        public void toBytes(ByteBuf buf) {
            buf.writeInt(eventId);
            buf.writeLong(timestamp);
            buf.writeInt(count);
            buf.writeBoolean(enabled);
        }

        public static final class Handler
                implements IMessageHandler<ClientEventMessage, IMessage> {

            public IMessage onMessage(ClientEventMessage message, MessageContext ctx) {
                ServerRequestListener listener = serverRequestListener;
                if (listener != null) {
                    // Forwarded like the other requests. The listener gets the player from the
                    // context's server handler.
                    listener.onClientEventRequest(ctx.getServerHandler().field_147369_b, message);
                } else {
                    // Same fallback as EventMessage: code is eventId and the text starts with "!".
                    sendToPlayer(ctx.getServerHandler().field_147369_b,
                            new ErrorMessage(message.eventId, "!В этом мире нет "
                                    + "серверной части MelbeLio, логов нет"));
                }
                return null;
            }
        }
    }
}
