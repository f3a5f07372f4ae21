/*
 * Unlike Play Games' class, this stub has no getters and no cover image, and applyTo, which keeps
 * each unset field from the old metadata, is its own addition.
 */
package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' change to a saved game's metadata. */
public class SnapshotMetadataChange {
    private final Long progressValue;
    private final Long playedTimeMillis;
    private final String description;

    private SnapshotMetadataChange(Long progressValue, Long playedTimeMillis, String description) {
        this.progressValue = progressValue;
        this.playedTimeMillis = playedTimeMillis;
        this.description = description;
    }

    /** The metadata with this change made to it. */
    public SnapshotMetadata applyTo(SnapshotMetadata metadata) {
        return new SnapshotMetadata(metadata.getUniqueName(),
                description != null ? description : metadata.getDescription(),
                progressValue != null ? progressValue : metadata.getProgressValue(),
                playedTimeMillis != null ? playedTimeMillis : metadata.getPlayedTime());
    }

    public static final class Builder {
        private Long progressValue;
        private Long playedTimeMillis;
        private String description;

        public Builder setProgressValue(long value) {
            progressValue = value;
            return this;
        }

        public Builder setPlayedTimeMillis(long millis) {
            playedTimeMillis = millis;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(progressValue, playedTimeMillis, description);
        }
    }
}
