// Stand-in for the media library's DRM configuration builder.
package unnamed;

import android.net.Uri;

import java.util.UUID;

public final class DrmBuilder {
    public UUID scheme;
    public Uri licenseUri;
}
