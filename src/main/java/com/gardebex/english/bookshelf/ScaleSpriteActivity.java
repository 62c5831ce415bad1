/*
 * Shows a book's large cover in a popup that grows out of the start point and thumbnail size
 * passed in the intent extras, and closes it when a touch is released. onCreate reads the screen
 * size and the extras, then loads and decodes the cover and sizes the image and its frame to the
 * bitmap. After 600 ms it runs showContent, which builds the grow animation from those fields.
 * onDestroy recycles the decoded bitmap.
 */
package com.gardebex.english.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardebex.dictation.R;
import com.gardebex.english.dictation.BaseActivity;

public class ScaleSpriteActivity extends BaseActivity
{
    /**
     * Encoded cover bytes as returned by GetBookBigCover; initView decodes them into mBitmap.
     */
    private byte[] mBitmapData = null;
    /**
     * Start point in pixels, from extras lu_x and lu_y; showContent and closeScaleSprite subtract
     * the frame's window location from it to get the slide offset.
     */
    private float mStart_x = 0;
    private float mStart_y = 0;
    /**
     * Thumbnail size from the extras (default 180 by 240); divided by the image's laid-out size it
     * gives the scale the grow starts from and the shrink ends at.
     */
    private int mBookWidth = 0;
    private int mBookHeight = 0;
    /**
     * Display size in pixels; it supplies the start point defaults when the extras lack lu_x or
     * lu_y.
     */
    private float mScreenWidth = 0;
    private float mScreenHeight = 0;

    private ImageView mBackImg = null;
    private Bitmap mBitmap = null;

    private RelativeLayout mBackGround = null;
    private RelativeLayout mBackLayout = null;

    private int mBookCoverType = 2;

