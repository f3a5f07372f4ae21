package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' saved game: its metadata and contents. */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    /** A copy of what was written to these contents, under the given metadata. */
    public Snapshot copy(SnapshotMetadata newMetadata) {
        return new Snapshot(newMetadata, contents.bytes);
    }
}
