/*
 * Builds a padded, themed ListView that shows the product comments held in one shared array, with
 * a single placeholder row when that array is empty. setComments swaps the array and notifies the
 * inner adapter, which reads the outer comments field on every call, so the list redraws from the
 * new data; clear passes an empty array through the same path. The nested list class asks its
 * parent not to intercept touches once there are at least three rows. Background and text colours
 * both follow ProgramVariables.isMealBox, as black with white text or white with black text.
 */
package com.ixnovik.mealbox.UI.detailPage;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class CommentListManager {
    private ListView lv;
    public View view;
    private TheAdapter adapter;
    private Activity activity;
    /**
     * Starts as an empty array rather than null, so the adapter can read its length before any
     * setComments call; setComments keeps this rule by replacing null with an empty array.
     */
    private Models.ProductComment[] comments = new Models.ProductComment[0];

    public CommentListManager(Activity activity)
    {
        this.activity = activity;
        // A custom list class is used so touch handling can work with an outer scroller; the same
        // 7 dp value sets the row gap and the padding on every side.
        lv = new LV(activity);
        lv.setDividerHeight(CommonVisualGenerator.dp2pxInt(7f,activity));
        lv.setDivider(activity.getResources().getDrawable(R.color.clearColor));
        int pad = CommonVisualGenerator.dp2pxInt(7f,activity);
        lv.setPadding(pad,pad,pad,pad);
        if (ProgramVariables.isMealBox())
            lv.setBackgroundColor(0xFF000000);
        else
            lv.setBackgroundColor(0xFFFFFFFF);
        // The list is exposed as view so callers can place it inside another layout, such as a tab
        // page.
        view = lv;
        adapter = new TheAdapter();
        lv.setAdapter(adapter);
    }

    class LV extends ListView
    {

        public LV(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // With one or two rows, for example the single placeholder, the event goes straight to
            // default handling and the parent may still intercept it.
            if (adapter.getCount() < 3)
                return super.onTouchEvent(ev);
            // keep the enclosing scroll view from stealing the gesture when the list can scroll
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(ev);
        }
    }

    class TheAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // Reports one row for an empty array so the placeholder can be drawn: 0 comments gives
            // 1, 5 comments gives 5.
            int x = comments.length;
            if (x == 0)
                x = 1;
            return x;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets type 1 when there are no comments and type 0 otherwise; getView
            // switches on this value to pick real or placeholder content.
            if (comments.length == 0)
                return 1;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter; rows are built directly from the comments
            // array in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Null becomes empty text so a recycled cell never keeps its old text; the colour is set
         * on every call because recycled cells pass through here each time.
         */
        void setTextOfResource(int resource, View view, String text)
        {
            if (text == null)
                text = "";
            TextView v = (TextView) view.findViewById(resource);
            if (ProgramVariables.isMealBox())
                v.setTextColor(0xFFFFFFFF);
            else
                v.setTextColor(0xFF000000);
            v.setText(text);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position))
            {
                case 0:
                {
                    // position is always below comments.length here, because type 0 is only chosen
                    // when getCount equals the array length.
                    Models.ProductComment model = comments[position];
                    // A recycled cell is reused as is; all three labels are rewritten below, so no
                    // text from its previous row remains.
                    if (convertView == null)
                        convertView = CommonFunctions.getInflater(activity).inflate(R.layout.dp_comment_cell, null);
                    setTextOfResource(R.id.label_person,convertView,model.CustomerName);
                    setTextOfResource(R.id.label_content,convertView,model.CommentText);
                    setTextOfResource(R.id.label_date,convertView,model.CommentDate);
                }
                    break;
                case 1:

                    if (convertView == null)
                        convertView = CommonFunctions.getInflater(activity).inflate(R.layout.dp_comment_cell, null);
                    // The placeholder reuses the comment cell layout: the message goes in the
                    // person label and the other two labels are blanked.
                    setTextOfResource(R.id.label_person, convertView, "Hiç yorum yok");
                    setTextOfResource(R.id.label_content, convertView, "");
                    setTextOfResource(R.id.label_date, convertView, "");
                    break;
            }
            return convertView;
        }
    }

    /**
     * Null is treated as no comments; notifyDataSetChanged makes the list query getCount again and
     * redraw, so this must run on the UI thread.
     */
    public void setComments(Models.ProductComment[] comments) {
        if (comments == null)
            comments = new Models.ProductComment[0];
        this.comments = comments;
        adapter.notifyDataSetChanged();
    }
    public void clear()
    {
        setComments(new Models.ProductComment[0]);
    }
}
