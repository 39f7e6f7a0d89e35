/*
 * Renders one basket row with icon, name, count and price, where a discount shows the original
 * price struck through next to the paid price. The row switches between a normal state and an edit
 * state that reveals an edit panel with +/- buttons. setup must run on the inflated cell before
 * setModel or setState; it finds the child views, creates the editParent layer and inflates an
 * edit layout chosen by ProgramVariables.isMealBox(). In the MealBox variant, edit slides
 * frontParent 70dp left and scales the panel with backAnim; otherwise editParent itself slides in
 * from the left. The count lives with the Listener: the buttons ask it to change the count, then
 * read it back to redraw.
 */
package com.ixnovik.mealbox.UI.basket;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.ImageButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.AnimationTrigger;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SolidAnimationTrigger;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;

public class BasketCell extends RelativeLayout {
    public Listener listener;
    public ImageButton icon;
    public TextView labelName;
    public TextView labelPrice, labelPrice2;
    public CountView labelCount;
    /**
     * Set by setModel; updatebackcount reads item.pinfo, so a model must be set before the
     * non-MealBox cell enters edit.
     */
    Models.ProductInfoWithCount item;
    public int index;
    /**
     * A single span instance is applied to every cell's struck-through price.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    public enum State {
        normal, edit
    }

    /**
     * Null until setup resets it; setState acts only when the requested state differs from this
     * value.
     */
    private State state;

    class Edit {
        public ImageButtonPlus buttonDec;
        public ImageButtonPlus buttonInc;
        public ImageButtonPlus buttonRemoveAll;
        public TextView cost;
        public TextView count;
        public ViewGroup view;
    }

    public BasketCell(Context context) {
        super(context);
    }

    public BasketCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasketCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    RelativeLayout editParent;
    private Edit edit;
    private RelativeLayout frontParent;

