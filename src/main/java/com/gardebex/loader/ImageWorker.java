/*
 * Runs cover loading off the UI thread for BookShelfItemView items and keeps at most one live task
 * per view. A view's referanceDrawable holds an AsyncDrawable that points weakly to its task.
 * cancelPotentialWork and getAttachedImageView read that reference to cancel stale work and to
 * keep results from a view that has since been given another task. BitmapWorkerTask calls the
 * subclass's processDrawable in the background and stores the result in the static ImageCache.
 * Back on the UI thread it sets the result on the view only if the view still shows the same book
 * path.
 */
package com.gardebex.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;

import com.gardebex.item.BookShelfItemView;

import java.lang.ref.WeakReference;

public abstract class ImageWorker {
    /** 
     * 被ImageCache缓存的图片数据集合
     */
    protected static ImageCache mImageCache;
    /**
     * 是否提前结束任务的标识位
     */
    private boolean mExitTasksEarly = false;
    /**
     * 淡入效果标志。
     */
    private boolean mFadeInBitmap = false;
    /**
     * 渐进时间
     */
    private static final int FADE_IN_TIME = 200;
   /**
     * 加载的默认bitmap
     */
    protected Bitmap mLoadingBitmap;
    /**
     * 上下文
     */
    protected  Context mContext;

