/*
 * Builds the whole product detail screen in code and coordinates its parts: a scrolling vertical
 * column holds the DetailP1 header, a two-tab view with a description WebView and the comment
 * list, and the comment entry panel. setModel goes through ozInspectProduct, which records the
 * product, clears comments and description, and has DetailP1 fetch details; that fetch calls back
 * into setComments to fill the list and description. Writing a comment posts it to the server,
 * shows the reply message and reloads the product. The loading overlay on the inner root is shared
 * with DetailP1, which also switches it on and off.
 */
package com.ixnovik.mealbox.UI.detailPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.ScrollViewPlusV1;
import com.ixnovik.mealbox.Domain.UI.TabView;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;
import com.ixnovik.mealbox.UI.basket.BasketManager;

public class DetailPageManager {

    public ProductListManager plman;
    Activity activity;
    public BasketManager basketManager;
    public RelativeLayout parentView;
    private View view;
    View scrollView,linearView;
    public ViewGroupLoading loading;
    DetailP1 dp1;
    TabView tv;
    public ProductListManager.BackActionParameters backActionParameters;
    CommentView cw;
    private CommentListManager commentManager;

    public DetailPageManager(Activity activity, BasketManager bm, ProductListManager pl)
    {
        plman = pl;
        this.activity = activity;
        basketManager = bm;
        // The root is a parentView so that it can return backActionParameters through the owner
        // interface; the owner sets that field.
        parentView = new parentView(activity);
        parentView.setBackgroundColor(Color.TRANSPARENT);
        view = new RelativeLayout(activity);
        view.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
        parentView.addView(view);
        // Content scrolls inside ScrollViewPlusV1 with 20 dp side margins; the tab pages ask it
        // not to intercept their touches.
        scrollView = new ScrollViewPlusV1(activity);
        rview().addView(scrollView);
        float off = CommonVisualGenerator.dp2px(20,activity);
        scrollView.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(new Margins(off,0,off,0)));
        // Overlay attached to the inner root layout; both DetailP1 and writeComment toggle it.
        loading = new ViewGroupLoading(rview());
        linearView = new LinearLayout(activity);
        sview().addView(linearView);
        lview().setOrientation(LinearLayout.VERTICAL);
        int dp1res = R.layout.dp_main;
        if (ProgramVariables.isMealBox())
            dp1res = R.layout.dp_main_mb;
        // DetailP1 uses manager and bm in setModel and in its count buttons, so both are set right
        // after inflation.
        dp1 = (DetailP1)CommonFunctions.getInflater(activity).inflate(dp1res, null);
        dp1.manager = this;
        dp1.bm = basketManager;
        dp1.setLayoutParams(generateLayoutParamsForHeight(ViewGroup.LayoutParams.WRAP_CONTENT));
        lview().addView(dp1);

        // Must exist before initTabView, which places its list view in the second tab.
        commentManager = new CommentListManager(activity);

        initTabView();
        initCommentView();

