// Stand-in for the User Messaging Platform SDK's ConsentRequestParameters: no settings, nothing
// is sent.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
