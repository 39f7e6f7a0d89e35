/*
 * A RelativeLayout wrapper that holds one EditText, which it creates itself inside the inflated
 * child with id ph_edit. The input type is chosen by the caller through setEditFieldType, and the
 * first call creates the field, sets its text color for the app variant and sets its margins.
 * setEditFieldType must run after inflation has finished, and setTitle only after
 * setEditFieldType.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class EditView extends RelativeLayout{
    
    RelativeLayout ph_edit;
    
    EditText editField;

    public EditView(Context context) {
        super(context);
        setup(null);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public EditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // ph_edit is only found once inflation is done, so calling setEditFieldType before this
        // would fail when the field is added.
        ph_edit = (RelativeLayout)findViewById(R.id.ph_edit);
    }
    
    private void setup(AttributeSet attrs){
        
    }

    public void setEditFieldType(int editTextInputType){
        // The field is created only once. Later calls keep the existing EditText and change only
        // its input type and background.
        if(editField == null){
            editField = new EditText(getContext());
            if(ProgramVariables.isMealBox()){
                editField.setTextColor(Color.WHITE);
            }else{
                editField.setTextColor(Color.BLACK);    
            }
            
            ph_edit.addView(editField);
            
            // The margins go through dp2px before they are used in the layout parameters.
            Margins margins = new Margins(0,2,0,1);
            margins = CommonVisualGenerator.dp2px(margins, getContext());
            
            editField.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(margins));

        }
        // A fully transparent background leaves only the surrounding layout visible behind the
        // text.
        editField.setBackgroundColor(Color.argb(0, 0, 0, 0));
        editField.setInputType(editTextInputType);
    }


    /**
     * Sets the hint and needs editField to exist, so setEditFieldType must be called first.
     */
    public void setTitle(String title) {
        editField.setHint(title);
    }

}
