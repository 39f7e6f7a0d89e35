/*
 * Shows the user's balance, fetched from "/api/user/getBalance/", over a rounded background tiled
 * from a drawable. After inflation the count and label views get the shared fonts when
 * ProgramVariables.getShared() is set. setActivity stores the activity and starts a fetch, and
 * each later change to VISIBLE fetches again, but only while an activity is set and state is 0.
 * The background bitmap and its paint are built lazily on the first onDraw and reused afterwards.
 */
package com.ixnovik.mealbox.UI.om_credit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class Button extends RelativeLayout
{

    /**
     * Supplies the authorization parameters; null until setActivity, and refresh does nothing
     * while it is null.
     */
    private Activity activity;
    private TextView count;
    private RectF rect;
    private Paint paint;
    private Bitmap mBitmap;
    /**
     * Gates refresh: a fetch starts only while this is 0, and onFinishInflate sets it to 0.
     */
    private int state;

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        count=(TextView)findViewById(R.id.count);
        TextView label=(TextView)findViewById(R.id.label);

        if (ProgramVariables.getShared()!=null)
        {
            count.setTypeface(ProgramVariables.getShared().fontBold);
            label.setTypeface(ProgramVariables.getShared().fontBBold);
        }

        state=0;
    }

    protected void initImage()
    {
        super.onFinishInflate();
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mb_main_back);
        // If decoding fails, paint and rect stay null, and onDraw returns without drawing and
        // tries again on the next draw.
        if (mBitmap != null)
        {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final BitmapShader shader =
                    new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            rect=new RectF();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Fetching on every change to VISIBLE shows a balance changed elsewhere when the view
        // reappears.
        if (visibility==View.VISIBLE) {
            refresh();
        }
    }

    void refresh()
    {
        if (activity!=null && state==0)
        {
            String parameters="";
            // The request carries only the authorization parameters added to an empty string.
            parameters= MarketClient.addAuthorization(activity,parameters);

            MarketClient.Shared().CallServerMethod("/api/user/getBalance/", parameters, Models.BalanceInfo.class, new MarketClientListener<Models.BalanceInfo>() {
                @Override
                public void resultReady(MarketResult<Models.BalanceInfo> result) {
                    // Stays 0 on failure or an empty answer, so an error shows the formatted zero
                    // amount and replaces the old text.
                    int kurus=0;
                    if (result.type== MarketResultType.Success && result.answer!=null)
                    {
                        kurus=result.answer.balanceInKurus();
                    }

                    Button.this.count.setText(CommonFunctions.kurusToTLText(kurus));
                }
            },true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The bitmap is decoded on the first draw; returns early only when decoding failed.
        if (mBitmap==null)
        {
            initImage();
            if (mBitmap==null)
                return;
        }
        // The rounded rect covers the whole view, with both corner radii taken from dp2px(8).
        rect.left=0;
        rect.top=0;
        rect.right=getWidth();
        rect.bottom=getHeight();
        float r= CommonVisualGenerator.dp2px(8,getContext());
        canvas.drawRoundRect(rect,r,r,paint);


    }

    /**
     * Starts a fetch at once, which writes to count, so call this only after inflation has found
     * that view.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        refresh();
    }
}