        // Set here because initCommentView is what creates cw.
        cw.manager = this;
    }
    /**
     * For outside callers after the basket changes; it does nothing until a product has been set.
     */
    public void refreshCount()
    {
        if (model != null && dp1 != null && basketManager != null && dp1.cm != null)
            dp1.cm.setCount(basketManager.basketData.getCountForID(model.ID));
    }
    LinearLayout.LayoutParams generateLayoutParamsForHeight(int height)
    {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
    }

    private void initCommentView()
    {
        cw = (CommentView) CommonFunctions.getInflater(activity).inflate(ProgramVariables.isMealBox() ? R.layout.dp_comment_view_mb : R.layout.dp_comment_view, null);
        lview().addView(cw);
        cw.setLayoutParams(generateLayoutParamsForHeight(ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both buttons post to the same endpoint; only the type value tells a company comment from
        // a product comment.
        cw.listener = new CommentView.Listener() {
            @Override
            public void sendCompany(CommentView cv, String text) {
                writeComment("/api/user/writeProductComment/",text,"BrandProducts");
            }

            @Override
            public void sendComment(CommentView cv, String text) {
                writeComment("/api/user/writeProductComment/",text,"Products");
            }
        };
    }
    /**
     * Requires model to be set, since the comment is tied to model.ID.
     */
    private void writeComment(String methodName, String comment,String type)
    {
        loading.setLoadingEnabled(true);
        Models.CommentInfo ci = Models.Shared().newCommentInfo(comment, model.ID);
        ci.type = type;
        MarketClient.Shared().CallServerMethodSafe(activity,methodName,ci,new MarketClientListener<Models.StatusMessage>(){
            @Override
            public void resultReady(MarketResult<Models.StatusMessage> result) {
                if (result.answer != null  && result.type == MarketResultType.Success)
                {
                    // Only status 1 clears the field and hides the keyboard; with any other status
                    // the text stays, and the server's message is shown either way.
                    if (result.answer.Status == 1)
                    {
                        cw.clearText();
                    }
                    CommonFunctions.showAlert(activity,result.answer.Message,new String[]{"Tamam"},null);
                }
                // Runs for every reply, success or not, then reloads the current product; that
                // clears the comments and restarts the detail fetch, which turns loading on again.
                loading.setLoadingEnabled(false);
                ozInspectProduct(model);
            }
        },Models.StatusMessage.class,true);
    }
    private void initTabView() {
        tv = (TabView)CommonFunctions.getInflater(activity).inflate(R.layout.tab_view,null);
        lview().addView(tv);
        // The first tab holds the description WebView and the second the comment list; the tab
        // view's 220 dp height bounds both.
        tv.setViews(new View[]{getAboutView(), commentManager.view},new View[]{GenerateButton("Meal Box"),GenerateButton("Tüketici")});
        tv.setLayoutParams(generateLayoutParamsForHeight(CommonVisualGenerator.dp2pxInt(220,activity)));
        tv.setDividerWidth(CommonVisualGenerator.dp2pxInt(3,activity));
    }
    View getAboutView()
    {
        // Stores the WebView in ww, which loadOnlineMarketData writes to, so this must run before
        // any description is loaded.
        return ww = new WW(activity);
    }
    View getBrandCommentView()
    {
        return wwb = new WW(activity);
    }
    WebView ww,wwb;
    public class WW extends WebView
    {
        public WW(Context context) {
            super(context);
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Asks the parent not to intercept on every touch, so swipes inside the description
            // scroll it instead of the outer page.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(ev);
        }
    }
    void loadOnlineMarketData(String description)
    {
        // The server address is the base URL, so relative links and images in the description
        // resolve against the server.
        ww.loadDataWithBaseURL(MarketClient.Shared().getServerAdress(), description, "text/html", "UTF-8",null);
    }
    void loadBrandData(String description)
    {
        wwb.loadDataWithBaseURL(MarketClient.Shared().getServerAdress(), description, "text/html", "UTF-8",null);
    }
    private class parentView extends RelativeLayout implements ProductListManager.BackActionParameterOwner
    {

        public parentView(Context context) {
            super(context);
        }

        public parentView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public parentView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public ProductListManager.BackActionParameters getBackActionParameters() {
            return backActionParameters;
        }
    }
    View generateTestView(int backColor)
    {
        View v = new View(view.getContext());
        v.setBackgroundColor(backColor);
        return v;
    }
    View GenerateButton(String title)
    {
        TextView b = (TextView) CommonFunctions.getInflater(activity).inflate(R.layout.tab_button,null);
        // Zero width with weight 1 gives each tab button an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        b.setTypeface(ProgramVariables.getShared().fontBold);
        b.setTextSize(14);
        b.setText(title);
        b.setLayoutParams(lp);
        b.setBackgroundResource(ProgramVariables.isMealBox() ? R.drawable.tab_button_background_mb : R.drawable.tab_button_background);
        return b;
    }

    /**
     * Also switches back to the first tab each time a product is shown.
     */
    public void setModel(Models.ProductInfo pinfo)
    {
        ozInspectProduct(pinfo);
        tv.setSelectedIndex(0);
    }

    private void ozInspectProduct(Models.ProductInfo pinfo)
    {
        model = pinfo;
        dp1.setModel(pinfo, activity);
        // Old comments and the old description are cleared at once so the previous product's data
        // is not shown while the fetch runs.
        commentManager.clear();
        loadOnlineMarketData("");
    }

    private LinearLayout lview() {
        return (LinearLayout) linearView;
    }
    private ScrollView sview() {
        return (ScrollView) scrollView;
    }

    private RelativeLayout rview() {
        return (RelativeLayout) view;
    }

    private Models.ProductInfo model;

    public void setComments(Models.ProductComment[] comments, String omcomment, String brandComments) {
        commentManager.setComments(comments);
        loadOnlineMarketData(omcomment);
    }

    /**
     * Resets the scroll position to the top when the page is shown.
     */
    public void becomeVisible() {
        sview().scrollTo(0,0);
    }
    public void willGoVisible()
    {

    }
    /**
     * Fades only the inner root, not the parentView that holds it.
     */
    public void setContentAlpha(float alpha)
    {
        view.setAlpha(alpha);
    }
}
