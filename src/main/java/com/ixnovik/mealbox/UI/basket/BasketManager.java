/*
 * BasketManager builds the basket screen. It inflates a layout chosen by
 * ProgramVariables.isMealBox() and shows the basket items in a ListView, with a coupon entry row
 * above them and price labels and a payout button below. The items and prices live in a BasketData
 * instance: cells report edits through cellListener into basketData, and updateBasket asks
 * basketData to recompute the totals. The recompute callback then picks the payout button state
 * and refreshes the labels and the list. Quantity changes put the button in state 1 and start a
 * NoActionTimer, whose expiry calls updateBasket while the view is shown. The last constructed
 * instance is kept in a static field and returned by Shared().
 */
package com.ixnovik.mealbox.UI.basket;

import static com.ixnovik.mealbox.Domain.UI.CommonFunctions.getInflater;
import static com.ixnovik.mealbox.Domain.UI.CommonFunctions.kurusToTLText;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.Domain.ui.NoActionTimer;
import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.Models.BasketReceiveModel;
import com.ixnovik.mealbox.Domain.Connection.Models.PromoCode;
import com.ixnovik.mealbox.Domain.Connection.Models.PromoCodeResult;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions.DialogListener;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;
import com.ixnovik.mealbox.UI.basket.BasketData.BasketListener;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.settings.SettingsMain;

public class BasketManager {
    /**
     * Assigned in the constructor, so Shared() returns the most recently built manager, or null
     * before one is built.
     */
    static BasketManager shared = null;

    public View view; // Entire View
    private
    ListView listView;
    /**
     * Indices 0–2 hold amount texts and 3–5 the matching captions; setTextValues and
     * clearTextValues address one row as index and index + 3.
     */
    private
    TextView[] labelPrices;
    private
    TextView buttonPayout;
    private
    TextView buttonCalculate;
    private
    ImageButton buttonDeleteAll;
    ImageView logoPay;
    private
    cellListener listener = new cellListener();

    private CouponViewController cvc;

    public SideMenuManager sideMenuManager;
    public ProductListManager productList;

    public
    BasketData basketData;
    private
    TheAdapter adapter;

    /**
     * Remembers which basket row is in edit state; -1 means none. getView reads it to restore the
     * edit state on recycled cells.
     */
    private selectionInfo selection = new selectionInfo();
    private
    ViewGroupLoading loading;
    private
    BasketCell selectedCell = null;

    private class selectionInfo {
        public void clear() {
            selectedIndex = -1;
            productId = -1;
        }

        public void setFromCell(BasketCell cell) {
            // Reads the cell's model, so setModel must already have been called on the cell.
            this.productId = cell.getModel().pinfo.ID;
            this.selectedIndex = cell.index;
        }

        public int productId = -1;
        public int selectedIndex = -1;

    }

    /**
     * Wraps the coupon row shown as the first list item, sends the entered code to the server and
     * stores an accepted code on basketData.
     */
    class CouponViewController {
        public View view;
        EditText tfCoupon;
        TextView buttonUse;
        /**
         * Flips on each focus gain. When false, a gain sets it and posts a focus request 200 ms
         * later; when true, a gain only clears it.
         */
        boolean autoSelected = false;

