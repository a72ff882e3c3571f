/*
 * Holds one logged game event and converts it to and from a Netty ByteBuf. write and read walk the
 * fields in the same fixed order and widths: longs for id and timestamp, a byte for the action
 * ordinal, a short for targetData, ints and booleans for the rest, and FML length-prefixed UTF-8
 * strings. Only the action's ordinal is sent, so both ends must share the same EventType constant
 * order.
 */
package melbelio.common;

import cpw.mods.fml.common.network.ByteBufUtils;

import io.netty.buffer.ByteBuf;

/**
 * write and read must match field for field; oldTarget sits between y and z on the wire.
 */
public final class EventRecord {
    public long      id, timestamp;
    public String    user;
    public EventType action;
    public String    target;
    public int       x, y, z, dimension, health, food, experience;
    public boolean   rolledBack;
    public String    source;
    /**
     * targetData is sent as a short, so only values from -32768 to 32767 come back unchanged,
     * while oldTargetData is sent as a full int.
     */
    public int       slot, count, itemId, targetData;
    public int       targetX, targetY, targetZ;
    public String    oldTarget;
    public int       oldTargetData;
    /**
     * 0 while the missile flies, 1 after its impact and 2 once it is shot down.
     */
    public int       missileState;
    public int       impactX, impactY, impactZ;

    /**
     * user and target get no null substitution here, unlike oldTarget and source, and action must
     * be non-null because its ordinal is taken.
     */
    public void write(ByteBuf buf) {
        buf.writeLong(id);
        buf.writeLong(timestamp);
        ByteBufUtils.writeUTF8String(buf, user);
        // Reordering or inserting EventType constants changes what these bytes mean to the reader.
        buf.writeByte(action.ordinal());
        ByteBufUtils.writeUTF8String(buf, target);
        buf.writeInt(x);
        buf.writeInt(y);
        // Null oldTarget and source are sent as "" and read back as null, so an empty string does
        // not survive the round trip.
        ByteBufUtils.writeUTF8String(buf, oldTarget != null ? oldTarget : "");
        buf.writeInt(z);
        buf.writeInt(dimension);
        buf.writeInt(health);
        buf.writeInt(food);
        buf.writeInt(experience);
        buf.writeBoolean(rolledBack);
        ByteBufUtils.writeUTF8String(buf, source != null ? source : "");
        buf.writeInt(slot);
        buf.writeInt(count);
        buf.writeInt(itemId);
        buf.writeShort(targetData);
        buf.writeInt(targetX);
        buf.writeInt(targetY);
        buf.writeInt(targetZ);
        buf.writeInt(oldTargetData);
        buf.writeInt(missileState);
        buf.writeInt(impactX);
        buf.writeInt(impactY);
        buf.writeInt(impactZ);
    }

    public static EventRecord read(ByteBuf buf) {
        EventRecord event = new EventRecord();
        event.id = buf.readLong();
        event.timestamp = buf.readLong();
        event.user = ByteBufUtils.readUTF8String(buf);
        // A byte outside the range of EventType.values() throws ArrayIndexOutOfBoundsException
        // instead of producing a null action.
        event.action = EventType.values()[buf.readByte()];
        event.target = ByteBufUtils.readUTF8String(buf);
        event.x = buf.readInt();
        event.y = buf.readInt();
        String oldTarget = ByteBufUtils.readUTF8String(buf);
        event.oldTarget = oldTarget.isEmpty() ? null : oldTarget;
        event.z = buf.readInt();
        event.dimension = buf.readInt();
        event.health = buf.readInt();
        event.food = buf.readInt();
        event.experience = buf.readInt();
        event.rolledBack = buf.readBoolean();
        String source = ByteBufUtils.readUTF8String(buf);
        event.source = source.isEmpty() ? null : source;
        event.slot = buf.readInt();
        event.count = buf.readInt();
        event.itemId = buf.readInt();
        // readShort sign-extends, so a targetData of 40000 that was written reads back as -25536.
        event.targetData = buf.readShort();
        event.targetX = buf.readInt();
        event.targetY = buf.readInt();
        event.targetZ = buf.readInt();
        event.oldTargetData = buf.readInt();
        event.missileState = buf.readInt();
        event.impactX = buf.readInt();
        event.impactY = buf.readInt();
        event.impactZ = buf.readInt();
        return event;
    }
}
