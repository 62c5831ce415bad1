/*
 * Loads bookshelf cover drawables for BookShelfItemView items. loadDrawable first checks the
 * shared memory cache. On a miss it starts an ImageWorker background task whose processDrawable
 * fetches the cover through the achiever passed to setBookInfoAchiever and shrinks large bitmap
 * covers to the item's cover size. Until an achiever is set, items only get the default drawable
 * built in setLoadingImage. changeCoverRelease and release drop cached covers when covers change.
 */
package com.gardebex.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.gardebex.bookshelf.BookInfo;
import com.gardebex.item.BookShelfItemView;

import java.util.ArrayList;

public class ImageLoader extends ImageWorker{
    //opt cover size
    private static int OPTIMIZED_COVER_WIDTH = BookShelfItemView.COVER_WIDTH;
    /**
     * Both sizes are read once from BookShelfItemView when the class loads, and the two resize
     * helpers size and position their output from these values.
     */
    private static int OPTIMIZED_COVER_HEIGHT = BookShelfItemView.COVER_HEIGHT;
    // icon 缩放模式
    private static int scale_mode = 2;
    /**用于获取书籍封面*/
    private BookInfo.BookInfoAchiever<? extends BookInfo> mBookInfoAchiever = null;
    /** 默认封面*/
    private BitmapDrawable mDefaultDrawable;
    /**特殊书籍路径列表*/
    private ArrayList<String> mSpecialBookPathList;

    private static final String CACHE_NAME = "scanner_cache";
    private final String TAG="ImageLoder";

    public ImageLoader(Context context) {
        super(context);
        // mImageCache is static in ImageWorker, so only the first loader builds the cache and
        // later loaders share it; a memory class of 48, for example, gives 1024*1024*48/3 =
        // 16,777,216, a limit the cache counts in drawable bytes.
        if(mImageCache==null){
            //1M为1024*1024，缓存大小是应用程序的内存级别除以3
            int memSize = 1024*1024*Utils.getMemoryClass(context)/3;
            mImageCache = new ImageCache(context,CACHE_NAME,memSize);
        }
        mSpecialBookPathList = new ArrayList<String>();
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        return null;
    }

    @Override
    protected Drawable processDrawable(Object data) {
        Drawable result = null;
        Drawable origDrawable= null;
        // Without an achiever the result stays null, which the background task treats as nothing
        // to cache or show.
        if(mBookInfoAchiever!=null){
            origDrawable = mBookInfoAchiever.GetBookCover((String) data);

            if(origDrawable instanceof BitmapDrawable){
                // scale_mode 2 stretches a bitmap cover; any other mode crops it to fit.
                if(scale_mode == 2&&origDrawable!=null){
                    result = GetOptimizedMemoryAllocateDrawable_EXPLICIT((BitmapDrawable)origDrawable, OPTIMIZED_COVER_WIDTH, OPTIMIZED_COVER_HEIGHT);
                    
                }else if(origDrawable!=null){
                    result = GetOptimizedMemoryAllocateDrawable_CROP((BitmapDrawable)origDrawable, OPTIMIZED_COVER_WIDTH, OPTIMIZED_COVER_HEIGHT);
                }
            }else{
                // Non-bitmap covers, including a null cover, are passed through as fetched.
                result = origDrawable;
            }
        }

        return result;
    }

    /**@param  itemview as a item of grid*/
    public void loadDefaultDrawable(BookShelfItemView itemview){
        if(itemview!=null && mDefaultDrawable!=null){
            itemview.setBookCoverBg(mDefaultDrawable);
        }else{
        	Log.e(TAG, "itemview is null or mDefaultDrawable is null!");
        }
    }

