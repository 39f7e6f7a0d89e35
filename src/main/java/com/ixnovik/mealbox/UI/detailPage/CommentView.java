/*
 * Inflated comment-entry panel with a text field and two buttons; once inflated, it wires each
 * button to send the current text through its Listener, one as a plain comment and one as a
 * company comment. Both clicks are ignored unless a listener is set and the field holds at least
 * one character. clearText empties the field and hides the keyboard, and the owner calls it after
 * a successful send.
 */
package com.ixnovik.mealbox.UI.detailPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.R;

public class CommentView extends RelativeLayout {
    public DetailPageManager manager;

    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    ButtonPlus buttonComment,buttonCompany;
    EditText tfComment;
    /**
     * Views are looked up here because the layout's children exist only after inflation finishes;
     * the inflating layout must contain all three ids, since findViewById returns null for missing
     * ones.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tfComment = (EditText) findViewById(R.id.textfield_coment);
        buttonComment = (ButtonPlus) findViewById(R.id.button_comment);
        buttonCompany = (ButtonPlus) findViewById(R.id.button_company);
        buttonComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendAllowed())
                    listener.sendComment(CommentView.this,tfComment.getText().toString());
            }
        });
        buttonCompany.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendAllowed())
                    listener.sendCompany(CommentView.this, tfComment.getText().toString());
            }
        });
    }
    /**
     * Only length is checked, so text made of spaces still counts: a single space passes.
     */
    boolean sendAllowed()
    {
        return listener != null && tfComment.getText() != null && tfComment.getText().toString().length()>0;
    }
    public void clearText()
    {
        tfComment.setText("");
        CommonFunctions.closeKeyboard(tfComment);
    }
    /**
     * Set by the owning page after inflation; while it is null, sendAllowed blocks both buttons.
     */
    public Listener listener;
    public interface Listener
    {
        void sendComment(CommentView cv,String text);
        void sendCompany(CommentView cv,String text);
    }
}
