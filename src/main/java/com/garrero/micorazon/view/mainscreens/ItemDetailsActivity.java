/*
 * Shows one menu item so the user can pick a serving size, a quantity, the item's options and
 * optional special instructions, and then add it to the shopping cart. onCreate builds a cart item
 * from the selected menu item, inflates the views and fills them, while onLayoutReady sizes
 * everything from screen ratios once the base layout has been measured. Option rows are laid out
 * in onOptionsLayoutReady, which waits on both the options list's global layout and onLayoutReady
 * through the layoutReady and pendingOptions flags. Quantity goes through three fixed buttons or a
 * sliding number pad tracked by numberPadState, and every change to quantity, size or option
 * refreshes both price tags through priceChangeListener. One vertical scroll view snaps between
 * the item details and the options section and fades in a sticky options header.
 */
package com.garrero.micorazon.view.mainscreens;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.config.Icon;
import com.garrero.micorazon.controller.AnalyticHooks;
import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNMenuItemMetaCollection;
import com.garrero.micorazon.model.CNMenuItemOption;
import com.garrero.micorazon.model.CNShoppingCartItem;
import com.garrero.micorazon.model.CNShoppingCartItemSize;
import com.garrero.micorazon.util.DrawerState;
import com.garrero.micorazon.util.TactileUtil;
import com.garrero.micorazon.util.ViewUtil;
import com.garrero.micorazon.util.animation.AnimUtil;
import com.garrero.micorazon.view.adapters.ItemDetailsNumPadAdapter;
import com.garrero.micorazon.view.component.ItemDetailsOption;
import com.garrero.micorazon.view.component.OptionsScrollView;
import com.garrero.micorazon.view.customdraw.GridLines;
import com.garrero.micorazon.view.customdraw.MenuItemQuantityButton;
import com.garrero.micorazon.view.customdraw.MenuPriceTag;
import com.garrero.micorazon.view.customdraw.SelectionBox;
import com.garrero.micorazon.view.customdraw.WavyDivider;
import com.garrero.micorazon.view.extension.CNEditText;
import com.garrero.micorazon.view.extension.CNTextView;
import com.garrero.micorazon.view.modal.BaseModal;
import com.garrero.micorazon.view.modal.MenuItemSizePicker;
import com.garrero.micorazon.view.modal.MessageDialog;
import com.garrero.micorazon.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ItemDetailsActivity extends BaseMenuActivity {

	/**
	 * Not read anywhere in the code shown here.
	 */
	private static final int ITEM_DETAILS = 0;
	private static final int ITEM_OPTIONS = 1;

	protected static final String SELECT_SIZE = "TAG_SELECT_SIZE";
	/**
	 * Direction codes for the scroll touch listener: SCROLL_DOWN means the finger moved down the
	 * screen, so the content moves toward its top, and SCROLL_UP is the opposite.
	 */
	protected static final int SCROLL_DOWN = -1;
	protected static final int SCROLL_NONE = 0;
	protected static final int SCROLL_UP = 1;

	// layout ratios
	public static final float SERVE_SIZE_HEIGHT_RATIO = 0.10036496f;
	public static final float NUMPAD_HEIGHT_RATIO = 0.33759123f;
	private static final float MARGIN_TOP_RATIO = 0.045620438f;
	private static final float TITLE_MARGIN_LEFT_RATIO = 0.03125f;
	private static final float TITLE_WIDTH_RATIO = 0.6765625f;
	private static final float TITLE_TEXT_RATIO = 0.04f;
	private static final float TAG_HEIGHT_RATIO = 0.09211679f;
	private static final float TAG_WIDTH_RATIO = 0.245625f;
	private static final float DOLLAR_TEXT_RATIO = 0.057025548f;
	private static final float CENTS_TEXT_RATIO = 0.039917883f;
	private static final float REQ_TEXT_RATIO = 0.027f;
	private static final float REQ_MARGIN_TOP_RATIO = 0.010686131f;
	private static final float DESC_HEIGHT_RATIO = 0.115875915f;
	private static final float DESC_TEXT_RATIO = 0.027f;
	private static final float DESC_MARGIN_TOP_RATIO = 0.018248174f;
	private static final float CLOSED_OPTION_HEIGHT_RATIO = 0.13161314f;
	private static final float SERVE_SIZE_TEXT_RATIO = 0.03763686f;
	private static final float OPTION_TITLE_WIDTH_RATIO = 0.5f;
	private static final float OPTION_MARGIN_TOP_RATIO = 0.03649635f;
	private static final float SERVE_SIZE_LEFT_PAD_RATIO = 0.0625f;
	private static final float SERVE_SIZE_BOT_RATIO = 0.035f;
	private static final float QTY_TITLE_TRACKING_RATIO = 0.01875f;
	private static final float QTY_TEXT_RATIO = 0.035198905f;
	private static final float QTY_TITLE_BOT_RATIO = 0.018f;
	private static final float QTY_BUT_BOT_RATIO = 0.022846716f;
	private static final float QTY_BUT_TEXT_RATIO = 0.068430655f;
	private static final float QTY_BUT_WIDTH_RATIO = 0.183125f;
	private static final float OPT_SIDES_HEIGHT_RATIO = 0.085693434f;
	private static final float OPT_SIDES_TITLE_TEXT_RATIO = 0.035512775f;
	private static final float TOTAL_WIDTH_RATIO = 0.328125f;
	private static final float TOTAL_TEXT_RATIO = 0.07f;
	private static final float BOT_BUT_TEXT_RATIO = 0.06044708f;
	private static final float BOT_BUT_HEIGHT_RATIO = 0.119525544f;
	private static final float BOT_BUT_LEFT_PAD_RATIO = 0.090625f;
	private static final float OPTIONS_TITLE_TEXT_RATIO = 0.035f;
	private static final float INSTRUCTIONS_HEIGHT_RATIO = 0.36040145f;
	private static final float INSTRUCTIONS_FIELD_RATIO = 0.23357664f;
	private static final float INSTRUCTIONS_TEXT_RATIO = 0.034215327f;
	private static final float INSTRUCTIONS_MARGIN_BOTTOM = 0.007372263f;
	private static final float INSTRUCTIONS_PAD = 0.075f;
	private static final float CHECK_WIDTH_RATIO = 0.06875f;

	private static final long NUMPAD_OPEN_DURATION_MS = 300;

	/**
	 * Scroll offset the number pad scrolls to when it opens: the options header height plus the
	 * top margin, both taken from screen ratios.
	 */
	private int optionsAndSidesHeight;
	/**
	 * Off-screen paint used only to measure option titles while shrinking their text to fit.
	 */
	private Paint testPainter;

	private GridLines lines;
	private RelativeLayout instructionsView;
	/**
	 * Background colour for the area after the last option row, so the alternating row stripes
	 * carry on below it.
	 */
	private int instructionsBgColor;
	/**
	 * Scroll offset where the options section starts. It is computed in onLayoutReady; at or past
	 * it the sticky header shows, and a released drag above it snaps to 0 or to this value.
	 */
	private int scrollSwitchOrigin;

	/**
	 * Determines the position that we're currently scrolled to
	 * 0 = top, 1 = bottom
	 */
	private int scrollPosition = 0;

	private AppShoppingCartController shoppingCart;
	private AppDataController data;
	private GridView numberPad;
	private SelectionBox sizeSelection;
	private CNTextView name;
	private CNTextView description;
	private CNShoppingCartItem cartItem;
	private CNMenuItem item;
	private CNMenuItemMetaCollection meta = null;
	private MenuPriceTag priceTotal;
	private MenuPriceTag priceSize;
	private ArrayList<MenuItemQuantityButton> qtyButtons;
	private MenuItemQuantityButton qtyButtonMore;
	private LinearLayout optionsList;
	private DrawerState numberPadState = DrawerState.CLOSED;
	private CNTextView leftIcon;

	private OptionsScrollView scroll;
	private WavyDivider numberPadCap;
	private WavyDivider optionsCap;

	/**
	 * layoutReady is set once onLayoutReady has run, and pendingOptions records that the options
	 * list finished its layout before that, so onOptionsLayoutReady must run later.
	 */
	private boolean layoutReady = false;
	private boolean pendingOptions = false;
	/**
	 * Blocks the scroll listener until scrollSwitchOrigin holds a real value.
	 */
	private boolean initialized = false;
	private MenuItemQuantityButton lastSelectedQtyButton;
	/**
	 * Kept so a quantity tap during the opening slide can cancel it before the pad closes.
	 */
	private ObjectAnimator numPadMoveUpAnimator;
	private CNEditText instructions;
	private CNTextView requiredOptions;
	/**
	 * Height given to the item details block so that, above the bottom button bar, it fills the
	 * visible area.
	 */
	private int baseContentHeight;

	/**
	 * Opens the size picker with the current size preselected. It uses the meta collection's
	 * serving sizes when the item is one.
	 */
	private View.OnClickListener sizePickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MenuItemSizePicker picker = new MenuItemSizePicker();
			picker.setSelected(cartItem.getSize());
			picker.setSizes(meta != null ? meta.getServingSizes() : item.getServingSizes());
			picker.setCartItem(cartItem);
			picker.setOnOptionSelected(new MenuItemSizePicker.OnOptionSelected() {

				@Override
				public void setData(CNShoppingCartItemSize size, CNMenuItem item) {
					onSizeChanged(item);
					priceChangeListener.onPriceChange();
					sizeSelection.setText(size.getName());
				}

			});
			picker.show(getSupportFragmentManager(), SELECT_SIZE);
		}

	};

	/**
	 * Shared with every option row and the quantity controls: it redraws the running total and the
	 * price of the current size from the cart item.
	 */
	private PriceChangeListener priceChangeListener = new PriceChangeListener() {

		@Override
		public void onPriceChange() {
			priceTotal.setPrice(cartItem.getPrice());
			priceSize.setPrice(cartItem.getSize().getPrice());
		}

	};

	private ItemDetailsOption.CellChangedListener cellChangedListener = new ItemDetailsOption.CellChangedListener() {

		@Override
		public void onOpen(View openedCell) {
			// get top of option
			int[] xy = new int[2];
			int[] buttonXY = new int[2];

			openedCell.getLocationOnScreen(xy);
			int height = openedCell.getHeight();
			View bottomButtonLayout = findViewById(R.id.menu_item_add_button_wrapper);
			bottomButtonLayout.getLocationOnScreen(buttonXY);

			if ((xy[1] + height) > buttonXY[1]) {
				final int difference = (height + xy[1]) - buttonXY[1];
				// Posted to the scroll view so it runs after the current layout pass has taken the
				// opened cell into account.
				scroll.post(new Runnable() {

					@Override
					public void run() {
						scroll.smoothScrollBy(0, difference);
					}
				});

			}
		}

		@Override
		public void onClose(View closedCell) {
		}

	};

	/**
	 * Called whenever a choice changes the cart item's price.
	 */
	public interface PriceChangeListener {

		public void onPriceChange();

	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		testPainter = new Paint();

		shoppingCart = AppShoppingCartController.getInstance();
		data = AppDataController.getInstance();
		// The screen works on a new cart item built from the selected menu item; nothing reaches
		// the cart until addToOrder.
		item = data.getSelectedItem();
		cartItem = new CNShoppingCartItem(item);
		getLayoutInflater().inflate(R.layout.item_details_activity, baseContent);

		optionsList = (LinearLayout) findViewById(R.id.menu_item_options_list);
		// The main item content goes into optionsList before any option, so it stays child 0,
		// which rebuildOptionsLayout depends on when it keeps that first child.
		getLayoutInflater().inflate(R.layout.item_details_main_content, optionsList);

		requiredOptions = (CNTextView) findViewById(R.id.menu_item_required);

		if (!item.hasRequiredOptions()) {
			requiredOptions.setVisibility(View.GONE);
		}

		viewTitle.setText(R.string.menu_item_title);

		priceTotal = (MenuPriceTag) findViewById(R.id.menu_item_price_total);
		priceSize = (MenuPriceTag) findViewById(R.id.menu_item_size_price_tag);
		name = (CNTextView) findViewById(R.id.menu_item_name);
		description = (CNTextView) findViewById(R.id.menu_item_description);

		qtyButtons = new ArrayList<MenuItemQuantityButton>();
		// Quantity 1 starts as the remembered selection, so closing the pad without a pick has a
		// button to restore.
		qtyButtons.add((lastSelectedQtyButton = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_1)));
		qtyButtons.add((MenuItemQuantityButton) findViewById(R.id.menu_item_qty_2));
		qtyButtons.add((MenuItemQuantityButton) findViewById(R.id.menu_item_qty_3));
		qtyButtonMore = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_more);
		qtyButtons.add(qtyButtonMore);

		sizeSelection = (SelectionBox) findViewById(R.id.menu_item_size_selection_box);
		numberPad = (GridView) findViewById(R.id.menu_item_numpad);
		numberPadCap = (WavyDivider) findViewById(R.id.menu_item_wavey_divider_numpad);
		optionsCap = (WavyDivider) findViewById(R.id.menu_item_wavey_divider_options);
		sizeSelection.setText(cartItem.getSize().getName());

		if (item instanceof CNMenuItemMetaCollection) {
			meta = (CNMenuItemMetaCollection) item;
		}

		// The size box is tappable only when there is a choice of sizes. With a single size it is
		// hidden but still takes up its space.
		if (item.getServingSizes().length > 1) {
			sizeSelection.setOnClickListener(sizePickListener);
		} else {
			sizeSelection.setDrawArrowAndDots(false);
			sizeSelection.setVisibility(View.INVISIBLE);
		}

		ViewHelper.setTranslationY(findViewById(R.id.menu_item_wavey_divider_options), 1);

		// Order matters: setData fills the price tags, initializeNumPad sets up the grid lines
		// used later in onLayoutReady, and initializeOptions adds the rows and registers the
		// layout callback.
		setData();
		initializeNumPad();
		initializeOptions();

		leftIcon = new CNTextView(getApplicationContext());
		leftIcon.setCustomTypeface("fonts/ss-gizmo.otf");
		leftIcon.setTextColor(cartButton.getTextColors());
		leftIcon.getTactileTextModule().setIdleColor(cartButton.getCurrentTextColor());
		leftIcon.setText(Icon.BACK.getUnicode());
		setLeftButtonView(leftIcon);

		((RelativeLayout.LayoutParams) leftIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		leftIcon.requestLayout();

		titleDivider.setTrimColor(getResources().getColor(R.color.menu_item_divider_trim));
		titleDivider.setDrawTrim(true);

		final View stickyHeader = findViewById(R.id.menu_item_options_title_stuck_container);
		scroll = (OptionsScrollView) findViewById(R.id.menu_item_scroll);

		final ScrollView descScroll = (ScrollView) findViewById(R.id.menu_item_description_scroll);
		// Lets the nested description scroller keep vertical drags instead of the outer scroll
		// view taking them over.
		descScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		scroll.setOnTouchListener(new View.OnTouchListener() {

			private float lastY;
			private float distance;
			private int scrollDirection;

			// Starts a new gesture: the stored position becomes the current touch and the
			// direction is cleared.
			private void resetValues(MotionEvent event) {
				lastY = event.getY();
				distance = 0f;
				scrollDirection = SCROLL_NONE; // no overscroll detected
			}

			// Accumulates vertical finger travel since the gesture began. A positive total, finger
			// moving down, gives SCROLL_DOWN and a negative one gives SCROLL_UP, while a zero
			// total leaves the last direction unchanged.
			private void logValues(MotionEvent event) {
				distance += event.getY() - lastY;
				lastY = event.getY();
				if (distance > 0) {
					scrollDirection = SCROLL_DOWN;
				} else if (distance < 0) {
					scrollDirection = SCROLL_UP;
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Restores normal interception so a touch outside the description area lets the
				// outer scroll view take drags again.
				descScroll.getParent().requestDisallowInterceptTouchEvent(false);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetValues(event);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					logValues(event);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					logValues(event);

					// snap back to the top or to the options header when released in between
					if (scrollDirection == SCROLL_DOWN) {
						// A downward drag released partway into the details snaps to the top. At
						// exactly 0 no snap is needed.
						if (scroll.getScrollY() < scrollSwitchOrigin && scroll.getScrollY() != 0) {
							scroll.post(new Runnable() {

								@Override
								public void run() {
									scroll.smoothScrollTo(0, 0);
								}
							});
						}
					} else if (scrollDirection == SCROLL_UP) {
						// An upward drag released above the options start snaps to the options
						// header, and this includes a release at offset 0.
						if (scroll.getScrollY() < scrollSwitchOrigin) {
							scroll.post(new Runnable() {

								@Override
								public void run() {
									scroll.smoothScrollTo(0, scrollSwitchOrigin);

								}
							});
						}
					}

					resetValues(event);
				}
				// Returning false lets the scroll view handle the touch normally; this listener
				// only watches the gesture.
				return false;
			}

		});

		// The sticky header starts hidden and appears only once the options section reaches the
		// top.
		ViewHelper.setAlpha(stickyHeader, 0f);
		scroll.setOnScrollChangeListener(new OptionsScrollView.ScrollChangeListener() {

			@Override
			public void onScrollChanged(int l, int t) {
				if (initialized) {
					// scrollPosition makes each alpha change fire once per crossing of
					// scrollSwitchOrigin rather than on every scroll event.
					if (t >= scrollSwitchOrigin && scrollPosition == 0) {
						ViewHelper.setAlpha(stickyHeader, 1f);
						scrollPosition = 1;
					} else if (t < scrollSwitchOrigin && scrollPosition == 1) {
						ViewHelper.setAlpha(stickyHeader, 0f);
						scrollPosition = 0;
					}
				}
			}
		});

		final RelativeLayout bottomButtonLayout = (RelativeLayout) findViewById(R.id.menu_item_add_button_wrapper);
		// The add button bar starts dimmed and unclickable. After 500 ms its children and the
		// total fade to full opacity over 200 ms and the bar becomes tappable, so a stray early
		// tap can't add the item.
		bottomButtonLayout.setClickable(false);
		for (int i = 0; i < bottomButtonLayout.getChildCount(); i++) {
			ViewHelper.setAlpha(bottomButtonLayout.getChildAt(i), 0.5f);
		}

		ViewHelper.setAlpha(priceTotal, 0.5f);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < bottomButtonLayout.getChildCount(); i++) {
					AnimUtil.animateAlpha(bottomButtonLayout.getChildAt(i), 1, 200);
				}
				AnimUtil.animateAlpha(priceTotal, 1, 200);

				bottomButtonLayout.setClickable(true);
				TactileUtil.setupTactileButton(bottomButtonLayout, bottomButtonLayout, 0x44FFFFFF, false, false, false, false);
			}
		}, 500);
	}

	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();
		layoutReady = true;
		if (pendingOptions) {
			onOptionsLayoutReady();
		}

		final RelativeLayout baseDetails = (RelativeLayout) findViewById(R.id.menu_item_base_details);
		LayoutModule l = getLayoutModule();
		l.layoutWidth(name, TITLE_WIDTH_RATIO);
		l.layoutTextSize(leftIcon, TITLE_TEXT_RATIO * 1.5f);

		// Shifts the back icon down by a third of its font descent, to line the glyph up with the
		// title text.
		ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 3);

		l.layoutMarginTop(R.id.menu_item_title_container, MARGIN_TOP_RATIO);
		l.layoutMarginLeft(R.id.menu_item_title_container, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutTextSize(R.id.menu_item_name, TITLE_TEXT_RATIO);
		l.layoutHeight(R.id.menu_item_size_price_tag, TAG_HEIGHT_RATIO);
		l.layoutWidth(R.id.menu_item_size_price_tag, TAG_WIDTH_RATIO);
		priceSize.setDollarTextSize(l.calcHeightPixels(DOLLAR_TEXT_RATIO));
		int sizeTextSize = l.calcHeightPixels(CENTS_TEXT_RATIO);
		priceSize.setCentsTextSize(sizeTextSize);
		priceSize.setDollarSeperatorSize(sizeTextSize);
		priceSize.setDollarSignSize(sizeTextSize / 1.25f);

		// set required options text size
		l.layoutTextSize(requiredOptions, REQ_TEXT_RATIO);
		l.layoutPaddingTop(requiredOptions, REQ_MARGIN_TOP_RATIO);

		l.layoutTextSize(description, DESC_TEXT_RATIO);
		l.layoutMarginTop(R.id.menu_item_description_scroll, DESC_MARGIN_TOP_RATIO);
		l.layoutHeight(R.id.menu_item_description_scroll, DESC_HEIGHT_RATIO);
		l.layoutMarginWidth(description, TITLE_MARGIN_LEFT_RATIO * 2);


		l.layoutTextSize(R.id.menu_item_qty_title, QTY_TEXT_RATIO);
		l.layoutMarginBottom(R.id.menu_item_qty_title, QTY_TITLE_BOT_RATIO);
		l.layoutMarginWidth(R.id.menu_item_qty_title, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutTracking(R.id.menu_item_qty_title, QTY_TITLE_TRACKING_RATIO);

		// get total side padding
		int sidePadding = l.calcWidthPixels(TITLE_MARGIN_LEFT_RATIO * 2);
		// Splits the width left after side padding and four buttons into three equal gaps. For
		// example, with a 720 px width, 45 px padding and 132 px buttons, 720 - 90 - 528 = 102, so
		// each gap is 34 px. It is applied as the left margin of button 2 and the right margin of
		// button 3.
		int qtyLeftRight = baseContent.getWidth() - sidePadding * 2 - l.calcWidthPixels(QTY_BUT_WIDTH_RATIO) * 4;
		qtyLeftRight /= 3;
		((ViewGroup.MarginLayoutParams) qtyButtons.get(1).getLayoutParams()).leftMargin = qtyLeftRight;
		((ViewGroup.MarginLayoutParams) qtyButtons.get(2).getLayoutParams()).rightMargin = qtyLeftRight;
		for (MenuItemQuantityButton b : qtyButtons) {
			l.layoutTextSize(b, QTY_BUT_TEXT_RATIO);
			l.layoutHeightFromWidthRatio(b, QTY_BUT_WIDTH_RATIO);
			l.layoutWidth(b, QTY_BUT_WIDTH_RATIO);
		}
		l.layoutMarginWidth(R.id.menu_item_qty_buttons, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutMarginBottom(R.id.menu_item_qty_buttons, QTY_BUT_BOT_RATIO);

		l.layoutMarginWidth(R.id.menu_item_options_title, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutHeight(R.id.menu_item_options_title_container, OPT_SIDES_HEIGHT_RATIO);
		l.layoutTextSize(R.id.menu_item_options_title, OPT_SIDES_TITLE_TEXT_RATIO);
		l.layoutTracking(R.id.menu_item_options_title, 0.0078125f);


		// get the height of the sticky header for the options list
		optionsAndSidesHeight = l.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO);
		optionsAndSidesHeight += l.calcHeightPixels(MARGIN_TOP_RATIO);

		l.layoutMarginWidth(R.id.menu_item_options_title_stuck, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutHeight(R.id.menu_item_options_title_stuck_container, OPT_SIDES_HEIGHT_RATIO);
		l.layoutTextSize(R.id.menu_item_options_title_stuck, OPT_SIDES_TITLE_TEXT_RATIO);
		l.layoutTracking(R.id.menu_item_options_title_stuck, 0.0078125f);


		l.layoutMarginBottom(R.id.menu_item_size_selection_box, SERVE_SIZE_BOT_RATIO);
		l.layoutHeight(R.id.menu_item_size_selection_box, SERVE_SIZE_HEIGHT_RATIO);
		l.layoutMarginWidth(R.id.menu_item_size_selection_box, SERVE_SIZE_LEFT_PAD_RATIO);
		l.layoutTextSize(R.id.menu_item_size_selection_box, SERVE_SIZE_TEXT_RATIO);

		sizeSelection.setIconSize(l.calcHeightPixels(0.05f));

		// Visible content height is the base height minus the title bar.
		scrollSwitchOrigin = base.getHeight();
		scrollSwitchOrigin -= titleBar.getHeight();

		int botBtnHeight = l.calcHeightPixels(BOT_BUT_HEIGHT_RATIO);

		// Removes the bottom button bar and the wavy divider, plus one pixel. For example: 1280 -
		// 100 = 1180, then 1180 - 153 - 20 + 1 = 1008 for the details block. Subtracting a 110 px
		// header and a 20 px cap then gives a switch origin of 878.
		baseContentHeight = scrollSwitchOrigin - botBtnHeight - Math.round(getResources().getDimension(R.dimen.wavy_divider_height)) + 1;
		scrollSwitchOrigin = baseContentHeight - l.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO) - optionsCap.getHeight();

		View stickyTitle = findViewById(R.id.menu_item_options_title_stuck_container);
		// The sticky header is made as tall as the options header plus the cap, and its title is
		// moved down by half the cap so it lines up with the in-list title it replaces.
		stickyTitle.getLayoutParams().height = l.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO) + optionsCap.getHeight();
		ViewHelper.setTranslationY(stickyTitle.findViewById(R.id.menu_item_options_title_stuck), optionsCap.getHeight() / 2);

		baseDetails.getLayoutParams().height = baseContentHeight;
		baseDetails.requestLayout();


		l.layoutHeight(R.id.menu_item_add_button_wrapper, BOT_BUT_HEIGHT_RATIO);


		l.layoutHeight(R.id.menu_item_price_total, BOT_BUT_HEIGHT_RATIO);
		l.layoutWidth(R.id.menu_item_price_total, TOTAL_WIDTH_RATIO);
		priceTotal.setDollarTextSize(l.calcHeightPixels(TOTAL_TEXT_RATIO));
		int centTextSize = l.calcHeightPixels(TOTAL_TEXT_RATIO / 1.5f);
		priceTotal.setCentsTextSize(centTextSize);
		priceTotal.setDollarSeperatorSize(centTextSize);
		priceTotal.setDollarSignSize(centTextSize / 1.25f);

		l.layoutTextSize(R.id.menu_item_add_button, BOT_BUT_TEXT_RATIO);
		l.layoutPaddingLeft(R.id.menu_item_add_button, BOT_BUT_LEFT_PAD_RATIO);
		l.layoutTracking(R.id.menu_item_add_button, 0.0078125f);

		sizeSelection.setTextPad(l.calcWidthPixels(TITLE_MARGIN_LEFT_RATIO * 2));
		l.layoutHeight(numberPad, NUMPAD_HEIGHT_RATIO);
		l.layoutHeight(lines, NUMPAD_HEIGHT_RATIO);

		// Set before setQtyMoreText and the final scroll, so scroll callbacks from here on compare
		// against the finished scrollSwitchOrigin.
		initialized = true;

		setQtyMoreText(0);

		// The pad, its cap and its grid lines are pushed down by the pad height so they start
		// hidden below the bar; openNumPad slides them back to 0.
		int moveY = l.calcHeightPixels(NUMPAD_HEIGHT_RATIO);
		ViewHelper.setTranslationY(numberPadCap, moveY);
		ViewHelper.setTranslationY(numberPad, moveY);
		ViewHelper.setTranslationY(lines, moveY);

		scroll.smoothScrollTo(0, 0);
	}

	/**
	 * Lays out the option rows and the instructions box. It needs both screen metrics and a
	 * finished options list, so a call made before onLayoutReady only sets pendingOptions and
	 * returns.
	 */
	private void onOptionsLayoutReady() {
		if (!layoutReady) {
			pendingOptions = true;
			return;
		}

		LayoutModule l = getLayoutModule();

		// Adds a filler view after the last option, coloured to continue the stripes. Its height
		// lets the options section scroll up to the header even when there are few rows.
		View instructionsWrapper = new View(getApplicationContext());
		instructionsWrapper.setBackgroundColor(instructionsBgColor);
		optionsList.addView(instructionsWrapper);

		// Filler height, for example: 1280 - 100 - 153 - 2 + 1 - 461 + 110 = 675 px. That is the
		// visible area minus the bar and divider, minus the instructions box, plus one options
		// header.
		int instructionsHeight = 0;
		instructionsHeight += base.getHeight();
		instructionsHeight -= titleBar.getHeight();
		instructionsHeight -= l.calcHeightPixels(BOT_BUT_HEIGHT_RATIO);
		instructionsHeight -= titleDivider.getHeight();
		instructionsHeight += 1;
		instructionsHeight -= l.calcHeightPixels(INSTRUCTIONS_HEIGHT_RATIO);
		instructionsHeight += l.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO);
		instructionsWrapper.getLayoutParams().height = instructionsHeight;
		instructionsWrapper.requestLayout();

		// The instructions box is only present when initializeOptions inflated it.
		if (instructions != null) {
			TextView instructionsIcon = (TextView) findViewById(R.id.menu_item_instructions_icon);
			ViewHelper.setTranslationY(instructionsIcon, instructionsIcon.getPaint().descent() / 3);
			l.layoutHeight(R.id.menu_item_instructions_box, INSTRUCTIONS_HEIGHT_RATIO);
			l.layoutHeight(R.id.menu_item_instructions_field, INSTRUCTIONS_FIELD_RATIO);
			l.layoutMarginWidth(R.id.menu_item_instructions_field, TITLE_MARGIN_LEFT_RATIO * 2);
			l.layoutMarginLeft(R.id.menu_item_instructions_icon, TITLE_MARGIN_LEFT_RATIO * 2);
			l.layoutMarginTop(R.id.menu_item_instructions_icon, OPTION_MARGIN_TOP_RATIO);
			l.layoutMarginLeft(R.id.menu_item_instructions_title, TITLE_MARGIN_LEFT_RATIO);
			l.layoutMarginTop(R.id.menu_item_instructions_title_wrapper, INSTRUCTIONS_MARGIN_BOTTOM);
			l.layoutTextSize(R.id.menu_item_instructions_title, OPTIONS_TITLE_TEXT_RATIO);
			l.layoutTextSize(R.id.menu_item_instructions_icon, OPTIONS_TITLE_TEXT_RATIO);
			l.layoutTextSize(R.id.menu_item_instructions_field, INSTRUCTIONS_TEXT_RATIO);
			l.layoutMarginTop(R.id.menu_item_instructions_field, INSTRUCTIONS_MARGIN_BOTTOM);
			l.layoutPaddingTop(R.id.menu_item_instructions_field, 0.0375f);
			l.layoutPaddingWidth(R.id.menu_item_instructions_field, INSTRUCTIONS_PAD);
		}

		for (int i = 0; i < optionsList.getChildCount(); i++) {
			View c = optionsList.getChildAt(i);

			// Only views tagged as option rows are laid out, so the main content, the instructions
			// box and the filler are skipped.
			if (c.getTag() != null && c.getTag().equals(getResources().getString(R.string.menu_item_option_tag))) {
				layoutOption(c, l);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void layoutOption(View c, LayoutModule l) {
		CNTextView icon = (CNTextView) c.findViewById(R.id.menu_item_option_icon);
		CNTextView title = (CNTextView) c.findViewById(R.id.menu_item_option_title);
		CNTextView price = (CNTextView) c.findViewById(R.id.menu_item_option_price);
		RelativeLayout titleHitbox = (RelativeLayout) c.findViewById(R.id.menu_item_option_title_wrapper);
		CNTextView descTitle = (CNTextView) c.findViewById(R.id.menu_item_option_desc_title);
		CNTextView desc = (CNTextView) c.findViewById(R.id.menu_item_option_description);
		SelectionBox selection = (SelectionBox) c.findViewById(R.id.menu_item_option_selection_box);
		RelativeLayout content = (RelativeLayout) c.findViewById(R.id.menu_item_option_hidden_content);
		View checkClosed = c.findViewById(R.id.menu_item_check_closed);
		View checkOpened = c.findViewById(R.id.menu_item_check_opened);

		l.layoutWidth(title, OPTION_TITLE_WIDTH_RATIO);

		l.layoutPaddingBottom(content, OPTION_MARGIN_TOP_RATIO);
		l.layoutHeight(titleHitbox, CLOSED_OPTION_HEIGHT_RATIO);
		l.layoutMarginLeft(icon, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutMarginLeft(checkClosed, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutMarginLeft(checkOpened, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutMarginRight(price, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutMarginWidth(selection, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutHeight(selection, SERVE_SIZE_HEIGHT_RATIO);
		l.layoutMarginBottom(selection, SERVE_SIZE_BOT_RATIO);
		l.layoutTextSize(selection, SERVE_SIZE_TEXT_RATIO);
		l.layoutWidth(checkClosed, CHECK_WIDTH_RATIO);
		l.layoutHeightFromWidthRatio(checkClosed, CHECK_WIDTH_RATIO);
		l.layoutWidth(checkOpened, CHECK_WIDTH_RATIO);
		l.layoutHeightFromWidthRatio(checkOpened, CHECK_WIDTH_RATIO);
		l.layoutWidth(icon, CHECK_WIDTH_RATIO);
		TactileUtil.setupTactileButton(titleHitbox, titleHitbox, 0x44FFFFFF, false, false, false, false);


		selection.setIconSize(l.calcHeightPixels(0.05f));
		selection.setTextPad(l.calcWidthPixels(TITLE_MARGIN_LEFT_RATIO * 2));
		l.layoutMarginWidth(desc, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutMarginBottom(descTitle, SERVE_SIZE_BOT_RATIO);
		l.layoutMarginWidth(descTitle, TITLE_MARGIN_LEFT_RATIO * 2);
		l.layoutTextSize(icon, 0.025925925f);

		ViewHelper.setTranslationY(icon, icon.getPaint().descent() / 3);

		// shrink the title text until it fits the available width
		int textSize = l.calcHeightPixels(OPTIONS_TITLE_TEXT_RATIO);
		int oMaxWidth = l.calcWidthPixels(OPTION_TITLE_WIDTH_RATIO);
		testPainter.setTypeface(title.getTypeface());

		testPainter.setTextSize(textSize);
		String text = title.getText().toString();
		// Shrinks the title one pixel at a time until it fits half the screen width. For example,
		// a 28 px title measuring 400 px against a 360 px limit goes to 27, 26 and so on until the
		// measured width is at most 360.
		while (testPainter.measureText(text, 0, text.length()) > oMaxWidth) {
			textSize--;
			testPainter.setTextSize(textSize);
		}

		// The measured size is set in raw pixels, so it matches what testPainter measured.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		l.layoutTextSize(price, 0.04025f);
		l.layoutMarginLeft(title, TITLE_MARGIN_LEFT_RATIO);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onLeftButtonClick(View v) {
		goBack();
		AnalyticHooks.onLeaveItemDetails(getActiveTime());
	}

	@Override
	protected void onRightButtonClick(View v) {
		toggleCart(v);
	}

	private void setData() {
		// Fills the name, description and both prices from the menu item and the new cart item;
		// with no item, nothing is set.
		if (item != null) {
			name.setText(item.getName());
			if (item.getDescription() != null && item.getDescription().length() > 0) {
				// Collapse runs of whitespace into single spaces
				String descriptionText = item.getDescription().replaceAll("\\s+", " ");
				description.setText(descriptionText);
				description.setVisibility(View.VISIBLE);
			} else {
				((View) description.getParent()).setVisibility(View.GONE);
			}
			priceSize.setPrice(cartItem.getSize().getPrice());
			priceTotal.setPrice(cartItem.getPrice());
		}
	}

	/**
	 * Sets up the number pad grid, its overlay lines and its tap handling. The pad stays hidden
	 * until openNumPad runs.
	 */
	private void initializeNumPad() {
		final ItemDetailsNumPadAdapter numPadAdapter = new ItemDetailsNumPadAdapter(getApplicationContext(), getLayoutInflater(), numberPad, getLayoutModule());
		setQtyMoreText(0);

		lines = (GridLines) findViewById(R.id.menu_item_numpad_lines);
		// The grid lines take their colour and stroke from the pad's wavy cap so the two look
		// alike.
		lines.setGridColor(numberPadCap.getTrimColor());
		lines.setStrokeWidth(numberPadCap.getTrimWidth());
		lines.setRows(2);
		lines.setCols(3);

		ViewHelper.setTranslationY(lines, lines.getHeight());
		ViewHelper.setAlpha(lines, 0.3f);

		numberPad.setAdapter(numPadAdapter);
		numberPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Taps count only while the pad is fully open; taps during its opening or closing
				// slide are ignored.
				if (numberPadState == DrawerState.OPEN) {
					resetAllNumPadChildrenTextColor();

					// The adapter's item at a position is the quantity for that key. After it is
					// stored the prices refresh, and closing the pad shows the chosen number on
					// the more button.
					cartItem.setQuantity((Integer) numPadAdapter.getItem(position));
					if (priceChangeListener != null) {
						priceChangeListener.onPriceChange();
					}
					closeNumPad(qtyButtonMore);
				}
			}
		});
	}

	/**
	 * Sets the text of every visible key back to the default colour, so no key stays highlighted
	 * after a pick.
	 */
	private void resetAllNumPadChildrenTextColor() {
		for (int i = 0; i < numberPad.getChildCount(); i++) {
			TextView child = (TextView) numberPad.getChildAt(i).findViewById(R.id.menu_item_numpad_item);
			child.setTextColor(getResources().getColor(R.color.menu_item_numpad_text));
		}
	}

	/**
	 * Used when a new size has different options: every view after the main content is removed and
	 * the rows are built again. layoutReady is set so the new rows are laid out as soon as the
	 * list finishes its layout.
	 */
	private void rebuildOptionsLayout() {
		layoutReady = true;
		// The main content is the list's first child and stays.
		optionsList.removeViews(1, optionsList.getChildCount() - 1);
		initializeOptions();
	}

	@SuppressWarnings("deprecation")
	private void initializeOptions() {
		int bgColorEven = getResources().getColor(R.color.menu_item_option_bg_even);
		int bgColorOdd = getResources().getColor(R.color.menu_item_option_bg_odd);
		int bgColor = bgColorEven;

		int visibleCounter = 0;

		for (CNMenuItemOption o : item.getOptions()) {
			if(o.getValues().length != 0) {
				ItemDetailsOption option = new ItemDetailsOption(o, cartItem, getApplicationContext(), getLayoutInflater(), optionsList, getSupportFragmentManager(), getLayoutModule(), priceChangeListener);
				option.setCellChangedListener(cellChangedListener);
				View optionView = option.getView();
				optionsList.addView(optionView);
				optionView.setBackgroundColor(bgColor);

				// Each row takes the current colour, then the colour for the next row is picked.
				// The first row is even, the second odd, the third even, and so on.
				// instructionsBgColor keeps the colour for whatever comes next.
				if (++visibleCounter % 2 == 0) {
					bgColor = bgColorEven;
				} else {
					bgColor = bgColorOdd;
				}

				instructionsBgColor = bgColor;
			}
		}

		// The instructions box appears only when the app setting is on and the selected restaurant
		// allows special instructions. Its hint is the restaurant's own text when that is not
		// empty.
		if(GarreRoApplication.checkSetting("show_instructions") && appData.getSelectedRestaurant().getSpecialInstructionsBoolean() == true){
			getLayoutInflater().inflate(R.layout.item_details_instructions, optionsList);
			instructionsView = (RelativeLayout) optionsList.findViewById(R.id.menu_item_instructions_box);
			instructionsView.setBackgroundColor(bgColor);
			instructionsBgColor = bgColor;
			instructions = (CNEditText) findViewById(R.id.menu_item_instructions_field);
			if(!appData.getSelectedRestaurant().getSpecialInstructions().equals("")){
				instructions.setHint(appData.getSelectedRestaurant().getSpecialInstructions());
			} 
			else {
				instructions.setHint("e.g. No Salt. (Add food items via options above.)");
			}
		}

		optionsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so this row layout runs once for each
				// initializeOptions call.
				ViewUtil.removeGlobalLayoutListener(optionsList, this);
				onOptionsLayoutReady();
			}

		});
	}

	/**
	 * Shared by the three fixed quantity buttons: it selects the button, stores the quantity,
	 * refreshes prices and resets the more button label. Any open or opening pad is then closed.
	 */
	private void setQty(View sender, int qty) {
		setSelectedQtyButton(sender);
		cartItem.setQuantity(qty);
		if (priceChangeListener != null) {
			priceChangeListener.onPriceChange();
		}
		setQtyMoreText(0);

		if (numberPadState == DrawerState.OPEN) {
			closeNumPad(qtyButtonMore);
		} else if (numberPadState == DrawerState.OPENING) {
			// Stops the opening slide so it no longer moves the pad up while the closing slide
			// starts.
			numPadMoveUpAnimator.cancel();
			closeNumPad(qtyButtonMore);
		}
	}

	/**
	 * Zero shows the "more" label, offset and drawn at 1.35 times the usual text size; any other
	 * value shows that number at normal size.
	 */
	private void setQtyMoreText(int qty) {
		if (qty == 0) {
			qtyButtonMore.setText(getResources().getString(R.string.menu_item_qty_button_more));
			qtyButtonMore.offsetText(true);
			getLayoutModule().layoutTextSize(qtyButtonMore, QTY_BUT_TEXT_RATIO * 1.35f);
		} else {
			qtyButtonMore.setText("" + qty);
			qtyButtonMore.offsetText(false);
			getLayoutModule().layoutTextSize(qtyButtonMore, QTY_BUT_TEXT_RATIO);
		}
	}

	/**
	 * Marks sender as the only selected quantity button. First it remembers the currently selected
	 * fixed button, never the more button, so setQtyMore can restore it if the pad closes without
	 * a bigger quantity.
	 */
	private void setSelectedQtyButton(View sender) {
		for (MenuItemQuantityButton b : qtyButtons) {
			if (b.getQB_Selected() && b != qtyButtonMore) {
				lastSelectedQtyButton = b;
			}
		}
		MenuItemQuantityButton button = ((MenuItemQuantityButton) sender);
		button.setIsSelected(true);
		button.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");

		for (MenuItemQuantityButton b : qtyButtons) {
			if (b != sender) {
				b.setIsSelected(false);
				b.setCustomTypeface("fonts/BerninoSans-NarrowLight.otf");
			}
		}
	}

	public void setQty1(View sender) {
		setQty(sender, 1);
	}

	public void setQty2(View sender) {
		setQty(sender, 2);
	}

	public void setQty3(View sender) {
		setQty(sender, 3);
	}

	/**
	 * Handler for the more button: when closed, it resets the label if it showed a number and
	 * opens the pad; when open, it closes the pad. Nothing happens during either slide.
	 */
	public void setQtyMore(View sender) {
		String numPadText = qtyButtonMore.getText();
		if (numberPadState == DrawerState.CLOSED) {
			if (numPadText.equals(getResources().getString(R.string.menu_item_qty_button_more))) {
				openNumPad(sender, true);
			} else {
				setQtyMoreText(0);
				openNumPad(sender, true);
			}
		} else if (numberPadState == DrawerState.OPEN) {
			// Closing without picking more than 3 gives the highlight back to the fixed button
			// that was selected before.
			if (cartItem.getQuantity() <= 3) {
				setSelectedQtyButton(lastSelectedQtyButton);
			}
			closeNumPad(sender);
		}
	}

	@SuppressWarnings("deprecation")
	private void openNumPad(View sender, boolean setTextSize) {
		scroll.smoothScrollTo(0, optionsAndSidesHeight);

		numberPadState = DrawerState.OPENING;
		scroll.setScrollingEnabled(false);
		setSelectedQtyButton(sender);
		numberPad.setVisibility(View.VISIBLE);
		numberPadCap.setVisibility(View.VISIBLE);
		lines.setVisibility(View.VISIBLE);
		if (setTextSize) {
			// The more button turns 45 degrees while the pad is open; closeNumPad turns it back.
			AnimUtil.rotateView(0, 45, qtyButtonMore, 200);
		}
		AnimUtil.translateY(numberPad.getHeight(), 0, lines, NUMPAD_OPEN_DURATION_MS);
		numPadMoveUpAnimator = ObjectAnimator.ofFloat(numberPad, "translationY", 0);
		numPadMoveUpAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadMoveUpAnimator.start();

		ObjectAnimator capMoveUpAnimator = ObjectAnimator.ofFloat(numberPadCap, "translationY", 1);
		capMoveUpAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		capMoveUpAnimator.start();
		numPadMoveUpAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				numberPadState = DrawerState.OPEN;
			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}

	/**
	 * Scrolls back to the top, unlocks scrolling and slides the pad, cap and lines down by the pad
	 * height over 300 ms. The state is CLOSING until the slide ends, and then the views are hidden
	 * and the state is CLOSED.
	 */
	private void closeNumPad(View sender) {

		scroll.post(new Runnable() {

			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
			}
		});

		// A quantity above 3 can only come from the pad, so the more button shows the number and
		// its rotation is reset at once instead of being animated.
		if (cartItem.getQuantity() > 3) {
			setQtyMoreText(cartItem.getQuantity());
			ViewHelper.setRotation(qtyButtonMore, 0);
		} else {
			AnimUtil.rotateView(45, 0, qtyButtonMore, 200);
		}

		AnimUtil.translateY(0, numberPad.getHeight(), lines, 300);

		numberPadState = DrawerState.CLOSING;
		scroll.setScrollingEnabled(true);
		ObjectAnimator numPadMoveDownAnimator = ObjectAnimator.ofFloat(numberPad, "translationY", numberPad.getHeight());
		numPadMoveDownAnimator.setDuration(300);
		numPadMoveDownAnimator.start();
		ObjectAnimator capMoveDownAnimator = ObjectAnimator.ofFloat(numberPadCap, "translationY", numberPad.getHeight());
		capMoveDownAnimator.setDuration(300);
		capMoveDownAnimator.start();
		numPadMoveDownAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				numberPad.setVisibility(View.GONE);
				numberPadCap.setVisibility(View.GONE);
				lines.setVisibility(View.GONE);
				numberPadState = DrawerState.CLOSED;
			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}

	/**
	 * Adds the cart item to the cart and closes the screen, but only when every required option is
	 * chosen. Otherwise it lists the missing option titles in a dialog. The lock stops repeated
	 * taps while either path is in progress.
	 */
	public void addToOrder(View v) {
		if (isLocked()) {
			return;
		}
		lockUp();

		if (cartItem.hasAllRequiredOptions()) {
			if (item.hasRequiredOptions()){
				AnalyticHooks.onAddToCartWithOptionRequirements(getActiveTime());
			} else {
				AnalyticHooks.onAddToCartNoOptionRequirements(getActiveTime());
			}

			if (instructions != null) {
				// Instructions are copied into the cart item only at this point, so text typed
				// earlier is not stored until the item is added.
				cartItem.setInstructions(instructions.getText().toString());
			}
			shoppingCart.addToCart(cartItem);
			setResult(RESULT_OK);
			goBack();
		} else {
			MessageDialog md = new MessageDialog();
			String title = getResources().getString(R.string.menu_item_missing_title);
			// Builds the message from comma-separated titles, e.g. missing "Sauce" and "Side"
			// gives the missing message followed by "Sauce, Side".
			String message = getResources().getString(R.string.menu_item_missing_message) + " ";

			String[] missingTitles = cartItem.getMissingReqOptionTitles();
			for (int i = 0; i < missingTitles.length; i++) {
				message += missingTitles[i];

				if (i < missingTitles.length - 1) {
					message += ", ";
				}
			}

			md.showMessage(this, message, title);

			md.setOnDismissListener(new BaseModal.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Unlocks only after the dialog closes, then scrolls to the options so the
					// user can fill in what is missing.
					unLock();
					scroll.smoothScrollTo(0, scrollSwitchOrigin);
				}

			});
		}
	}

	@Override
	protected void onCloseApp() {
		super.onCloseApp();
		AnalyticHooks.onCloseAppAtItemDetails(getActiveTime());
	}

	@SuppressLint("NewApi")
	private void goBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open cart first, then an open number pad (as a tap on the more button
		// would), and otherwise leaves the screen and records the time spent on it.
		if (isCartOpen()) {
			super.onBackPressed();
		} else if (numberPadState == DrawerState.OPEN) {
			setQtyMore(null);
		} else {
			goBack();
			AnalyticHooks.onLeaveItemDetails(getActiveTime());
		}
	}

	/**
	 * Syncs the screen with the cart item after a size change, which may stand for a different
	 * menu item. Name and description are rewritten only when the shown text differs, and the
	 * option rows are rebuilt only when the options are not the same.
	 */
	private void onSizeChanged(CNMenuItem item) {
		this.item = cartItem.getItem();

		// A missing view gives null, so it is skipped; a view with no text compares as an empty
		// string.
		String shownName = (name == null) ? null :
			(name.getText() == null) ? "" :
				name.getText().toString();

		String shownDescription = (description == null) ? null :
			(description.getText() == null) ? "" :
				description.getText().toString();

		if (shownName != null && !shownName.equals(cartItem.getName())) { 
			name.setText(cartItem.getName());
		}
		if (shownDescription != null && !shownDescription.equals(cartItem.getItem().getDescription())) {
			description.setText(cartItem.getItem().getDescription());
		}

		boolean sameOptions = item.compareOptions(cartItem.getItem());

		if (!sameOptions) {
			rebuildOptionsLayout();
		}
	}

	@Override
	public String getScreenName() {
		return "item_details_screen";
	}

}
