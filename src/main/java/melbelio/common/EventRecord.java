package melbelio.common;

import cpw.mods.fml.common.network.ByteBufUtils;

import io.netty.buffer.ByteBuf;

/**
 * write and read must match field for field; label sits between y and z on the wire.
 */
public final class EventRecord {
    public long      id, timestamp;
    public String    playerName;
    public EventType eventType;
    public String    detail;
    public int       x, y, z, dimension, health, food, experience;
    public boolean   flagged;
    public String    source;
    public int       slot, count, itemId, meta;
    public int       targetX, targetY, targetZ;
    public String    label;

    public void write(ByteBuf buf) {
        buf.writeLong(id);
        buf.writeLong(timestamp);
        ByteBufUtils.writeUTF8String(buf, playerName);
        // The ordinal is read back through values(), so reordering EventType changes the meaning
        // of stored or sent bytes.
        buf.writeByte(eventType.ordinal());
        ByteBufUtils.writeUTF8String(buf, detail);
        buf.writeInt(x);
        buf.writeInt(y);
        // Null label and source are sent as "" and read back as null, so an empty string does not
        // survive the round trip.
        ByteBufUtils.writeUTF8String(buf, label != null ? label : "");
        buf.writeInt(z);
        buf.writeInt(dimension);
        buf.writeInt(health);
        buf.writeInt(food);
        buf.writeInt(experience);
        buf.writeBoolean(flagged);
        ByteBufUtils.writeUTF8String(buf, source != null ? source : "");
        buf.writeInt(slot);
        buf.writeInt(count);
        buf.writeInt(itemId);
        // meta travels as one signed byte; only -128 to 127 survive, and 200 reads back as -56.
        buf.writeByte(meta);
        buf.writeInt(targetX);
        buf.writeInt(targetY);
        buf.writeInt(targetZ);
    }

    public static EventRecord read(ByteBuf buf) {
        EventRecord event = new EventRecord();
        event.id = buf.readLong();
        event.timestamp = buf.readLong();
        event.playerName = ByteBufUtils.readUTF8String(buf);
        event.eventType = EventType.values()[buf.readByte()];
        event.detail = ByteBufUtils.readUTF8String(buf);
        event.x = buf.readInt();
        event.y = buf.readInt();
        String marker = ByteBufUtils.readUTF8String(buf);
        event.label = marker.isEmpty() ? null : marker;
        event.z = buf.readInt();
        event.dimension = buf.readInt();
        event.health = buf.readInt();
        event.food = buf.readInt();
        event.experience = buf.readInt();
        event.flagged = buf.readBoolean();
        String src = ByteBufUtils.readUTF8String(buf);
        event.source = src.isEmpty() ? null : src;
        event.slot = buf.readInt();
        event.count = buf.readInt();
        event.itemId = buf.readInt();
        event.meta = buf.readByte();
        event.targetX = buf.readInt();
        event.targetY = buf.readInt();
        event.targetZ = buf.readInt();
        return event;
    }
}
