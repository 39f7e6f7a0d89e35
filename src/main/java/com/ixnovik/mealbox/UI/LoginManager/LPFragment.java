/*
 * A RelativeLayout whose single progress value drives its vertical offset, opacity and scale
 * together, for page transitions in the login screens.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LPFragment extends RelativeLayout {
    float prog1 = 0;

    public LPFragment(Context context) {
        super(context);
    }

    public LPFragment(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public LPFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getProg1() {
        return prog1;
    }

    /**
     * With a height of 800, prog1 0.5 gives Y 100, alpha 0.5 and scale 0.95, and prog1 -1 gives Y
     * -200, alpha 0 and scale 0.9. Because the absolute value is used, fading and shrinking look
     * the same in both directions.
     */
    public void setProg1(float prog1) {
        this.prog1 = prog1;

        int height = getHeight();
        // moves far off screen until the view has been laid out
        this.setY(height > 0 ? (0.25f * prog1 * height) : -9999 );

        float mvalue = Math.abs(prog1);

        this.setAlpha(1.0f-mvalue);
        this.setScaleX(1.0f-0.1f*mvalue);
        this.setScaleY(1.0f-0.1f*mvalue);
    }
}
