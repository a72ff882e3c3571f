package melbelio.common;

/**
 * One recorded position of a missile in flight, with the time it was taken.
 */
public final class TrackPoint {
    public final long timestamp;
    public final int  x, y, z;

    public TrackPoint(long timestamp, int x, int y, int z) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
