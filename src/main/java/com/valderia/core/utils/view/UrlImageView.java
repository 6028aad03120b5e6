/*
 * Displays an image fetched from an HTTP URL inside a FrameLayout that holds a full-size FIT_XY
 * ImageView and, optionally, a centered spinner. setImageURL cancels any earlier load, shows the
 * error drawable and spinner, and then posts a NetRunnable that moves to a background thread. The
 * task first tries a file in the app cache directory named from an escaped form of the URL;
 * otherwise it downloads with GET, retrying every 3 seconds until it succeeds or is cancelled, and
 * caches images that decode. Decoding is downsampled to the size from
 * realImageViewWith/realImageViewHeight, and the bitmap is set on the main thread only if the task
 * was not cancelled by a newer load or by detaching.
 */
package com.valderia.core.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.annotation.DrawableRes;
import androidx.core.view.ViewCompat;

/**
 * 从URL获取图片加载的控件
 */
public class UrlImageView extends FrameLayout {
    private final ImageView imageView;
    /**
     * The load currently in progress; it is replaced by each setImageURL call, and only this
     * instance is cancelled on detach.
     */
    private NetRunnable runnable;
    //进度条
    private ProgressBar bar;
    /**
     * Created together with the bar on its first showing and reused afterwards, so every spinner
     * is 35dp square and centered.
     */
    private LayoutParams barParams;

    public UrlImageView(Context context) {
        this(context,null);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // -1 is MATCH_PARENT, so the image fills the frame; the bar added later sits above it
        // because it is added after it.
        addView(imageView, new LayoutParams(-1, -1));
    }

    private void dismissProgressBar() {
        // The attached check means nothing is removed when the bar was never added or the view is
        // off screen.
        if(bar != null && ViewCompat.isAttachedToWindow(bar)){
            removeView(bar);
        }
    }

