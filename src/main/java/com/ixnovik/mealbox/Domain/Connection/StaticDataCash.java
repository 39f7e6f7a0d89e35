package com.ixnovik.mealbox.Domain.Connection;

import android.app.Activity;
import android.util.SparseArray;

/**
 * Static pages of the server: the list of visible pages and the HTML of each page, both kept once
 * fetched. A listener is called only with fetched data, never on a failure.
 */
public class StaticDataCash {
	public static final int MEMBERSHIP_PAGE_ID = 100;
	public static final int CREDITS_PAGE_ID = 101;

	private static StaticDataCash shared;

	public interface Listener<T> {
		void onDataArrived(T data);
	}

	private Models.StaticDataItemList list;
	private SparseArray<String> pages = new SparseArray<String>();

	public static StaticDataCash Shared() {
		if (shared == null)
			shared = new StaticDataCash();
		return shared;
	}

	public static String ixnovikCreditsUrl() {
		return MarketClient.Shared().getServerAdress2();
	}

	/**
	 * A kept list reaches the listener before this returns.
	 */
	public void getStaticContentList(Activity activity, final Listener<Models.StaticDataItemList> listener) {
		if (list != null) {
			listener.onDataArrived(list);
			return;
		}
		MarketClient.Shared().CallServerMethodSafe(activity, "/api/misc/getStaticContentList/", null, new MarketClientListener<Models.StaticDataItemList>() {
			@Override
			public void resultReady(MarketResult<Models.StaticDataItemList> result) {
				if (result.type == MarketResultType.Success) {
					list = result.answer;
					listener.onDataArrived(list);
				}
			}
		}, Models.StaticDataItemList.class, false);
	}

	/**
	 * A kept page reaches the listener before this returns.
	 */
	public void getStaticHtmlForPageId(final int pageId, Activity activity, final Listener<String> listener) {
		String html = pages.get(pageId);
		if (html != null) {
			listener.onDataArrived(html);
			return;
		}
		MarketClient.Shared().CallServerMethodSafe(activity, "/api/misc/getStaticContent/", Models.Shared().newIDFull(pageId), new MarketClientListener<Models.StaticData>() {
			@Override
			public void resultReady(MarketResult<Models.StaticData> result) {
				if (result.type == MarketResultType.Success) {
					pages.put(pageId, result.answer.StaticHtml);
					listener.onDataArrived(result.answer.StaticHtml);
				}
			}
		}, Models.StaticData.class, false);
	}

	public void getMemberShipData(Activity activity, Listener<String> listener) {
		getStaticHtmlForPageId(MEMBERSHIP_PAGE_ID, activity, listener);
	}

	public void getIxnovikCreditsHtmlData(Activity activity, Listener<String> listener) {
		getStaticHtmlForPageId(CREDITS_PAGE_ID, activity, listener);
	}
}
