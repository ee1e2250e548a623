/*
 * Adapts FFmpegMediaMetadataRetriever to IMediaMetadataRetriever. A file reaches the library by
 * absolute path only after it passes a regular-file check. A platform key code is first turned
 * into the library's string key through MetadataTransform.
 */
package com.alnorio.compat.mmrc.impl;

import android.graphics.Bitmap;

import com.alnorio.compat.mmrc.IMediaMetadataRetriever;
import com.alnorio.compat.mmrc.transform.MetadataTransform;

import java.io.File;
import java.io.FileNotFoundException;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * IMediaMetadataRetriever over FFmpegMediaMetadataRetriever. Its constructor throws a LinkageError
 * where the library's native code cannot be loaded.
 */
public class FFmpegMediaMetadataRetrieverImpl implements IMediaMetadataRetriever {
    /**
     * Built together with the object, so if native loading fails the error is thrown from this
     * class's constructor. MediaMetadataRetrieverCompat.create catches it as a LinkageError.
     */
    private final FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

    @Override
    public void setDataSource(File file) throws FileNotFoundException {
        // Missing paths and directories are refused here, with the path as the message, before the
        // library sees them.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        retriever.setDataSource(file.getAbsolutePath());
    }

    @Override
    public String extractMetadata(int keyCode) {
        String key = MetadataTransform.transform(FFmpegMediaMetadataRetrieverImpl.class, keyCode);
        // A code that MetadataTransform cannot map gives null without querying the library.
        return key == null ? null : retriever.extractMetadata(key);
    }

    @Override
    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }
}
