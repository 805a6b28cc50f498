/*
 * Paints a deterministic 512×512 PNG cover from a hash of a normalised album key: two hues from
 * the hash feed a gradient, overlaid by a dark circle, concentric rings and a hub. The last result
 * sits in the static cachedCover, read and replaced under generateCover's lock, so a repeated key
 * returns the stored bytes.
 */
package io.github.ixsalin.musiccrate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.CachedCover;

public final class CoverPlaceholder {
    public static CachedCover cachedCover;

    public static final CoverPlaceholder INSTANCE = new CoverPlaceholder();

    /** Deterministic placeholder PNG derived from the album (or the artist), cached by key. */
    public final synchronized byte[] generateCover(String album, String artist) {
        // A null or blank album falls back to a per-artist key; a null artist leaves the key with
        // only its trailing space.
        String key = (album == null || StringsKt.isBlank(album))
                ? "Singles and loose tracks " + (artist != null ? artist : "") : album;
        // Only one entry is kept, so a different key replaces it, and the raw key is compared, not
        // albumKey's form of it.
        CachedCover cached = cachedCover;
        if (cached != null && Intrinsics.areEqual(cached.key, key)) return cached.bytes;

        String n = albumKey(key);
        long h = 0;
        for (int i = 0, len = n.length(); i < len; i++) {
            // The mask keeps h in unsigned 32 bits, so it never goes negative and the hue below
            // stays in 0..359.
            h = (h * 31 + n.charAt(i)) & 0xFFFFFFFFL;
        }
        int hue1 = (int) (h % 360);
        // For example, h = 1000 gives hues 280 and 320, and a first hue of 350 wraps to 30.
        int hue2 = (hue1 + 40) % 360;

        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(
                0f, 0f, 256f, 512f,
                hsvColor(hue1, 0.48f, 0.4f), hsvColor(hue2, 0.42f, 0.24f),
                Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, 512f, 512f, paint);

        Paint vignette = new Paint(Paint.ANTI_ALIAS_FLAG);
        vignette.setColor(Color.argb(150, 10, 14, 28));
        canvas.drawCircle(512f * 0.78f, 512f * 0.8f, 512f * 0.42f, vignette);

        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(512f * 0.004f);
        ring.setColor(Color.argb(60, 255, 255, 255));
        // Radii step down from 204.8 by 9.216 while above 51.2, which gives 17 rings, all centred
        // on the dark circle.
        for (float r = 512f * 0.4f; r > 512f * 0.1f; r -= 512f * 0.018f) {
            canvas.drawCircle(512f * 0.78f, 512f * 0.8f, r, ring);
        }

        Paint hub = new Paint(Paint.ANTI_ALIAS_FLAG);
        hub.setColor(Color.argb(110, 255, 255, 255));
        canvas.drawCircle(512f * 0.78f, 512f * 0.8f, 512f * 0.06f, hub);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The same array is both cached and returned.
        bitmap.recycle();
        byte[] bytes = out.toByteArray();
        cachedCover = new CachedCover(key, bytes);
        return bytes;
    }

    /** Converts an HSL colour (hue in degrees) to an ARGB int by way of HSV. */
    public static int hsvColor(float hue, float saturation, float lightness) {
        // At the gradient's first stop, lightness 0.4 and saturation 0.48 give value 0.592 and HSV
        // saturation about 0.649; lightness 0 gives value 0 and so black.
        float value = Math.min(lightness, 1.0f - lightness) * saturation + lightness;
        float hsvSaturation = value != 0.0f ? 2.0f * (1.0f - lightness / value) : 0.0f;
        return Color.HSVToColor(new float[]{hue, hsvSaturation, value});
    }

    public static String albumKey(String s) {
        // Example: "Café  Déjà-Vu!" loses its accents after NFKD, is lower-cased, has each run of
        // non-letters and non-digits turned into one space and is trimmed, giving "album:cafe deja
        // vu".
        String normalized = Normalizer.normalize(s, Normalizer.Form.NFKD);
        Pattern marks = Pattern.compile("\\p{M}+");
        String withoutDiacritics = marks.matcher(normalized).replaceAll("");
        String lower = withoutDiacritics.toLowerCase(Locale.ROOT);
        Pattern collapse = Pattern.compile("[^\\p{L}\\p{N}]+");
        String collapsed = collapse.matcher(lower).replaceAll(" ");
        return "album:" + StringsKt.trim(collapsed).toString();
    }
}
