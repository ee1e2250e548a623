package com.sylero.evidence;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's picture decoding behind MediaStore.Images.Media.getBitmap, for every run
 * (robolectric.properties): Robolectric answers a blank 100 x 100 bitmap, a device decodes what
 * the Uri holds.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