        public CouponViewController(View v) {
            view = v;
            tfCoupon = (EditText) v.findViewById(R.id.label_coupon);
            tfCoupon.setText("");
            tfCoupon.setHint("Kupon");
            tfCoupon.setImeOptions(EditorInfo.IME_ACTION_DONE);
            tfCoupon.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (autoSelected == false) {
                            autoSelected = true;
                            v.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    tfCoupon.requestFocus();
                                }
                            }, 200);
                        } else {
                            autoSelected = false;
                        }

                    }
                }
            });

            buttonUse=(TextView)v.findViewById(R.id.button_use);
            OnClickListener ocl=new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code object is built first, but the request is only sent when the basket
                    // has at least one item, so on an empty basket the tap does nothing.
                    final PromoCode pcode= Models.Shared().newPromoCode(tfCoupon.getText().toString());
                    if(basketData.count()>0){
                        MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/checkPromoCode/", pcode, new MarketClientListener<PromoCodeResult>() {
                            @Override
                            public void resultReady(MarketResult<PromoCodeResult> result) {
                                // Shown when no answer arrives; otherwise the server's msg is
                                // shown. Status 1 keeps the code on basketData and any other
                                // status clears it.
                                String message="Bağlantı hatası.";
                                if(result.answer==null){
                                }else {
                                    message=result.answer.msg;
                                    if(result.answer.status==1){
                                        //promosyon kod başarılı.
                                        basketData.code=pcode.code;
                                    }else {
                                        //promosyon kod geçersiz.
                                        basketData.code=null;
                                    }
                                }
                                // The keyboard close, alert, dirty mark and recalculation run
                                // whether the code was accepted, rejected or the call failed.
                                CommonFunctions.closeKeyboard(view);
                                promotionCodeAction(message);
                                basketData.setDirty();
                                updateBasket();
                            }
                        },PromoCodeResult.class,true);
                    }

                }
            };
            buttonUse.setOnClickListener(ocl);
            tfCoupon.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // a newline in the coupon text submits the code
                    int index = s.toString().indexOf(10);

                    // setText runs this watcher again on the text without the newline, and onClick
                    // then reads the cleaned text, e.g. "AB\nC" is submitted as "ABC".
                    if (index >= 0) {

                        tfCoupon.setText(s.subSequence(0, index).toString() + s.subSequence(index+1, s.length()));

                        ocl.onClick(tfCoupon);
                        CommonFunctions.closeKeyboard(tfCoupon);
                    }

                }

            });

        }

        /**
         * Shows the message in a one-button alert whose selection is ignored.
         */
        void promotionCodeAction(String message) {
            CommonFunctions.showAlert(activity, message, new String[]{"Tamam"}, new CommonFunctions.DialogListener() {
                @Override
                public void resultSelected(int index) {

                }
            });
        }

    }

    /**
     * Position 0 is the coupon row and positions 1..count map to basket indices 0..count-1 through
     * getItemId, e.g. position 3 shows basket item 2.
     */
    class TheAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra position is the coupon row, so an empty basket still shows one row.
            return basketData.count() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : basketData.getItemAtIndex((int) getItemId(position));
        }

        @Override
        public long getItemId(int position) {
            return position - 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                // The same coupon view instance is returned on every call instead of being
                // inflated again.
                view = cvc.view;
            } else {
                // getItemViewType gives the coupon row its own type, so a recycled convertView
                // here is always a product cell and the cast holds.
                BasketCell cell = (BasketCell) convertView;
                view = cell;
                if (cell == null) {
                    int cellres=R.layout.bs_product_cell;
                    if(ProgramVariables.isMealBox()){
                        cellres=R.layout.bs_product_cell_mb;
                    }
                    final BasketCell celll = cell = (BasketCell) getInflater(activity).inflate(cellres, null);
                    view = cell;
                    cell.setup(activity, listener);
                    // In edit state a tap only returns the cell to normal. Otherwise a product
                    // whose shouldShowDetail is true opens in the product list; any other product
                    // is removed and re-added with its own options.
                    View.OnClickListener cocl = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (celll.getState() == BasketCell.State.edit) {
                                celll.setState(BasketCell.State.normal, true);
                            } else {

                                if(celll.getModel().pinfo.shouldShowDetail()){
                                    sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Middle, true, 0);
                                    productList.inspectProduct(celll.getModel().pinfo);
                                }else{
                                    // celll.index is read at click time, so a recycled cell acts
                                    // on the row it currently shows.
                                    final Models.ProductInfoWithCount pwcToReplace = basketData.getItemAtIndex(celll.index);
                                    basketData.removeProductAtIndex(celll.index);
                                    basketData.addProductWithOptions(pwcToReplace, pwcToReplace);
                                }
                            }
                        }
                    };
                    cell.setOnClickListener(cocl);
                    cell.icon.setOnClickListener(cocl);
                }
                // Model, index and state are set on every call, for new and recycled cells, so
                // only the selected index shows edit state.
                cell.setModel((Models.ProductInfoWithCount) getItem(position));
                cell.index = (int) getItemId(position);
                cell.setState(cell.index == selection.selectedIndex ? BasketCell.State.edit : BasketCell.State.normal, false);
            }

            return view;
        }
    }

    /**
     * 1 while a quantity change awaits recalculation, 2 when payout is offered, 3 when the button
     * offers login; written only by setState.
     */
    int state;

    /**
     * Order matters here: nat, the labels, buttons, basketData, adapter and loading must all exist
     * before the final setState and updateBasket calls, which use them.
     */
    public BasketManager(final Activity activity) {
        this.activity = activity;
        int bsmainres=R.layout.bs_main_view;
        if(ProgramVariables.isMealBox()){
            bsmainres=R.layout.bs_main_view_mb;
        }

        view = getInflater(activity).inflate(bsmainres, null);

        nat = new NoActionTimer(activity, 0.3f, new NoActionTimer.Listener() {

            @Override
            public void timeIsUp() {
                if (view.isShown()) {
                    updateBasket();
                }
            }

        });

        shared = this;

        labelPrices = new TextView[]{
                (TextView) view.findViewById(R.id.label_price),
                (TextView) view.findViewById(R.id.label_price_2),
                (TextView) view.findViewById(R.id.label_price_3),
                (TextView) view.findViewById(R.id.label_count),
                (TextView) view.findViewById(R.id.label_count_2),
                (TextView) view.findViewById(R.id.label_count_3)
        };
        buttonPayout = (TextView) view.findViewById(R.id.button_payout);
        buttonCalculate = (TextView) view.findViewById(R.id.button_calculate);
        buttonDeleteAll = (ImageButton) view.findViewById(R.id.button_delete);
        int promotionRes=R.layout.basket_coupon_place;
        if(ProgramVariables.isMealBox()){
            promotionRes=R.layout.basket_coupon_place_mb;
        }
        cvc = new CouponViewController(getInflater(activity).inflate(promotionRes, null));

        buttonDeleteAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonFunctions.showAlert(activity, "Sepeti Boşaltmak istediğinizden eminmisiniz?",
                        new String[]{"Evet", "Hayır"}, new DialogListener() {
                            @Override
                            public void resultSelected(int index) {
                                if (index == 0) {
                                    basketData.clear();
                                    updateBasket();
                                }
                            }
                        });
            }

        });
        listView = (ListView) view.findViewById(R.id.listView);
        logoPay = (ImageView) view.findViewById(R.id.logo_pay);

        {
            // All six labels get fontBold first; label_count is then switched to fontBBold, so it
            // ends up different from the rest.
            for (TextView labelPrice : labelPrices) {
                labelPrice.setTypeface(ProgramVariables.getShared().fontBold);
            }
            TextView labelCount = (TextView) view.findViewById(R.id.label_count);
            labelCount.setTypeface(ProgramVariables.getShared().fontBBold);
            buttonCalculate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Drops the edit selection before recalculating so no row comes back in edit
                    // state.
                    selection.clear();
                    updateBasket();
                }
            });
            buttonPayout.setTypeface(ProgramVariables.getShared().fontBBold);
            buttonCalculate.setTypeface(ProgramVariables.getShared().fontBBold);
            buttonPayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // In offline mode the button forces an online update and, if that succeeds,
                    // returns to state 2 and refreshes without opening checkout. Otherwise it
                    // opens checkout directly.
                    if (basketData.offlineMode) {
                        basketData.forceOnlineUpdate(new BasketData.BasketListener() {
                            @Override
                            public void notify(int totalPrice, boolean error) {
                                if (!error) {
                                    setState(2);
                                    updateVisuals();
                                    loading.setLoadingEnabled(false);
                                }
                            }
                        }, activity);
                    } else {
                        openCheckoutActivity();
                    }
                }

            });
        }
        basketData = new BasketData();
        basketData.context = activity;
        // Every basket data change redraws the list, and closing an options menu triggers a full
        // recalculation.
        basketData.permanantListener = new BasketData.Listener() {
            @Override
            public void updated() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void optionsMenuClosed() {
                updateBasket();
            }
        };
        adapter = new TheAdapter();

        listView.setAdapter(adapter);
        loading = new ViewGroupLoading((ViewGroup) view);

        // Starts in state 2; the callback of the following updateBasket switches to 3 when the
        // basket is offline.
        setState(2);
        updateVisuals();
        updateBasket();
    }


    NoActionTimer nat;
    private Activity activity;

    void openCheckoutActivity(){
        // Checkout opens only when the basket has items or a positive total. The listener is
        // registered after startActivity; its onStart casts the started activity to
        // CheckoutManager and hands it this basket.
        if (basketData.count() > 0 || basketData. totalKurus>0) {

            Intent i = new Intent(view.getContext(), CheckoutManager.class);
                activity.startActivity(i);
            BaseActivity.setListener(new BaseActivity.Listener() {
                @Override
                public void onCreate(BaseActivity activity) {

                }

                @Override
                public void onStart(BaseActivity activity) {
                    CheckoutManager cm=(CheckoutManager)activity;
                    cm.setBasket(basketData);
                    cm.refreshTotalPrice();
                }
            });
        }
    }
    /**
     * Payout is first enabled from the item count, but states 1–3 each override that. State 1
     * disables it at half opacity and starts the timer; states 2 and 3 enable it at full opacity
     * with payout or login text. Any other value keeps the count-based setting.
     */
    void setState(int state) {
        this.state = state;

        buttonPayout.setEnabled(basketData.count() > 0);
        switch (state) {
            case 1:
                buttonCalculate.setVisibility(View.INVISIBLE);
                buttonPayout.setVisibility(View.VISIBLE);
                buttonPayout.setAlpha(0.5f);
                buttonPayout.setEnabled(false);
                nat.action();
                break;
            case 2:
                buttonPayout.setAlpha(1f);
                buttonPayout.setEnabled(true);
                buttonCalculate.setVisibility(View.INVISIBLE);
                buttonPayout.setVisibility(View.VISIBLE);
                // The non-MealBox text has a line break, so it shows as two lines.
                if(!ProgramVariables.isMealBox())
                buttonPayout.setText("  Ödeme\n  Yap");
                else buttonPayout.setText("      Ödeme Yap");
                break;
            case 3:
                buttonPayout.setAlpha(1f);
                buttonPayout.setEnabled(true);
                buttonCalculate.setVisibility(View.INVISIBLE);
                buttonPayout.setVisibility(View.VISIBLE);
                if(!ProgramVariables.isMealBox())
                    buttonPayout.setText("  Giriş\n  Yap");
                else buttonPayout.setText("       Giriş Yap");
                break;
        }
    }

    /**
     * Shows the loading overlay and asks basketData for new totals. The callback picks state 3
     * when offline and 2 otherwise, whatever the error flag, then refreshes the labels and hides
     * the overlay.
     */
    public void updateBasket() {
        loading.setLoadingEnabled(true);

        basketData.updateTotalPrice(new BasketListener() {
            @Override
            public void notify(int totalPrice, boolean error) {
                if (basketData.offlineMode) {
                    setState(3);
                } else {
                    setState(2);
                }
                updateVisuals();
                loading.setLoadingEnabled(false);
            }
        }, this.activity);
    }

    /**
     * Reacts only when the menu moves to Left. A pending quantity change (state 1) is left alone;
     * otherwise login status picks state 2 or 3. The updateBasket callback also sets the state
     * from offlineMode, so whichever runs last decides.
     */
    public void mainMenuPlaceChanged(SideMenuManager sender, SideMenuManager.MainMenuPlace place) {
        if (place == SideMenuManager.MainMenuPlace.Left) {
            updateBasket();

            if (state > 1) {
                if (SettingsMain.isLoggedIn(activity)) {
                    setState(2);
                } else {
                    setState(3);
                }
            }
        }
    }

    /**
     * With a discount, three rows show the raw price, the discount and the total. Without one,
     * only the middle row shows the total and rows 0 and 2 are blanked. Amounts are in kuruş and
     * formatted by kurusToTLText.
     */
    private void updateVisuals() {
        if (basketData.discount != 0) {
            setTextValues(0, "Sepet Toplam:", basketData.rawPrice);
            setTextValues(1, "İndirim:", basketData.discount);
            setTextValues(2, "KDV Dahil Toplam:", basketData.totalKurus);
        } else {
            clearTextValues(0);
            setTextValues(1, "KDV Dahil Toplam:", basketData.totalKurus);
            clearTextValues(2);
        }
        adapter.notifyDataSetChanged();
    }

    private void setTextValues(int index, String text, int kurus) {
        labelPrices[index + 3].setText(text);
        labelPrices[index].setText(kurusToTLText(kurus));
    }

    private void clearTextValues(int index) {
        labelPrices[index].setText("");
        labelPrices[index + 3].setText("");
    }

    /**
     * Connects cell controls to basketData. alterCount enters state 1 before changing the count,
     * so payout stays disabled until the timer-driven recalculation, and addProduct's return value
     * goes back to the cell.
     */
    class cellListener implements BasketCell.Listener {
        @Override
        public int getCount(BasketCell cell) {
            return basketData.getItemAtIndex(cell.index).count;
        }

        @Override
        public int alterCount(BasketCell cell, int changeBy) {
            setState(1);
            return basketData.addProduct(cell.getModel().pinfo, changeBy, cell.index);
        }

        @Override
        public void beginEditing(BasketCell cell) {
            // The previous cell is reset only if it still shows the selected index, since a
            // recycled view may now display another row.
            if (selectedCell != null && selectedCell.index == selection.selectedIndex) {
                selectedCell.setState(BasketCell.State.normal, true);
            }
            selection.setFromCell(cell);
            selectedCell = cell;
        }

        @Override
        public void finishEditingByClick(BasketCell cell) {
            // Ending an edit recalculates the totals and clears both the selected cell and the
            // selection.
            updateBasket();
            selectedCell = null;
            selection.clear();
        }
    }

    public static BasketManager Shared() {
        return shared;
    }

    /**
     * Empties the basket without the confirmation that the delete button asks for.
     */
    public void clear() {
        basketData.clear();
        updateBasket();
    }

    /**
     * Only fills the field; the code is submitted by the use button, or by the watcher if the text
     * contains a newline.
     */
    public void setPromotionCode(String coupon) {
        cvc.tfCoupon.setText(coupon);
    }

    /**
     * Applies the server's basket to basketData and marks it dirty, without recalculating or
     * redrawing here.
     */
    public void refreshByReceiveModel(Activity activity, BasketReceiveModel basket) {
        basketData.handleSuccessfullServerCall(activity, basket);
        basketData.setDirty();
    }
}
