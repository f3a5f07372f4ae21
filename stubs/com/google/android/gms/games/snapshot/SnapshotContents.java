package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for Play Games' saved game contents: the bytes of one save. */
public class SnapshotContents {
    byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}
