/*
 * Keeps the app's shopping basket: a list of product entries with counts and chosen options, plus
 * the promo code, total, discount and raw price. Edits through addProduct, showMenuPage and their
 * dialogs mark the basket dirty, and updateTotalPrice then sends the basket to the server.
 * handleSuccessfullServerCall applies the reply and tells the permanent and count listeners. The
 * state value and the updateId counter together decide whether a reply is still current. If a call
 * fails and offline baskets are enabled, updateOffline recomputes the totals locally from unit
 * prices.
 */
package com.ixnovik.mealbox.UI.basket;

import android.app.Activity;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.Models.BasketMessage;
import com.ixnovik.mealbox.Domain.Connection.Models.BasketReceiveModel;
import com.ixnovik.mealbox.Domain.Connection.Models.BasketSendItemModel;
import com.ixnovik.mealbox.Domain.Connection.Models.BasketSendModel;
import com.ixnovik.mealbox.Domain.Connection.Models.ProductInfo;
import com.ixnovik.mealbox.Domain.Connection.Models.ProductInfoWithCount;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.UI.LoginManager.LoginListener;
import com.ixnovik.mealbox.UI.LoginManager.LoginManager;
import com.ixnovik.mealbox.UI.productOptions.ProductOptionsManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class BasketData {
	/**
	 * Stays true until the first update(); while it is true and the list is empty, update() loads
	 * the stored basket with getBasket instead of sending the local one.
	 */
	public boolean firstTime = true;

	/**
	 * Number of the request whose reply may still be applied. Each reply compares the value it
	 * captured with this field. Applying a reply resets it to 0, and clear() and both request
	 * paths bump it.
	 */
	private int updateId;
	public boolean offlineMode = false;
	private ArrayList<ProductInfoWithCount> optionfulProducts = new ArrayList<ProductInfoWithCount>();
	public String code;
	public Listener permanantListener;
	/**
	 * Amounts in kuruş, taken from the server reply or, in offline mode, summed from unit prices.
	 */
	public int totalKurus = 0,discount,rawPrice;
	private BasketListener listener;
	/**
	 * 1 means changed since the last result, 2 means a request is in flight, and 0 means the
	 * totals are current. It starts at 1 so the first updateTotalPrice goes to the server.
	 */
	private int state = 1;
	public Activity context;
	public TotalCountListener countListener;

	private void updateTemp() {
	}

	public interface BasketListener {

		void notify(int totalKurus, boolean b);

	}

	/**
	 * In state 0 the cached total is reported at once. In state 1 a request starts and the
	 * listener waits for its reply. In state 2 the waiting listener is replaced, so only the
	 * latest caller of an in-flight request is told.
	 */
	public void updateTotalPrice(BasketListener listener, Activity activty) {
		switch (state) {
		case 0:
			updateId = 0;
			listener.notify(totalKurus, false);
			this.listener = null;
			break;
		case 1:
			state = 2;
			// update() captures this new number, so a reply to an earlier request no longer
			// matches and is ignored.
			updateId++;
			this.listener = listener;
			update(activty);
			break;
		case 2:
			this.listener = listener;
			break;
		}

	}

	/**
	 * Reports the sum of counts, not the number of entries; for example, entries with counts 2 and
	 * 3 report 5.
	 */
	void notifyCountListener() {
		if (countListener != null) {
			int totalCount = 0;
			for (int i = 0; i < optionfulProducts.size(); i++) {
				totalCount += optionfulProducts.get(i).count;
			}
			countListener.countChanged(this, totalCount);
		}
	}

	/**
	 * Bumps updateId so that any reply from update() still in flight is ignored and only this
	 * call's reply is applied; a caller waiting on that reply is told by this one instead. Like
	 * update()'s, the reply is dropped after clear() or a newer request.
	 */
	public void forceOnlineUpdate(final BasketListener basketListener,
			final Activity activty) {
		final int index = ++updateId;
		// With no request in flight, a stored listener has no pending reply to wait for, so only a
		// caller still waiting on a running update() is told below.
		if (state != 2)
			listener = null;
		state = 2;
		BasketSendModel prm = prepareSendModel();
		MarketClient.Shared().CallServerMethodSafe(activty,
				"/api/user/calculateBasket/", prm,
				new MarketClientListener<BasketReceiveModel>() {
					@Override
					public void resultReady(
							MarketResult<BasketReceiveModel> result) {
						if (index != updateId)
							return;
						boolean error = true;
						updateId = 0;
						state = 0;
						if (result.type == MarketResultType.Success
								&& result.answer != null) {
							handleSuccessfullServerCall(activty, result.answer);
							error = false;
						}
						basketListener.notify(totalKurus, error);
						if (listener != null)
							listener.notify(totalKurus, error);
					}
				}, BasketReceiveModel.class, true);

	}

	boolean isCodeNull() {
		// The code counts as absent when it is null, empty, or the literal text "null".
		return code == null || code.equals("") || code.equals("null");
	}

	/**
	 * Replaces the whole local list with the server's products. The promo code comes from the
	 * first product that carries one, otherwise from the reply itself.
	 */
	void handleSuccessfullServerCall(Activity activity,
			BasketReceiveModel answer) {
		optionfulProducts.clear();
		code = null;
		totalKurus = 0;
		if (answer.Products != null)
			for (int i = 0; i < answer.Products.length; i++) {
				ProductInfoWithCount pwc = answer.Products[i];
				totalKurus += pwc.totalprice;
				if (isCodeNull())
					code = pwc.promoCode;
				optionfulProducts.add(pwc);
			}
		if (isCodeNull())
			code = answer.promoCode;
		totalKurus = answer.totalprice;
		discount = answer.discount;
		rawPrice = answer.rawPrice;
		updateTemp();
		// A successful reply always ends offline mode.
		offlineMode = false;
		updatePermanantListener();
		notifyCountListener();
		// Each server message goes on its own line of one alert.
		if (answer.userMessage != null && answer.userMessage.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < answer.userMessage.length; i++) {
				BasketMessage msg = answer.userMessage[i];
				sb.append(msg.msg + "\n");
			}

			CommonFunctions.showAlert(activity, sb.toString(),
					new String[] { "Tamam" }, null);
		}
	}

	private void update(Activity activity) {
		update(activity, false);
	}

	/**
	 * ignoreAuthError is true only on the retry after a re-login, so a second auth failure does
	 * not open the login again.
	 */
	private void update(final Activity activty, final boolean ignoreAuthError) {
		final int index = updateId;
		// For example, on the first call with an empty basket this fetches the saved basket. Any
		// later call recalculates the local one.
		final boolean isGetMode = firstTime && optionfulProducts.size() == 0;
		BasketSendModel prm = isGetMode ? Models.Shared().newBasketSendModel()
				: prepareSendModel();
		final String capturedMethodName;
		if (isGetMode) {
			capturedMethodName = "/api/user/getBasket/";
		} else {
			capturedMethodName = "/api/user/calculateBasket/";
			// If every count is zero, nothing is sent, so the local list is emptied to match the
			// empty reply.
			if (prm.Products.length == 0) {
				optionfulProducts.clear();
				updateTemp();
			}
		}

		firstTime = false;
		// Kept so that on failure the code can choose between warning about a basket that had
		// items and quietly treating it as empty.
		final int startProductCount = optionfulProducts.size();
		MarketClient.Shared().CallServerMethod(capturedMethodName,
				MarketClient.addAuthorization(activty, prm),
				BasketReceiveModel.class,
				new MarketClientListener<BasketReceiveModel>() {
					@Override
					public void resultReady(
							MarketResult<BasketReceiveModel> result) {
						boolean authError = false;
						// A stale reply is dropped entirely, and no listener is told.
						if (index == updateId) {
							boolean error = true;
							updateId = 0;
							state = 0;
							if (result.type == MarketResultType.Success) {
								if (result.answer != null) {
									handleSuccessfullServerCall(activty,
											result.answer);
									error = false;
								}
							} else if (result.type == MarketResultType.AuthError
									&& !ignoreAuthError && !isGetMode)

								authError = true;
							// On failure the order is: recompute offline if enabled; otherwise
							// re-login on an auth error; otherwise alert when the basket had
							// items, or else apply an empty basket as a success.
							if (error) {
								if (ProgramVariables.offlineBasketEnabled()) {
									updateOffline();
									// Offline mode is flagged only if entries remain after
									// zero-count entries are removed.
									if (optionfulProducts.size() > 0)
										offlineMode = true;
								} else {
									offlineMode = false;
									if (authError) {
										handleAuthError(capturedMethodName);
									} else {
										if (!isGetMode && !ignoreAuthError)
											if (startProductCount != 0)
												CommonFunctions
														.showAlert(
																context,
																"Bağlantı Hatası",
																new String[] { "Tamam" },
																null);
											else {
												// A locally built empty reply makes the list and
												// totals look as if the server had returned an empty
												// basket.
												BasketReceiveModel brm = Models
														.Shared()
														.newBasketReceiveModel();
												brm.Products = new ProductInfoWithCount[0];
												handleSuccessfullServerCall(
														activty, brm);
												error = false;

											}
									}
								}
							}
							// The waiting listener is told even on error, with whatever total is
							// set at that point.
							if (listener != null) {
								listener.notify(totalKurus, error);
							}
						}
					}
				}, true);
	}

	/**
	 * Overwrites the stored token before logging in again. A successful login repeats the update
	 * with auth errors ignored.
	 */
	protected void handleAuthError(String methodName) {
		MarketClient.setToken(context, "s");

		LoginManager.login(context, null, new LoginListener() {
			@Override
			public void loginDone(boolean success) {
				if (success) {
					update(context, true);
				}
			}
		});
	}

	/**
	 * Each entry costs count times UnitPrice; for example, count 3 at 250 gives 750. Zero-count
	 * entries add nothing and are removed, and i-- keeps the loop from skipping the entry that
	 * moves into their slot. rawPrice equals the total because no discount applies offline.
	 */
	void updateOffline() {
		code = "";
		rawPrice = 0;
		discount = 0;
		totalKurus = 0;
		for (int i = 0; i < optionfulProducts.size(); i++) {
			ProductInfoWithCount p = optionfulProducts.get(i);
			p.promoCode = null;
			p.totalprice = p.count * p.pinfo.UnitPrice;
			p.totalPrice = p.totalprice;
			totalKurus += p.totalprice;
			if (p.count <= 0) {
				optionfulProducts.remove(i);
				i--;
			}
		}
		rawPrice = totalKurus;
		updateTemp();
		updatePermanantListener();
		notifyCountListener();
	}

	/**
	 * Only entries with a positive count are sent, together with the current promo code.
	 */
	BasketSendModel prepareSendModel() {
		BasketSendModel model = Models.Shared().newBasketSendModel();
		model.code = code;
		Vector<BasketSendItemModel> v = new Vector<BasketSendItemModel>();
		model.Products = new BasketSendItemModel[0];
		for (int i = 0; i < optionfulProducts.size(); i++) {
			ProductInfoWithCount pwc = optionfulProducts.get(i);
			if (pwc.count > 0)
				v.add(Models.Shared().newBasketSendItemModel(pwc.pinfo.ID,
						pwc.count, pwc.menuItems));
		}
		// The zero-length array set above gives toArray its element type.
		model.Products = v.toArray(model.Products);
		return model;
	}

	/**
	 * The public overloads turn on the removal confirmation and the stock cap. An index of -1
	 * means the entry is looked up by product ID.
	 */
	public int addProduct(ProductInfo model, int changeBy) {
		return addProduct(model, changeBy, true);
	}

	public int addProduct(ProductInfo model, int changeBy, int basketIndex) {
		return addProduct(model, changeBy, true, basketIndex);
	}

	private int addProduct(ProductInfo model, int changeBy, boolean ensureStaff) {
		return addProduct(model, changeBy, ensureStaff, -1);
	}

	public void addProductWithOptions(ProductInfoWithCount pwc,
			ProductInfoWithCount addOnFail) {
		showMenuPage(pwc, addOnFail);
	}

	/**
	 * Returns the entry's new count. When shouldShowDetail() is false, an add opens the options
	 * page instead and 0 is returned without touching the list. Otherwise the entry is found by ID
	 * and created only for a positive change.
	 */
	private int addProduct(final ProductInfo model, int changeBy,
			boolean ensureStaff, int basketIndex) {
		ProductInfoWithCount pwc;
		boolean isIndexKnown = basketIndex >= 0;
		if (!isIndexKnown) {
			if (!model.shouldShowDetail()) {
				if (changeBy > 0)
					showMenuPage(Models.Shared()
							.newProductInfoWithCount(model), null);
				return 0;
			}

			pwc = findProductByID(model.ID);
			if (pwc == null) {
				if (changeBy <= 0)
					return 0;
				pwc = Models.Shared().newProductInfoWithCount(model);
				optionfulProducts.add(pwc);
			}
		} else
			pwc = optionfulProducts.get(basketIndex);

		final int oldCount = pwc.count;
		pwc.count += changeBy;
		// Counts are clamped at zero; for example, count 1 changed by -3 becomes 0.
		pwc.count = Math.max(0, pwc.count);
		final ProductInfoWithCount ppwc = pwc;
		if (ensureStaff) {

			// Dropping to zero asks for confirmation, while the entry stays in the list with count
			// 0. Choosing index 1 restores the old count, adds the entry to the list again and
			// marks the basket dirty.
			if (oldCount > 0 && pwc.count <= 0) {

				CommonFunctions.showAlert(context, pwc.pinfo.Name
						+ " ürününü sepetten çıkarmak istediğinize emin misiniz?",
						new String[] { "Evet", "Hayir" },
						new CommonFunctions.DialogListener() {

							@Override
							public void resultSelected(int index) {
								if (index == 1) {
									ppwc.count = oldCount;
									optionfulProducts.add(ppwc);
									state = 1;
									updatePermanantListener();
									notifyCountListener();
									permanantListener.optionsMenuClosed();
								}
							}
						});

			} else if (pwc.pinfo.StockControl == 1
					&& pwc.count > pwc.pinfo.UnitStock) {
				pwc.count = pwc.pinfo.UnitStock;
				if (pwc.pinfo.UnitStock > 0)
					CommonFunctions.showAlert(context, "Şu an için \""
							+ pwc.pinfo.Name + "\" ürününden "
							+ pwc.pinfo.UnitStock + " adet satın alınabilir.",
							new String[] { "Tamam" }, null);
				else
					CommonFunctions.showAlert(context, "Şu an için \""
							+ pwc.pinfo.Name
							+ "\" ürünü stoklamızda tükenmiştir.",
							new String[] { "Tamam" }, null);
			}
		}
		final int result = pwc.count;
		// Every edit marks the basket dirty so the next updateTotalPrice goes to the server.
		// Listeners are told at once.
		state = 1;
		updatePermanantListener();
		notifyCountListener();
		return result;
	}

	/**
	 * On success a new entry is added with the chosen quantity and options map, not merged into an
	 * existing one. On cancel addOnFail, if given, is added back so a caller can restore an entry
	 * it took out.
	 */
	private void showMenuPage(final ProductInfoWithCount pwc,
			final ProductInfoWithCount addOnFail) {

		final ProductInfo model = pwc.pinfo;
		ProductOptionsManager.openModel(context, pwc, new ProductOptionsManager.Listener() {

			@Override
			public void onCloseUnuccessful() {
				if (addOnFail != null) {
					optionfulProducts.add(addOnFail);
					state = 1;
					updatePermanantListener();
					notifyCountListener();
					productOptionsClosed();
				}
			}

			@Override
			public void onCloseSuccessful(int quantity,
					Map<Integer, String> map) {
				ProductInfoWithCount pwc = Models.Shared()
						.newProductInfoWithCount(model);
				pwc.count = quantity;

				pwc.menuItems = map;

				optionfulProducts.add(pwc);
				state = 1;
				updatePermanantListener();
				notifyCountListener();
				productOptionsClosed();
			}
		});
	}

	/**
	 * Marks nothing dirty and notifies no listener.
	 */
	public void addProductDirect(ProductInfoWithCount pwc) {
		optionfulProducts.add(pwc);
	}

	private void productOptionsClosed() {
		permanantListener.optionsMenuClosed();

	}

	void updatePermanantListener() {
		if (permanantListener != null)
			permanantListener.updated();
	}

	/**
	 * Returns the count of the first entry for this ID, or 0 if there is none. Entries of the same
	 * product with other options are not added in.
	 */
	public int getCountForID(int iD) {
		ProductInfoWithCount p = findProductByID(iD);
		return p == null ? 0 : p.count;
	}

	public int count() {
		return optionfulProducts.size();
	}

	public ProductInfoWithCount getItemAtIndex(int index) {
		return optionfulProducts.get(index);
	}

	/**
	 * Bumping updateId makes a reply still in flight be ignored instead of refilling the cleared
	 * basket.
	 */
	public void clear() {
		optionfulProducts.clear();
		setDirty();
		totalKurus = 0;
		code = "";
		rawPrice = 0;
		discount = 0;
		updateId++;
	}

	private ProductInfoWithCount findProductByID(int iD) {
		ProductInfoWithCount p = null;
		for (int i = 0; i < optionfulProducts.size(); i++) {
			p = optionfulProducts.get(i);
			if (p.pinfo.ID == iD) {
				return p;
			}
		}
		return null;
	}

	public void setDirty() {
		state = 1;
	}

	/**
	 * Unlike addProduct, this neither marks the basket dirty nor notifies any listener.
	 */
	public void removeProductAtIndex(int index) {
		optionfulProducts.remove(index);
	}

	/**
	 * updated() fires after each change or recompute. optionsMenuClosed() fires after the options
	 * page adds an entry or after a removal is undone.
	 */
	public static interface Listener {
		public void optionsMenuClosed();

		public void updated();
	}
}
