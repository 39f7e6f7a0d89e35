/*
 * Checkout step where the user picks order notes. A toggle row reveals a free-text note field, and
 * the options loaded from the server follow it. All rows live in one ListView whose adapter maps
 * positions onto the toggle, the note field and the options array; noteHidden decides whether the
 * note row is counted. The note row's height is animated between 0 and 150 dp, and crossing a
 * small threshold flips noteHidden. On continue, the checked items are joined into the order
 * message and the payment step replaces this fragment.
 */
package com.ixnovik.mealbox.UI.checkout.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.checkout.payment.PaymentMain;
import com.ixnovik.mealbox.UI.checkout.time.TimeCell;

public class NoteFragment extends CheckoutFragment {
	public CheckoutManager activity;
	Option[] options = new Option[0];
	Option extraNoteOption;
	ListView listView;
	TheAdapter adapter;
	NoteCell noteCell;
	boolean noteHidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The built view is returned as is on later calls, so coming back to this step keeps the
		// list and its check marks.
		if (view != null)
			return view;
		view = (RelativeLayout) inflater.inflate(R.layout.co_note_main,
				container, false);
		listView = (ListView) view.findViewById(R.id.listView1);
		{
			extraNoteOption = new Option();
			extraNoteOption.text = "Sipariş Notu Ekleyin";
			extraNoteOption.checked = false;
			noteCell = new NoteCell(activity);
		}
		adapter = new TheAdapter();
		listView.setAdapter(adapter);
		noteHidden = false;
		// Starts collapsed without animation. Progress 0 gives height 0, which marks the note row
		// hidden and refreshes the list.
		setExtraNoteVisible(false, false);
		MarketClient.Shared().CallServerMethodSafe(activity,
				"/api/misc/getOrderOptions/", "",
				new MarketClientListener<String[]>() {

					@Override
					public void resultReady(MarketResult<String[]> result) {
						// A new answer replaces all options, so earlier check marks are dropped. A
						// failed request leaves the options as they are.
						if (result.type != MarketResultType.Success)
							return;
						options = new Option[result.answer.length];
						for (int i = 0; i < result.answer.length; i++) {
							options[i] = new Option();
							options[i].text = result.answer[i];
							options[i].checked = false;
						}
						adapter.notifyDataSetChanged();
					}

				}, String[].class, false);
		activity.prepareContinueTab(
				view.findViewById(R.id.panel_continue),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The message is built at tap time, so it reflects the current check marks
						// and note text.
						activity.orderMessage = generateOrderString();
						PaymentMain pm = new PaymentMain();
						pm.checkoutManager = activity;
						activity.replaceFragment(NoteFragment.this, pm);
					}
				});
		return view;
	}

	@Override
	public String getTitle() {
		return "Sipariş Notları";
	}

	class Option {
		public String text;
		public boolean checked;
	}

	class TheAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are the toggle, then the note field while shown, then the options. With 3
			// options that is 5 rows while shown and 4 while hidden.
			int c = options.length + 1;
			if (!noteHidden)
				c++;
			return c;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (!noteHidden)
				return position == 1 ? 1 : 0;
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 1 is the note field; skip it while it is hidden.
			if (noteHidden) {
				// Moving every position past 0 up by one skips the note row. For example, while
				// hidden, position 2 becomes 3, which maps to options[1].
				if (position > 0)
					position += 1;
			}
			if (position == 0) {
				TimeCell tc = getViewForOption(extraNoteOption, convertView);
				// The listener is set again on each bind because a recycled cell may have served
				// another row.
				tc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						extraNoteOption.checked = !extraNoteOption.checked;
						tc.setCellSelected(extraNoteOption.checked);
						setExtraNoteVisible(extraNoteOption.checked, true);
					}
				});
				return tc;
			} else if (position == 1) {
				return noteCell.view;
			} else {
				// Subtracting the toggle and note rows gives the options index.
				position -= 2;
				TimeCell tc = getViewForOption(options[position], convertView);
				final int index = position;
				tc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						options[index].checked = !options[index].checked;
						tc.setCellSelected(options[index].checked);
					}
				});
				return tc;
			}
		}

		TimeCell getViewForOption(Option option, View convertView) {
			// Only new cells are inflated and sized at 65 dp; recycled ones are just refilled with
			// the option's text and check state.
			if (convertView == null) {
				convertView = CommonFunctions.getInflater(activity).inflate(
						R.layout.co_note_cell_mb, null);
				convertView
						.setLayoutParams(CommonVisualGenerator.getShared()
								.generateListItemLPWithHeight(activity, 65));
			}
			TimeCell cell = (TimeCell) convertView;
			cell.labelTitle.setText(option.text);
			cell.setCellSelected(option.checked);
			return cell;
		}

	}

	String generateOrderString() {
		StringBuilder sb = new StringBuilder();
		// Note text comes first, then the checked options in server order, each followed by CRLF.
		// If nothing is checked, the result is an empty string.
		if (extraNoteOption.checked) {
			sb.append(noteCell.text.getText());
			sb.append("\r\n");
		}
		for (int i = 0; i < options.length; i++) {
			Option o = options[i];
			if (o.checked) {
				sb.append(o.text);
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}

	class NoteCell {
		public NoteCell(CheckoutManager activity) {
			view = CommonFunctions.getInflater(activity).inflate(
					R.layout.co_note_field_cell, null);
			text = (EditText) view.findViewById(R.id.editText1);
			view.setLayoutParams(CommonVisualGenerator.getShared()
					.generateListItemLPWithHeight(view.getContext(), 150));
		}

		public View view;

		public AbsListView.LayoutParams getLayoutParams() {
			return (AbsListView.LayoutParams) view.getLayoutParams();
		}

		void setLayoutParams(AbsListView.LayoutParams params) {
			view.setLayoutParams(params);
		}

		public EditText text;

		public void setHidden(boolean hidden) {
			// Notifying only on a change keeps every animation frame from refreshing the whole
			// list.
			if (hidden != noteHidden) {
				noteHidden = hidden;
				adapter.notifyDataSetChanged();
			}
		}
	}

	void setExtraNoteVisible(final boolean visible, boolean animation) {
		if (!animation) {
			setNoteVisibilityProgress(visible ? 1 : 0f);
			return;
		}
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Showing grows the height with interpolated time, and hiding shrinks it with one
				// minus that time.
				setNoteVisibilityProgress(visible ? interpolatedTime : 1
						- interpolatedTime);
			}
		};
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateInterpolator());
		// Started on the root view so that applyTransformation runs each frame. The transformation
		// is left as is, so only the note height changes.
		view.startAnimation(anim);
	}

	void setNoteVisibilityProgress(float progress) {
		// Height in dp: progress 0.5 gives 75 dp. Below 3 dp, which is progress under 0.02, the
		// note row leaves the list.
		float h = 150f * progress;
		noteCell.setHidden(h < 3);
		int heightPx = CommonVisualGenerator.dp2pxInt(h, activity);
		AbsListView.LayoutParams lp = noteCell.getLayoutParams();
		lp.height = heightPx;
		noteCell.setLayoutParams(lp);
	}
}
