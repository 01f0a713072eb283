/*
 * Builds the view for one menu option: a title bar, a summary box, and a hidden list with one
 * tappable row per value. Tapping a row hands that value to the cart item, redraws, and notifies
 * the price listener. Tapping the title toggles the list and, after the next layout, tells the
 * optional cell listener whether it opened or closed. refresh is the one place that derives every
 * label, mark and icon from the cart item's selection and the open flag.
 */
package com.garrero.micorazon.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.garrero.micorazon.R;
import com.garrero.micorazon.config.Icon;
import com.garrero.micorazon.model.CNMenuItemOption;
import com.garrero.micorazon.model.CNMenuItemOptionValue;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.util.ViewUtil;
import com.garrero.micorazon.view.customdraw.SelectionBox;
import com.garrero.micorazon.view.extension.CNTextView;
import com.garrero.micorazon.view.mainscreens.ItemDetailsActivity;
import com.garrero.micorazon.view.module.LayoutModule;

import java.util.Locale;

/** One option row: a title bar that opens a list of the option's values to pick from. */
public class ItemDetailsOption {

	private final CNMenuItemOption option;
	private final CNShoppingCartItem cartItem;
	private final Context context;
	private final ItemDetailsActivity.PriceChangeListener priceChangeListener;
	private final View view;
	private final CNTextView icon;
	private final CNTextView price;
	private final SelectionBox selection;
	private final View hiddenContent;
	private final View checkClosed;
	private final View checkOpened;
	/**
	 * Gets exactly one child per option value, in the order of option.getValues(); refresh finds
	 * each value's row by that index.
	 */
	private final LinearLayout valueRows;
	private CellChangedListener cellChangedListener;
	/**
	 * Starts false. hiddenContent's visibility is set only by the title click handler, so before
	 * the first tap it comes from the layout.
	 */
	private boolean open;

	public interface CellChangedListener {

		public void onOpen(View openedCell);

		public void onClose(View closedCell);

	}

