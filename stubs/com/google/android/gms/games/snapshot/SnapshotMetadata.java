package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' saved game metadata. */
public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final long progressValue;
    private final long playedTime;

    /**
     * Play Games' SnapshotMetadata is an interface, so it has no such public constructor.
     */
    public SnapshotMetadata(String uniqueName, String description, long progressValue, long playedTime) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.progressValue = progressValue;
        this.playedTime = playedTime;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getSnapshotId() {
        return "snapshot/" + uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public long getPlayedTime() {
        return playedTime;
    }
}