    @Override
    public void setLoadingImage(Bitmap bitmap) {
        super.setLoadingImage(bitmap);
        // The same bitmap is also kept as mDefaultDrawable, which loadDefaultDrawable shows while
        // no achiever is set.
        mDefaultDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * 加载数据drawable.如果有缓存就直接从缓存中获取，没有缓存就加载一张默认的图片
     * @param data  数据
     * @param itemHolder item封面视图
     * @return 如果直接返回缓存，则返回true,其他两种情况均返回false
     */
    public boolean loadDrawable(String data, BookShelfItemView itemHolder){

        Drawable value ;
        boolean isSetFromCache = false;
        // No cover can be fetched without an achiever, so the item only gets the default drawable
        // and the method returns false.
        if(mBookInfoAchiever==null){
        	loadDefaultDrawable(itemHolder);
        }else{
        	if(mImageCache!=null){
                value = mImageCache.getDrawableFromMemCache(String.valueOf(data));
            }else{
                value = null;
            }
            // Paths of books with more than one cover are kept once each in
            // mSpecialBookPathList, for changeCoverRelease.
            if(itemHolder.bookInfo!=null&&itemHolder.bookInfo.coverCounts>1){
                if(!mSpecialBookPathList.contains(data)){
                    mSpecialBookPathList.add(data);
                }
            }

        	if(value!=null){//直接从缓存中去数据绘制，然后直接返回
        		isSetFromCache = true;
        		itemHolder.setBookCoverBg(value);
        	}else{  //没有缓存中的数据则默认绘制
		        // cancelPotentialWork returns false when the view already has a task for this same
		        // path, so no second task starts; otherwise any older task is cancelled and a new
		        // one begins.
		        if(cancelPotentialWork(data, itemHolder)){
		            asynLoading(data, itemHolder);
		        }
        	}
        }

        return isSetFromCache;
    }

    /**
     * 开启异步加载封面
     *
     * @param data 
     *            加载数据条目
     * @param itemHolder
     *            item封面视图
     */
    public void asynLoading(String data, BookShelfItemView itemHolder) {
        final BitmapWorkerTask task = new BitmapWorkerTask(itemHolder);
        AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
        // The plain loading bitmap is shown as a placeholder until the task delivers the cover.
        if(mLoadingBitmap!=null){
                itemHolder.setBookCoverBg(new BitmapDrawable(mContext.getResources(),mLoadingBitmap));
            }else{
            Log.e(TAG,"loadDrawable mLoadingBitmap is null");
        }
        //此处最好是把obj放到map中
        itemHolder.referanceDrawable = asyncDrawable;
        // execute must come after referanceDrawable is set, because the task's
        // getAttachedImageView compares the view's AsyncDrawable task with itself and would
        // otherwise skip processing.
        task.execute(data);
    }

    /**
     * 更换封面时，需要回收原来的缓存，
     *	有特殊书籍路径时只回收这些路径的缓存，否则release所有封面
     * 
     */
    public void changeCoverRelease() {
    	// clearPartCaches also recycles the bitmaps behind those entries, so those drawables must
    	// not be drawn again after this call.
    	if(mSpecialBookPathList.size()>0&&mImageCache!=null){
    		mImageCache.clearPartCaches(mSpecialBookPathList);
    	}else{
    		release();
    	}
    }

    /**
     * 清除所有封面缓存
     */
    public void release() {
    	if(mImageCache!=null){
    		mImageCache.clearCaches();
    	}
    }

    /**
     * Same effect as release: every cached cover is evicted.
     */
    public void clear() {
        release();
    }

   private Drawable GetOptimizedMemoryAllocateDrawable_CROP(BitmapDrawable  origDrawable,int reqWidth,int reqHeight)
    {
        int bitmap_w = origDrawable.getIntrinsicWidth();
        int bitmap_h = origDrawable.getIntrinsicHeight();

        // Covers that fit inside the cover size in both dimensions are returned unchanged.
        if(bitmap_w>OPTIMIZED_COVER_WIDTH || bitmap_h>OPTIMIZED_COVER_HEIGHT)
        {
            //optimize
            float scale_w = (float)bitmap_w/OPTIMIZED_COVER_WIDTH;
            float scale_h = (float)bitmap_h/OPTIMIZED_COVER_HEIGHT;
            float scale = scale_w;

            // The larger ratio is used so the whole image fits inside the cover, centred, with
            // transparent margins on the other axis; with a 100x150 cover and a 400x300 image,
            // scale is 4, the image becomes 100x75 and is drawn at bounds (0,37)-(100,112).
            if(scale_w<scale_h)
                scale = scale_h;

            Bitmap  optimizedBitmap = Bitmap.createBitmap(OPTIMIZED_COVER_WIDTH,OPTIMIZED_COVER_HEIGHT,
                    Bitmap.Config.ARGB_4444);

            Canvas  canvas = new Canvas(optimizedBitmap);

            bitmap_w/=scale;
            bitmap_h/=scale;

            origDrawable.setBounds((OPTIMIZED_COVER_WIDTH-bitmap_w)/2,(OPTIMIZED_COVER_HEIGHT-bitmap_h)/2,
                    (OPTIMIZED_COVER_WIDTH+bitmap_w)/2,(OPTIMIZED_COVER_HEIGHT+bitmap_h)/2);

            origDrawable.draw(canvas);

            BitmapDrawable optimizedRes = new BitmapDrawable(optimizedBitmap);

            origDrawable = optimizedRes;
        }

        return  origDrawable;
    }

    private Drawable GetOptimizedMemoryAllocateDrawable_EXPLICIT(BitmapDrawable  origDrawable,int reqWidth,int reqHeight)
    {
        int bitmap_w = origDrawable.getIntrinsicWidth();
        int bitmap_h = origDrawable.getIntrinsicHeight();

        // The oversized cover is drawn into a bitmap of exactly the cover size with full bounds,
        // so its aspect ratio is not kept; smaller covers are returned as given.
        if(bitmap_w>OPTIMIZED_COVER_WIDTH || bitmap_h>OPTIMIZED_COVER_HEIGHT)
        {
            //optimize
            Bitmap  optimizedBitmap = Bitmap.createBitmap(OPTIMIZED_COVER_WIDTH,OPTIMIZED_COVER_HEIGHT,
                    Bitmap.Config.ARGB_4444);

            Canvas  canvas = new Canvas(optimizedBitmap);

            origDrawable.setBounds(0,0,OPTIMIZED_COVER_WIDTH,OPTIMIZED_COVER_HEIGHT);
            origDrawable.draw(canvas);
            BitmapDrawable optimizedRes = new BitmapDrawable(optimizedBitmap);

            origDrawable = optimizedRes;

        }

        return  origDrawable;
    }

    /**
     * Static, so the mode applies to every ImageLoader at once; processDrawable reads it each time
     * a cover is processed.
     */
    public static void SetIconScaleMode(int scale_mode){
        ImageLoader.scale_mode = scale_mode;
    }

    public void setBookInfoAchiever(BookInfo.BookInfoAchiever<? extends BookInfo> bookInfoAchiever) {
        mBookInfoAchiever = bookInfoAchiever;
    }



}
