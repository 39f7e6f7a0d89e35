/*
 * Reformats an EditText's phone input after each change. It keeps only digits, cuts them to ten
 * and groups them, then tries to put the cursor back at the same distance from the end. The edited
 * flag lets the setText inside onTextChanged pass through its re-entrant call unformatted, and
 * clears the flag for the next edit. getPhoneText returns the digits alone.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneField extends EditText{
    public PhoneField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public PhoneField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PhoneField(Context context) {
        super(context);
        setup();
    }

    final String numbers = "0123456789";
    void setup(){

        setInputType(InputType.TYPE_CLASS_PHONE);
    }
    private boolean edited = false;

    @Override
    protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);

        if (!edited && getText().length() > 0) {
            {
                edited = true;

                // The cursor is measured from the end because formatting adds or removes
                // characters before it.
                int selEnd = getText().length() - getSelectionStart();
                String text = getText().toString();

                setText(formatPhoneString(getText().toString()));
                // When formatting made the text exactly one character shorter, the distance from
                // the end drops by one, but never below 0.
                if(text.length()-1==getText().length()) {
                    selEnd--;
                    if(selEnd<0)
                        selEnd=0;
                }
                int tempSel = getText().length()-selEnd;
                // Moves the cursor right while the character before it is not a digit, stopping
                // one short of the end. This keeps it from resting just after a bracket or space.
                while ((tempSel>0&&tempSel<getText().length()-1)&&!numbers.contains(getText().charAt(tempSel-1)+"")){
                    tempSel++;
                }
                if(getText().length()>0)
                    setSelection(tempSel);

            }




        } else {
            edited = false;
        }
    }
    public String getPhoneText(){
        return simplifyPhoneString(getText().toString());
    }
    /**
     * Keeps only the characters 0 to 9, so "(123) 45" gives "12345".
     */
    String simplifyPhoneString(String raw){
        StringBuilder sb = new StringBuilder();
        int length = raw.length();
        for(int i =0 ; i <length ; i++){
            char chr = raw.charAt(i);
            if(numbers.contains(chr+"")){
                sb.append(chr);
            }
        }
        return sb.toString();
    }
    /**
     * Up to four digits come back as they are. "12345" becomes "(123) 45", "1234567" becomes
     * "(123) 456 7" and "1234567890" becomes "(123) 456 78 90". Digits past the tenth are dropped.
     */
    String formatPhoneString(String raw){

        raw = simplifyPhoneString(raw);

        int length = raw.length();

        if(length>10){
            raw = raw.substring(0,10);
            length = 10;
        }


        if(length>4){

            if(length<=6){

                    return String.format("(%s) %s",raw.substring(0,3),raw.substring(3,raw.length()));


            }
            else if(length<=8){
                return String.format("(%s) %s %s",raw.substring(0,3),raw.substring(3,6),raw.substring(6,raw.length()));

            }
            else if(length<=10){

                return String.format("(%s) %s %s %s",raw.substring(0,3),raw.substring(3,6),raw.substring(6,8),raw.substring(8,raw.length()));

            }
        }

        return raw;
    }
}
