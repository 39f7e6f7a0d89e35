/*
 * Top section of the product detail page: it shows the name, unit, price and basket count for one
 * product, then fetches detail data from the server and fills an image pager and its page
 * indicator. setModel must run after onFinishInflate has bound the views, and after manager and bm
 * are set, because it uses both. Each setModel call replaces the pager, so a reply for an earlier
 * product can be recognised and dropped. The nested CountManager turns plus and minus taps into
 * basket changes, starts a fly-to-basket animation in the matching direction and refreshes the
 * shown price. isMealBox checks switch behaviour between two layout variants.
 */
package com.ixnovik.mealbox.UI.detailPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ImageSliderRatingBar;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;
import com.ixnovik.mealbox.UI.basket.BasketManager;

public class DetailP1 extends RelativeLayout {


    public DetailPageManager manager;

    public BasketManager bm;

    public DetailP1(Context context) {
        super(context);
    }

    public DetailP1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailP1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    TextView labelTitle1, labelTitle2, labelCost,labelUnitType;
    View countEdit;
    CountManager cm;
    HorizontalPager hp;

    RelativeLayout panelImageParent;
    ImageSliderRatingBar ratingbar;

    private Models.ProductInfo model;
    /**
     * Pixel width the rating bar gets per image, measured once after inflation; it is used to
     * resize the bar to the number of images.
     */
    private int ratinBarWidthPerImage;
    private RelativeLayout.LayoutParams ratingBarLP;
    public void setModel(Models.ProductInfo pinfo, Activity activity)
    {
        model = pinfo;
        labelTitle1.setText(pinfo.Name);
        labelUnitType.setText(pinfo.UnitType);
        labelCost.setText(CommonFunctions.kurusToTLText(pinfo.UnitPrice));
        labelTitle2.setText("");
        // A fresh pager is built before the request so the callback below can compare it against
        // hp.
        initViewPager();
        // Kept hidden until the reply tells how many images exist.
        ratingbar.setVisibility(GONE);
        manager.loading.setLoadingEnabled(true);
        // The basket count is shown at once from local basket data, without waiting for the server
        // call.
        cm.setCount(bm.basketData.getCountForID(model.ID));
        Models.SizedIdFull params = Models.Shared().newSizedIdFull(pinfo.ID);
        // Images are requested at a fixed 500 by 350 pixel size.
        params.ImageHeight = 350;
        params.ImageWidth = 500;
        // Local copy that lets the callback tell its own pager apart from one created by a later
        // call.
        final HorizontalPager pager = hp;
        MarketClient.Shared().CallServerMethodSafe(activity,"/api/misc/getProductDetail/",params,new MarketClientListener<Models.ProductDetail>()
        {
            @Override
            public void resultReady(MarketResult<Models.ProductDetail> result)
            {
                // A reply to an earlier setModel, whose pager has since been replaced, is dropped.
                if (pager != hp)
                    return;
                // Loading ends for every reply to the current pager, failures included, before
                // success is checked.
                manager.loading.setLoadingEnabled(false);
                // A failed call, or a reply without an image array, leaves the comments,
                // description and images untouched.
                if (result.type != MarketResultType.Success || result.answer.images == null)
                    return;
                manager.setComments(result.answer.comments, result.answer.ProductDesc, result.answer.ProductDesc2);
                labelTitle2.setText(result.answer.ProductDesc2);
                int i;
                for ( i = 0; i < result.answer.images.length;i++)
                    addimagetoMiddle(new WebImage(result.answer.images[i]));
                // With zero or one image no indicator is shown; with 4 images and 30 px per image
                // the bar becomes 120 px wide and starts at rating 1 for the first page.
                if (result.answer.images.length < 2)
                    ratingbar.setVisibility(View.GONE);
                else
                {
                    ratingbar.setVisibility(View.VISIBLE);
                    ratingbar.setRating(1);
                    ratingBarLP.width = ratinBarWidthPerImage * result.answer.images.length;
                }
                // The total is set in both branches, so it always matches the number of pager
                // pages.
                ratingbar.setTotalRating(result.answer.images.length);
                ratingbar.invalidate();
            }
        }, Models.ProductDetail.class,false,null);
    }
    /**
     * Each image becomes its own pager page in arrival order; WebImage loads the picture into the
     * view.
     */
    void addimagetoMiddle(WebImage wi)
    {
        ImageView iv = new ImageView(getContext());
        if (ProgramVariables.isMealBox())
            iv.setBackgroundColor(0xFF000000);
        else
            iv.setBackgroundColor(0xFFFFFFFF);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        wi.loadImageFor(iv);
        hp.addView(iv);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View v;
        // Fields are bound only when the layout has a unit-type label that is a TextView;
        // otherwise every field stays null.
        if ((v = findViewById(R.id.label_unit_type)) instanceof TextView)
        {
            labelUnitType = (TextView) v;
            labelTitle1 = (TextView) findViewById(R.id.label_title);
            labelTitle2 = (TextView) findViewById(R.id.label_title_2);
            labelCost = (TextView) findViewById(R.id.label_cost);
            panelImageParent = (RelativeLayout) findViewById(R.id.panel_image_parent);
            countEdit = findViewById(R.id.panel_edit_count);
            countEdit.setBackgroundColor(0xFFF1F1F1);
            TextView tvtext = (TextView)findViewById(R.id.label_comment_title);
            if (ProgramVariables.getShared() != null)
                tvtext.setTypeface(ProgramVariables.getShared().fontBold);
            ProgramVariables pv = ProgramVariables.getShared();
            ratingbar = (ImageSliderRatingBar)findViewById(R.id.ratingBar1);
            if (ratingbar != null)
            {
                ratingBarLP = (LayoutParams) ratingbar.getLayoutParams();
                // Read before any resize: the designed width divided by the initial total gives
                // the per-image width, e.g. 200 px over 5 gives 40 px.
                ratinBarWidthPerImage = ratingBarLP.width/ratingbar.getTotalRating();
            }
            cm = new CountManager(countEdit);
            if (pv != null) {
                labelTitle1.setTypeface(pv.fontBold);
                labelTitle2.setTypeface(pv.fontNormal);
                labelUnitType.setTypeface(pv.fontBold);
                labelCost.setTypeface(pv.fontBBold);
            }
        }
    }    void initViewPager()
    {
        // The previous pager is removed together with its pages, so images from an earlier product
        // don't remain.
        if (hp != null)
            panelImageParent.removeView(hp);
        hp = new HorizontalPager(getContext());
        hp.setBackgroundColor(0xFFFFFFFF);
        // Index 0 puts the pager first among the panel's children, so it is drawn beneath the
        // others, such as the rating bar.
        panelImageParent.addView(hp,0);
        hp.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
        hp.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
            @Override
            public void onScreenSwitched(int screen) {
                // Pages count from 0 and the rating from 1, so page 2 shows rating 3.
                ratingbar.setRating(screen + 1);
            }
        });
    }
    class CountManager
    {
        /**
         * Looks up controls inside the count panel only; the cost and unit labels found here are
         * the ones setCount writes.
         */
        public CountManager(View view)
        {
            buttonPlus = view.findViewById(R.id.button_add);
            buttonMinus = view.findViewById(R.id.button_remove);
            cost = (TextView) view.findViewById(R.id.label_cost);
            unitType = (TextView) view.findViewById(R.id.label_unit_type);
            view.setBackgroundColor(Color.TRANSPARENT);
            buttonPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCellCount(1);
                }
            });
            // In the isMealBox variant the minus button opens the side menu instead of removing an
            // item.
            if (ProgramVariables.isMealBox())
            {
                buttonMinus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manager.plman.sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Left, true, 0);
                    }
                });
            }
            else
            {
                buttonMinus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateCellCount(-1);
                    }
                });
            }
        }
        View buttonPlus,buttonMinus;
        TextView cost,unitType;
        /**
         * addProduct returns the new count, which replaces the delta in i: a count of 2 plus 1
         * gives 3, and since 3 > 2 the animation runs from the image panel to the basket button.
         * When addProduct returns the old count, no animation runs.
         */
        private void updateCellCount(int i) {
            int prev = bm.basketData.getCountForID(model.ID);
            i = bm.basketData.addProduct(model,i);
            if (prev != i)
            {
                if (i > prev)
                    manager.plman.viewAnimation.animateProduct(model,panelImageParent,manager.plman.buttonBasket);
                else
                    manager.plman.viewAnimation.animateProduct(model,manager.plman.buttonBasket,panelImageParent);
            }
            setCount(i);
        }
        /**
         * Shows unit price times count, e.g. 250 times 3 gives 750, formatted by kurusToTLText,
         * with the unit label worded for that count; the isMealBox variant shows only the unit
         * price.
         */
        public void setCount(int i)
        {
            if (ProgramVariables.isMealBox())
                cost.setText(CommonFunctions.kurusToTLText(model.UnitPrice));
            else {
                cost.setText(CommonFunctions.kurusToTLText(model.UnitPrice * i));
                unitType.setText(ProductListManager.getTextForBackType(model.UnitType, i));
            }
        }
    }
}
