package com.alnorio.compat.mmrc.transform;

import android.util.SparseArray;

import com.alnorio.compat.mmrc.IMediaMetadataRetriever;
import com.alnorio.compat.mmrc.impl.FFmpegMediaMetadataRetrieverImpl;
import com.alnorio.compat.mmrc.impl.MediaMetadataRetrieverImpl;

/**
 * Maps the retriever-neutral int keys to the key string each retriever implementation expects.
 */
public class MetadataTransform {
	/**
	 * Only the listed ints have entries; 6, 8, 11, 12, 15 to 17 and 20 to 23 have none.
	 */
	private static SparseArray<MetadataKey> METADATA_KEYS = new SparseArray();
	static {
		// Each entry pairs a name string with the key number written as text, e.g. 1 gives "album"
		// and "1".
		METADATA_KEYS.put(1, new MetadataKey("album",String.valueOf(1)));
		METADATA_KEYS.put(2, new MetadataKey("artist",String.valueOf(2)));
		METADATA_KEYS.put(3, new MetadataKey("album_artist",String.valueOf(3)));
		METADATA_KEYS.put(4, new MetadataKey("composer",String.valueOf(4)));
		METADATA_KEYS.put(5, new MetadataKey("date",String.valueOf(5)));
		METADATA_KEYS.put(7, new MetadataKey("title",String.valueOf(7)));
		METADATA_KEYS.put(9, new MetadataKey("duration",String.valueOf(9)));
		METADATA_KEYS.put(10, new MetadataKey("track",String.valueOf(10)));
		// 13 carries the same name as 3, so either key gives "album_artist" on the named side.
		METADATA_KEYS.put(13, new MetadataKey("album_artist",String.valueOf(13)));
		METADATA_KEYS.put(14, new MetadataKey("disc",String.valueOf(14)));
		METADATA_KEYS.put(18, new MetadataKey("video_width",String.valueOf(18)));
		METADATA_KEYS.put(19, new MetadataKey("video_height",String.valueOf(19)));
		METADATA_KEYS.put(24, new MetadataKey("rotate",String.valueOf(24)));
		METADATA_KEYS.put(25, new MetadataKey("framerate",String.valueOf(25)));
	}

	public static String transform(Class<? extends IMediaMetadataRetriever> metaClass, int key){
		MetadataKey metadataKey=METADATA_KEYS.get(key);
		// A key with no entry has no name on either side.
		if(metadataKey == null){
			return null;
		}
		// Compared by class name, so only these two exact classes match; any other class returns
		// null.
		if(metaClass.getName().equals(FFmpegMediaMetadataRetrieverImpl.class.getName())){
			return metadataKey.getFfmpegMetadatakey();
		}else if(metaClass.getName().equals(MediaMetadataRetrieverImpl.class.getName())){
			return metadataKey.getMetadatakey();
		}
		return null;
	}
}
