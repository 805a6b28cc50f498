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

        public final long positionMs;

        public Saved(MediaItem item, long positionMs) {
            this.item = item;
            this.positionMs = positionMs;
        }
    }

    /** Reads resume.json (and the saved cover) into a Saved, or null if that fails. */
    public static Saved loadSaved(Context context) {
        // A missing file, bad JSON or any other exception makes this return null rather than
        // throw.
        String optNonEmptyString;
        String optNonEmptyString2;
        String optNonEmptyString3;
        byte[] readBytes;
        try {
            File dir = context.getApplicationContext().getDataDir();
            JSONObject json = new JSONObject(FilesKt.readText(new File(dir, "resume.json"), Charsets.UTF_8));
            MetadataBuilder publish = new MetadataBuilder();
            optNonEmptyString = optNonEmptyString(json, "title");
            if (optNonEmptyString == null) {
                // An absent or empty title falls back to "music-crate".
                optNonEmptyString = "music-crate";
            }
            publish.title = optNonEmptyString;
            optNonEmptyString2 = optNonEmptyString(json, "artist");
            publish.artist = optNonEmptyString2;
            optNonEmptyString3 = optNonEmptyString(json, "album");
            publish.albumTitle = optNonEmptyString3;
            publish.isPlayable = true;
            publish.isBrowsable = Boolean.FALSE;
            // Duration is set only when the key is present and not JSON null.
            if (!json.isNull("duration_ms")) {
                publish.setDurationMs(json.optLong("duration_ms"));
            }
            File cover = new File(dir, "resume-cover");
            // A stored cover is used only if it is a regular file of 1 to 2,000,000 bytes.
            // Otherwise a placeholder is generated from the album and artist.
            if (!cover.isFile() || 1 > cover.length() || cover.length() >= 2000001) {
                cover = null;
            }
            if (cover != null) {
                readBytes = FilesKt.readBytes(cover);
            } else {
                readBytes = CoverPlaceholder.INSTANCE.generateCover(
                        optNonEmptyString(json, "album"),
                        optNonEmptyString(json, "artist"));
            }
            publish.setArtworkData(readBytes, 3);
            ClippingBuilder listsHelper = new ClippingBuilder();
            DrmBuilder metadataBuilder = new DrmBuilder();
            LiveBuilder liveConfigBuilder = new LiveBuilder();
            RequestMetadata requestData = RequestMetadata.EMPTY;
            Metadata set = new Metadata(publish);
            Preconditions.checkArgument(metadataBuilder.licenseUri == null || metadataBuilder.scheme != null);
            Live liveConfig = new Live(liveConfigBuilder);
            // Missing index or count reads as 0, so index 3 of 12 gives the id "q3/12".
            MediaItem item = new MediaItem("q" + json.optInt("index") + "/" + json.optInt("count"), new Clipping(listsHelper), null, liveConfig, set, requestData);
            // Seconds are converted to whole milliseconds: 12.5 gives 12500, and a missing key
            // gives 0.
            return new Saved(item, (long) (json.optDouble("position_s", 0.0d) * 1000.0d));
        } catch (Exception unused) {
            return null;
        }
    }

    public static final String optNonEmptyString(JSONObject json, String key) {
        // A missing key, JSON null or empty string all return null. A non-string value comes back
        // as its text, so 5 becomes "5".
        if (!json.isNull(key)) {
            String value = json.optString(key);
            if (value.length() > 0) {
                return value;
            }
        }
        return null;
    }
}
