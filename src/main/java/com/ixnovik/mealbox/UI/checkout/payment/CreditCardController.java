/*
 * Builds the credit card entry panel of checkout and hosts it in a RightSideView over the parent
 * layout. The constructor inflates the layout and sets up segmented MultiEditField inputs for
 * holder name, card number, expiry and security code. SetCM must follow, because it needs the
 * CheckoutManager for the agreement address ids and the continue button. That button validates,
 * shows loading, stores the owner name and asks the manager to pay with getCardInfo(); the manager
 * answers through deliveryArrived, which clears loading. A card.io scan started from the camera
 * button comes back through the fragment to handleCameraRequest, which fills the fields.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.MultiEditField;
import com.ixnovik.Domain.ui.RightSideView;
import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CreditCardController implements CheckoutManager.DeliveryResultListener {
	CheckoutFragment cf;
	public ViewGroup view;

	ViewGroupLoading loading;

	private View continueButton;

	/**
	 * Must be called after the constructor, since it uses view and loading from there.
	 * cm.selectedAdress and cm.selectedBillAdress must be non-null because iID() is called on
	 * both. Payment is only requested when isEverythingFilled() passes, and loading stays on until
	 * deliveryArrived runs.
	 */
	public void SetCM(CheckoutManager cm) {
		this.manager = cm;
		agreement.adressId = cm.selectedAdress.iID();
		agreement.billAdressId = cm.selectedBillAdress.iID();
		continueButton = manager.prepareContinueTab(
				view.findViewById(R.id.panel_continue), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isEverythingFilled()) {
							loading.setLoadingEnabled(true);
							MarketClient.setCardOwnerName(
									CreditCardController.this.view.getContext(),
									labelPersonName.getString());
							manager.makeCreditCardPayment(cf, getCardInfo(),
									CreditCardController.this);
						}
					}
				});
	}

	RightSideView rsview;

	MultiEditField labelPersonName;
	AgreementCell agreement;
	MultiEditField labelCardNo;
	MultiEditField labelCSV;
	CheckBox checkBox;
	MultiEditField labelEXPDate;

	private CheckoutManager manager;

	public CreditCardController(final Activity activity, RelativeLayout parent,
			CheckoutFragment cf) {
		this.cf = cf;
		// The inflated view is assigned to the view field inside the argument, so loading wraps
		// the same view group that every later findViewById searches.
		loading = new ViewGroupLoading(
				view = (ViewGroup) CommonFunctions.getInflater(activity).inflate(
						ProgramVariables.isMealBox() ? R.layout.co_payment_cc_mb
								: R.layout.co_payment_cc, null));
		rsview = new RightSideView(activity, view, parent,
				ProgramVariables.getShared().checkoutRightViewLeftOffset);
		labelPersonName = (MultiEditField) view
				.findViewById(R.id.label_person_name_edit);
		// The holder name is a single stretching block; configureEditField later leaves it as
		// plain text input rather than numeric.
		labelPersonName
				.setBlocks(new MultiEditField.Block[] { labelPersonName.newBlock(
						MultiEditField.BlockMode.Stretching, 1, "", 400) });
		labelPersonName.setString(MarketClient.getCardOwnerName(view
				.getContext()));
		agreement = (AgreementCell) view.findViewById(R.id.agreement_stuff);
		agreement.prepare(activity);

		labelCardNo = (MultiEditField) view.findViewById(R.id.label_card_no);
		// Four stretching blocks separated by constant "-" blocks; configureEditField styles the
		// first four editables as the digit groups.
		labelCardNo.setBlocks(new MultiEditField.Block[] {
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, "-"),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, "-"),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, "-"),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4) });
		labelCSV = (MultiEditField) view.findViewById(R.id.label_csv_edit);
		// Only the first editable is enabled (count 1 below); the remaining editables become
		// transparent and disabled.
		labelCSV.setBlocks(new MultiEditField.Block[] {
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 3),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, ""),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, ""),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, ""),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4) });
		labelEXPDate = (MultiEditField) view.findViewById(R.id.label_exp_date_edit);
		// Month and year are editables 0 and 1, which getCardInfo and handleCameraRequest read and
		// write directly; configureEditField enables only those two.
		labelEXPDate.setBlocks(new MultiEditField.Block[] {
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 2),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, "-"),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, ""),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4),
				labelCardNo.newBlock(MultiEditField.BlockMode.Constant, 20, ""),
				labelCardNo.newBlock(MultiEditField.BlockMode.Stretching, 1, "", 4) });
		// Editing chains from card number to expiry to security code: when a field reports
		// editFinished, focus moves to the next one. The name field has no next field, so it gets
		// no listener.
		configureEditField(labelPersonName, 1, null, false);
		configureEditField(labelCardNo, 4, labelEXPDate);
		configureEditField(labelEXPDate, 2, labelCSV);
		configureEditField(labelCSV, 1, null);
		configureLabel(R.id.label_cc_no);
		configureLabel(R.id.label_csv);
		configureLabel(R.id.label_exp_date);
		configureLabel(R.id.label_person_name);
		checkBox = (CheckBox) view.findViewById(R.id.cb_agreement);
		View readFromCamera = view.findViewById(R.id.read_from_camera);
		readFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// scan the card with card.io; the result arrives in handleCameraRequest
				Intent scanIntent = new Intent(activity,
						CardIOActivity.class);
				scanIntent.putExtra("io.card.payment.requireExpiry",
						true);
				scanIntent.putExtra("io.card.payment.requireCVV", true);
				scanIntent.putExtra(
						"io.card.payment.requirePostalCode", false);
				scanIntent.putExtra("io.card.payment.intentSenderIsPayPal",
						false);

				// Started on the fragment rather than the activity, so the fragment's
				// onActivityResult receives CAMERA_ACTIVITY_REQUEST and forwards the data here.
				cf.startActivityForResult(scanIntent, CAMERA_ACTIVITY_REQUEST);
			}
		});
	}

	/**
	 * Fills a fresh CreditCardInfo from the current field contents. Month, year and security code
	 * go through toInt, so empty or non-numeric input becomes 0. For example, a month entered as
	 * "07" becomes 7.
	 */
	public com.ixnovik.mealbox.Domain.Connection.Models.CreditCardInfo getCardInfo() {
		Models.CreditCardInfo cci = Models.Shared().newCreditCardInfo();
		cci.CardNumber = labelCardNo.getString();
		cci.CardOwnerName = labelPersonName.getString();
		cci.ExpirationMonth = toInt(((EditText) labelEXPDate.editables.get(0))
				.getText().toString());
		cci.ExpirationYear = toInt(((EditText) labelEXPDate.editables.get(1))
				.getText().toString());
		cci.SecurityCode = toInt(labelCSV.getString());
		return cci;
	}

	/**
	 * Returns 0 on any parse failure, including null, empty text, non-digits or values beyond int
	 * range; for example, "12a" gives 0.
	 */
	int toInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return i;
	}

	/**
	 * Checks the card number first and looks at the agreement only if that passes. The alert's
	 * listener does nothing, so the user must tick the agreement and press continue again.
	 */
	boolean isEverythingFilled() {
		boolean result = isCreditCardFieldFilled();
		if (result) {
			if (!agreement.checked()) {
				CommonFunctions.showAlert(manager,
						"Siparişin oluşturulabilmesi için sözleşmenin kabul edilmesi gerekmektedir.",
						new String[] { "Tamam" }, new CommonFunctions.DialogListener() {

							@Override
							public void resultSelected(int index) {
							}
						});
				result = false;
			}
		}
		return result;
	}

	/**
	 * Fails when the joined number is shorter than 16 characters: 15 digits set the error, and 16
	 * or more clear it. The message is shown on the last field of the group.
	 */
	boolean isCreditCardFieldFilled() {
		String cardNo = labelCardNo.getString();
		boolean localError = cardNo.length() < 16;
		if (localError) {
			labelCardNo.lastField().setError(
					"Bu alanın doldurulması zorunludur.");
		} else
			labelCardNo.lastField().setError(null);

		return !localError;
	}

	/**
	 * Ignores the error flag and only hides the loading overlay, so the panel is usable again
	 * after either outcome.
	 */
	@Override
	public void deliveryArrived(boolean error) {
		loading.setLoadingEnabled(false);
	}

	/**
	 * Same as the four-argument form with numeric input.
	 */
	void configureEditField(MultiEditField field, int editableCount,
			final MultiEditField next) {
		configureEditField(field, editableCount, next,true);
	}
	/**
	 * The first editableCount editables get the theme background, font, a 16dip size and text
	 * colour, plus numeric input when isNumber is set. All later editables are made transparent
	 * and disabled. field.editables must hold at least editableCount entries. Inside the listener,
	 * the field parameter shadows this one; comparing it with labelCardNo revalidates only the
	 * card number.
	 */
	void configureEditField(MultiEditField field, int editableCount,
			final MultiEditField nextfield, boolean isNumber) {
		int backres = R.drawable.co_adress_edit_cell_background;
		int textcolor = Color.BLACK;
		if (ProgramVariables.isMealBox()) {
			backres = R.drawable.co_adress_edit_cell_background_mb;
			textcolor = Color.WHITE;
		}

		for (int i = 0; i < editableCount; i++) {
			EditText et = field.editables.get(i);
			et.setBackgroundResource(backres);
			et.setTypeface(ProgramVariables.getShared().fontNormal);
			et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			et.setTextColor(textcolor);
			if (isNumber)
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		for (int i = editableCount; i < field.editables.size(); i++) {
			EditText et = field.editables.get(i);
			et.setBackgroundColor(Color.TRANSPARENT);
			et.setEnabled(false);
		}
		if (nextfield != null) {
			field.listener = new MultiEditField.Listener() {
				@Override
				public void editFinished(MultiEditField field) {
					nextfield.getFocus();
					if (field == labelCardNo)
						isCreditCardFieldFilled();
				}
			};
		}
	}

	/**
	 * The font is applied only when shared ProgramVariables exist; otherwise the label keeps its
	 * layout defaults.
	 */
	void configureLabel(int resId) {
		TextView tv = (TextView) view.findViewById(resId);
		if (ProgramVariables.getShared() != null)
			tv.setTypeface(ProgramVariables.getShared().fontNormal);
	}

	/**
	 * Passed through to the right-side view. PaymentMain calls it with (STATE_OPEN, true) when the
	 * credit card row is tapped.
	 */
	public void setState(int i, boolean b) {
		rsview.setState(i, b);
	}

	/**
	 * PaymentMain.onActivityResult matches this code to route scan results here.
	 */
	protected static final int CAMERA_ACTIVITY_REQUEST = 879;

	/**
	 * resultCode is not checked; a result is used whenever data carries a scanResult extra. A zero
	 * month or year, or a null cvv, leaves the matching field unchanged. For example, a month of 3
	 * is written as "3" and a year of 2027 as "2027".
	 */
	public void handleCameraRequest(int resultCode, Intent data) {
		if ((data != null)
				&& data.hasExtra("io.card.payment.scanResult")) {
			CreditCard scanResult = (CreditCard) data
					.getParcelableExtra("io.card.payment.scanResult");
			labelCardNo.setString(scanResult.cardNumber);
			boolean expiryValid = scanResult.isExpiryValid();
			if(scanResult.expiryMonth!=0)
			{
				((EditText) labelEXPDate.editables.get(0)).setText(""+scanResult.expiryMonth);
			}
			if(scanResult.expiryYear!=0)
			{
				((EditText) labelEXPDate.editables.get(1)).setText(""+scanResult.expiryYear);
			}
			if(scanResult.cvv!=null)
			{
				labelCSV.setString(scanResult.cvv);
			}
			String postalCode = scanResult.postalCode;
		}
	}
}
