package com.google.android.ump;

/** Stand-in for the User Messaging Platform: the parameters of a consent update. */
public class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
