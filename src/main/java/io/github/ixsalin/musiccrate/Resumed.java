/*
 * Rebuilds the last played track from files in the app's data directory as a playable media item
 * plus a start position. loadSaved reads resume.json for text fields, duration, queue index and
 * position. It takes resume-cover as artwork when its size is within bounds, or else a generated
 * cover, and turns any failure into null.
 */
package io.github.ixsalin.musiccrate;

import android.content.Context;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

import unnamed.Preconditions;
import unnamed.DrmBuilder;
import unnamed.ClippingBuilder;
import unnamed.Clipping;
import unnamed.LiveBuilder;
import unnamed.Live;
import unnamed.RequestMetadata;
import unnamed.MetadataBuilder;
import unnamed.Metadata;
import unnamed.MediaItem;

public final class Resumed {

    public static final class Saved {
        public final MediaItem item;

        /**
         * Start offset in milliseconds, converted from the JSON's seconds.
         */
        public final long positionMs;

        public Saved(MediaItem item, long positionMs) {
            this.item = item;
            this.positionMs = positionMs;
        }
    }

    /** Reads resume.json (and the saved cover) into a Saved, or null if that fails. */
    public static Saved loadSaved(Context context) {
        try {
            File dir = context.getApplicationContext().getDataDir();
            JSONObject json = new JSONObject(FilesKt.readText(new File(dir, "resume.json"), Charsets.UTF_8));
            MetadataBuilder metadata = new MetadataBuilder();
            String title = optNonEmptyString(json, "title");
            if (title == null) {
                // A missing, null or empty title falls back to the fixed default.
                title = "music-crate";
            }
            metadata.title = title;
            metadata.artist = optNonEmptyString(json, "artist");
            metadata.albumTitle = optNonEmptyString(json, "album");
            metadata.isPlayable = true;
            metadata.isBrowsable = Boolean.FALSE;
            // isNull is also true for a missing key, so the duration is set only when present and
            // non-null.
            if (!json.isNull("duration_ms")) {
                metadata.setDurationMs(json.optLong("duration_ms"));
            }
            File cover = new File(dir, "resume-cover");
            // The cover file is used only when it is a regular file of 1 to 2,000,000 bytes.
            if (!cover.isFile() || 1 > cover.length() || cover.length() >= 2000001) {
                cover = null;
            }
            byte[] artwork;
            if (cover != null) {
                artwork = FilesKt.readBytes(cover);
            } else {
                artwork = CoverPlaceholder.INSTANCE.generateCover(
                        optNonEmptyString(json, "album"),
                        optNonEmptyString(json, "artist"));
            }
            metadata.setArtworkData(artwork, 3);
            ClippingBuilder clipping = new ClippingBuilder();
            DrmBuilder drm = new DrmBuilder();
            LiveBuilder liveConfigBuilder = new LiveBuilder();
            RequestMetadata requestData = RequestMetadata.EMPTY;
            Metadata itemMetadata = new Metadata(metadata);
            Preconditions.checkArgument(drm.licenseUri == null || drm.scheme != null);
            Live liveConfig = new Live(liveConfigBuilder);
            // optInt gives 0 for missing values, so index 3 of 12 gives the id "q3/12", and no
            // fields give "q0/0".
            MediaItem item = new MediaItem("q" + json.optInt("index") + "/" + json.optInt("count"), new Clipping(clipping), null, liveConfig, itemMetadata, requestData);
            // Seconds become milliseconds by truncation: 12.3456 s gives 12345 ms, and a missing
            // position gives 0.
            return new Saved(item, (long) (json.optDouble("position_s", 0.0d) * 1000.0d));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns null for a missing key, a JSON null or an empty string; optString turns other values
     * into text, so 5 gives "5".
     */
    public static final String optNonEmptyString(JSONObject json, String key) {
        if (!json.isNull(key)) {
            String value = json.optString(key);
            if (value.length() > 0) {
                return value;
            }
        }
        return null;
    }
}
