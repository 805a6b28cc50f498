/*
 * Declares an empty class with no fields or methods.
 */
package io.github.ixsalin.musiccrate;

public final class PlaybackServiceKt {}
