/*
 * Shows up to four game images, loaded by URL through a shared Volley ImageLoader, in a
 * ViewFlipper that the user pages through with horizontal flings, while a dots image marks the
 * current page. onCreate reads the four URLs and the starting page from the intent extras on first
 * launch, or from the saved state after recreation; onSaveInstanceState writes the same five keys
 * back. Touches reach one GestureDetector from the flipper's listener and from dispatchTouchEvent,
 * and its listener picks the slide animations, moves the flipper and redraws the dots. Resume and
 * pause are reported to AppsFlyer.
 */
package com.bradevik.hanchu.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.activities.login.AppControllerActivity;

public class ImageViewerActivity extends AppCompatActivity {

    Animation slideFromLeft, slideRight, slideFromRight, slideLeft;
    TouchImageViewActivity gameImage1, gameImage2, gameImage3, gameImage4;
    ViewFlipper viewFlipper;
    ImageView dotsImage;
    /**
     * Set when the activity object is constructed, before onCreate, so the AppControllerActivity
     * instance must already exist by then.
     */
    private ImageLoader imageLoader = AppControllerActivity.getInstance().getImageLoader();

    /**
     * Kept as fields rather than locals so that onSaveInstanceState can store them for recreation.
     */
    String GameImage1, GameImage2, GameImage3, GameImage4, ClickGameImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);

        dotsImage = (ImageView) findViewById(R.id.dotsImage);
        gameImage1 = (TouchImageViewActivity) findViewById(R.id.gameImage1);
        gameImage2 = (TouchImageViewActivity) findViewById(R.id.gameImage2);
        gameImage3 = (TouchImageViewActivity) findViewById(R.id.gameImage3);
        gameImage4 = (TouchImageViewActivity) findViewById(R.id.gameImage4);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                GameImage1 = null;
                GameImage2 = null;
                GameImage3 = null;
                GameImage4 = null;
                ClickGameImage = null;
            } else {
                GameImage1 = extras.getString("GameImage1");
                GameImage2 = extras.getString("GameImage2");
                GameImage3 = extras.getString("GameImage3");
                GameImage4 = extras.getString("GameImage4");
                ClickGameImage = extras.getString("ClickGameImage");
            }
        } else {
            // The values were stored with putString; reading them back with getSerializable and a
            // String cast works because String is Serializable, and a missing key gives null.
            GameImage1 = (String) savedInstanceState.getSerializable("GameImage1");
            GameImage2 = (String) savedInstanceState.getSerializable("GameImage2");
            GameImage3 = (String) savedInstanceState.getSerializable("GameImage3");
            GameImage4 = (String) savedInstanceState.getSerializable("GameImage4");
            ClickGameImage = (String) savedInstanceState.getSerializable("ClickGameImage");
        }


        // All four views share the one loader taken from the field above.
        gameImage1.setImageUrl(GameImage1, imageLoader);
        gameImage1.setErrorImageResId(R.drawable.hanchu_icon);

        gameImage2.setImageUrl(GameImage2, imageLoader);
        gameImage2.setErrorImageResId(R.drawable.hanchu_icon);

        gameImage3.setImageUrl(GameImage3, imageLoader);
        gameImage3.setErrorImageResId(R.drawable.hanchu_icon);

        gameImage4.setImageUrl(GameImage4, imageLoader);
        gameImage4.setErrorImageResId(R.drawable.hanchu_icon);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // The listener reads gestureDetector, which is only assigned a few lines below; this works
        // because onTouch can only run after onCreate has returned.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        customGestureDetector gestureListener = new customGestureDetector();
        gestureDetector = new GestureDetector(viewFlipper.getContext(), gestureListener);

        // Loaded once and reused on every fling: swiping right pairs in-from-left with
        // out-to-right, and swiping left uses the mirror pair.
        slideFromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);

        slideFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);

        // The values "1" to "4" select children 0 to 3, and the dots that match them. A null or
        // any other value leaves the flipper on its default child.
        if (ClickGameImage != null) {
            switch (ClickGameImage) {
                case "1":
                    viewFlipper.setDisplayedChild(0);
                    dotsImage.setImageResource(R.drawable.image_dots1);
                    break;
                case "2":
                    viewFlipper.setDisplayedChild(1);
                    dotsImage.setImageResource(R.drawable.image_dots2);
                    break;
                case "3":
                    viewFlipper.setDisplayedChild(2);
                    dotsImage.setImageResource(R.drawable.image_dots3);
                    break;
                case "4":
                    viewFlipper.setDisplayedChild(3);
                    dotsImage.setImageResource(R.drawable.image_dots4);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("GameImage1", GameImage1);
        outState.putString("GameImage2", GameImage2);
        outState.putString("GameImage3", GameImage3);
        outState.putString("GameImage4", GameImage4);
        outState.putString("ClickGameImage", ClickGameImage);
    }



    /**
     * showPrevious wraps in ViewAnimator, so from child 0 this goes to the last child, which is 3
     * when the flipper holds four children.
     */
    private void SwipeRight() {
        viewFlipper.setInAnimation(slideFromLeft);
        viewFlipper.setOutAnimation(slideRight);
        viewFlipper.showPrevious();
    }

    /**
     * Likewise showNext wraps from the last child back to child 0.
     */
    private void SwipeLeft() {
        viewFlipper.setInAnimation(slideFromRight);
        viewFlipper.setOutAnimation(slideLeft);
        viewFlipper.showNext();
    }

    private GestureDetector gestureDetector;
    class customGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal travel in pixels is compared and velocity is ignored. For example, a
            // fling from x=500 to x=350 moves 150, which exceeds 100 and shows the next child; a
            // move of 80 either way changes nothing.
            float sensitvity = 100;
            if ((e1.getX() - e2.getX()) > sensitvity) {
                SwipeLeft();
            } else if ((e2.getX() - e1.getX()) > sensitvity) {
                SwipeRight();
            }

            // The dots are read back from the flipper's actual child after any move, so a wrap
            // from child 0 to child 3 shows the fourth dots image; a child index of 4 or more
            // leaves the dots as they were.
            if (viewFlipper.getDisplayedChild() == 0) {
                dotsImage.setImageResource(R.drawable.image_dots1);
            } else if (viewFlipper.getDisplayedChild() == 1) {
                dotsImage.setImageResource(R.drawable.image_dots2);
            } else if (viewFlipper.getDisplayedChild() == 2) {
                dotsImage.setImageResource(R.drawable.image_dots3);
            } else if (viewFlipper.getDisplayedChild() == 3) {
                dotsImage.setImageResource(R.drawable.image_dots4);
            }
            // Always reports the fling as handled, even when the travel was too short to move.
            return true; } }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the detector before normal dispatch, so flings are seen even
        // when a child view consumes the event; the method then always returns true whatever the
        // children did.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the pause call below so the AppsFlyer library sees each visible period of
        // this activity.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }
}
