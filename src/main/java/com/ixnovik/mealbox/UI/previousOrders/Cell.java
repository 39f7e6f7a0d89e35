/*
 * A list row for one previous order: a grid of date, cost and number labels, a row of three
 * buttons, and a horizontally scrolled strip of product images with two arrow buttons.
 * onFinishInflate builds the labels and buttons in code and wires the arrows. setModel fills the
 * text and chooses what the status button does. initImages, which reads that model, fills the
 * strip and recomputes arrow visibility. Scrolling translates panelImageParent through
 * AnimationTrigger, clamped so the strip's edges stay within the scroll view.
 */
package com.ixnovik.mealbox.UI.previousOrders;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.AnimationTrigger;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class Cell extends RelativeLayout
{


    /**
     * Set only when the found view is a LinearLayout; otherwise the buttons are still built but
     * their wrappers are never attached.
     */
    LinearLayout panelButtonParent;
    LinearLayout panelLabelParent;
    LinearLayout panelImageParent;
    public ButtonPlus buttonStatus;
    public ButtonPlus buttonInspect;
    public ButtonPlus buttonAddToBasket;
    TextView labelDate;
    TextView labelCost;
    TextView labelNo;
    /**
     * Set by the owner; it is called only while the current model allows cancelling.
     */
    public View.OnClickListener onCancelClicked;

    private PreviousOrdersController.FullModel model;
    /**
     * Image width in dp, converted once into the pixel field width in onFinishInflate.
     */
    public final static float ImageWidth = 70;


    ScrollView sv;
    /**
     * Index 0 is buttonRight and index 1 is ButtonLeft.
     */
    View[] arrowButtons;

    public Cell(Context context) {
        super(context);
    }

    public Cell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View v=findViewById(R.id.panel_button_parent);
        if (v instanceof LinearLayout) {
            panelButtonParent =
                    (LinearLayout) v;
        }

        panelLabelParent = (LinearLayout)findViewById(R.id.panel_label_parent);
        panelImageParent=(LinearLayout)findViewById(R.id.panel_image_parent);
        // Each call appends a label/content pair to panelLabelParent, so this order fixes the
        // on-screen order: date, cost, number.
        labelDate=putTextView("Tarih:");
        labelCost=putTextView("Tutar:");
        labelNo=putTextView("No:");
        // Must be set before initImages and before any width sum, because both use it.
        width= CommonVisualGenerator.dp2pxInt(ImageWidth,getContext());

        int buttonBackResourcePink= R.drawable.pink_rounded;
        int buttonBackResourceGreen= R.drawable.green_rounded;

        // In the MealBox variant both button kinds share the same red background.
        if (ProgramVariables.isMealBox()) {
            buttonBackResourcePink = R.drawable.lp_button_red_mb;
            buttonBackResourceGreen = R.drawable.lp_button_red_mb;

        }

        // The status text is filled later by setModel; text sizes are in dp.
        buttonStatus=putButton(buttonBackResourcePink,"",null,12);
        buttonInspect=putButton(buttonBackResourceGreen,"Gözat",null,16);

        buttonAddToBasket=putButton(buttonBackResourceGreen,"Tekrarla",null,16);

        sv=(ScrollView) findViewById(R.id.scrollView1);
        sv.setFillViewport(true);

        arrowButtons=new View[2];
        arrowButtons[0]=findViewById(R.id.buttonRight);
        arrowButtons[1]=findViewById(R.id.ButtonLeft);
        arrowButtons[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The right arrow moves the strip left by a quarter of the visible width,
                // revealing images further right.
                changeScrollBy(-sv.getWidth()*0.25f);
            }
        });
        arrowButtons[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow moves the strip right by the same quarter width.
                changeScrollBy(+sv.getWidth()*0.25f);
            }
        });
        updateButtonVisibility();
    }

    int width;
    float gettotalImageWidth()
    {
        // Counts every child as one image of width pixels; for example 6 images at 140 px give
        // 840.
        return panelImageParent.getChildCount()*width;
    }

    void updateButtonVisibility()
    {
        // Arrows show only when images overflow: 840 px of images in a 300 px view shows them, 280
        // px hides them.
        boolean enabled=gettotalImageWidth()>sv.getWidth();
        for (int i = 0; i < arrowButtons.length; i++) {
            View b=arrowButtons[i];
            b.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private void changeScrollBy(float value)
    {
        // Allowed x runs from sv width minus total width up to 0; with 300 and 840 that is
        // -540..0, so from -500 a right-arrow step of -75 gives -575, which is clamped to -540 and
        // leaves the last image at the right edge.
        float target=  AnimationTrigger.getViewX(panelImageParent)+value;
        if (target<sv.getWidth()-gettotalImageWidth())
            target=sv.getWidth()-gettotalImageWidth();
        // A positive x would open a gap before the first image.
        if (target>0)
            target=0;
        AnimationTrigger.translateViewTo(panelImageParent, (int) target, 0);
    }

    private TextView putTextView(String label)
    {
        TextView tvlabel=new TextView(getContext());
        int marketColor;
        if (ProgramVariables.isMealBox()) {
            // A resource id here, turned into a color value by getColor below.
            marketColor = (R.color.white);
        } else {
            marketColor = (R.color.marketColor);
        }
        tvlabel.setTextColor(getResources().getColor(marketColor));
        tvlabel.setText(label);
        TextView content=new TextView(getContext());
        content.setTextColor(ProgramVariables.isMealBox() ? Color.WHITE : Color.BLACK);
        if (ProgramVariables.getShared()!=null)
        {
            tvlabel.setTypeface(ProgramVariables.getShared().fontNormal);
            content.setTypeface(ProgramVariables.getShared().fontNormal);
        }
        tvlabel.setTextSize(15);
        content.setTextSize(15);
        tvlabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        content.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 splits the row equally between every label and content view.
        initLabelLayoutParams(tvlabel);
        initLabelLayoutParams(content);

        panelLabelParent.addView(tvlabel);
        panelLabelParent.addView(content);

        // Only the content view is returned; the label text stays as given.
        return content;
    }

    /**
     * The button sits in a RelativeLayout wrapper that takes a weight-1 share of the button row;
     * the 5 dp margins inside the wrapper space the buttons apart.
     */
    private ButtonPlus putButton(int backgroundRes, String text, View.OnClickListener listener, int textSize)
    {
        ButtonPlus bp=new ButtonPlus(getContext());
        bp.setTextColor(Color.WHITE);
        bp.setGravity(Gravity.CENTER);
        bp.setBackgroundResource(backgroundRes);
        bp.setText(text);
        bp.setOnClickListener(listener);
        bp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        RelativeLayout sl=new RelativeLayout(getContext());
        sl.setLayoutParams(generateLinearLayoutParams());
        if (panelButtonParent!=null)
            panelButtonParent.addView(sl);

        sl.addView(bp);
        int m= CommonVisualGenerator.dp2pxInt(5,getContext());
        bp.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(new Margins(m, m, m, m)));

        return bp;
    }

    private void initLabelLayoutParams(TextView tv)
    {
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight=1;
        tv.setLayoutParams(params);
    }

    private LinearLayout.LayoutParams generateLinearLayoutParams()
    {
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight=1;
        return params;
    }

    public PreviousOrdersController.FullModel getModel() {
        return model;
    }

    public void setModel(PreviousOrdersController.FullModel fm)
    {
        model = fm;
        labelDate.setText(fm.shortInfo.Date);
        labelNo.setText(""+fm.shortInfo.OrderId);

        // With canCancel 1 the button becomes a cancel action that reads onCancelClicked at click
        // time, so that listener may be set after setModel; otherwise it shows the server's status
        // text and clicks do nothing.
        if (fm.shortInfo.canCancel==1) {
            buttonStatus.setText("İptal Et");
            buttonStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancelClicked!=null) {
                        onCancelClicked.onClick(v);
                    }                }
            });
        }
        else
        {
            buttonStatus.setText(fm.shortInfo.orderStatusText);
            buttonStatus.setOnClickListener(null);
        }
    }


    public void clearImages()
    {
         panelImageParent.removeAllViews();
    }
    
    public void initImages(Models.ProductInfoWithCount[] products) 
    {
        clearImages();
        // Needs setModel first; the cost shown is the model's service cost, not a sum over the
        // products.
        int costKurus = model.shortInfo.ServiceCostKurus;

        for (int i = 0; i < products.length; i++) {
            Models.ProductInfo pinfo = products[i].pinfo;
            ImageView iv = new ImageView(getContext());

            pinfo.midIconImage.loadImageFor(iv);
            // Each image is width pixels wide and as tall as the strip's parent is at this moment.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, ((ViewGroup)panelImageParent.getParent()).getHeight());
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            panelImageParent.addView(iv);
        }
        labelCost.setText(""+ CommonFunctions.kurusToTLText(costKurus));
        // Arrow visibility depends on the image count, so it is recomputed after filling.
        updateButtonVisibility();        
    }

    /**
     * The controller disables these while product details load and enables them once products
     * arrive, so the add and inspect handlers find products set.
     */
    public void setButtonsEnabled(boolean b)
    {
        buttonStatus.setEnabled(b);
        buttonInspect.setEnabled(b);
        buttonAddToBasket.setEnabled(b);
    }

}
