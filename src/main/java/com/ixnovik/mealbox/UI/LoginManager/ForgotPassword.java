/*
 * Asks the server to send a password reset for an e-mail address typed into an EditView. The field
 * is filled from nextMail when the view is created. On tap, the address is checked for length and
 * then sent to the lost-password endpoint. The response message is always shown in an alert, and a
 * status of 1 also sends the activity back with the address.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.R;

public class ForgotPassword extends Fragment{
    public LoginActivity activity;

    private EditView mailView;

    /**
     * Must be set before the view is created, since onCreateView copies it into the field once.
     */
    public String nextMail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        View root = inflater.inflate(R.layout.lp_forgot_pass, container, false);
        mailView = (EditView)root.findViewById(R.id.textfield_mail);
        // The input type is set first because setEditFieldType creates editField, which the next
        // lines use.
        mailView.setEditFieldType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mailView.setTitle("e-mail");
        mailView.editField.setText(nextMail);

        ButtonPlus b = (ButtonPlus) root.findViewById(R.id.button_signin);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean error = false;

                // Clears the error from an earlier attempt before the field is checked again.
                mailView.editField.setError(null);

                if(!checkMailValid()){
                    error = true;
                }

                if(!error) {
                    Models.MailInfo mf = Models.Shared().newMailInfo(getMailText());
                    MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/lostPassword/", mf, new MarketClientListener<Models.StatusMessage>() {
                        @Override
                        public void resultReady(MarketResult<Models.StatusMessage> result) {
                            // Used when the result is not Success, or when a successful answer has
                            // an empty message.
                            String message = "\u0130nternet ba\u011flant\u0131s\u0131 sa\u011flanamad\u0131.";
                            switch (result.type) {
                                case Success:
                                    if (result.answer.Message != null && result.answer.Message.length() > 0) {
                                        message = result.answer.Message;
                                    }

                                    // Navigation happens before the alert, and the alert is shown
                                    // whether or not the status is 1.
                                    if (result.answer.Status == 1) {
                                        activity.goBack(getMailText());
                                    }
                                    break;
                            }
                            CommonFunctions.showAlert(activity, message, new String[]{"Tamam"}, new CommonFunctions.DialogListener() {
                                @Override
                                public void resultSelected(int index) {
                                }
                            }
                            );
                        }
                    }, Models.StatusMessage.class, false);
                }
            }
        });
        
        return root;
    }

    boolean checkMailValid(){
        boolean v = false;
        // The only check is length: "a@b" has 3 characters and passes, while "ab" fails and shows
        // the error on the field.
        if(getMailText().length() < 3){
            mailView.editField.setError("E-mail adresi ge\u00e7erli de\u011fil");
        }else{
            mailView.editField.setError(null);
            v = true;
        }
        return v;
    }
    
    String getMailText(){
        return mailView.editField.getText().toString();
    }
}
