/*
 * Holds a stored snapshot and converts it to and from a ByteBuf. The snapshot holds a position,
 * health, food and experience values, a compressed NBT inventory and the set of item ids. write
 * can leave the inventory out by sending a zero length. read always expects a length-prefixed byte
 * array, so in that case it yields an empty array rather than null. The id set travels as one
 * comma-joined string through encodeIds and decodeIds. getInventory parses the stored bytes again
 * on every call.
 */
package melbelio.common;

import cpw.mods.fml.common.network.ByteBufUtils;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class SnapshotRecord {
    public long              id, timestamp;
    public String            label;
    public int               x, y, z, dimension;
    public String            owner;
    public int               health, food, experience;
    public long              lastSeen;
    public String            world;
    public long              ticks;
    public String            source;
    public byte[]            compressedInventory;
    /**
     * A TreeSet keeps the ids sorted and distinct, so adding 3, 1 and 3 later encodes as "1,3".
     */
    public Set<Integer>      itemIds = new TreeSet<Integer>();

    /**
     * Asks the parsed compound for the "Inventory" entry with NBT tag type 10 (compound). Missing
     * or unreadable bytes give a new empty list instead of null.
     */
    public NBTTagList getInventory() {
        NBTTagCompound compound = parseCompound(compressedInventory);
        return compound != null ? compound.func_150295_c("Inventory", 10) : new NBTTagList();
    }

    /**
     * Empty or null data returns null without parsing, and an IOException while reading is turned
     * into null as well.
     */
    private static NBTTagCompound parseCompound(byte[] data) {
        if (data == null || data.length == 0) return null;
        try {
            return CompressedStreamTools.func_74796_a(new ByteArrayInputStream(data));
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Joins the ascending ids with commas and no spaces, giving "" for an empty set; decodeIds
     * reads this format back.
     */
    String encodeIds() {
        StringBuilder builder = new StringBuilder();
        for (int id : itemIds) {
            builder.append(builder.length() > 0 ? "," : "").append(id);
        }
        return builder.toString();
    }

    /**
     * Replaces the set's contents, and a null or empty string leaves it empty. A piece that is not
     * an integer throws NumberFormatException from parseInt after the set has already been cleared
     * and partly filled; this includes the empty middle piece of "1,,2".
     */
    void decodeIds(String joined) {
        itemIds.clear();
        if (joined == null || joined.isEmpty()) return;
        for (String piece : joined.split(",")) {
            itemIds.add(Integer.parseInt(piece));
        }
    }

    public void write(ByteBuf buf, boolean withInventory) {
        buf.writeLong(id);
        buf.writeLong(timestamp);
        ByteBufUtils.writeUTF8String(buf, label);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        buf.writeInt(dimension);
        // Null owner, world and source are sent as "", and read keeps them as "" rather than
        // turning them back into null.
        ByteBufUtils.writeUTF8String(buf, owner != null ? owner : "");
        buf.writeInt(health);
        buf.writeInt(food);
        buf.writeInt(experience);
        buf.writeLong(lastSeen);
        ByteBufUtils.writeUTF8String(buf, world != null ? world : "");
        buf.writeLong(ticks);
        ByteBufUtils.writeUTF8String(buf, source != null ? source : "");
        ByteBufUtils.writeUTF8String(buf, encodeIds());
        // With withInventory false or no inventory, a zero length is still written, so the length
        // prefix is always present and read needs no flag.
        byte[] inventory = withInventory && compressedInventory != null ? compressedInventory : new byte[0];
        buf.writeInt(inventory.length);
        buf.writeBytes(inventory);
    }

    public static SnapshotRecord read(ByteBuf buf) {
        SnapshotRecord record = new SnapshotRecord();
        record.id = buf.readLong();
        record.timestamp = buf.readLong();
        record.label = ByteBufUtils.readUTF8String(buf);
        record.x = buf.readInt();
        record.y = buf.readInt();
        record.z = buf.readInt();
        record.dimension = buf.readInt();
        record.owner = ByteBufUtils.readUTF8String(buf);
        record.health = buf.readInt();
        record.food = buf.readInt();
        record.experience = buf.readInt();
        record.lastSeen = buf.readLong();
        record.world = ByteBufUtils.readUTF8String(buf);
        record.ticks = buf.readLong();
        record.source = ByteBufUtils.readUTF8String(buf);
        record.decodeIds(ByteBufUtils.readUTF8String(buf));
        int inventoryLength = buf.readInt();
        // The declared length is checked before allocating. A negative or oversized count
        // therefore fails with a message instead of allocating an array the buffer cannot fill.
        if (inventoryLength < 0 || inventoryLength > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Inventory length " + inventoryLength + " exceeds readable bytes " + buf.readableBytes());
        }
        record.compressedInventory = new byte[inventoryLength];
        buf.readBytes(record.compressedInventory);
        return record;
    }
}
