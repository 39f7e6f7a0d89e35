/*
 * Builds a horizontal row of text fields from an array of Block descriptions. Stretching blocks
 * become editable fields that share leftover width; Constant blocks become disabled fields showing
 * fixed text. Editable fields are kept in order in editables. Each field watches its own text, and
 * on reaching its limit it passes focus to the next field. When there is no next enabled field, it
 * tells the listener that editing is finished, or closes the keyboard if no listener is set.
 * setBlocks must run before the other methods, since they read editables.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;

import java.util.Vector;

public class MultiEditField extends LinearLayout {

    public Vector<editText> editables;
    public Vector<EditText> statics;
    public Listener listener;
    public MultiEditField(Context context) {
        super(context);
    }

    public MultiEditField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiEditField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public static enum BlockMode{
        Stretching,
        Constant
    }

    /**
     * Block is an inner class, so it needs a MultiEditField instance; the newBlock methods supply
     * it.
     */
    public class Block{
        public BlockMode mode;
        public int maxChar;
        public float widthDP;
        public String content;
        public Block (BlockMode mode, float widthDP, String content, int maxChar){
            this.mode = mode;
            this.maxChar = maxChar;
            this.widthDP = widthDP;
            this.content = content;
        }
    }
    /**
     * A limit of 100000 means the field practically never cuts text or moves focus on by length.
     */
    public Block newBlock(BlockMode mode,float widthDP,String content){
        return new Block(mode,widthDP,content,100000);
    }
    public Block newBlock(BlockMode mode,float widthDP,String content,int maxChar){
        return new Block(mode,widthDP,content,maxChar);
    }
    /**
     * Each call makes new lists but keeps earlier child views. Calling it again adds the new
     * fields after the old ones, and those old fields drop out of editables.
     */
    public void setBlocks(Block blocks[]){
        setOrientation(LinearLayout.HORIZONTAL);
        editables = new Vector<editText>();
        statics = new Vector<EditText>();
        for(int i = 0 ; i < blocks.length;i++){
            Block block = blocks[i];
            // The block width goes through dp2px and is rounded to whole pixels for the layout
            // width. Weight 1 lets editable fields also take leftover space.
            float px = CommonVisualGenerator.dp2px(block.widthDP,getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(px),ViewGroup.LayoutParams.FILL_PARENT);
            EditText et = null;

            switch (block.mode){
                case Stretching:
                    editText ev = new editText(getContext());

                    editables.add(ev);
                    
                    et = ev;
                    // index is the field's position in editables, which moveFocusToNext uses to
                    // find the next field.
                    ev.index = editables.size()-1;
                    ev.setEnabled(true);
                    ev.maxLength = block.maxChar;
                    ev.setGravity(Gravity.CENTER);
                    // The field listens to its own changes, so afterTextChanged can enforce
                    // maxLength.
                    ev.addTextChangedListener(ev);
                    lp.weight = 1;
                    break;
                case Constant:
                    et = new EditText(getContext());
                    et.setEnabled(false);
                    lp.weight = 0;
                    statics.add(et);
            }
            et.setText(block.content);
            et.setLayoutParams(lp);
            addView(et);
        }
    }

    /**
     * Only the field right after index is tried. A disabled next field is not skipped over; the
     * listener or keyboard path runs instead.
     */
    void moveFocusToNext(int index){

        if(index+1<editables.size()&&editables.get(index+1).isEnabled()) {
            editables.get(index + 1).requestFocus();

        } else if(listener!=null){
            listener.editFinished(this);
        }
        else{
            CommonFunctions.closeKeyboard(this);
        }
    }

    /**
     * Scans from index 0 and focuses the first enabled editable field. Nothing happens when the
     * list is empty or every field is disabled.
     */
    public void getFocus(){
        if(editables.size()>0){
            EditText et = editables.get(0);
            int i = 1;
            while (!et.isEnabled()){
                if(i>=editables.size()){
                    return;
                }
                else{
                    et = editables.get(i++);
                }
            }
            et.requestFocus();
        }
    }

    public interface Listener{
        void editFinished(MultiEditField melf);
    }
    class editText extends EditText implements TextWatcher{
        public int index;
        public int maxLength;


        public editText(Context context) {
            super(context);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable eb) {
            // Text over the limit is cut and written back; setText re-enters this method with the
            // cut text, and that call moves focus on. Reaching the limit moves focus on.
            String text = getText().toString();
            if(text.length()>maxLength) {
                text = text.substring(0,maxLength);
                setText(text);
            }
            else if(text.length()>=maxLength){
                moveFocusToNext(index);
            }
        }
    }

    /**
     * Only editable fields change; Constant fields keep their background.
     */
    public void setEditablesBackgroundResource(int resID){
        for(int i = 0 ; i < editables.size();i++){
            EditText et = editables.get(i);
            et.setBackgroundResource(resID);
        }
    }

    /**
     * Fills fields in list order, as getString reads them. With "12345678" and limits 3,3,2, field 0
     * gets "123", field 1 "456" and field 2 "78". Characters beyond total capacity are dropped
     * from the end. Disabled fields are filled too.
     */
    public void setString(String string){

        int index = 0;
        for(int i = 0; i < editables.size();i++){
            int newIndex = index + editables.get(i).maxLength;
            // Clamping leaves later fields empty once the string runs out. With "12" and limits
            // 3,3, field 0 gets "12" and field 1 gets "". Each setText runs afterTextChanged, so a
            // field filled to its limit moves focus on, just as typing does.
            if(newIndex>string.length())
                newIndex = string.length();

            editables.get(i).setText(string.substring(index,newIndex));
            index = newIndex;

        }
    }

    /**
     * Disabled editable fields are skipped, so the result can be shorter than what setString
     * wrote. With enabled fields "123", "456" and "78" it returns "12345678".
     */
    public String getString(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0 ; i < editables.size();i++){
            EditText et = editables.get(i);
            if(et.isEnabled()) {
                sb.append(et.getText().toString());
            }
        }
        return sb.toString();
    }

    /**
     * Scans backwards and returns the last enabled editable field, or null when there is none.
     */
    public EditText lastField(){
        for(int i = editables.size()-1 ; i >= 0;i--){
            EditText et = editables.get(i);
            if(et.isEnabled()) {
                return et;
            }
        }
        return null;
    }

}
