/*
 * Moves views through their translation properties and plays matching animations. Positions here
 * are translationX and translationY truncated to int, not layout coordinates. translateViewTo sets
 * the final translation at once, then runs a TranslateAnimation from the old spot back to zero
 * offset, with a duration from calculateDuration. flipViews chains two Flip3dAnimation halves:
 * when the first one, on from, ends, its callback hides from, shows to and runs the second one on
 * to. Durations passed in are in seconds.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.graphics.Camera;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class AnimationTrigger {

    public static TranslateAnimation translateViewBy(View view, int deltaX, int deltaY){
        int x = getViewX(view);
        int y = getViewY(view);
        return translateViewTo(view, x+deltaX, y+deltaY);
    }

    public static TranslateAnimation translateViewTo(View view, int x, int y){
        return translateViewTo(view, x, y, 0, 0);
    }

    public static TranslateAnimation translateViewTo(View view, int x, int y, float velX, float velY){
        return translateViewTo(view, x, y, velX, velY, 0.05f, 0.3f);
    }

    /**
     * dx and dy are read before setViewPos moves the view, so the animation starts at offset
     * -dx,-dy, where the view was, and slides to 0. For example, translation 100 and target 40
     * give dx -60: the view jumps to 40 and is drawn moving from 100 back to 40.
     */
    public static TranslateAnimation translateViewTo(View view, int x,
                                                     int y, float velX, float velY, float minDuration, float maxDuration){

        float dx = x - getViewX(view);
        float dy = y - getViewY(view);

        float duration = calculateDuration(dx, dy, velX, velY, minDuration, maxDuration);

        TranslateAnimation ta = new TranslateAnimation(-dx, 0, -dy, 0);
        ta.setDuration((long)(1000*duration));

        setViewPos(view, x, y);
        view.startAnimation(ta);

        return ta;
    }

    /**
     * Adds the components instead of taking vector lengths, so opposite signs cancel: dx 50 and dy
     * -50 give 0, which becomes the minimum. Speed is floored at 0.1 so the division never hits
     * zero. With the default limits, dx 100 and no velocity give 1000 s, clamped to 0.3, while
     * velX 1000 gives 0.1.
     */
    public static float calculateDuration(float dx, float dy, float velX, float velY, float minDuration, float maxDuration){

        float vel = Math.max(Math.abs(velX + velY), 0.1f);
        float dur = Math.abs(dx+dy) / vel;

        return Math.min(Math.max(dur, minDuration), maxDuration);
    }

    public static float calculateDurationOld(float dx, float dy, float velX, float velY, float minDuration, float maxDuration){
        float dot = dx*velX + dy*velY;
        float da = (float)Math.sqrt(dx*dx + dy*dy);
        float absVel = dot / da;
        float duration;
        if (da/minDuration < absVel){
            duration = minDuration;
        }
        else if(da/maxDuration > absVel){
            duration = maxDuration;
        }
        else{
            duration = da/absVel;
        }
        return duration;
    }

    /**
     * Truncates toward zero, so 12.9 reads as 12.
     */
    public static int getViewX(View view) {
        return (int)view.getTranslationX();
    }

    public static int getViewY(View view) {
        return (int)view.getTranslationY();
    }

    public static void translateViewX(View view, int x){
        translateView(view, x, 0);
    }

    /**
     * Relative move that adds to the current translation; setViewX and setViewPos turn an absolute
     * target into such a delta.
     */
    public static void translateView(View view, int x, int y){
        view.setTranslationX(x + view.getTranslationX());
        view.setTranslationY(y + view.getTranslationY());
    }

    public static void setViewX(View view, int x){
        translateViewX(view, x - getViewX(view));
    }

    public static void setViewPos(View view, int x, int y){
        translateView(view, x - getViewX(view), y - getViewY(view));
    }

    public static void flipViews(View from, View to, float duration){
        flipViews(from, to, duration, false);
    }

    public static void flipViews(View from, View to, float duration, boolean reversed){
        flipViews(from, to, duration, reversed, null);
    }

    /**
     * from's width and height, read now, set the center arguments of both halves and the depth
     * zMove, so from should already be laid out.
     */
    public static void flipViews(final View from, final View to, final float duration, final boolean reversed, final Animation.AnimationListener listener){
        final int w = from.getWidth();
        final int h = from.getHeight();
        // Each half gets half the time: 0.6 s gives two halves of 300 ms.
        final long dur = (long)((1000 * duration) * 0.5f);
        final float angle1, angle2;
        final float zMove = w * 0.7f;
        // reversed only swaps the signs of the two angles.
        if (reversed){
            angle1 = -90;
            angle2 = 90;
        }
        else{
            angle1 = 90;
            angle2 = -90;
        }
        final Flip3dAnimation with90 = new Flip3dAnimation(0, angle1, w * 0.5f, h * 0.5f);
        with90.setDuration(dur);
        with90.extraModify = new Flip3dAnimation.ExtraModify() {

            @Override
            public void modify(float interpolatedTime, Transformation t,
                               Camera cam) {
                // Pushes the camera back as the first half runs, reaching zMove, which is 0.7 of
                // from's width, at its end.
                cam.translate(0, 0, zMove * interpolatedTime);
            }
        };
        with90.setInterpolator(new DecelerateInterpolator());
        with90.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null){
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Flip3dAnimation rotation = new Flip3dAnimation(angle2, 0, w * 0.5f, h * 0.5f);
                rotation.setDuration(dur);
                rotation.extraModify = new Flip3dAnimation.ExtraModify() {

                    @Override
                    public void modify(float interpolatedTime, Transformation t, Camera cam) {
                        cam.translate(0, 0, zMove * (1 - interpolatedTime));
                    }
                };
                // The caller's listener hears the start from the first half and the end from the
                // second; repeats are never passed on.
                if (listener != null){
                    rotation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            listener.onAnimationEnd(animation);
                        }
                    });
                }
                rotation.setInterpolator(new AccelerateInterpolator());
                from.setVisibility(View.GONE);
                to.setVisibility(View.VISIBLE);
                to.startAnimation(rotation);
            }
        });
        from.startAnimation(with90);
    }
}