    protected ImageWorker(Context context){
        mContext = context;
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }
    /**
     * 通过传入的一个资源id设置获取默认的缩略图
     * @param resId
     */
    public void setLoadingImage(int resId) {
        setLoadingImage(BitmapFactory.decodeResource(mContext.getResources(), resId));
    }
    public void setImageCache(ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }
    public ImageCache getImageCache() {
        return mImageCache;
    }
    /**
     * 设置图片是否需要有渐入的效果
     * @param fadeIn
     */
    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }
    /**
     * Set whether the current executing tasks should stop. By setting this to
     * true any checks for the state of the flag will return true and drawable
     * processing will stop early. Set this to false if you need the tasks to
     * keep running.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        // The flag is checked before processing in doInBackground and again in onPostExecute, so
        // setting it true makes running tasks skip work and drop results without being cancelled.
        mExitTasksEarly = exitTasksEarly;
    }
    /**
     * 处理缩略图bitmap的子类抽象方法
     * @param data 要处理的数据
     * @return the processed bitmap
     */
    protected abstract Bitmap processBitmap(Object data);

    protected abstract Drawable processDrawable(Object data);
    /** 取消该封面视图上正在执行的任务
     * @param imageView 使用{@link com.gardebex.loader.ImageWorker.AsyncDrawable}的封面视图 */
    public static void cancelWork(BookShelfItemView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }
    /** 取消该封面视图上加载其他数据的任务，返回是否需要开始新的加载任务 */
    public static boolean cancelPotentialWork(Object data, BookShelfItemView imageView) {
        boolean result;
        //获取正在进行图片加载的任务，保存了所对应的 图片数据（即data）
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        // If the view's task is loading path A and data is B, that task is cancelled and true is
        // returned; if data is A, false is returned and the running task is left alone. A queued
        // task whose background step has not begun still has null data, so it is always cancelled.
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                //说明有其他的封面正在异步加载，就需要停止
                bitmapWorkerTask.cancel(true);
                result = true;
            }else{
            	//表明正在获取封面的data和想要显示的封面一样，不能取消线程，而应该等待即可。
                result = false;
            }
        }else {//没有线程执行则需要开始新的加载
        	result = true;
        }
        return result;
    }
    /**
     * 根据传入的图片封面视图，获取当前正在执行的工作线程
     * @param imageView
     * @return 执行中的task
     */
    private static BitmapWorkerTask getBitmapWorkerTask(BookShelfItemView imageView) {
        // Returns null for a null view, for a view whose referanceDrawable is not an
        // AsyncDrawable, or when the weakly held task has already been collected.
        if (imageView != null) {
            //通过bookview中的obj的包含的task是否与自己一样，来判断自己是否是唯一的，即一个封面只能有一个异步处理
            final Drawable drawable = imageView.referanceDrawable;
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
    /**
     * 把加载完的drawable设置到封面中，开启淡入效果时封装到一个TransitionDrawable中
     * @param imageView 要设置封面的视图
     * @param drawable the Drawable
     */
    private void setBookItemDrawable(BookShelfItemView imageView, Drawable drawable) {
        // With fade-in on, the loading bitmap is set first and then replaced by a
        // TransitionDrawable that fades from transparent to the cover over FADE_IN_TIME, 200 ms.
        if (mFadeInBitmap) {
            // Transition drawable with a transparent drawable and the final drawable
            final TransitionDrawable td =
                    new TransitionDrawable(
                            new Drawable[] {
                                    new ColorDrawable(android.graphics.Color.TRANSPARENT),
                                    drawable
                            });
            // Set background to loading bitmap
            imageView.setBookCoverBg(
                    new BitmapDrawable(mContext.getResources(), mLoadingBitmap));

            imageView.setBookCoverBg(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setBookCoverBg(drawable);
        }
    }
    /**
     * 此类继承于一个BitmapDrawable,将bitmap关联到BitmapWorkerTask.
     * 这样可以通过封面视图找到正在为它加载的AsyncTask。
     */
    protected static class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so the drawable kept by the view does not keep a finished task reachable;
         * getBitmapWorkerTask may then return null.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
        	//AsyncDrawable只持有一个task的弱引用
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
    /**
     * 异步加载封面
     */
    protected class BitmapWorkerTask extends AsyncTask<Object, Void, Drawable> {
        /**
         * Set only once doInBackground starts, so it is null while the task waits in the queue.
         */
        private Object data;
        /**
         * Held weakly so a pending task does not keep a discarded view reachable.
         */
        private final WeakReference<BookShelfItemView> imageViewReference;
        //执行BitmapWorkerTask时，开启线程去执行processDrawable
        public BitmapWorkerTask(BookShelfItemView imageView) {
            imageViewReference = new WeakReference<BookShelfItemView>(imageView);
        }

        @Override
        protected Drawable doInBackground(Object... params) {
            data = params[0];
            final String dataString = String.valueOf(data);
            Drawable drawable = null;
            Bitmap bitmap = null;
            //加载数据类型比如bitmap是一个比较占用cpu的操作，因此可以先检查当前线程是否已经被废弃。
            if (bitmap == null && !isCancelled()
                    && getAttachedImageView() != null && !mExitTasksEarly) {
                drawable = processDrawable(params[0]);
            }
            //如果执行完，把图片数据添加到缓存中，其余判空放到addDrawableToCache()中了
            if (drawable != null) {
                if (mImageCache != null) {
                    mImageCache.addDrawableToCache(dataString, drawable);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {

            // A cancelled task or a set exit flag discards the result, so nothing is shown.
            if (isCancelled() || mExitTasksEarly) {
                drawable = null;
            }

            if (drawable != null) {
            	String dataString = String.valueOf(data);
                final BookShelfItemView imageView = getAttachedImageView();
                // data is compared with the view's current book path, a second guard for views
                // reused for another book.
                if (imageView != null && imageView.bookInfo != null
                        && dataString.equals(imageView.bookInfo.bookPath)) {
                    setBookItemDrawable(imageView, drawable);
                }
            }
        }
        //获取BookshelfItemView中设置的Obj
        private BookShelfItemView getAttachedImageView() {
    		BookShelfItemView imageView = imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            // Identity check: a view reused for another item carries a new AsyncDrawable with a
            // new task, so an older task gets null here.
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * An abstract adapter，用于通过ImageWorker内部参考数据存储 
     */
    public static abstract class ImageWorkerAdapter {
        /**
         * 适配器内部数据索引的方法。
         *
         */
        public abstract Object getItem(int num);

        /**
         * 适配器内部数据的数量方法。
         */
        public abstract int getSize();
    }

}
