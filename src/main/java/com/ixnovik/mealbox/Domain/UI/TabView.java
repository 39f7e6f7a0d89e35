/*
 * Tab panel that shows one content view at a time under a row of buttons. setViews needs the
 * layout's panel_content_parent and panel_button_parent children to exist; it adds the buttons
 * with spacer views between them, wires each button to setSelectedIndex and selects the first tab.
 * Selecting a tab marks its button selected, clears the old one and replaces the content parent's
 * children with the matching view.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.R;

public class TabView extends RelativeLayout {
    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public View[] views;

    public View[] buttons;

    View selectedContent;

    RelativeLayout contentParent;
    LinearLayout buttonParent;

    public void setViews(View[] views, View[] buttons) {
        this.views = views;
        this.buttons = buttons;
        contentParent = findViewById(R.id.panel_content_parent);
        buttonParent = findViewById(R.id.panel_button_parent);

        // One spacer between each pair of buttons: 3 buttons give 2 gaps, laid out as button, gap,
        // button, gap, button. An empty buttons array makes this size -1 and throws; views must be
        // at least as long as buttons.
        gaps=new View[buttons.length-1];

        for (int i = 0; i < buttons.length; i++) {
            View button = buttons[i];
            this.buttonParent.addView(button);

            if(i<gaps.length){
                View view=new View(this.getContext());
                gaps[i]=view;
                this.buttonParent.addView(view);
            }

            // Copied into a final local so each listener keeps its own index.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                }
            });

            View view = views[i];
            view.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
        }

        // Reset to -1 so the call below does not treat tab 0 as already selected.
        selectedIndex = -1;
        selectedContent = null;
        setSelectedIndex(0);
        setDividerWidth(0);


    }

    private View[] gaps;

    /**
     * Each spacer gets the given width, a height of 1 and no weight, so the spacing is fixed
     * rather than shared out.
     */
    public void setDividerWidth(int dividerWidth){
        for(int i=0;i<gaps.length;i++) {


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dividerWidth, 1);
            layoutParams.weight=0;
            this.gaps[i].setLayoutParams(layoutParams);
        }
    }

    void setButtonSelected(View button, boolean selected) {
        button.setSelected(selected);
    }

    int selectedIndex;

    /**
     * Repeating the current index does nothing. A negative index deselects the old button but
     * leaves its content shown.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            if (this.selectedIndex >= 0) {
                setButtonSelected(this.buttons[this.selectedIndex], false);
            }

            this.selectedIndex = selectedIndex;

            if (this.selectedIndex >= 0) {
                setButtonSelected(this.buttons[this.selectedIndex], true);

                this.contentParent.removeAllViews();
                selectedContent = this.views[selectedIndex];
                this.contentParent.addView(selectedContent);
            }

        }
    }

}
