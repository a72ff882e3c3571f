/*
 * Lists the kinds of logged event. Each kind is tied to a category and to an index within that
 * category. Each category carries a tag string and two flags. Indexes count from 0 within each
 * category, except EXPLOSION: it is declared last yet takes index 3 in BLOCK, after BLOCK_CHANGE.
 */
package melbelio.common;

public enum EventType {
    BLOCK_BREAK(EventCategory.BLOCK, 0),
    BLOCK_PLACE(EventCategory.BLOCK, 1),
    BLOCK_CHANGE(EventCategory.BLOCK, 2),
    ITEM_REMOVE(EventCategory.CONTAINER, 0),
    ITEM_ADD(EventCategory.CONTAINER, 1),
    ITEM_DROP(EventCategory.CONTAINER, 2),
    ITEM_PICKUP(EventCategory.CONTAINER, 3),
    CHAT(EventCategory.CHAT, 0),
    COMMAND(EventCategory.CHAT, 1),
    LOGOUT(EventCategory.SESSION, 0),
    LOGIN(EventCategory.SESSION, 1),
    KILL(EventCategory.KILL, 0),
    MISSILE(EventCategory.MISSILE, 0),
    INTERACT(EventCategory.INTERACT, 0),
    /**
     * EventRecord sends ordinals, so moving this constant up would shift the ordinal of every
     * constant after it.
     */
    EXPLOSION(EventCategory.BLOCK, 3);

    public final EventCategory category;
    /**
     * index is unique only within a category; BLOCK_BREAK, ITEM_REMOVE and CHAT all use 0.
     */
    public final int           index;

    EventType(EventCategory category, int index) {
        this.category = category;
        this.index = index;
    }

    public enum EventCategory {
        BLOCK("sp_block", true, true),
        CONTAINER("sp_container", true, true),
        CHAT("sp_chat", false, true),
        SESSION("sp_session", false, true),
        KILL("sp_kill", false, false),
        MISSILE("sp_missile", false, false),
        INTERACT("sp_interact", false, false);

        public final String  tag;
        public final boolean tracked;
        public final boolean logged;

        EventCategory(String tag, boolean tracked, boolean logged) {
            this.tag = tag;
            this.tracked = tracked;
            this.logged = logged;
        }
    }
}
