/*
 * Adapts Android's MediaMetadataRetriever to IMediaMetadataRetriever. It uses the same file check
 * and MetadataTransform lookup as the FFmpeg variant, but the mapped key is the platform's int
 * written as text.
 */
package com.alnorio.compat.mmrc.impl;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alnorio.compat.mmrc.IMediaMetadataRetriever;
import com.alnorio.compat.mmrc.transform.MetadataTransform;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * IMediaMetadataRetriever over Android's MediaMetadataRetriever.
 */
public class MediaMetadataRetrieverImpl implements IMediaMetadataRetriever {
    /**
     * MediaMetadataRetrieverCompat.create falls back to this class when the FFmpeg retriever
     * cannot be built.
     */
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    public void setDataSource(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        retriever.setDataSource(file.getAbsolutePath());
    }

    @Override
    public String extractMetadata(int keyCode) {
        String key = MetadataTransform.transform(MediaMetadataRetrieverImpl.class, keyCode);
        // MetadataKey holds the platform key as decimal text, so it is parsed back to an int; for
        // example "12" becomes 12. Non-numeric text makes parseInt throw NumberFormatException.
        return key == null ? null : retriever.extractMetadata(Integer.parseInt(key));
    }

    @Override
    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }
}
