/*
 * Builds the main settings menu and wires each cell to its action. Account-related cells push
 * sub-screens onto SettingsActivity's stack, and refreshIsLoggined dims and disables them whenever
 * the stored token does not count as logged in; one cell toggles between logout and login. A
 * credits web view sends any tap to an external browser. A static content list fetched through
 * StaticDataCash adds one button per page, and each button pushes an HtmlFragment that is filled
 * when its HTML arrives. The activity field must be set before the view is created, since the
 * cells, the credits overlay and the data requests all use it.
 */
package com.ixnovik.mealbox.UI.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.StaticDataCash;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.TutorialActivity;
import com.ixnovik.mealbox.UI.LoginManager.LoginListener;
import com.ixnovik.mealbox.UI.LoginManager.LoginManager;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.time.TimeCell;
import com.ixnovik.mealbox.UI.settings.account.AccountSettings;

import java.util.List;
import java.util.Vector;

public class SettingsMain extends CheckoutFragment {

	/**
	 * Implemented by the activity's listener; the previous-orders cell calls it after finishing
	 * the activity, and the cell does nothing when no listener is set.
	 */
	public static interface Listener {
		void previousOrdersClicked(SettingsMain sm);
	}

	LinearLayout buttonsParent;

	/** Container activity */
	public SettingsActivity activity;

	public static void showTutorial(Activity activity) {
		Intent i = new Intent(activity, TutorialActivity.class);
		activity.startActivity(i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached, so cells, listeners and data requests are set up once per fragment
		// instance; onResume keeps the login state current after that.
		if (view != null) {
			return view;
		}
		// Cells that only work when logged in; refreshIsLoggined toggles them together. The
		// logout/login cell is kept apart in logofCell because it stays usable either way.
		loginRequiringCells = new Vector<>();
		view = (RelativeLayout) inflater.inflate(ProgramVariables.isMealBox() ? R.layout.set_main_mb : R.layout.set_main,
                container, false);
		buttonsParent = (LinearLayout) view.findViewById(R.id.buttonsParent);

		loginRequiringCells.add(prepareIconButton(R.id.cell_1_2, ProgramVariables.isMealBox() ? R.drawable.s_watch : R.drawable.set_history,
				"Önceki Siparişlerim", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (activity.listener != null) {
							activity.finish();
							activity.listener.previousOrdersClicked(SettingsMain.this);
						}
					}
				}));