    private String mBookPathName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scalesprite);

        mBackGround = (RelativeLayout) findViewById(R.id.backGroundId);
        mBackLayout = (RelativeLayout) findViewById(R.id.backLayoutId);

        mBackImg = (ImageView) findViewById(R.id.backImgId);

        getIntentData();

        initView();

        // The delay lets the layout pass run first: showContent divides by mBackImg.getWidth() and
        // getHeight(), and these read 0 until the views are laid out.
        mBackLayout.postDelayed(new Runnable(){

            @Override
            public void run()
            {
                showContent();
            }}, 600);
    }

    private void initView()
    {
        DictationBookInfoAchiever mBookInfoAchiever = new DictationBookInfoAchiever();
        mBookInfoAchiever.setmCoverType(mBookCoverType);
        mBitmapData = mBookInfoAchiever.GetBookBigCover(mBookPathName);
        // finish() only schedules the close, so onCreate still goes on to post showContent.
        if(null == mBitmapData)
        {
            finish();
        }else
        {
            mBitmap = BitmapFactory.decodeByteArray(mBitmapData, 0, mBitmapData.length);
            if(null == mBitmap)
            {
                finish();
                return;
            }
            setLayoutParams(mBackImg, mBitmap.getWidth(), mBitmap.getHeight());

            // The frame is 6 px wider and taller than the image, which leaves room for its white
            // background around the cover.
            setLayoutParams(mBackLayout, mBitmap.getWidth()+6, mBitmap.getHeight()+6);
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Recycling frees the pixel memory at once; the null check covers the case where decoding
        // never produced a bitmap.
        if(mBitmap!=null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void getIntentData()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        Bundle bundle = getIntent().getExtras(); 
        // Without lu_x and lu_y the animation starts from the bottom centre of the screen, for
        // example (540, 1920) on a 1080 by 1920 display.
        mStart_x = bundle.getFloat("lu_x", mScreenWidth/2);
        mStart_y = bundle.getFloat("lu_y", mScreenHeight);
        mBookWidth = bundle.getInt("bookWidth", 180);
        mBookHeight = bundle.getInt("bookHeight", 240);

        mBookCoverType = bundle.getInt("bookCoverType", 2);

        mBookPathName = bundle.getString("bookPathName");
    }

    private void setLayoutParams(View view, int width, int height)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    private void showContent()
    {
        final int[] imgLocation = new int[] { (int) mStart_x, (int) mStart_y };
        final int[] viewLocation = new int[2];;
        // Offsets are the start point minus the frame's window position. A start of (100, 500)
        // with the frame at (60, 200) gives (40, 300), so the frame begins shifted by that much
        // and slides to its own place. A 180 by 240 thumbnail over a 360 by 480 image gives a
        // starting scale of 0.5 on both axes, growing to 1 around pivot (40, 300).
        mBackLayout.getLocationInWindow(viewLocation);
        mBackLayout.setBackgroundResource(R.drawable.white0);
        mBackImg.setBackgroundDrawable(new BitmapDrawable(mBitmap));
        // The alpha byte 0x7f dims everything behind the popup with roughly half-opaque black.
        mBackGround.setBackgroundColor(0x7f000000);
        Animation animSet = sacleOutView(imgLocation[0] - viewLocation[0], 0,
                imgLocation[1] - viewLocation[1], 0,
                (float) (mBookWidth*1.0 / mBackImg.getWidth()),
                (float) (mBookHeight*1.0 / mBackImg.getHeight()),
                imgLocation[0] - viewLocation[0],
                imgLocation[1] - viewLocation[1], 600);
        mBackLayout.startAnimation(animSet);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // The activity only receives touches that no child view consumed, so lifting a finger on
        // the dim area or on the cover closes the popup.
        if(event.getAction()==MotionEvent.ACTION_UP)
        {
            finish();
        }
        return super.onTouchEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        event.getAction();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reverses showContent: it slides the frame back to the start point and shrinks it to
     * thumbnail scale over 800 ms. finish() is called only in onAnimationEnd, so the popup stays
     * visible until the shrink completes.
     */
    private void closeScaleSprite()
    {
        final int[] imgLocation = new int[] { (int) mStart_x,(int) mStart_y };
        final int[] viewLocation = new int[2];
        mBackLayout.getLocationInWindow(viewLocation);
        Animation animSet = sacleInView(0,imgLocation[0] - viewLocation[0], 
                0,imgLocation[1] - viewLocation[1], 
                (float) (mBookWidth*1.0)/ mBackImg.getWidth(),
                (float) (mBookHeight*1.0) / mBackImg.getHeight(),
                imgLocation[0] - viewLocation[0], imgLocation[1] - viewLocation[1], 800);
        mBackLayout.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                finish();
            }});
    }

    /**
     * Runs a translate and a scale together for duration ms; the scale goes from 1 to (xRate,
     * rate) around the pivot (xTypeValue, yTypeValue), given in the view's own pixels.
     */
    private Animation sacleInView(int fromX, int toX, int fromY, int toY,
            float xRate,
            float rate, float xTypeValue, float yTypeValue, int duration)
    {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
                toX, fromY, toY);
        translateAnimation.setDuration(duration);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, xRate,
                1, rate, xTypeValue, yTypeValue);
        scaleAnimation.setDuration(duration);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }

    /**
     * Mirrors sacleInView as a grow. Because the set is built with AnimationSet(true), the
     * OvershootInterpolator drives every child, so the slide and scale pass their end values
     * slightly before settling.
     */
    private Animation sacleOutView(int fromX, int toX, int fromY, int toY,
            float xRate, float yRate, float xTypeValue, float yTypeValue, int duration)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new OvershootInterpolator());
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
                toX, fromY, toY);
        translateAnimation.setDuration(duration);
        ScaleAnimation scaleAnimation = new ScaleAnimation(xRate, 1, yRate,
                1, xTypeValue, yTypeValue);
        scaleAnimation.setDuration(duration);
        // A second scale from 1 to 1, with its pivot given as fractions of the view taken from the
        // start point's share of the screen; it begins once the main motion ends and lasts 80 ms.
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 1, 1, 1,
                Animation.RELATIVE_TO_SELF, mStart_x / dm.widthPixels,
                Animation.RELATIVE_TO_SELF, mStart_y / dm.heightPixels);
        scaleAnimation2.setDuration(80);
        scaleAnimation2.setStartOffset(duration);
        // The fade from 0.3 to 1 begins 200 ms in and lasts duration + 200 ms. For a duration of
        // 600 it runs from 200 to 1000 ms, outlasting the motion by 400 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(duration + 200);
        alphaAnimation.setStartOffset(200);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }
}
