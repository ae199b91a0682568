// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: a short link is made here from a
// hash of the long link (a short path under the domain prefix) and kept in memory, so a run can
// resolve it back.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static FirebaseDynamicLinks instance;

    /** Short link -> long link. */
    private final Map<Uri, Uri> links = new LinkedHashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The long link a short link was made from, or null. */
    public Uri resolve(Uri shortLink) {
        return links.get(shortLink);
    }

    synchronized Task<ShortDynamicLink> shorten(String domainUriPrefix, Uri longLink, int suffix) {
        String hash = base62(longLink.toString());
        int length = suffix == ShortDynamicLink.Suffix.SHORT ? 4 : 17;
        Uri shortLink = Uri.parse(domainUriPrefix + "/" + hash.substring(0, length));
        // Another long link already has this path: take a longer one.
        while (links.containsKey(shortLink) && !links.get(shortLink).equals(longLink)) {
            length++;
            shortLink = Uri.parse(domainUriPrefix + "/" + hash.substring(0, length));
        }
        links.put(shortLink, longLink);
        Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
        Uri result = shortLink;
        return Tasks.forResult(new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return result;
            }

            @Override
            public Uri getPreviewLink() {
                return previewLink;
            }
        });
    }

    private static String base62(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            BigInteger n = new BigInteger(1, digest);
            BigInteger base = BigInteger.valueOf(DIGITS.length());
            StringBuilder sb = new StringBuilder();
            while (n.signum() > 0) {
                BigInteger[] qr = n.divideAndRemainder(base);
                sb.append(DIGITS.charAt(qr[1].intValue()));
                n = qr[0];
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
