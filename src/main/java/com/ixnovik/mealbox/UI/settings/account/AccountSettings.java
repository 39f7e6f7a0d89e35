/*
 * Builds an account-settings screen and keeps it in step with the server: onCreateView inflates
 * the layout, creates the edit cells, checkboxes and buttons, stacks them in a scroll view, then
 * requests the current user details to fill them. Two buttons send either the profile fields or a
 * password change to separate endpoints. Every request raises the shared loadingCount before it
 * starts and lowers it in its callback, so the loading overlay stays up while any request is
 * pending. The activity field must be set before the view is created, because every widget is
 * built with it as context.
 */
package com.ixnovik.mealbox.UI.settings.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovik.Domain.ui.PhoneField;
import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.adress.EditCell;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;

public class AccountSettings extends CheckoutFragment
{
	/**
	 * Host activity, used as the Context for every generated widget and as the target of alerts,
	 * server calls and backAction; it must be assigned before onCreateView runs.
	 */
	public SettingsActivity activity;
	RelativeLayout view;
	EditCell name;
	EditCell surname;
	EditCell oldpassword;
	EditCell phone;
	EditCell password;
	EditCell repassword;
	TextView mailField;
	CheckBox smsField;
	CheckBox emailField;
	/**
	 * Filled by initCells; its order is the on-screen order, and placeCells and TheAdapter both
	 * read it by index.
	 */
	View[] views;
	ScrollView listView;
	TheAdapter adapter;
	ViewGroupLoading loading;
	/**
	 * Number of server requests still in flight; the overlay is enabled exactly while this is
	 * above zero.
	 */
	int loadingCount = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The isMealBox flag picks between two layout variants, and the same flag later picks
		// button layouts and text colour.
		view = (RelativeLayout) inflater.inflate(ProgramVariables.isMealBox() ? R.layout.set_account_main_mb:R.layout.set_account_main, null);
		mailField =  (TextView) view.findViewById(R.id.label);
		// Cleared so the mail label stays empty until readInfo returns the address.
		mailField.setText(null);
		if(ProgramVariables.getShared() != null)
			mailField.setTypeface(ProgramVariables.getShared().fontNormal);
		// initCells must run before placeCells, which iterates the views array it fills.
		initCells();
		// The overlay must exist before readInfo, because changeLoadingCount dereferences loading.
		loading = new ViewGroupLoading(view);
		listView = (ScrollView)view.findViewById(R.id.listView1);
		adapter = new TheAdapter();
		placeCells();
		readInfo();
		return view;
	}
	/**
	 * Sends name, surname, phone and both consent flags with no client-side checks; success needs
	 * a non-null answer with status 1, so connection failures and server rejections both end in
	 * the failure alert.
	 */
	void saveAccountDetails()
	{
		changeLoadingCount(1);
		Models.UpdateCustomerInfo ci = Models.Shared().newUpdateCustomerInfo();
		ci.details.CustomerName = name.getEditView().getText().toString();
		ci.details.CustomerSurname = surname.getEditView().getText().toString();
		ci.details.CustomerPhone = phone.getEditView().getText().toString();
		ci.details.CustomerAllowEmail = emailField.isChecked() ? 1:0;
		ci.details.CustomerAllowSMS = smsField.isChecked() ? 1:0;
		MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/updateUserDetail", ci, new MarketClientListener<Models.UpdateCustomerInfo>() {
			@Override
			public void resultReady(
					MarketResult<com.ixnovik.mealbox.Domain.Connection.Models.UpdateCustomerInfo> result)
			{
				changeLoadingCount(-1);
				if(result.answer != null && result.answer.status == 1)
				{
					CommonFunctions.showAlert(activity, "Bilgiler başarıyla kaydedildi.", new String[]{"Tamam"}, null);
				}
				else
				{
					CommonFunctions.showAlert(activity, "Bilgiler kaydedilemedi.", new String[]{"Tamam"}, null);
				}
			}
		}, Models.UpdateCustomerInfo.class, true);
	}
	/**
	 * Runs only when at least one new-password field is non-empty; with both empty it returns
	 * without any alert. A mismatch, or a length under 6 (for example "abc" typed twice, length
	 * 3), shows an alert and sends nothing.
	 */
	void savePassword()
	{
		boolean save = false;
		if(password.getEditView().getText().length() > 0 || repassword.getEditView().getText().length() > 0)
		{
			if(password.getEditView().getText().toString().equals(repassword.getEditView().getText().toString()) == false)		
			{
				save = false;
				CommonFunctions.showAlert(activity, "Şifreler uyuşmamaktadır.", new String[]{"Tamam"}, null);
			}
			else if(password.getEditView().getText().toString().length() < 6)
			{
				CommonFunctions.showAlert(activity, "Şifre uzunluğu en az 6 karakter olmalı.", new String[]{"Tamam"}, null);
			}
			else
			{
				save = true;
			}
		}
		if(save)
		{
			changeLoadingCount(1);
			// The new password goes into the factory call and the current password into epassword,
			// so the server receives both in one request.
			Models.PasswordChangeInfo pasinfo = Models.Shared().newPasswordChangeInfo(password.getEditView().getText().toString());
			pasinfo.epassword = oldpassword.getEditView().getText().toString();
			MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/changePassword/", pasinfo, new MarketClientListener<Models.StatusMessage>() {
				@Override
				public void resultReady(MarketResult<Models.StatusMessage> result)
				{
					changeLoadingCount(-1);
					if(result.type == MarketResultType.Success)
					{
						// Status 1 clears all three password fields; the server's Message is shown
						// whether or not the change succeeded.
						if(result.answer.Status == 1)
						{
							oldpassword.getEditView().setText(null);
							password.getEditView().setText(null);
							repassword.getEditView().setText(null);
						}
						CommonFunctions.showAlert(activity, result.answer.Message, new String[]{"Tamam"}, null);
					}
					else
						CommonFunctions.showAlert(activity, "Bağlantı Hatası!", new String[]{"Tamam"}, null);
				}
			}, Models.StatusMessage.class, true);
		}
	}
	/**
	 * Attaches a combined handler to the layout's button_save view. Profile details are sent
	 * unless the two new-password fields differ; a password change is sent only when they match
	 * and at least one is non-empty, with equality as its only check. Both requests can be in
	 * flight together, and loadingCount keeps the overlay up until both callbacks have run.
	 */
	void prePareSaveButton()
	{
		View sb = view.findViewById(R.id.button_save);
		sb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				boolean saveNormalInfo = true;
				boolean savePassword = false;
				if(password.getEditView().getText().length() > 0 || repassword.getEditView().getText().length() > 0)
				{
					if(password.getEditView().getText().toString().equals(repassword.getEditView().getText().toString()) == false)		
					{
						saveNormalInfo = false;
						savePassword = false;
						CommonFunctions.showAlert(activity, "Şifreler uyuşmamaktadır.", new String[]{"Tamam"}, null);
					}
					else
					{
						savePassword = true;
					}
				}
				if(saveNormalInfo)
				{
					changeLoadingCount(1);
					Models.UpdateCustomerInfo ci = Models.Shared().newUpdateCustomerInfo();
					ci.details.CustomerName = name.getEditView().getText().toString();
					ci.details.CustomerSurname = surname.getEditView().getText().toString();
					ci.details.CustomerPhone = phone.getEditView().getText().toString();
					// Consent flags are sent as 1/0.
					ci.details.CustomerAllowEmail = emailField.isChecked() ? 1:0;
					ci.details.CustomerAllowSMS = smsField.isChecked() ? 1:0;
					MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/updateUserDetail", ci, new MarketClientListener<Models.UpdateCustomerInfo>() {
						@Override
						public void resultReady(
								MarketResult<com.ixnovik.mealbox.Domain.Connection.Models.UpdateCustomerInfo> result)
						{
							changeLoadingCount(-1);
							if(result.answer != null && result.answer.status == 1)
							{
								CommonFunctions.showAlert(activity, "Bilgiler başarıyla kaydedildi.", new String[]{"Tamam"}, null);
							}
							else
							{
								CommonFunctions.showAlert(activity, "Bilgiler kaydedilemedi.", new String[]{"Tamam"}, null);
							}
						}
					}, Models.UpdateCustomerInfo.class, true);
				}
				if(savePassword)
				{
					changeLoadingCount(1);
					Models.PasswordChangeInfo pasinfo = Models.Shared().newPasswordChangeInfo(password.getEditView().getText().toString());
					pasinfo.epassword = oldpassword.getEditView().getText().toString();
					MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/changePassword/", pasinfo, new MarketClientListener<Models.StatusMessage>() {
						@Override
						public void resultReady(MarketResult<Models.StatusMessage> result)
						{
							changeLoadingCount(-1);							
							// On status 1 the fields are cleared without an alert; any other
							// status shows the server's message.
							if(result.answer.Status == 1)
							{
								oldpassword.getEditView().setText(null);
								password.getEditView().setText(null);
								repassword.getEditView().setText(null);
							}
							else
							{
								CommonFunctions.showAlert(activity, result.answer.Message, new String[]{"Tamam"}, null);
							}
						}
					}, Models.StatusMessage.class, true);
				}
			}
		});
	}
	// Counts running requests; the loading overlay is shown while any is pending.
	void changeLoadingCount(int amount)
	{
		loadingCount += amount;
		// The overlay is touched only when its state must flip. With two requests pending the
		// count is 2; the first reply makes it 1 and changes nothing, and the second makes it 0
		// and hides the overlay.
		if(loading.getLoadingEnabled() != (loadingCount > 0))
			loading.setLoadingEnabled(loadingCount > 0);
	}
	void readInfo()
	{
		changeLoadingCount(1);
		// The detail request carries an empty string as its payload.
		MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/getUserDetail", "", new MarketClientListener<Models.UpdateCustomerInfo>() {
			@Override
			public void resultReady(
					MarketResult<com.ixnovik.mealbox.Domain.Connection.Models.UpdateCustomerInfo> result)
			{
				changeLoadingCount(-1);
				if(result.type == MarketResultType.Success)
				{
					mailField.setText(result.answer.details.CustomerMail);
					name.getEditView().setText(result.answer.details.CustomerName);
					surname.getEditView().setText(result.answer.details.CustomerSurname);
					phone.getEditView().setText(result.answer.details.CustomerPhone);
					// Stored flags map to checkbox state by treating any non-zero value as
					// checked.
					smsField.setChecked(result.answer.details.CustomerAllowSMS != 0);
					emailField.setChecked(result.answer.details.CustomerAllowEmail != 0);
				}
				else
				{
					// A failed load does not leave a half-filled form: handleError sends the user
					// back once the alert is dismissed.
					handleError("Bağlantı Hatası");
				}
			}
		}, Models.UpdateCustomerInfo.class, true);
	}
	/**
	 * Shows the reason with a single button; selecting it calls activity.backAction, leaving this
	 * screen.
	 */
	void handleError(String reason)
	{
		CommonFunctions.showAlert(activity, reason, new String[]{"Tamam"}, new CommonFunctions.DialogListener()
		{ 
			@Override
			public void resultSelected(int index)
			{
				activity.backAction();
			}
		});
	}
	/**
	 * Creates every widget in display order; b1 triggers saveAccountDetails and b2 triggers
	 * savePassword.
	 */
	void initCells()
	{
		name = generateTextCell("Adınız");
		surname = generateTextCell("Soyadınız");
		phone = generatePhoneCell("Telefon No");
		emailField = generateCheckbox("Kampanya ve reklam E-POSTAsı gönderilmesine izin veriyorum.");
		smsField = generateCheckbox("Kampanya ve reklam SMS'i gönderilmesine izin veriyorum.");
		View b1 = generateButton("Kaydet", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveAccountDetails();
			}
		});
		oldpassword = generatePassword("Eski Şifre");
		password = generatePassword("Şifre");
		repassword = generatePassword("Şifre Tekrar");
		View b2 = generateButton("Şifreyi değiştir", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				savePassword();
			}
		});
		// Ten entries: the profile group with its button first, then the password group with its
		// button.
		views = new View[]{name, surname, phone, emailField, smsField, b1,
				oldpassword, password, repassword, b2};
	}
	/**
	 * Each view is followed by a 7dp spacer, so the ten views give twenty children in a vertical
	 * LinearLayout, which becomes the scroll view's single child.
	 */
	private void placeCells() 
	{
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0; i < views.length; i++)
		{
			ll.addView(views[i]);
			View v = new View(activity);
			v.setLayoutParams(getCellParams(7));
			ll.addView(v);
		}
		listView.addView(ll);
	}
	/**
	 * Full-width params whose height is given in dp and converted to whole pixels for the current
	 * screen.
	 */
	AbsListView.LayoutParams getCellParams(float height)
	{
		int h = CommonVisualGenerator.dp2pxInt(height, activity);
		return new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, h);
	}
	/**
	 * Plain text cell: an EditText placed inside a titled EditCell, with auto focus recovery and
	 * the shared text styling.
	 */
	EditCell generateTextCell(String title)
	{
		EditCell ec = generateEditCell(title);
		EditText pf = new EditText(activity);
		ec.setContentView(pf);
		ec.useAutoFocusRecover();
		formatTV(pf);
		return ec;
	}
	EditCell generatePassword(String title)
	{
		EditCell ec = generateEditCell(title);
		EditText pf = new EditText(activity);
		ec.setContentView(pf);
		ec.useAutoFocusRecover();
		// The password variation masks the typed characters.
		pf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		formatTV(pf);
		return ec;
	}
	CheckBox generateCheckbox(String text)
	{
		CheckBox cb = (CheckBox)CommonFunctions.getInflater(activity).inflate(R.layout.set_checkbox, null);
		cb.setText(text);
		formatCheckbox(cb, activity);
		return cb;
	}
	/**
	 * Same as a text cell except that the content is a PhoneField.
	 */
	EditCell generatePhoneCell(String title)
	{
		EditCell ec = generateEditCell(title);
		PhoneField pf = new PhoneField(activity);
		ec.setContentView(pf);
		ec.useAutoFocusRecover();
		formatTV(pf);
		return ec;
	}
	/**
	 * Applies the shared font when ProgramVariables.getShared() is available, a transparent
	 * background, white text in the MealBox variant and black otherwise, 15dp size and right
	 * alignment.
	 */
	static Typeface formatTV(TextView tv)
	{
		if(ProgramVariables.getShared()!=null)
			tv.setTypeface(ProgramVariables.getShared().fontNormal);
		tv.setBackgroundColor(Color.TRANSPARENT);
		if(ProgramVariables.isMealBox())
			tv.setTextColor(Color.WHITE);
		else
			tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setGravity(Gravity.RIGHT);
		return null;
	}
	/**
	 * Reuses formatTV, then overrides gravity to left and adds 10dp of left padding rounded to
	 * pixels: at density 2.0, 10 × 2.0 + 0.5 = 20.5, which truncates to 20px.
	 */
	public static void formatCheckbox(CheckBox cb,Context context)
	{
		formatTV(cb);
		cb.setGravity(Gravity.LEFT);
		float scale = context.getResources().getDisplayMetrics().density;
		cb.setPadding(cb.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
				cb.getPaddingTop(),
				cb.getPaddingRight(), cb.getPaddingBottom());
	}
	/**
	 * Inflates the shared edit-cell layout at 50dp height and writes the title into its tvName
	 * label.
	 */
	EditCell generateEditCell(String title)
	{
		EditCell ev = (EditCell)CommonFunctions.getInflater(activity).inflate(R.layout.co_adress_edit_cell_mb, null);
		ev.setLayoutParams(getCellParams(50));
		ev.tvName.setText(title);
		return ev;
	}
	@Override
	public String getTitle()
	{
		return "Hesap Ayarları";
	}
	/**
	 * The wrapper view gets the 60dp height, while the click listener and title go on the inner
	 * button_save view.
	 */
	private View generateButton(String title, View.OnClickListener action) {
		LayoutInflater inflater = CommonFunctions.getInflater(activity);
		View v = inflater.inflate(ProgramVariables.isMealBox()? R.layout.set_button_save_mb:R.layout.set_button_save, null);
		v.setLayoutParams(getCellParams(60));
		TextView button = (TextView)v.findViewById(R.id.button_save);
		button.setOnClickListener(action);
		button.setText(title);
		return v;
	}
	/**
	 * Serves the prebuilt views by position and uses the position as the item id; getView ignores
	 * the recycled view and always returns the stored instance.
	 */
	class TheAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return views.length;
		}
		@Override
		public Object getItem(int arg0) {return views[arg0];}
		@Override
		public long getItemId(int arg0){	return arg0;}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			return views[arg0];
		}
	}
}
