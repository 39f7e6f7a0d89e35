/*
 * Adds itself to a given RelativeLayout and fills it as a panel that slides sideways. Open sits at
 * position 0; closed sits one parent width to the right and is then hidden. The content fills the
 * panel apart from a leftOffset-based left margin, and a transparent button laid out from
 * leftOffset closes the panel on tap if the listener allows. With gestures on, a MotionTracker
 * lets the user drag the panel, and on release it opens or closes by velocity and the listener's
 * answer. The listener hears about every close.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.UI.AnimationTrigger;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.Domain.UI.MotionAction;
import com.ixnovik.mealbox.Domain.UI.MotionListener;
import com.ixnovik.mealbox.Domain.UI.MotionTracker;

public class RightSideView extends RelativeLayout{
    public boolean interceptEnabled = true;
    float leftOffset = 0;
    private RelativeLayout parent;
    private int state;
    View invisibleCloseButton;
    Button button;

    /**
     * Fills in defaults and delegates to the longer constructors; the longest one turns gestures
     * on.
     */
    public RightSideView(Context context,View content,RelativeLayout parent,float leftOffset){
        this(context,content,parent,leftOffset,0);
    }
    public RightSideView(Context context,View content,RelativeLayout parent,float leftOffset,float topOffset){
        this(context,content,parent,leftOffset,topOffset,new Margins());
    }

    public RightSideView(Context context,View content,RelativeLayout parent,float leftOffset,float topOffset,Margins margins){
        this(context,content,parent,leftOffset,topOffset,margins,true);
    }
    /**
     * Sums the deltas applied during the current drag and is reset to 0 when a drag starts.
     */
    float prevdx;
    public RightSideView(Context context,  View content, RelativeLayout parent, float leftOffset, float topOffset, Margins margins, boolean useGesture) {
        super(context);
        this.leftOffset = leftOffset;
        this.parent = parent;
        button   = new Button(context);

        setBackgroundColor(Color.TRANSPARENT);
        // The view adds itself to parent here, so adding it again elsewhere would throw, since a
        // view can have only one parent.
        parent.addView(this);

        setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(new Margins(0,0,0,0)));

        addView(button);


        button.setBackgroundColor(Color.TRANSPARENT);

        button.setLayoutParams(CommonVisualGenerator.getShared().generateLayLeftRelativeLayoutParameters(0,leftOffset));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener==null||listener.shouldClose(CloseReason.InvisibleButton)){
                    setState(STATE_CLOSED, true);
                }
            }
        });

        addView(content);
        // The Margins object passed in is changed in place: its left side grows by leftOffset
        // before it sets the content's layout.
        margins.left+=leftOffset;
        content.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(margins));
        // Starts closed without animation, which positions the view at the parent's current width
        // and hides it. No listener is set yet, so closed is not called here.
        setState(STATE_CLOSED, false);
        if(useGesture)
            mt = new MotionTracker(context, new MotionListener() {
                @Override
                public void onMove(MotionAction action, MotionTracker mt) {
                    switch (action){
                        case Start:
                            prevdx = 0;
                            break;
                        case Move:
                            float dx = mt.getDeltaX();
                            setTranslationX(getTranslationX()+dx+prevdx);
                            prevdx+=dx;
                            break;
                        case Cancel:
                        case End:
                            // A leftward X velocity below -0.01, or a listener refusing the swipe
                            // close, opens the panel; otherwise it closes. The velocity is passed to
                            // the animation.
                            if (mt.getVelocityX() < -0.01f||(listener!=null&&!listener.shouldClose(CloseReason.Swipe))){
                                setState(RightSideView.STATE_OPEN,true,mt.getVelocityX());
                            }
                            else{
                                setState(RightSideView.STATE_CLOSED, true,mt.getVelocityX());
                            }
                            break;
                    }

                }
            }, MotionTracker.Mode.X);
    }

    MotionTracker mt;
    /**
     * With a tracker, every touch goes to it and is consumed; without one, the default handling
     * applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        if(mt==null) {
            ret = super.onTouchEvent(event);

        }
        else{
            mt.onTouch(this,event);
            ret = true;
        }
        return ret;
    }

    /**
     * With interceptEnabled off, touches right of leftOffset reach the children untouched. Other
     * touches feed the tracker, which takes the gesture from the children once it reports
     * Motioning.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret;
        if(interceptEnabled||!(ev.getX()>leftOffset)) {
            if(mt==null)
                ret = super.onInterceptTouchEvent(ev);
            else{
                mt.onInterceptTouch(this, ev);

                ret = mt.getState()== MotionTracker.State.Motioning;
            }


        }
        else{
            ret = false;
        }

        return ret;
    }

    public final static int STATE_OPEN = 1;
    public final static int STATE_CLOSED = 0;
    public void setState(final int state,boolean animation){
        setState(state, animation, 0f);
    }
    /**
     * If the view was hidden, it is first placed at the start point: 0 for a close, the parent's
     * width for an open. The target is the parent's width when closing and 0 when opening, both
     * read at call time.
     */
    public void setState(final int state,boolean animation,float velocity){

        float target = 0;
        float startof = 0;
        boolean prevVisible = getVisibility()==VISIBLE;
        setVisibility(View.VISIBLE);

        switch (state) {
            case STATE_CLOSED:
                target = parent.getWidth();
                startof = 0;
                break;
            case STATE_OPEN:
                target = 0;
                startof = parent.getWidth();
                break;
        }
        if (!prevVisible) {
            AnimationTrigger.setViewPos(this, (int) startof, 0);
        }
        this.state = state;
        // fstate keeps the requested state for the animation callback. That way the view is hidden
        // only when a close animation ends, even if state has changed since.
        final int fstate = this.state;
        if(animation){



            TranslateAnimation ta = AnimationTrigger.translateViewTo(this, (int) target, 0, velocity, 0);

            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(fstate ==STATE_CLOSED){
                        setVisibility(View.GONE);
                    }
                }
            });
        }
        else{
            AnimationTrigger.setViewPos(this,(int)target,0);
            if(fstate ==STATE_CLOSED)
                setVisibility(View.GONE);
        }

        // closed is called as soon as a close is asked for, before any animation ends, and also
        // when the panel was already closed.
        if(listener!=null&&this.state==STATE_CLOSED){
            listener.closed(this);
        }
    }
    public boolean isOpen(){
        return state==STATE_OPEN;
    }

    private Listener listener;
    /**
     * Tells shouldClose whether the close came from tapping the strip or from releasing a drag.
     */
    public enum CloseReason{
        InvisibleButton,
        Swipe
    }
    /**
     * shouldClose can veto a close. Refusing after a swipe reopens the panel; refusing after a tap
     * leaves it as it is.
     */
    public interface Listener{
        public void closed(RightSideView rsv);
        public boolean shouldClose(CloseReason reason);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
