/*
 * Static view helpers: getting an inflater, hiding or showing the soft keyboard, formatting an
 * integer amount in hundredths as TL text, and building a modal dialog of options whose buttons
 * report the chosen index through DialogListener.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.R;

public class CommonFunctions {

    public static LayoutInflater getInflater(Context context){
        return (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public static void closeKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View target){
        InputMethodManager imm = (InputMethodManager)target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(target, 0);
    }

    /**
     * Splits the magnitude into whole units and a two-digit remainder, then puts the sign in
     * front: -1234 gives -12.34TL and 5 gives 0.05TL.
     */
    public static String kurusToTLText(int kurus)
    {
        boolean negative = kurus < 0;
        if (negative) kurus = -kurus;
        int k = kurus % 100;
        String kk = String.format("%02d", k);
        int tl = kurus / 100;
        String r= tl+"."+kk+"TL";
        if (negative){
            r = "-"+r;
        }
        return r;
    }

    /**
     * Options become buttons in array order, and a tap reports that option's index before closing
     * the dialog. With two or more options the dialog cannot be cancelled, so the listener always
     * gets a choice; with one option or none, the back key can close it with no callback. Messages
     * containing that word are also printed to standard output.
     */
    public static void showAlert(Context context, String message, String[] options, final DialogListener listener){
        int textSize = 25;
        if (message.contains("Bağlantı")){
            System.out.println(message);
        }
        // colorFromRGBA packs the values as 0xAARRGGBB, so these give 0xFFA0A0A0, an opaque grey.
        final int textColor = colorFromRGBA(160, 160, 160, 255);
        final Dialog d = new Dialog(context);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, or Android throws.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.common_dialog);
        TextView title = (TextView)d.findViewById(R.id.label_title);
        title.setTypeface(ProgramVariables.getShared().fontNormal);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        title.setText(message);
        LinearLayout ll = (LinearLayout)d.findViewById(R.id.parent_buttons);
        if (options.length > 1){
            d.setCancelable(false);
        }
        for (int i=0;i<options.length;i++){
            final int index = i;
            View v = getInflater(context).inflate(R.layout.common_dialog_button, null);
            RelativeLayout bp = (RelativeLayout)v.findViewById(R.id.label);
            // Each option gets its own wrapper from common_dialog_button, with a platform list
            // item TextView placed in the wrapper's label container.
            TextView b = (TextView)getInflater(context).inflate(android.R.layout.simple_selectable_list_item, null);
            bp.addView(b);
            b.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
            ll.addView(v);
            b.setText(options[i]);
            b.setTypeface(ProgramVariables.getShared().fontNormal);
            b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            b.setTextColor(textColor);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.resultSelected(index);
                    }
                    d.dismiss();
                }
            });
        }
        d.show();
    }

    /**
     * int multiplication wraps, so an alpha of 128 or more gives a negative int, which is the
     * usual form of an Android color.
     */
    private static int colorFromRGBA(int r, int g, int b, int a){
        return (a * 0x1000000) + (r*0x10000) + (g*0x100) + b;
    }

    public static void showAlert(Activity activity, String message, String[] options, final DialogListener listener){
        // The cast selects the Context overload; without it the call would resolve to this method
        // and recurse.
        showAlert((Context)activity, message, options, listener);
    }

    public interface DialogListener {
        void resultSelected(int index);
    }
}
