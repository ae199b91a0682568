// Stand-in for Firebase Dynamic Links' ShortDynamicLink (the service is not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();

    /** Path length of the short link: UNGUESSABLE 17 characters, SHORT 4. */
    interface Suffix {
        int UNGUESSABLE = 1;
        int SHORT = 2;
    }
}
