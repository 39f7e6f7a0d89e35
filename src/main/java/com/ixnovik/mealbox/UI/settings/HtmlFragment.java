/*
 * Settings screen that shows an HTML string in a web view, with the title supplied by whoever
 * creates it. Content may be set before or after the view exists. setContent loads it at once if
 * the web view is ready, and otherwise stores it for onCreateView to load.
 */
package com.ixnovik.mealbox.UI.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;

public class HtmlFragment extends CheckoutFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			return view;
		}
		view = (RelativeLayout) inflater.inflate(R.layout.set_html_fragment, container, false);
		webView=(WebView)view.findViewById(R.id.webView);
		if (content!=null) {
			setContent(content);
		}
		return view;
	}
	
	String content;
	public void setContent(String content){
		if (webView!=null) {
			// Relative links in the HTML resolve against the server address taken from
			// MarketClient.
			webView.loadDataWithBaseURL(MarketClient.Shared().getServerAdress2(), content, "text/html", "UTF-8", null);
		}else{
			this.content=content;
		}
	}
	
	private WebView webView;
	public String title;
	
	@Override
	public String getTitle() {
		return title;
	}
	
}
