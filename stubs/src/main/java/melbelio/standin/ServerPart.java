/*
 * Answers each viewer request from the three public collections by sending one reply to the
 * requesting player. Searches get a paged ReportMessage, or one that carries an error; rollback
 * and restore get a StatusMessage with the number of records changed. Missile lookups get a
 * DetailedReportMessage, snapshot lookups a SearchResultMessage, and the two event requests an
 * ErrorMessage. The collections must be filled before requests arrive, as Launcher's sampleServer
 * does.
 */
package melbelio.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import melbelio.common.EventRecord;
import melbelio.common.EventType;
import melbelio.common.MelbeLioNetwork;
import melbelio.common.SnapshotRecord;
import melbelio.common.TrackPoint;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Stand-in for MelbeLio's server part, which this project does not hold: it answers the viewer
 * from records kept in memory rather than the logger's store, and a rollback only marks the
 * records, since there is no world to change.
 */
public final class ServerPart implements MelbeLioNetwork.ServerRequestListener {
    public final List<EventRecord>             events = new ArrayList<>();
    /**
     * A missile's flown points, by the slot of its MISSILE event.
     */
    public final Map<Integer, List<TrackPoint>> tracks = new HashMap<>();
    public final List<SnapshotRecord>           snapshots = new ArrayList<>();

    /**
     * Every word must match: u: players, a: actions and b: target text, each a comma-separated
     * list, and t: an age such as 30s, 10m, 2h or 1d. Any other word is answered as an error.
     */
    @Override
    public void onActionRequest(EntityPlayerMP player, MelbeLioNetwork.ActionRequest request) {
        List<Predicate<EventRecord>> filters = new ArrayList<>();
        for (String word : request.query.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            Predicate<EventRecord> filter = filter(word);
            if (filter == null) {
                MelbeLioNetwork.sendToPlayer(player, MelbeLioNetwork.ReportMessage.create(request.requestId,
                        "The server stand-in cannot search by \"" + word + "\""));
                return;
            }
            filters.add(filter);
        }
        List<EventRecord> hits = events.stream().filter(event -> filters.stream().allMatch(f -> f.test(event)))
                .sorted(Comparator.comparingLong((EventRecord event) -> event.timestamp).reversed()).toList();
        int pageSize = Math.max(1, request.pageSize);
        int pages = Math.max(1, (hits.size() + pageSize - 1) / pageSize);
        MelbeLioNetwork.ReportMessage report = MelbeLioNetwork.ReportMessage.create(request.requestId, "");
        report.page = Math.max(1, Math.min(pages, request.page));
        report.pageCount = pages;
        report.total = hits.size();
        report.items = new ArrayList<>(hits.subList((report.page - 1) * pageSize,
                Math.min(hits.size(), report.page * pageSize)));
        MelbeLioNetwork.sendToPlayer(player, report);
    }

    private static Predicate<EventRecord> filter(String word) {
        int separator = word.indexOf(':');
        String key = separator > 0 ? word.substring(0, separator).toLowerCase(Locale.ROOT) : "";
        List<String> values = List.of(word.substring(separator + 1).toLowerCase(Locale.ROOT).split(","));
        switch (key) {
            case "u":
                return event -> values.contains(event.user.toLowerCase(Locale.ROOT));
            case "a":
                // BLOCK_BREAK is "break", MISSILE is "missile".
                return event -> values.contains(event.action.name().substring(event.action.name().lastIndexOf('_') + 1)
                        .toLowerCase(Locale.ROOT));
            case "b":
                return event -> event.target != null
                        && values.stream().anyMatch(event.target.toLowerCase(Locale.ROOT)::contains);
            case "t":
                String age = values.get(0);
                if (!age.matches("\\d+[smhd]")) return null;
                int last = age.length() - 1;
                long unit = switch (age.charAt(last)) {
                    case 's' -> 1000L;
                    case 'm' -> 60000L;
                    case 'h' -> 3600000L;
                    default -> 86400000L;
                };
                long since = System.currentTimeMillis() - Long.parseLong(age.substring(0, last)) * unit;
                return event -> event.timestamp >= since;
            default:
                return null;
        }
    }

    /**
     * Marks the events rolled back, or not when restoring, and counts those that changed.
     */
    @Override
    public void onIdListRequest(EntityPlayerMP player, MelbeLioNetwork.IdListMessage request) {
        Set<Long> ids = new HashSet<>(request.blockIds);
        ids.addAll(request.itemIds);
        int changed = 0;
        for (EventRecord event : events) {
            if (ids.contains(event.id) && event.rolledBack == request.restore) {
                event.rolledBack = !request.restore;
                changed++;
            }
        }
        MelbeLioNetwork.sendToPlayer(player, new MelbeLioNetwork.StatusMessage(request.requestId,
                (request.restore ? "Restored: " : "Rolled back: ") + changed, false, true));
    }

    @Override
    public void onPageRangeRequest(EntityPlayerMP player, MelbeLioNetwork.PageRangeRequest request) {
        EventRecord missile = events.stream()
                .filter(event -> event.action == EventType.MISSILE && event.slot == request.slot)
                .findFirst().orElse(null);
        MelbeLioNetwork.DetailedReportMessage report = MelbeLioNetwork.DetailedReportMessage.create(request.requestId,
                missile == null ? "No missile #" + request.slot : "");
        if (missile != null) {
            report.summary = missile;
            report.entries = tracks.getOrDefault(request.slot, new ArrayList<>());
        }
        MelbeLioNetwork.sendToPlayer(player, report);
    }

    /**
     * Timestamp 0 asks for the player's snapshots; any other for the one taken then, in full.
     */
    @Override
    public void onTimedRequest(EntityPlayerMP player, MelbeLioNetwork.TimedRequest request) {
        MelbeLioNetwork.SearchResultMessage result = MelbeLioNetwork.SearchResultMessage.create(request.requestId, "");
        result.complete = request.timestamp != 0;
        for (SnapshotRecord snapshot : snapshots) {
            if (snapshot.owner.equalsIgnoreCase(request.target)
                    && (!result.complete || snapshot.timestamp == request.timestamp)) {
                result.entries.add(snapshot);
            }
        }
        MelbeLioNetwork.sendToPlayer(player, result);
    }

    @Override
    public void onEventRequest(EntityPlayerMP player, MelbeLioNetwork.EventMessage request) {
        MelbeLioNetwork.sendToPlayer(player, new MelbeLioNetwork.ErrorMessage(request.eventId,
                "!The server stand-in does not carry event requests"));
    }

    @Override
    public void onClientEventRequest(EntityPlayerMP player, MelbeLioNetwork.ClientEventMessage request) {
        MelbeLioNetwork.sendToPlayer(player, new MelbeLioNetwork.ErrorMessage(request.eventId,
                "!The server stand-in does not carry client event requests"));
    }
}
