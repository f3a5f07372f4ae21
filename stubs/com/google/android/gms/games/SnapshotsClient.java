package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' saved games: an in-memory store for the process. open hands out a
 * copy of what was last committed and keeps it open until commitAndClose stores it or
 * discardAndClose drops it; delete removes it. Offline, open and delete fail.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    /** The committed saves by name. */
    public static final Map<String, Snapshot> saved = new HashMap<>();
    /** The names of the snapshots opened and not closed yet. */
    public static final Set<String> openSnapshots = new HashSet<>();
    /** A test can take the player offline. */
    public static boolean online = true;

    /**
     * The conflict policy is ignored and no conflict is ever returned here; the real client can
     * return a conflict to resolve.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (!online) {
            return offline();
        }
        Snapshot snapshot = saved.get(name);
        if (snapshot == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No saved game named " + name)));
            }
            snapshot = new Snapshot(new SnapshotMetadata(name, "", 0, 0), new byte[0]);
            saved.put(name, snapshot);
        }
        openSnapshots.add(name);
        return Tasks.forResult(new DataOrConflict<>(snapshot.copy(snapshot.getMetadata())));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = change.applyTo(snapshot.getMetadata());
        openSnapshots.remove(metadata.getUniqueName());
        saved.put(metadata.getUniqueName(), snapshot.copy(metadata));
        return Tasks.forResult(metadata);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        openSnapshots.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    /** Answers the deleted save's id. */
    public Task<String> delete(SnapshotMetadata metadata) {
        if (!online) {
            return offline();
        }
        saved.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getSnapshotId());
    }

    private static <T> Task<T> offline() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