    private void showProgressBar() {
        if(bar == null){
            bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);

            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    35, getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    35, getResources().getDisplayMetrics());
            barParams = new LayoutParams(width, height);
            barParams.gravity = Gravity.CENTER;
        }

        // addView rejects a child that already has a parent, so a bar left from an earlier load is
        // detached first.
        if(bar != null && bar.getParent() != null){
            ((ViewGroup)bar.getParent()).removeView(bar);
        }

        addView(bar, barParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LogUtil.i("utils", UrlImageView.class.getSimpleName() + "---onDetachedFromWindow");
        // Stops work at its next isCancel check; a bitmap already queued for the main thread is
        // dropped as well. Reattaching does not restart the load.
        if (runnable != null) {
            runnable.setCancel(true);
            // Clears the image only when a load was started, so a drawable set directly with
            // setImageDrawable is kept.
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 计算出ImageView实际的高度,优先取控件当前高度，其次取布局高度，再者取ImageView的最大高度，
     * 最后取屏幕的高度 目的是为了节约网络流量和内存，在加载网络图片的时候根据ImageView的大小来设置图片的压缩比例
     */
    public int realImageViewHeight() {
        int height;
        DisplayMetrics displayMetrics = getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams vl = getLayoutParams();
        // Fallback order: measured height, then a positive layout height (MATCH_PARENT -1 and
        // WRAP_CONTENT -2 fail the check), then the inner ImageView's max height, then the screen
        // height. For example, an unmeasured view with layout height 300px gives 300.
        int suggestedMinimumHeight = getHeight();
        if (suggestedMinimumHeight > 0) {
            // 控件已有高度
            height = suggestedMinimumHeight;
        } else {
            // 没有取到控件高度
            if (vl.height > 0) {
                height = vl.height;
            } else {
                height = imageView.getMaxHeight();
                if (height <= 0) {
                    // 手机的高度
                    height = displayMetrics.heightPixels;
                }
            }
        }
        LogUtil.e("utils", "ImageView实际的高度:" + height);
        return height;
    }

    /**
     * 计算出ImageView实际的宽度,优先取控件当前宽度，其次取布局宽度，再者取ImageView的最大宽度，最后取屏幕的宽度
     * 目的是为了节约网络流量和内存，在加载网络图片的时候根据ImageView的大小来设置图片的压缩比例
     */
    public int realImageViewWith() {
        int width;
        DisplayMetrics displayMetrics = getContext().getResources()
                .getDisplayMetrics();
        ViewGroup.LayoutParams vl = getLayoutParams();
        // Same fallback order as realImageViewHeight, applied to widths; getInSampleSize calls
        // both methods from the background thread.
        int suggestedMinimumWidth = getWidth();
        if (suggestedMinimumWidth > 0) {
            // 控件已有宽度
            width = suggestedMinimumWidth;
        } else {
            // 没有取到控件宽度
            if (vl.width > 0) {
                width = vl.width;
            } else {
                width = imageView.getMaxWidth();
                if (width <= 0) {
                    // 手机的宽度
                    width = displayMetrics.widthPixels;
                }
            }
        }
        LogUtil.e("utils", "ImageView实际的宽度:" + width);
        return width;
    }

    public void setImageDrawable(Drawable drawable){
        imageView.setImageDrawable(drawable);
    }

    public void setImageURL(String imagePath) {
        setImageURL(imagePath,0);
    }

    public void setImageURL(String imagePath, @DrawableRes int errorPic) {
        setImageURL(imagePath, errorPic,true);
    }

    public void setImageURLByPlaceholder(String imagePath) {
        setImageURL(imagePath,
                ResourceUtil.getIdByReflection(getContext(), "drawable",
                        "mobile_default_placeholder"), false);
    }

    public void setImageURL(String imagePath, @DrawableRes int errorPic, boolean showPg) {
        // The error drawable is set before the path check, so it also acts as the image shown
        // while loading and stays in place when the path is empty or every load is cancelled.
        if(errorPic != 0){
            imageView.setImageResource(errorPic);
        }

        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        // Cancelling only raises the old task's flag; its thread stops at its next isCancel check,
        // and its pending UI callbacks return without touching the view.
        if (runnable != null) {
            runnable.setCancel(true);
            dismissProgressBar();
        }

        //显示加载进度
        if(showPg){
            showProgressBar();
        }

        runnable = new NetRunnable(this, true, imagePath);
        // The posted callback captures this local instead of the field, so a later setImageURL
        // that replaces the field cannot make it start the newer task twice.
        final NetRunnable task = runnable;
        // Going through the view's post queue delays the background start until the main thread
        // handles it, which may be after layout has given the view a real size.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(task);
            }
        });
    }

    private static class NetRunnable implements Runnable {
        private final String imagePath;
        /**
         * A weak reference, so a pending or retrying load does not keep a discarded view alive;
         * each step that needs the view checks for null.
         */
        private final WeakReference<UrlImageView> ref;
        private final boolean isUseCache;
        /**
         * Volatile because it is written on the main thread and read on the worker thread and in
         * callbacks posted back to the main thread.
         */
        private volatile boolean isCancel;

        NetRunnable(UrlImageView urlImageView, boolean isUseCache, String imagePath) {
            this.isUseCache = isUseCache;
            this.imagePath = imagePath;
            this.ref = new WeakReference<>(urlImageView);
        }

        private void cacheImage(InputStream in) {
            FileOutputStream outputStream = null;
            try {
                // 将网络图片写入到应用缓存目录
                File cacheToImgFile = new File(ApplicationContextHolder.get().getCacheDir(), getURLPath());
                // Opening a FileOutputStream replaces any existing file with the same name, so a
                // new download overwrites an older copy.
                outputStream = new FileOutputStream(cacheToImgFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                LogUtil.i("utils", "UrlImageView---cache image success");
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("utils", "UrlImageView---cache image fail:" + e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 通过URL网址取自定义的URL文件路径，这样可以确定不同的网络url会有唯一的路径地址。
         */
        private String getURLPath() {
            StringBuilder path = new StringBuilder();
            // The -1 limit keeps trailing empty pieces, so "a/" and "a" give different names
            // ("a%2F%2F" and "a%2F").
            String[] temp = imagePath.split("/", -1);
            for (String item: temp) {
                path.append(item.replace("%", "%25")).append("%2F");
            }
            LogUtil.e("utils", "UrlImageView---getURLPath："+ path.toString());
            return path.toString();
        }

        private void useCacheImage() {
            if (isCancel) {
                return;
            }

            final UrlImageView target = ref.get();
            if (target == null) {
                return;
            }

            File cacheFile = new File(ApplicationContextHolder.get().getCacheDir(), getURLPath());
            // length() is 0 both for a missing file and for an empty one, so either case falls
            // through to the network.
            if (cacheFile.length() > 0) {
                FileInputStream cacheIn = null;
                try {
                    cacheIn = new FileInputStream(cacheFile);
                    final Bitmap bitmap = getCompressBitmap(cacheIn);
                    //更新UI要在主线程中
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread because a cancel can happen after
                            // the bitmap is posted and before this runs.
                            if (isCancel) {
                                return;
                            }
                            target.dismissProgressBar();
                            target.imageView.setImageBitmap(bitmap);
                        }
                    });
                    LogUtil.i("utils", "UrlImageView---use cache");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (cacheIn != null) {
                        try {
                            cacheIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // 没读到缓存图片，那么启动网络请求去取图片
                useNetWorkImage();
                LogUtil.i("utils", "UrlImageView---use network");
            }
        }

        private void useNetWorkImage() {
            // Returns only when a fetch returns true or the flag is set, so a failing URL is
            // retried about every 3 seconds, plus connect and read timeouts, until the task is
            // cancelled.
            while (!isCancel) {
                if (fetchNetWorkImage()) {
                    return;
                }
            }
        }

        private boolean fetchNetWorkImage() {
            if (isCancel) {
                // Returning true here ends the retry loop in useNetWorkImage; false always means
                // another attempt.
                return true;
            }
            LogUtil.i("utils", UrlImageView.class.getSimpleName() + "---start image fetch");
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(imagePath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();

                    // 获取byte[]数组，防止InputStream无法reset的bug
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        byte[] bytes = new byte[1024];
                        int len;
                        while ((len = inputStream.read(bytes)) > -1) {
                            byteArrayOutputStream.write(bytes, 0, len);
                        }
                        byteArrayOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }

                    // 解析byte[]获取图片
                    InputStream inputStream1 = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    final Bitmap bitmap = getCompressBitmap(inputStream1);
                    // With no mark set, reset rewinds the byte stream to offset 0.
                    // getCompressBitmap read it to the end, so without this cacheImage would write
                    // an empty file.
                    inputStream1.reset();

                    // Only bodies that decode to a bitmap are cached, so the cache path never
                    // finds an undecodable file written here.
                    if (bitmap != null) {
                        cacheImage(inputStream1);
                    }

                    final UrlImageView target = ref.get();
                    // A 200 response with a null bitmap still ends the retries and posts a null
                    // bitmap, which removes the error drawable.
                    if (target != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isCancel) {
                                    return;
                                }
                                target.dismissProgressBar();
                                target.imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } else {
                    LogUtil.e("utils", "UrlImageView---server error:"+responseCode);
                    // A non-200 status waits 3 seconds before returning, and the finally block
                    // below still closes the stream and disconnects.
                    Thread.sleep(3000);
                    // 再次尝试获取网络图片
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("utils", "UrlImageView---server exception:"+e);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // 再次尝试获取网络图片
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached only after a 200 response; errors and other status codes have already
            // returned false.
            return true;
        }

        /**
         * 根据控件大小计算采样率，按采样率把图片解码到内存中
         */
        public Bitmap getCompressBitmap(InputStream in) {
            // 读取输入流到byte[]
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                byte[] bytes = new byte[1024];
                int len;
                // Copies the whole input so it can be decoded twice. If a read fails, the bytes
                // read so far are still decoded.
                while ((len = in.read(bytes)) > -1) {
                    byteArrayOutputStream.write(bytes, 0, len);
                }
                byteArrayOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 解析byte[]获取图片
            InputStream inputStream1 = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

            // 首先，把图片解析成bitmap对象，但是要设置inJustDecodeBounds这个配置文件属性为true,这样只是解析图片区域，并不解析像素内容
            // options的目的是取到图片的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 只解析宽高，不返回bitmap
            BitmapFactory.decodeStream(inputStream1, null, options);
            options.inSampleSize = getInSampleSize(options);
            // 图片加载到内存中
            options.inJustDecodeBounds = false;
            try {
                inputStream1.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return BitmapFactory.decodeStream(inputStream1, null, options);
        }

        /**
         * 根据ImageView控件的大小，对Bitmap进行压缩
         */
        public int getInSampleSize(BitmapFactory.Options options) {
            // ImageView的高度和宽度
            int reqWidth = 0;
            // These stay 0 when the view has been collected, so the size comparison below always
            // takes the scaling branch.
            int reqHeight = 0;
            int imageViewHeight = 0;
            int imageViewWidth = 0;

            // 读取图片的实际的长和宽
            int actualWidth = options.outWidth;
            LogUtil.d("utils", "网络图片实际的宽度:" + actualWidth);
            int actualHeight = options.outHeight;
            LogUtil.d("utils", "网络图片实际的高度:" + actualHeight);
            final UrlImageView target = ref.get();
            if (target != null) {
                imageViewWidth = target.realImageViewWith();
                imageViewHeight = target.realImageViewHeight();
                reqWidth = imageViewWidth;
                reqHeight = imageViewHeight;
            }
            // 计算缩放比率
            int inSampleSize = 1;
            // Scaling happens when either side is larger than the target; the larger rounded ratio
            // is used so that both sides fit. For example, a 2000x1000 image with a 500x400 target
            // gives round(4.0)=4 and round(2.5)=3, so 4.
            if (actualWidth > reqWidth || actualHeight > reqHeight) {
                // 计算出实际宽高和目标宽高的比率
                // 谁的比例最大，就按谁压缩，否则显示不全
                int widthRatio = Math.round((float) actualWidth / (float) reqWidth);
                int heightRatio = Math.round((float) actualHeight / (float) reqHeight);
                inSampleSize = Math.max(widthRatio, heightRatio);
            }

            LogUtil.d("utils", "压缩比率:" + inSampleSize);
            return inSampleSize;
        }

        @Override
        public void run() {
            // setImageURL always builds the task with isUseCache true, so loads started there
            // check the cache first.
            if (isUseCache) {
                useCacheImage();
            } else {
                useNetWorkImage();
            }
        }

        public void setCancel(boolean cancel) {
            // Setting the flag does not interrupt the thread; a sleep or a blocking network read
            // in progress finishes before the flag is checked.
            isCancel = cancel;
        }
    }
}