	@SuppressWarnings("deprecation")
	public ItemDetailsOption(CNMenuItemOption option, CNShoppingCartItem cartItem, Context context, LayoutInflater inflater, LinearLayout parent, FragmentManager fragmentManager, LayoutModule layoutModule, ItemDetailsActivity.PriceChangeListener priceChangeListener) {
		this.option = option;
		this.cartItem = cartItem;
		this.context = context;
		this.priceChangeListener = priceChangeListener;

		// Not attached here: parent only supplies the layout params.
		view = inflater.inflate(R.layout.item_details_option, parent, false);
		icon = (CNTextView) view.findViewById(R.id.menu_item_option_icon);
		price = (CNTextView) view.findViewById(R.id.menu_item_option_price);
		selection = (SelectionBox) view.findViewById(R.id.menu_item_option_selection_box);
		hiddenContent = view.findViewById(R.id.menu_item_option_hidden_content);
		checkClosed = view.findViewById(R.id.menu_item_check_closed);
		checkOpened = view.findViewById(R.id.menu_item_check_opened);
		valueRows = (LinearLayout) view.findViewById(R.id.menu_item_option_values);

		((CNTextView) view.findViewById(R.id.menu_item_option_title)).setText(option.getName());
		((CNTextView) view.findViewById(R.id.menu_item_option_desc_title)).setText(context.getString(option.isRequired() ? R.string.menu_item_option_required : R.string.menu_item_option_up_to, option.getMax()));
		CNTextView description = (CNTextView) view.findViewById(R.id.menu_item_option_description);
		// An absent or empty description hides its view instead of leaving a blank line.
		if (option.getDescription() == null || option.getDescription().length() == 0) {
			description.setVisibility(View.GONE);
		} else {
			description.setText(option.getDescription());
		}

		// 12dp in pixels, so rows get 24dp of horizontal and 12dp of vertical padding. At density
		// 2 that is 24px, giving 48px and 24px.
		int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
		for (final CNMenuItemOptionValue value : option.getValues()) {
			CNTextView row = new CNTextView(context);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			row.setTextColor(context.getResources().getColor(R.color.menu_title_dark));
			row.setPadding(pad * 2, pad, pad * 2, pad);
			// Each listener captures its own loop value, so a row always picks the value it was
			// built for.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pick(value);
				}
			});
			valueRows.addView(row);
		}

		view.findViewById(R.id.menu_item_option_title_wrapper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag flips first, so that refresh and notifyCellChanged both see the new
				// state.
				open = !open;
				hiddenContent.setVisibility(open ? View.VISIBLE : View.GONE);
				refresh();
				notifyCellChanged();
			}
		});
		// Rows are created without text; this first refresh fills them from the cart item's
		// current selection.
		refresh();
	}

	public void setCellChangedListener(CellChangedListener listener) {
		cellChangedListener = listener;
	}

	public View getView() {
		return view;
	}

	private void pick(CNMenuItemOptionValue value) {
		// The cart item decides how this pick combines with earlier ones; this class only redraws
		// and reports the price change.
		cartItem.selectValue(option, value);
		refresh();
		priceChangeListener.onPriceChange();
	}

	// The listener measures the row, so it is told after the row has been laid out again.
	private void notifyCellChanged() {
		if (cellChangedListener == null) {
			return;
		}
		// Captured now, because open may flip again before the layout pass runs.
		final boolean opened = open;
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first, so the listener fires only once even though more layout passes
				// follow.
				ViewUtil.removeGlobalLayoutListener(view, this);
				if (opened) {
					cellChangedListener.onOpen(view);
				} else {
					cellChangedListener.onClose(view);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void refresh() {
		CNMenuItemOptionValue[] values = option.getValues();
		String names = "";
		double sum = 0;
		// valueRows must have a child at every index here, or row is null.
		for (int i = 0; i < values.length; i++) {
			boolean picked = cartItem.isSelected(values[i]);
			// Only priced values show a surcharge: Cheese at 0.5 becomes "Cheese  +$0.50".
			// Locale.US keeps the dot as the decimal mark.
			String text = values[i].getPrice() > 0 ? String.format(Locale.US, "%s  +$%.2f", values[i].getName(), values[i].getPrice()) : values[i].getName();
			CNTextView row = (CNTextView) valueRows.getChildAt(i);
			row.setText(picked ? Icon.CHECK.getUnicode() + " " + text : text);
			row.setTypeface(null, picked ? Typeface.BOLD : Typeface.NORMAL);
			if (picked) {
				// Joins the picked names with commas, for example "Onion, Cheese".
				names += (names.length() > 0 ? ", " : "") + values[i].getName();
				sum += values[i].getPrice();
			}
		}
		if (names.length() > 0) {
			selection.setText(names);
		} else {
			// With nothing picked, a single-choice option prompts the user to choose; otherwise
			// the box shows the up-to text with the max.
			selection.setText(option.getMax() == 1 ? context.getString(R.string.menu_item_option_choose) : context.getString(R.string.menu_item_option_up_to, option.getMax()));
		}
		// Total of the picked surcharges: 0.50 plus 1.25 shows "+$1.75", and zero shows nothing.
		price.setText(sum > 0 ? String.format(Locale.US, "+$%.2f", sum) : "");
		icon.setText(open ? "\u2212" : "+");
		// The closed check mark and the light icon colour appear only when the list is closed and
		// something is picked. The open check mark shows whenever the list is open.
		boolean showPicked = !open && names.length() > 0;
		icon.setTextColor(context.getResources().getColor(showPicked ? R.color.menu_title_light : R.color.menu_title_dark));
		checkOpened.setVisibility(open ? View.VISIBLE : View.GONE);
		checkClosed.setVisibility(showPicked ? View.VISIBLE : View.GONE);
	}
}
