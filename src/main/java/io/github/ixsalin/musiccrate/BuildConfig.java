package io.github.ixsalin.musiccrate;

public final class BuildConfig {}