		loginRequiringCells.add(prepareIconButton(R.id.cell_1_1, ProgramVariables.isMealBox() ? R.drawable.s_map : R.drawable.set_adress, "Adreslerim",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AdressEdit ae = new AdressEdit();
						ae.activity = activity;
						activity.replaceFragment(SettingsMain.this, ae);
					}
				}));

		loginRequiringCells.add(prepareIconButton(R.id.cell_1_3, ProgramVariables.isMealBox() ? R.drawable.s_person : R.drawable.set_account,
				"Hesap Ayarları", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AccountSettings sa = new AccountSettings();
						sa.activity = activity;
						activity.replaceFragment(SettingsMain.this, sa);
					}
				}));

		prepareButton(R.id.cell_2_5, "Nasıl Kullanılır?", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTutorial(activity);
			}
		});

		// When logged in, this asks for confirmation, and choosing the first button overwrites the
		// token with "s"; its length of 1 is below isLoggedIn's minimum of 3, so the user counts
		// as logged out. When logged out, it starts login and writes the same short token if the
		// login fails.
		logofCell = prepareIconButton(R.id.cell_1_4, ProgramVariables.isMealBox() ? R.drawable.s_lock : R.drawable.set_key, "Çıkış",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (loggedIn) {
							CommonFunctions.showAlert(activity, "Çıkış yapmak isediğinizden emin misiniz?", new String[] { "Evet",
									"Hayır" }, new CommonFunctions.DialogListener() {

								@Override
								public void resultSelected(int i) {
									if (i == 0) {
										MarketClient.setToken(activity, "s");
										refreshIsLoggined();
									}
								}

							});

						} else {
							LoginManager.login(activity, String.class, new LoginListener() {

								@Override
								public void loginDone(boolean success) {
									if (!success) {
										MarketClient.setToken(activity, "s");
									}
									refreshIsLoggined();
								}

                            });
                        }
                        // Refreshes right away as well; the dialog and login callbacks refresh
                        // again once their outcome is known.
                        refreshIsLoggined();
                    }
                });

		prepareHeaderWithTitle(R.id.header1, "Ayarlarım");
		prepareHeaderWithIcon(R.id.header2, ProgramVariables.isMealBox() ? R.drawable.mealbox_logo_white : R.drawable.logo_white);

		// Must come after logofCell is created, because refreshIsLoggined dereferences it.
		refreshIsLoggined();

		ww = (WebView) view.findViewById(R.id.ww);
		ww.setVerticalScrollBarEnabled(false);
		ww.setHapticFeedbackEnabled(false);
		RelativeLayout wwparent = (RelativeLayout) ww.getParent();
		// An empty view added as the last child of the web view's parent lies over the web view
		// and catches taps, routing them to the same browser-opening listener.
		View openCreditsButton = new View(activity);
		openCreditsButton.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
		wwparent.addView(openCreditsButton);
		final View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example/"));
				startActivity(browserIntent);

			}
		};
		wwparent.setOnClickListener(ocl);
		openCreditsButton.setOnClickListener(ocl);
		ww.setOnClickListener(ocl);
		// Runs the listener on every touch event that reaches the web view and returns false,
		// leaving the event unconsumed.
		ww.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ocl.onClick(v);
				return false;
			}
		});
		view.findViewById(R.id.wwc).setOnClickListener(ocl);
		// Loaded asynchronously; the credits URL from StaticDataCash serves as the base for
		// relative links.
		StaticDataCash.Shared().getIxnovikCreditsHtmlData(activity, new StaticDataCash.Listener<String>() {

			@Override
			public void onDataArrived(String data) {
				ww.loadDataWithBaseURL(StaticDataCash.ixnovikCreditsUrl(), data, null, "utf-8", null);
			}
		});
		StaticDataCash.Shared().getStaticContentList(activity, new StaticDataCash.Listener<Models.StaticDataItemList>() {

			@Override
			public void onDataArrived(Models.StaticDataItemList data) {
				for (int i = 0; i < data.list.size(); i++) {
					// The key and item are copied into finals so that each button's click requests
					// its own page id and title.
					final int key = data.list.keyAt(i);
					final Models.StaticDataItem item = data.list.valueAt(i);
					generateHtmlButton(inflater, item.StaticTitle, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// HtmlFragmentHandler pushes an empty HtmlFragment immediately; the
							// page HTML is set when the request completes.
							StaticDataCash.Shared().getStaticHtmlForPageId(key, activity, new HtmlFragmentHandler(item.StaticTitle, activity));
						}
					});

				}
			}

		});
		return view;
	}

	boolean loggedIn;

	/**
	 * A token counts as logged in only when it is non-null and at least 3 characters long, so the
	 * "s" written on logout reads as logged out.
	 */
	public static boolean isLoggedIn(Context tActivity) {
		String token = MarketClient.getToken(tActivity);
		return token != null && token.length() >= 3;
	}

	/**
	 * Disabled cells also get alpha 0.3 so they look inactive, and logged-in cells return to full
	 * opacity; the last cell's label switches between the logout and login text.
	 */
	void refreshIsLoggined() {
		loggedIn = isLoggedIn(activity);
		float alpha = loggedIn ? 1f : 0.3f;
		for (int i = 0; i < loginRequiringCells.size(); i++) {
			TimeCell tc = loginRequiringCells.get(i);
			tc.setEnabled(loggedIn);
			tc.setAlpha(alpha);
		}
		logofCell.labelTitle.setText(loggedIn ? "Çıkış" : "Giriş");
		view.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIsLoggined();
	}

	public static void SettingsOpenAnimation(Activity ma) {
		ma.overridePendingTransition(R.anim.navigation_in, R.anim.navigation_out);
	}

	public static void SettingsCloseAnimation(Activity ma) {
		ma.overridePendingTransition(R.anim.navigation_out_reverse, R.anim.navigation_in_reverse);
	}

	WebView ww;

	TimeCell prepareIconButton(int id, int drawable, String title, View.OnClickListener onClick) {
		TimeCell tc = (TimeCell) view.findViewById(id);
		tc.labelTitle.setText(title);
		tc.icon.setImageResource(drawable);
		tc.setOnClickListener(onClick);
		return tc;
	}

	TimeCell logofCell;

	interface ButtonClickListener {
		void onClick(String title);
	}

	/**
	 * Leaves the cell blank until the static content list arrives. It then uses the entry at
	 * titleIndex as its label, or "unknown" if there is none, and passes that label to the click
	 * callback.
	 */
	TimeCell prepareButton(int id, int titleIndex, final ButtonClickListener onClick) {
		final TimeCell cell = prepareButton(id, "", null);
		StaticDataCash.Shared().getStaticContentList(activity, new StaticDataCash.Listener<Models.StaticDataItemList>() {

			@Override
			public void onDataArrived(Models.StaticDataItemList data) {
				Models.StaticDataItem it = data.list.get(titleIndex);
				final String t = it != null ? it.StaticTitle : "unknown";
				cell.labelTitle.setText(t);
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClick.onClick(t);
					}
				});
			}
		});
		return cell;
	}

	TimeCell prepareButton(int id, String title, View.OnClickListener onClick) {
		TimeCell tc = (TimeCell) view.findViewById(id);
		tc.labelTitle.setText(title);
		tc.setOnClickListener(onClick);
		return tc;
	}

	/**
	 * Inflates a new cell with a fixed height and a divider-sized bottom margin, then inserts it
	 * before the last two children of buttonsParent. For example, with 6 children it goes in at
	 * index 4, and the next one at index 5, so fetched pages appear above the final two rows in
	 * list order.
	 */
	TimeCell generateHtmlButton(LayoutInflater inflater, String title, View.OnClickListener onClick) {
		TimeCell tc = (TimeCell) inflater.inflate(ProgramVariables.isMealBox() ? R.layout.set_cell_button_2_mb : R.layout.set_cell_button_2, null);
		tc.labelTitle.setText(title);
		tc.setOnClickListener(onClick);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		getResources().getDimensionPixelSize(R.dimen.set_cell_height));
		lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.list_divider);
		tc.setLayoutParams(lp);
		buttonsParent.addView(tc, buttonsParent.getChildCount() - 2);
		return tc;
	}

	List<TimeCell> loginRequiringCells;

	void prepareHeaderWithIcon(int id, int drawable) {
		CellHeader ch = (CellHeader) view.findViewById(id);
		ch.icon.setImageResource(drawable);
	}

	/**
	 * Unlike prepareHeaderWithIcon, this tolerates a missing header and a missing shared
	 * ProgramVariables, applying the bold font only when it is available.
	 */
	void prepareHeaderWithTitle(int id, String title) {
		CellHeader ch = (CellHeader) view.findViewById(id);
		if (ch != null) {
			ch.labelTitle.setText(title);
			if (ProgramVariables.getShared() != null) {
				ch.labelTitle.setTypeface(ProgramVariables.getShared().fontBold);
			}
		}
	}

	@Override
	public String getTitle() {
		return "Ayarlar";
	}

	/**
	 * Links a pushed HtmlFragment to its content request. The constructor navigates at once, and
	 * onDataArrived hands over the HTML, which HtmlFragment stores if its view has not been
	 * created yet.
	 */
	class HtmlFragmentHandler implements StaticDataCash.Listener<String> {

		HtmlFragment fragment;

		public HtmlFragmentHandler(String title, SettingsActivity activity) {
			fragment = new HtmlFragment();
			fragment.title = title;
			activity.replaceFragment(SettingsMain.this, fragment);
		}

		@Override
		public void onDataArrived(String data) {
			fragment.setContent(data);
		}
	}

}
