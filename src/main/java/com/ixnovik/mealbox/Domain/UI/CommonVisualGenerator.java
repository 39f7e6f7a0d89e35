/*
 * Lazily created shared holder of a few colors, of dp-to-pixel helpers and of factories for
 * RelativeLayout parameters. These parameters pin a view to one edge or to all edges, or set a
 * list row height. The parameter factories take pixel sizes, so dp values go through dp2px or
 * dp2pxInt first, as addBackgroundLinesToBottom does. The RelativeLayout rules only take effect
 * when the view is added to a RelativeLayout.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class CommonVisualGenerator {

    private static CommonVisualGenerator shared = null;

    /**
     * Public and mutable; addBackgroundLinesToBottom reads the darker and lighter values each time
     * it runs.
     */
    public int colorCategoryBackground = Color.argb(255, 50, 50, 50);
    public int colorCategoryBackgroundDarker = Color.argb(255, 10, 255, 200);
    public int colorCategoryBackgroundLighter = Color.argb(255, 178, 0, 0);
    public int colorCheckoutSideViewBackground = Color.argb(255, 200, 200, 150);

    public static CommonVisualGenerator getShared(){
        if (shared == null){
            shared = new CommonVisualGenerator();
        }
        return shared;
    }

    private CommonVisualGenerator() {

    }

    /**
     * Adds two 1 dp strips across the bottom: the darker one on the edge and the lighter one 1 dp
     * above it. Both are added after existing children, so they draw over them.
     */
    public void addBackgroundLinesToBottom(ViewGroup group) {
        Context c = group.getContext();
        LayoutParams lps = generateLayBottomRelativeLayoutParameters(dp2pxInt(0, c), dp2pxInt(1, c));
        LayoutParams lps2 = generateLayBottomRelativeLayoutParameters(dp2pxInt(1, c), dp2pxInt(1, c));
        View v = new View(group.getContext());
        View v2 = new View(group.getContext());
        v.setLayoutParams(lps);
        v2.setLayoutParams(lps2);
        v.setBackgroundColor(colorCategoryBackgroundDarker);
        v2.setBackgroundColor(colorCategoryBackgroundLighter);
        group.addView(v);
        group.addView(v2);
    }

    /**
     * Turns dp into pixels: at density 2.0, 1 gives 2.0.
     */
    public static float dp2px(float dp, Context context){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2pxInt(float dp, Context context){
        // Rounds to the nearest pixel: at density 1.5, 1 dp is 1.5 px and becomes 2.
        return Math.round(dp2px(dp, context));
    }

    public static Margins dp2px(Margins margins, Context context){
        // Returns a new Margins with each side converted, built without passing the argument on.
        return new Margins(dp2px(margins.left, context), dp2px(margins.top, context), dp2px(margins.right, context), dp2px(margins.bottom, context));
    }

    public LayoutParams generateLayLeftRelativeLayoutParameters(float leftOffset, float width){
        // Height 0 is only a placeholder, since aligning to both top and bottom stretches the view
        // to the parent's height. Offsets are truncated, so 2.7 becomes 2.
        LayoutParams lp = new LayoutParams((int)width, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins((int)leftOffset, 0, 0, 0);
        return lp;
    }

    /**
     * Mirror of the left variant; rightOffset is applied as the right margin.
     */
    public LayoutParams generateLayRightRelativeLayoutParameters(float rightOffset, float width){
        LayoutParams lp = new LayoutParams((int)width, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, (int)rightOffset, 0);
        return lp;
    }

    public LayoutParams generateLayBottomRelativeLayoutParameters(float bottomOffset, float height){
        // Width 0 is stretched by aligning to both left and right; bottomOffset lifts the view
        // above the bottom edge.
        LayoutParams lp = new LayoutParams(0, (int)height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, 0, (int)bottomOffset);
        return lp;
    }

    public LayoutParams generateLayTopRelativeLayoutParameters(float topOffset, float height){
        // Same stretch as the bottom variant, with topOffset pushing the view down from the top.
        LayoutParams lp = new LayoutParams(0, (int)height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(0, (int)topOffset, 0, 0);
        return lp;
    }

    public LayoutParams generateFullScreenRelativeLayoutParameters(){
        return generateFullScreenRelativeLayoutParameters(new Margins());
    }

    public LayoutParams generateFullScreenRelativeLayoutParameters(Margins margins){
        // The four parent alignments override WRAP_CONTENT and stretch the view to the parent
        // minus the margins. These margins are rounded, not truncated as in the edge variants.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.leftMargin = Math.round(margins.left);
        lp.topMargin = Math.round(margins.top);
        lp.rightMargin = Math.round(margins.right);
        lp.bottomMargin = Math.round(margins.bottom);
        return lp;
    }

    public android.view.ViewGroup.LayoutParams generateListItemLPWithHeight(Context context, int dp){
        // List rows need AbsListView parameters: full width and the given dp height, so 48 at
        // density 2 gives 96 px.
        return new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                dp2pxInt(dp, context));
    }

}
