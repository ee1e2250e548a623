package com.alnorio.compat.mmrc.transform;

/**
 * One metadata key as FFmpegMediaMetadataRetriever names it and as Android's
 * MediaMetadataRetriever numbers it (the int written as text).
 */
public class MetadataKey {
    private final String ffmpegMetadataKey;
    private final String metadataKey;

    public MetadataKey(String ffmpegMetadataKey, String metadataKey) {
        this.ffmpegMetadataKey = ffmpegMetadataKey;
        this.metadataKey = metadataKey;
    }

    public String getFfmpegMetadatakey() {
        return ffmpegMetadataKey;
    }

    public String getMetadatakey() {
        return metadataKey;
    }
}