    public void setup(final Activity activity, Listener listener) {
        this.listener = listener;
        icon = (ImageButton) findViewById(R.id.icon);
        labelCount = (CountView) findViewById(R.id.label_count);
        labelName = (TextView) findViewById(R.id.label_name);
        labelPrice = (TextView) findViewById(R.id.label_price);
        labelPrice2 = (TextView) findViewById(R.id.label_type);
        setClipChildren(false);
        setClipToPadding(false);

        editParent = new RelativeLayout(getContext());

        // editParent is added last, so it starts above the existing children.
        addView(editParent);
        this.editParent.setLayoutParams(CommonVisualGenerator.getShared().generateLayLeftRelativeLayoutParameters(0, 0));
        this.editParent.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
        editParent.setClipChildren(false);
        editParent.setClipToPadding(false);

        // MealBox moves editParent to index 0 so the front content draws over it; the other
        // variant keeps it on top.
        if(ProgramVariables.isMealBox())
            moveToBack(editParent);
        else
            editParent.bringToFront();
        // The listener is told before the cell enters edit; leaving edit through this label sends
        // no callback.
        labelCount.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (state == State.edit) setState(State.normal, true);
                else {
                    listener.beginEditing(BasketCell.this);
                    setState(State.edit, true);
                }
            }
        });

        edit = new Edit();
        int editRes = R.layout.pl_cell_back;
        if(ProgramVariables.isMealBox())
            editRes = R.layout.bs_product_cell_edit_mb;
        // Inflated without a parent, so its layout params are assigned in editViewToParent when it
        // is attached.
        edit.view = (ViewGroup) CommonFunctions.getInflater(activity).inflate(editRes, null);
        edit.buttonInc = (ImageButtonPlus) edit.view.findViewById(R.id.button_add);
        edit.buttonDec = (ImageButtonPlus) edit.view.findViewById(R.id.button_remove);
        if(!ProgramVariables.isMealBox())
        {
            edit.cost = (TextView) edit.view.findViewById(R.id.label_cost);
            edit.count = (TextView) edit.view.findViewById(R.id.label_unit_type);
        }
        else
        {
            frontParent = (RelativeLayout) findViewById(R.id.front_parent);
            shadow = edit.view.findViewById(R.id.shadow);
        }
        // Tapping the edit panel's background reports finishEditingByClick and then animates back
        // to normal.
        edit.view.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                listener.finishEditingByClick(BasketCell.this);
                setState(State.normal, true);
            }
        });
        edit.buttonInc.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                alterCount(1);
            }
        });
        edit.buttonDec.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                alterCount(-1);
            }
        });
        // Clearing the state lets setState(normal, false) pass its equality check and place the
        // views without animation.
        state = null;
        setState(State.normal, false);
    }

    /**
     * The listener's return value is ignored; updatebackcount reads the current count back through
     * getCount.
     */
    void alterCount(int p) {
        listener.alterCount(this, p);
        updatebackcount();
    }

    void editViewToParent(boolean add) {
        // Acts only when the attach state differs from the request: add with no parent attaches,
        // remove with a parent detaches, and any other call does nothing, so repeated calls are
        // harmless.
        if (((edit.view.getParent() == null) == add)) {
            if (add) {
                if(ProgramVariables.isMealBox())
                {
                    LayoutParams lp = CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters();
                    edit.view.setLayoutParams(lp);
                    editParent.addView(edit.view);
                }
                else
                {
                    float w = getWidth();
                    float epw = editParent.getWidth();
                    float eph = editParent.getHeight();
                    LayoutParams lp = new LayoutParams((int) (w - epw), (int) eph);
                    lp.leftMargin = (int) (epw - w);
                    lp.rightMargin = -(int) -(epw);
                    lp = CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters();
                    edit.view.setLayoutParams(lp);
                editParent.addView(edit.view);
                }
            } else {
                editParent.removeView(edit.view);
            }
        }
    }

    /**
     * Only the non-MealBox layout has cost and unit labels. Cost is UnitPrice times count, e.g.
     * 250 × 3 = 750, formatted by kurusToTLText.
     */
    void updatebackcount() {
        int count = listener.getCount(this);
         if(!ProgramVariables.isMealBox()) {
            edit.count.setText(ProductListManager.getTextForBackType(item.pinfo.UnitType, count));
            edit.cost.setText("" + CommonFunctions.kurusToTLText(item.pinfo.UnitPrice * count));
         }
        labelCount.setCount(count);
    }

    /**
     * bringChildToFront moves the first child to the end, so repeating it index times rotates the
     * target to position 0 and keeps the others in order. For example, [A,B,E] with E at 2 becomes
     * [B,E,A], then [E,A,B].
     */
    private void moveToBack(View currentView) {
        ViewGroup vg = (ViewGroup) currentView.getParent();
        int index = vg.indexOfChild(currentView);
        for(int i = 0; i < index; i++) {
            vg.bringChildToFront(vg.getChildAt(0));
        }
    }

    public void setModel(Models.ProductInfoWithCount item) {
        this.item = item;
        labelCount.setCount(item.count);
        labelName.setText(item.fullName);

        // With a discount, the struck price is totalprice + totaldiscount and labelPrice2 shows
        // totalprice. For example, 900 and 100 show 1000 struck and 900.
        if (item.totaldiscount != 0) {

            String s = (CommonFunctions.kurusToTLText(item.totalprice + item.totaldiscount));
            // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next
            // line needs.
            labelPrice.setText(s, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) labelPrice.getText();
            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, (s).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            labelPrice2.setText(CommonFunctions.kurusToTLText(item.totalprice));
        } else {
            labelPrice.setText(CommonFunctions.kurusToTLText(item.totalprice));
            labelPrice2.setText("");
        }

        // Clearing the bitmap first keeps a recycled cell from showing the previous product's
        // image while the new one loads.
        icon.setImageBitmap(null);
        item.pinfo.midIconImage.loadImageFor(icon);
    }

    public State getState() {
        return state;
    }

    public Models.ProductInfoWithCount getModel() {
        return item;
    }

    /**
     * In the non-MealBox variant, editParent rests at x = -width + 1 in normal (e.g. -1079 for a
     * 1080 px cell) and at 0 in edit.
     */
    public void setState(State p, final boolean animation) {
        if(ProgramVariables.isMealBox())
            setStateMB(p,animation);
        else if (p != state) {
            state = p;
            float xpos = 0;
            switch (p) {
                case normal:
                    // Without animation the panel is detached at once; with animation it stays
                    // attached during the slide and is detached in onAnimationEnd.
                    if (!animation)
                        editViewToParent(false);
                    xpos = -getWidth() + 1;
                    break;
                case edit:
                    xpos = 0;
                    updatebackcount();
                    editViewToParent(true);
                    // editParent is placed at the normal position first, so the animation slides
                    // it in from the left to 0.
                    SolidAnimationTrigger.setViewPos(editParent, -getWidth() + 1, 0);
                    break;
            }
            if (animation) {
                ValueAnimator va = SolidAnimationTrigger.translateViewTo(editParent, (int) xpos, 0);
                va.addListener(new Animator.AnimatorListener() {
                    @SuppressLint("NewApi")
                    public void onAnimationStart(Animator arg0) {
                    }

                    @SuppressLint("NewApi")
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @SuppressLint("NewApi")
                    public void onAnimationEnd(Animator arg0) {
                        // Reads state when the animation ends, so if the state changed
                        // mid-animation, the attachment follows the latest state.
                        editViewToParent(state == State.edit);
                    }

                    @SuppressLint("NewApi")
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
            } else
                SolidAnimationTrigger.setViewPos(editParent, (int) xpos, 0);

        }
    }

    void setStateMB(State p, final boolean animation) {
        if (p != state) {
            // 70dp converted to pixels; in edit, frontParent shifts left by this amount to uncover
            // the panel.
            int  moveAmount = CommonVisualGenerator.dp2pxInt(70,getContext());
            state = p;
            int targetX=0;
            switch (p) {
                case normal:
                    // reversed makes backAnim run from full size down to 80%; entering edit clears
                    // it so the panel grows from 80% to full.
                    setReversed(true);
                    if (!animation)
                        editViewToParent(false);
                    break;
                case edit:
                    targetX = -moveAmount;
                    editViewToParent(true);
                    setReversed(false);
                    break;
            }
            if (animation) {
                int animTime = 200;
                backAnim.setDuration(animTime);
                edit.view.startAnimation(backAnim);
                // Both animations last 200 ms; AnimationTrigger takes the duration in seconds,
                // hence 0.2.
                TranslateAnimation anim = AnimationTrigger.translateViewTo(frontParent, targetX, 0, 0, 0, animTime/1000f, animTime/1000f);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        // The panel is detached here only if the cell is still in normal when the
                        // slide finishes.
                        editViewToParent(state == State.edit);
                    }
                });
            } else {
                // Without animation frontParent jumps straight to its target; the panel was
                // already attached or detached above.
                AnimationTrigger.setViewX(frontParent, targetX);
            }
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public interface Listener {
        int alterCount(BasketCell sender, int amount);

        int getCount(BasketCell sender);

        void beginEditing(BasketCell sender);

        void finishEditingByClick(BasketCell sender);
    }

    Interpolator interpolator = new BounceInterpolator();
    private boolean reversed;


    View shadow;
    // Scales the edit view between 80% and full size and fades the shadow accordingly
    Animation backAnim = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The matrix scales about the top-left corner, then shifts down by half the lost
            // height so the panel stays vertically centred. For example, height 200 at scale 0.8
            // shifts 20 px, spanning 20–180. The shadow is opaque at the smallest scale and
            // transparent at full size.
            float height = editParent.getHeight();
            if(reversed)
               interpolatedTime= 1-interpolatedTime;
            Matrix matrix = t.getMatrix();

            float scl = 0.8f+interpolatedTime*.2f;
            matrix.setScale(scl, scl);
            matrix.postTranslate(0,0.5f*height*(1-scl));
            shadow.setAlpha(1-interpolatedTime);
        }
    };
}
