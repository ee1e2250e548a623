package com.alnorio.compat.mmrc;

import android.graphics.Bitmap;

import com.alnorio.compat.mmrc.impl.FFmpegMediaMetadataRetrieverImpl;
import com.alnorio.compat.mmrc.impl.MediaMetadataRetrieverImpl;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Reads a media file's metadata and frames with FFmpegMediaMetadataRetriever, or with Android's
 * MediaMetadataRetriever where the FFmpeg native libraries cannot be loaded.
 */
public class MediaMetadataRetrieverCompat {
    private final IMediaMetadataRetriever impl;

    private MediaMetadataRetrieverCompat(IMediaMetadataRetriever impl) {
        this.impl = impl;
    }

    public static MediaMetadataRetrieverCompat create() {
        IMediaMetadataRetriever retriever;
        try {
            retriever = new FFmpegMediaMetadataRetrieverImpl();
        } catch (LinkageError e) {
            // UnsatisfiedLinkError on the first try, NoClassDefFoundError after it.
            retriever = new MediaMetadataRetrieverImpl();
        }
        return new MediaMetadataRetrieverCompat(retriever);
    }

    public void setDataSource(File file) throws FileNotFoundException {
        impl.setDataSource(file);
    }

    /**
     * keyCode is one of android.media.MediaMetadataRetriever's METADATA_KEY_* values.
     */
    public String extractMetadata(int keyCode) {
        return impl.extractMetadata(keyCode);
    }

    public Bitmap getFrameAtTime() {
        return impl.getFrameAtTime();
    }
}
