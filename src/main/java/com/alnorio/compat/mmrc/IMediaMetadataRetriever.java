package com.alnorio.compat.mmrc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A media metadata retriever; each implementation turns the int keys of
 * android.media.MediaMetadataRetriever into its own keys through MetadataTransform.
 */
public interface IMediaMetadataRetriever {

    void setDataSource(File file) throws FileNotFoundException;

    /**
     * keyCode is one of android.media.MediaMetadataRetriever's METADATA_KEY_* values listed in
     * MetadataTransform.
     */
    String extractMetadata(int keyCode);

    Bitmap getFrameAtTime();
}
