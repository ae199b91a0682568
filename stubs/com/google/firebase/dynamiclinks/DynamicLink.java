// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (the service is not served
// here; FirebaseDynamicLinks makes the short links itself).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class AndroidParameters {
        final int minimumVersion;

        AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static final class Builder {
        private final FirebaseDynamicLinks owner;
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder(FirebaseDynamicLinks owner) {
            this.owner = owner;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /** The long link: the domain prefix with the deep link and the platform parameters. */
        Uri longLink() {
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) b.appendQueryParameter("amv", Integer.toString(androidParameters.minimumVersion));
            if (iosParameters != null) b.appendQueryParameter("ibi", iosParameters.bundleId);
            return b.build();
        }

        /**
         * The library asks the Firebase service for the short link and finishes the task later.
         * This stub builds it locally through FirebaseDynamicLinks.shorten and returns a task that
         * is already complete.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            return owner.shorten(domainUriPrefix, longLink(), suffix);
        }
    }
}
