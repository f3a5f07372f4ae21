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
import java.util.Map;

/**
 * Stand-in for Play Games' saved games: an in-memory store for the process. open hands out a
 * copy of what was last committed, commitAndClose stores it, delete removes it.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    /** The committed saves by name. */
    public static final Map<String, Snapshot> saved = new HashMap<>();

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Snapshot snapshot = saved.get(name);
        if (snapshot == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No saved game named " + name)));
            }
            snapshot = new Snapshot(new SnapshotMetadata(name, "", 0, 0), new byte[0]);
            saved.put(name, snapshot);
        }
        return Tasks.forResult(new DataOrConflict<>(snapshot.copy(snapshot.getMetadata())));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = change.applyTo(snapshot.getMetadata());
        saved.put(metadata.getUniqueName(), snapshot.copy(metadata));
        return Tasks.forResult(metadata);
    }

    /** Answers the deleted save's id. */
    public Task<String> delete(SnapshotMetadata metadata) {
        saved.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getSnapshotId());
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
