/*
 * Wraps Picasso image loading for ImageViews behind one lazily created shared instance. Each
 * method builds a single Picasso request from a URL string, a Uri or a drawable resource id. It
 * may resize the image: centerCrop fills the target box and cuts off the overflow, while
 * centerInside with onlyScaleDown fits the image inside the box without enlarging it. It may also
 * set placeholder and error drawables before into() starts the asynchronous load. Both holder
 * variants hide the ImageView instead of loading when the URL is null or empty.
 * CropSquareTransformation cuts the centred square out of a decoded bitmap.
 */
package com.sylero.evidence.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sylero.evidence.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/*
图片加载工具类，提供初始化，加载图片，加载剪切图片等操作
 */

public class PicassoUtils {
    /**
     * Picasso.get() returns the library's global instance, so this field and the direct
     * Picasso.get() calls below all use the same loader.
     */
    private Picasso picasso = Picasso.get();
    private static PicassoUtils imagerLoaderUtil;
    //获取单例
    public static PicassoUtils getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (imagerLoaderUtil == null) {
            synchronized (PicassoUtils.class) {
                imagerLoaderUtil = new PicassoUtils();
            }
        }
        return imagerLoaderUtil;
    }
    //加载网络图片
    public void  displayMyImage(String uri,   ImageView  imageView ){
        picasso.load(uri).into(imageView);
    }

    /**
     * Picasso reports the outcome of the load through the callback's onSuccess or onError.
     */
    public void  displayMyImage(String uri,   ImageView  imageView, Callback callback ){
        picasso.load(uri).into(imageView,callback);
    }
    //加载本地图片
    public void initImageView(Uri uri, ImageView imageView, int width, int height){
        // Width and height are target pixels; centerCrop scales the image to cover the whole box
        // and crops the excess, and R.drawable.wu replaces it if loading fails.
        picasso.get().load(uri)
                .resize(width,height)
                .centerCrop()//会牺牲加载时间为代价
                .error(R.drawable.wu)
                .into(imageView);
    }
    //根据图片比例显示图片
    public void initImgInside(Uri uri, ImageView imageView, int width, int height){
        // An image smaller than the box keeps its size; a larger one shrinks to fit with its
        // aspect ratio kept, e.g. 2000x1000 into 500x500 becomes 500x250.
        picasso.get().load(uri)
                .resize(width,height)
                .onlyScaleDown()
                .centerInside()
                .error(R.drawable.wu)
                .into(imageView);
    }
    //加载不变形的本地图片
    public void initImageViewFromRes(int resId, ImageView iv, int width, int height) {
        //重设宽高，使加载出的图片不至于太大
        Picasso.get().load(resId).resize(width, height)
                 .onlyScaleDown()
                 .centerInside()
                 .into(iv);
    }

    //加载网络图片
    public void loadImageView(String url, int placeholderId, ImageView iv) {
        // placeholderId is only used as the error drawable, so nothing is shown while the image is
        // loading.
        Picasso.get().load(url).error(placeholderId).into(iv);
    }

    //加载本地图片
    public void loadImageViewFromRes(int resId, ImageView imageView) {
        Picasso.get().load(resId).into(imageView);
    }

    //加载指定尺寸的网络图片
    public void loadImageViewSize(String url, int width, int height, ImageView iv) {
        Picasso.get().load(url).
                       resize(width, height)
                      .centerCrop()
                      .error(R.drawable.wu)
                      .into(iv);
    }
    //加载指定尺寸的本地图片
    public void loadImageViewSizeForRes(Context context, int default_banner, int width, int height, ImageView imageView) {
        Picasso.get().load(default_banner).
                       resize(width, height)
                       .centerCrop()
                       .into(imageView);
    }

    //加载头像，防止图片为null出错
    public void loadImageViewHolder(Context context, String url, int dif, int err, ImageView imageView) {
        // The view is set to GONE so it takes no layout space, and no request is made; nothing
        // here sets it visible again, so a caller that reuses the view must restore its
        // visibility.
        if (url == null || TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // dif is shown while loading and err replaces it on failure.
        Picasso.get().load(url).
                      placeholder(dif).
                      error(err).
                      into(imageView);
    }

    //加载规定大小的图片，防止图片为null出错
    public void loadImageViewHolderSize(Context context, String url, int width, int height, int dif, int err, ImageView imageView) {
        if (url == null || TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        Picasso.get().load(url)
                      .resize(width, height)
                      .centerCrop()
                      .placeholder(dif) //占位图片
                      .error(err)//出错时占位图片
                      .into(imageView);
    }

    //加载裁剪了边角的图片
    public void loadImageViewCrop(Context context, String url, ImageView iv) {
        // The transform runs on the decoded bitmap before it is shown.
        Picasso.get().load(url)
                      .transform(new CropSquareTransformation())
                      .into(iv);
    }


    //裁剪图片类
    public static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Example: an 800x600 source gives size 600, x = 100 and y = 0, so the 600x600 square
            // starting at column 100 is kept.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source,x,y,size, size);
            // createBitmap can return the source itself when the region covers the whole bitmap,
            // as with an already square image; recycling it then would destroy the returned
            // result. Picasso expects the source to be recycled only when a new bitmap is
            // returned.
            if (result != source) {
                source.recycle();
            }
            return result;
        }
        @Override
        public String key() {
            // Picasso adds this key to its cache key, so cropped results are cached apart from
            // uncropped ones of the same URL.
            return "crop";
        }
    }
}
