/*
 * Runs the menu screens' shared title bar and a cart drawer that slides down from the top, then
 * checks the cart with the server and takes the order either through the regular checkout flow or
 * through Google Wallet. toggleCart opens the drawer, which builds a fresh MenuCartFragment. When
 * its slide-in animation ends, validateCart runs, and its result shows totals, coupon state and
 * the checkout buttons. cartState, the lock from lockUp/unLock and the isValidating/postReValidate
 * pair keep animations, validations and checkouts from overlapping. Google checkout connects a new
 * GoogleApiClient, loads a masked wallet (through a Braintree token for processor "2"), and
 * onActivityResult hands each wallet result to MenuCartCheckoutFlow.
 */
package com.garrero.micorazon.view.mainscreens;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.Braintree.BraintreeSetupFinishedListener;
import com.garrero.micorazon.R;
import com.garrero.micorazon.config.Icon;
import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.controller.network.GarreroConnectionController;
import com.garrero.micorazon.googlewallet.WalletUtil;
import com.garrero.micorazon.model.CNOrderType;
import com.garrero.micorazon.model.CNUpdateTransport;
import com.garrero.micorazon.model.CNUserAddress;
import com.garrero.micorazon.model.CNUserPhone;
import com.garrero.micorazon.model.ICNItem;
import com.garrero.micorazon.util.DisplayUtil;
import com.garrero.micorazon.util.DrawerState;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.util.OnTaskCompletedData;
import com.garrero.micorazon.util.SimpleCallback;
import com.garrero.micorazon.util.TransportOnTaskCompleted;
import com.garrero.micorazon.util.animation.AnimUtil;
import com.garrero.micorazon.view.customdraw.LoadingWheel;
import com.garrero.micorazon.view.extension.CNEditText;
import com.garrero.micorazon.view.extension.CNIcon;
import com.garrero.micorazon.view.extension.CNTextView;
import com.garrero.micorazon.view.fragment.MenuCartCheckoutFlow;
import com.garrero.micorazon.view.fragment.MenuCartFragment;
import com.garrero.micorazon.view.fragment.MenuCartFragment.OnCartTotalChange;
import com.garrero.micorazon.view.fragment.MenuCartFragment.OnCouponChange;
import com.garrero.micorazon.view.fragment.MenuCartFragment.OnQuantityChange;
import com.garrero.micorazon.view.modal.AddressModal;
import com.garrero.micorazon.view.modal.BaseModal;
import com.garrero.micorazon.view.modal.BaseModal.OnCancelListener;
import com.garrero.micorazon.view.modal.BaseModal.OnConfirmListener;
import com.garrero.micorazon.view.modal.BaseModal.OnDismissListener;
import com.garrero.micorazon.view.modal.CartValidationErrorDialog;
import com.garrero.micorazon.view.modal.GenericNetworkFailMessage;
import com.garrero.micorazon.view.modal.GenericOopsMessage;
import com.garrero.micorazon.view.modal.GenericSessionTimeoutMessage;
import com.garrero.micorazon.view.modal.LoadingDialog;
import com.garrero.micorazon.view.modal.MessageDialog;
import com.garrero.micorazon.view.modal.YesNoDialog;
import com.garrero.micorazon.view.module.LayoutModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Subclasses supply the title bar's left and right button actions and may hook onShowingCart and
 * onHidingCart. The activity itself is the connection listener for the client built in
 * checkoutGoogle, while the client made in onCreate uses its own anonymous callbacks.
 */
public abstract class BaseMenuActivity extends BaseActivity implements ConnectionCallbacks, OnConnectionFailedListener {
	// extra values
	public static final String FORCE_GOOGLE_LOGIN = "LOGIN-TO-GOOGLE-ON-START";
	/**
	 * Put as true into the login intent by checkout, so LoginActivity is started knowing the cart
	 * is waiting on the login.
	 */
	public static final String BEFORE_CART_LOGIN = "BEFORE-CART-LOGIN-REQUIRED";
	public static final String BEFORE_CART_DELIVERY = "BEFORE-CART-DELIVERY-REQUIRED";
	
	// constants
	private static final long CART_TRANSITION_TIME = 300;
	/**
	 * Used as the start delay of the drawer's slide-up animation in onHideCart.
	 */
	private static final long BOTTOM_AMOUNT_DELAY = 400;
	private static final long BOTTOM_BUTTON_DELAY = 200;
	/**
	 * Request code that onActivityResult matches for the Google connection resolution started in
	 * onConnectionFailed.
	 */
	private static final int RC_SIGN_IN = 507;
	/**
	 * Request code for changeMaskedWallet; onActivityResult handles it the same way as
	 * MASKED_WALLET.
	 */
	protected static final int CHANGE_WALLET = 5673489;
	private static final int MASKED_WALLET = 9807;
	/**
	 * Handled in onActivityResult, where a returned full wallet is passed to
	 * MenuCartCheckoutFlow.checkOutGoogleFinish.
	 */
	public static final int REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 567346;
	
	// properties
	protected View leftButtonView;
	protected CNTextView viewTitle;
	protected CNIcon cartUpButton;
	protected CNTextView cartButton;
	protected CNTextView cartAmount;
	protected CNIcon couponCheck;
	protected CNEditText couponField;
	private LinearLayout cartLayout;
	/**
	 * Moves CLOSED, OPENING, OPEN, CLOSING, then CLOSED again. The title bar buttons and the back
	 * key treat only OPEN as an open cart, and onShowCart and onHideCart return at once unless the
	 * state is CLOSED or OPEN respectively.
	 */
	private DrawerState cartState = DrawerState.CLOSED;
	private ScrollView cartView;
	/**
	 * The LoadingDialog shown by showProgress; it is only dismissed while showingProgress is true.
	 */
	private DialogFragment dialog;
	/**
	 * Made anew on each open and removed when the slide-up ends. The validating and totals helpers
	 * read its view, so they are only meaningful while it is attached.
	 */
	private MenuCartFragment cartFragment;
	
	private int menuTitleColorDark;
	private int menuTitleColorLight;
	/**
	 * Set by checkout before LoginActivity starts. onResume and onResumeFragments read it on
	 * return, and onResumeFragments always clears it.
	 */
	private boolean cameFromLogin = false;
	/**
	 * Read and cleared in onResumeFragments; when set and the user has a delivery address, the
	 * cart opens on resume.
	 */
	private boolean cameFromAddressBook;
	/**
	 * True from the moment a validation request is sent until its onComplete runs.
	 */
	private boolean isValidating = false;
	/**
	 * Records a cart change made while a validation was in flight, so one more validation runs
	 * once it completes.
	 */
	private boolean postReValidate = false;
	/**
	 * When set, the next validation that completes with nothing queued starts backgroundRefresh,
	 * which clears this flag again.
	 */
	protected boolean refreshAfterValidate = false;
	/**
	 * Set when the user declines the tip prompt. After that, no checkout path in this activity
	 * asks for a tip again.
	 */
	private boolean confirmedNoTip = false;
	/**
	 * Handed to each new cart fragment in onShowCart, so a change takes effect on the next
	 * opening.
	 */
	private ICNItem[] datasource = null;
	/**
	 * One-way switch: a read-only cart opens even when empty, skips validation and gets no
	 * quantity or coupon listeners.
	 */
	private boolean isReadOnly = false;
	/**
	 * Read in onResumeFragments, where it starts Google checkout if the user logged in with
	 * Google, and it is cleared there each time.
	 */
	private boolean didGoogleLogin = false;
	/**
	 * Set only when isReadyToPay succeeds and answers false; showCheckoutButton then hides the
	 * Google button.
	 */
	private boolean shouldHideGoogleWallet = false;
	/**
	 * Replaced by a new client in checkoutGoogle, so all later wallet calls and onDestroy use the
	 * checkout client.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a connection resolution started in onConnectionFailed is waiting for its
	 * RC_SIGN_IN result.
	 */
	private boolean mIntentInProgress;
	/**
	 * Tracks the LoadingDialog so showProgress neither shows a second one nor dismisses one that
	 * does not exist.
	 */
	private boolean showingProgress;
	/**
	 * Static so the static onRequestGoogleWalletChange() can reach the most recent
	 * loadMaskedWallet call. It holds the callback set by the last activity that loaded a masked
	 * wallet, until that activity is destroyed.
	 */
	private static SimpleCallback onRequestGoogleWalletChange;
	/**
	 * This instance's copy of the callback, so onDestroy clears the static field only if it still
	 * points to this activity's callback.
	 */
	private SimpleCallback walletChangeCallback;
	protected final boolean isValidating() { return isValidating; }
	
	/**
	 * Only read when the cart opens, so it does not affect a cart already on screen.
	 */
	protected final void setDatasource(ICNItem[] datasource){ this.datasource = datasource; }
	/**
	 * There is no way to turn read-only mode off again for this activity.
	 */
	protected final void setIsReadOnly(){ isReadOnly = true; }
	/**
	 * The four title colours are set in onCreate. When closed, the bar is light with dark text,
	 * and opening the cart swaps the two. Subclasses can overwrite them after super.onCreate,
	 * before the cart first animates.
	 */
	protected int titleBgColorClosed;
	protected int titleBgColorOpen;
	protected int titleTextColorClosed;
	protected int titleTextColorOpen;

	// lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuTitleColorDark = getResources().getColor(R.color.menu_title_dark);
		menuTitleColorLight = getResources().getColor(R.color.menu_title_light);
		titleTextColorClosed = menuTitleColorDark;
		// Chained assignment: both the open text colour and the closed background get the light
		// colour.
		titleTextColorOpen = titleBgColorClosed = menuTitleColorLight;
		titleBgColorOpen = titleTextColorClosed;
		// The cart count and label are inflated into the title bar's right slot and centred there.
		cartLayout = (LinearLayout)config.rightButtonInflateView(R.layout.menu_cart_button);
		cartButton = (CNTextView)cartLayout.findViewById(R.id.menu_cart_button);
		cartAmount = (CNTextView)cartLayout.findViewById(R.id.menu_cart_amount);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cartLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Icon shown in place of leftButtonView only while the cart is open; a tap on it closes
		// the cart through the left button listener.
		cartUpButton = new CNIcon(getApplicationContext());
		cartUpButton.setTextColor(menuTitleColorLight);
		cartUpButton.getTactileTextModule().setIdleColor(menuTitleColorLight);
		cartUpButton.setIcon(Icon.DELETE);
		float iconSize = getResources().getDimension(R.dimen.menu_title_cart_icon);
		cartUpButton.setTextSize(iconSize);
		cartUpButton.setCustomTypeface("fonts/ss-gizmo.otf");
		cartUpButton.setVisibility(View.GONE);
		config.addLeftButtonView(cartUpButton);
		// The bar title holds the cart title and stays invisible (alpha 0) until the drawer opens.
		// viewTitle is the screen's own title, shown while the cart is closed.
		titleDivider.setVisibility(View.VISIBLE);
		titleDivider.setColor(menuTitleColorLight);
		titleBar.setBackgroundColor(menuTitleColorLight);
		title.setTextColor(menuTitleColorLight);
		title.setText(R.string.menu_cart_title);
		ViewHelper.setAlpha(title, 0);
		viewTitle = new CNTextView(getApplicationContext());
		viewTitle.setTextColor(menuTitleColorDark);
		viewTitle.setCustomTypeface("fonts/BerninoSans-CondensedRegular.otf");
		titleBar.addView(viewTitle);
		params = (RelativeLayout.LayoutParams)viewTitle.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewTitle.requestLayout();
		// While the cart is fully open, both title bar buttons close it; otherwise they go to the
		// subclass handlers.
		config.setRightButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cartState == DrawerState.OPEN) {
					onHideCart(v);
				} else {
					onRightButtonClick(v);
				}
			}
		});
		config.setLeftButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cartState == DrawerState.OPEN) {
					onHideCart(v);
				} else {
					onLeftButtonClick(v);
				}
			}
		});
		baseContent.setBackgroundColor(getResources().getColor(R.color.menu_group_unselected));
		cartAmount.setText(appCart.getTotalQuantity());
		// This first client only asks isReadyToPay once connected, to decide whether the Google
		// button is offered. It has no failure listener.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						checkIsReadyToPay(mGoogleApiClient);
					}

					@Override
					public void onConnectionSuspended(int i) {}
				})
				.addApi(Wallet.API, new Wallet.WalletOptions.Builder()
						.setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
						.setTheme(WalletConstants.THEME_LIGHT)
						.build())
				.build();
		mGoogleApiClient.connect();
	}

	/**
	 * A failed call only logs the status and leaves shouldHideGoogleWallet unchanged, so the
	 * Google button stays available.
	 */
	private void checkIsReadyToPay(GoogleApiClient client) {
		Wallet.Payments.isReadyToPay(client).setResultCallback(
				new ResultCallback<BooleanResult>() {
					@Override
					public void onResult(@NonNull BooleanResult booleanResult) {
						if (booleanResult.getStatus().isSuccess()) {
							if (!booleanResult.getValue()){
								shouldHideGoogleWallet = true;
							}
						} else {
							Log.e("Check APAY", "isReadyToPay:" + booleanResult.getStatus());
						}
					}
				});
	}

	/**
	 * Text sizes are given as fractions that the layout module scales. The cart label is then
	 * nudged down by a third of its font descent; a descent of 9 px moves it 3 px.
	 */
	@Override
	protected void onLayoutReady() {
		LayoutModule module = getLayoutModule();
		module.layoutTextSize(viewTitle, 0.045f);
		module.layoutTextSize(cartAmount, 0.045f);
		module.layoutTextSize(cartButton, 0.050f);
		module.layoutTextSize(cartUpButton, 0.045f);
		ViewHelper.setTranslationY(cartButton, cartButton.getPaint().descent() / 3);
	}
	
	/**
	 * Stored as well as added so that opening the cart can hide this view and closing it can show
	 * it again.
	 */
	protected void setLeftButtonView(View view) {
		leftButtonView = view;
		config.addLeftButtonView(view);
	}
	
	// lifecycle
	@Override
	protected void onResume() {
		// Every resume marks the cart as needing validation, so the next validateCart always asks
		// the server again.
		appCart.setNeedsValidation();
		// Back from login as a logged-in user: either the tip prompt appears or checkout proceeds.
		// In the tip branch cameFromLogin stays set, so onResumeFragments, which runs after
		// onResume, opens the cart.
		if(appCreds.isLoggedIn() && cameFromLogin){
			if(appData.getSelectedRestaurant().isDeliveryHasTip() && appCart.getTotals().getAdditionalTip() == 0.0 && !confirmedNoTip && appCart.getOrderType() == CNOrderType.DELIVERY){
				displayAddTipModal();
			}
			else{
				cameFromLogin = false;
				MenuCartCheckoutFlow flow = new MenuCartCheckoutFlow(this);
				flow.checkOut();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if(cameFromLogin){
			cameFromLogin = false;
			if(appCreds.isLoggedIn()) {
				if(!isCartOpen()){
					toggleCart(null);
				}
			}
		} else if (cameFromAddressBook){
			cameFromAddressBook = false;
			if(appCreds.hasDeliveryAddress()){
				if(!isCartOpen()){
					onShowCart(null);
				}
			}
		}
		if (didGoogleLogin && appCreds.getUser().getCredentials().getIsGoogleLogin()){
			didGoogleLogin = false;
			checkoutGoogle(null);
		}
		// An open cart is checked again. If the app needs a refresh, the cart is emptied and
		// toggleCart closes the drawer instead.
		if(isCartOpen() && !GarreRoApplication.needsRefresh()){
			validateCart();
		} else if(isCartOpen() && GarreRoApplication.needsRefresh()){
			appCart.emptyCart();
			toggleCart(null);
		}
		// All three return flags are cleared whatever path ran, so each one acts on only one
		// resume.
		didGoogleLogin = false; 
		cameFromLogin = false;
		cameFromAddressBook = false;
	}
	
	/**
	 * The caller holds the lock, so it is released before the modal appears. onSuccess (toggleCart
	 * passes its retry callback) runs only after the server has saved the address.
	 */
	private void showAddAddress(final CNUserAddress address, final CNUpdateTransport lastUpdateTransport, final SimpleCallback onSuccess) {
		unLock();
		// A server id of -1 marks an address not yet saved, so a successful confirm adds it
		// instead of updating it.
		final boolean isUpdate = address.getCnID() != -1;
		final AddressModal modal = new AddressModal();
		modal.setTitle(getResources().getString(R.string.modal_dr_title));
		modal.setAddress(address);
		modal.show(getSupportFragmentManager(), "ADD ADDRESS");
		// Once the modal is ready, a validation error from an earlier attempt is shown in it
		// again.
		modal.setOnReadyCallback(new SimpleCallback() {
			@Override
			public void call() {
				if(lastUpdateTransport != null) {
					modal.onValidationError(lastUpdateTransport);
				}
			}
		});
		// The confirmed address goes to the server. Validation failures go back to the modal,
		// while success stores the returned address on the user, selects it, closes the modal and
		// runs onSuccess.
		modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
			@Override
			public void onConfirm() {
				final CNUpdateTransport transport = new CNUpdateTransport(appCreds.getUser(), address);
				GarreroConnectionController.getInstance().updateCNIdData(transport, new TransportOnTaskCompleted(BaseMenuActivity.this, transport) {
					@Override
					public void onSuccess() {
						CNUserAddress newAddress = (CNUserAddress)transport.getData();
						if(isUpdate) {
							appCreds.getUser().updateAddress(newAddress);
						} else {
							appCreds.getUser().addAddress(newAddress);
						}
						appCreds.getUser().setSelectedAddress(newAddress);
						super.onSuccess();
						modal.dismiss();
						if(onSuccess != null) {
							onSuccess.call();
						}
					}
				}.setOnValidationFailHandler(modal));
			}
		});
	}
	
	/**
	 * The lock makes overlapping toggles no-ops; whichever path runs next releases it. An empty
	 * editable cart only shows a message, with the unlock on dismiss. Read-only or non-delivery
	 * carts open directly. A delivery cart needs a selected address with a server id before
	 * opening. For example, a selected address with id -1 for a user with a server id opens the
	 * address modal, and after saving, finish unlocks and calls toggleCart again, which now opens
	 * the cart.
	 */
	public void toggleCart(final View view) {
		if(isLocked()) return;
		lockUp();
		if(cartState == DrawerState.OPEN) { 
			onHideCart(view);
		} else if(cartState == DrawerState.CLOSED) {
			if(appCart.isEmpty() && !isReadOnly) {
				MessageDialog dialog = new MessageDialog();
				dialog.showMessage(this, R.string.modal_mc_empty, R.string.modal_mc_empty_title);
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						unLock();
					}
				});
			} else if(isReadOnly || !appCart.isDelivery() || (appCreds.hasDeliveryAddress() && appCreds.getUser().getSelectedAddress() == null)) {
				onShowCart(view);
			} else {
				SimpleCallback finish = new SimpleCallback() {
					@Override
					public void call() {
						unLock();
						toggleCart(view);
					}
				};
				if(appCreds.getUser().getSelectedAddress() != null) {
					// The selected address has not been saved yet but the user has a server id, so
					// it is saved through the address modal and the toggle is retried.
					if(appCreds.getUser().getSelectedAddress().getCnID() == -1 && appCreds.getUser().getCnId() != null) {
						showAddAddress(appCreds.getUser().getSelectedAddress(), null, finish);
					} else {
						onShowCart(view);
					}
				} else {
					showAddAddress(new CNUserAddress(), null, finish);
				}
			}
		}
	}
	
	/**
	 * Clearing both validation flags means a request still in flight finds the cart not open in
	 * onComplete and stops there.
	 */
	private void onHideCart(final View view) {
		if(cartState != DrawerState.OPEN) return;
		isValidating = false;
		postReValidate = false;
		cartState = DrawerState.CLOSING;
		onHidingCart();
		couponField.getErrorTextModule().removeError();
		AnimUtil.animateAlpha(viewTitle, 1, CART_TRANSITION_TIME);
		AnimUtil.animateAlpha(title, 0, CART_TRANSITION_TIME);
		cartUpButton.setVisibility(View.GONE);
		if(leftButtonView != null) {
			leftButtonView.setVisibility(View.VISIBLE);
		}
		AnimUtil.animateViewColor("color", titleBgColorOpen, titleBgColorClosed, titleDivider, CART_TRANSITION_TIME);
		AnimUtil.animateViewColor("backgroundColor", titleBgColorOpen, titleBgColorClosed, titleBar, CART_TRANSITION_TIME);
		if(cartButton.getVisibility() == View.VISIBLE) {
			AnimUtil.animateViewColor("textColor", titleTextColorOpen, titleTextColorClosed, cartButton, CART_TRANSITION_TIME);
		}
		if(cartAmount.getVisibility() == View.VISIBLE) {
			AnimUtil.animateViewColor("textColor", titleTextColorOpen, titleTextColorClosed, cartAmount, CART_TRANSITION_TIME);
		}
		Point size = DisplayUtil.getScreenSize(getWindowManager().getDefaultDisplay());
		// The drawer slides up by a full screen height. The fragment is removed and the lock
		// released only when the animation ends.
		ObjectAnimator slideUp = ObjectAnimator.ofFloat(cartView, "translationY", -size.y);
		slideUp.setDuration(CART_TRANSITION_TIME);
		slideUp.start();
		slideUp.setStartDelay(BOTTOM_AMOUNT_DELAY);
		hideTotals();
		slideUp.addListener(new AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) { }
			@Override
			public void onAnimationRepeat(Animator arg0) { }
			@Override
			public void onAnimationStart(Animator arg0) { }

			@Override
			public void onAnimationEnd(Animator arg0) {
				cartState = DrawerState.CLOSED;
				unLock();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.remove(cartFragment);
				transaction.commit();
			}
		});
	}
	
	/**
	 * A new fragment is added on each opening. Its views exist only after it attaches, so the
	 * coupon views, the scroll view and the slide-in are set up in the onAttached callback.
	 */
	private void onShowCart(View view) {
		if(cartState != DrawerState.CLOSED) return;
		cartState = DrawerState.OPENING;
		onShowingCart();
		AnimUtil.animateAlpha(viewTitle, 0, CART_TRANSITION_TIME);
		AnimUtil.animateAlpha(title, 1, CART_TRANSITION_TIME);
		cartUpButton.setVisibility(View.VISIBLE);
		if(leftButtonView != null) {
			leftButtonView.setVisibility(View.GONE);
		}
		AnimUtil.animateViewColor("color", titleBgColorClosed, titleBgColorOpen, titleDivider, CART_TRANSITION_TIME);
		AnimUtil.animateViewColor("backgroundColor", titleBgColorClosed, titleBgColorOpen, titleBar, CART_TRANSITION_TIME);
		if(cartButton.getVisibility() == View.VISIBLE) {
			AnimUtil.animateViewColor("textColor", titleTextColorClosed, titleTextColorOpen, cartButton, CART_TRANSITION_TIME);
		}
		if(cartAmount.getVisibility() == View.VISIBLE) {
			AnimUtil.animateViewColor("textColor", titleTextColorClosed, titleTextColorOpen, cartAmount, CART_TRANSITION_TIME);
		}
		cartFragment = new MenuCartFragment();
		if(datasource != null) {
			cartFragment.setDatasource(datasource);
		}
		if(isReadOnly) {
			cartFragment.setReadOnlyMode(true);
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.base_content, cartFragment);
		transaction.commit();
		// Quantity and coupon edits mark the cart invalid (the coupon by being set on it) and
		// validate again. The count in the title bar follows each total change.
		if(!isReadOnly){
			cartFragment.setOnCartTotalChange(new OnCartTotalChange() {
				@Override
				public void onCartTotalChange() {
					cartAmount.setText(appCart.getTotalQuantity());
				}
			});
			cartFragment.setOnQuantityChange(new OnQuantityChange() {
				@Override
				public void onQuantityChange() {
					appCart.invalidateCart();
					validateCart();
				}
			});
			cartFragment.setOnCouponChange(new OnCouponChange() {
				@Override
				public void onCouponChange(CNEditText couponField, CNIcon couponCheck) {
					appCart.setCoupon(couponField.getText().toString());
					// The fragment passes its current coupon views, and the activity keeps them
					// because the validation callbacks change their icon and error state.
					BaseMenuActivity.this.couponCheck = couponCheck;
					BaseMenuActivity.this.couponField = couponField;
					validateCart();
				}
			});
		}
		cartFragment.setOnAttached(new SimpleCallback() {
			@Override
			public void call() {
				Point size = DisplayUtil.getScreenSize(getWindowManager().getDefaultDisplay());
				View cartFragView = cartFragment.getView();
				cartView = (ScrollView)cartFragView.findViewById(R.id.menu_cart_scroll);
				cartView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent ev) {
						couponField.getErrorTextModule().hideErrorMessage();
						return false;
					}
				});
				couponCheck = (CNIcon)cartFragView.findViewById(R.id.menu_cart_coupon_check);
				couponField = (CNEditText)cartFragView.findViewById(R.id.menu_cart_coupon);
				// Slides in from one screen height above; only when this ends is the cart OPEN,
				// the lock released and the first validation started.
				ObjectAnimator slideDown = ObjectAnimator.ofFloat(cartView, "translationY", (-size.y), 0);
				slideDown.setDuration(CART_TRANSITION_TIME);
				slideDown.start();
				slideDown.addListener(new AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator arg0) { }
					@Override
					public void onAnimationRepeat(Animator arg0) { }
					@Override
					public void onAnimationStart(Animator arg0) { }

					@Override
					public void onAnimationEnd(Animator arg0) {
						cartState = DrawerState.OPEN;
						unLock();
						validateCart();
					}
				});
			}
		});
	}

	/**
	 * A cart that needs no validation just gets its spinner removed and its totals and buttons
	 * shown. Otherwise one request runs at a time. A change arriving mid-flight sets
	 * postReValidate, and onComplete then sends one more request. Because postReValidate is still
	 * true when that request starts, the totals are not hidden and the spinner is not restarted.
	 * It is cleared right after, so that request's success shows the totals.
	 */
	private void validateCart() {
		if(isReadOnly) return;
		if(!appCart.needsValidation()) {
			ensureValidatingGone();
			ensureTotalsOut();
		} else {
			if(isValidating()) {
				postReValidate = true;
				return;
			} else {
				isValidating = true;
			}
			if(!postReValidate) {
				hideTotals();
				showValidating();
			}
			appCart.validateCart(new OnTaskCompleted() {
				@Override
				public void onFail(FailureReason reason) {
					// Errors are only shown while the cart is open. A passable server error keeps
					// the totals and returns early. The other failures fall through to hide the
					// totals and the spinner.
					if(isCartOpen()){
						if(FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
							new GenericNetworkFailMessage().showError(BaseMenuActivity.this);
						}
						else if(FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR.equals(reason)) {
							hideValidating();
							showTotals();
							if(appCart.hasCoupon()) {
								if(appCart.hasCouponError()) {
									couponCheck.setVisibility(View.GONE);
									couponField.showError();
								}
							}
							CartValidationErrorDialog dialog = new CartValidationErrorDialog();
							dialog.showError(BaseMenuActivity.this, appCart.getValidation());
							return;
						} else if(FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)){
							// A token error means the session ended, so the cart closes. Item
							// errors are fixed in the cart, then the cart is emptied and closed,
							// and dismissing the dialog finishes the activity.
							if(appCart.getValidation().hasError("token")) {
								new GenericSessionTimeoutMessage().showError(BaseMenuActivity.this);
								onHideCart(null);
							} else {
								if(appCart.hasCoupon()) {
									if(appCart.hasCouponError()) {
										couponCheck.setVisibility(View.GONE);
										couponField.showError();
									}
									CartValidationErrorDialog dialog = new CartValidationErrorDialog();
									dialog.showError(BaseMenuActivity.this, appCart.getValidation());
								}
								if(appCart.hasItemErrors()) {
									appCart.resolveItemValidationErrors();
									cartAmount.setText(appCart.getTotalQuantity());
									CartValidationErrorDialog dialog = new CartValidationErrorDialog();
									dialog.showError(BaseMenuActivity.this, appCart.getValidation()).setOnDismissListener(
											new OnDismissListener() {
												@Override
												public void onDismiss() {
													finish();
												}
											}
									);
									appCart.emptyCart();
									onHideCart(null);
								}
							}
						} else {
							new GenericOopsMessage().showError(BaseMenuActivity.this);
						}
						hideTotals();
						hideValidating();
					}
				}
				@Override
				public void onSuccess() {
					// The totals appear only when no newer change is queued, because a queued
					// change makes these totals out of date.
					if(isCartOpen() && !postReValidate) {
						hideValidating();
						showTotals();
					}
					// The coupon shows a green check when the validated totals include it and a
					// red cross with an error otherwise. Without a coupon its icon and error are
					// cleared.
					if(appCart.hasCoupon()) {
						if(appCart.getValidation().getTotals().hasCoupon()) {
							couponCheck.setVisibility(View.VISIBLE);
							couponField.getErrorTextModule().removeError();
							baseContent.setOnClickListener(null);
							couponCheck.setIcon(Icon.CHECK);
							couponCheck.setTextColor(getResources().getColor(R.color.app_green));
						} else {
							couponCheck.setIcon(Icon.DELETE);
							couponCheck.setTextColor(getResources().getColor(R.color.app_error_color));
							couponCheck.setVisibility(View.VISIBLE);
							couponField.showError();
						}
					} else {
						couponCheck.setVisibility(View.GONE);
						baseContent.setOnClickListener(null);
						couponCheck.setVisibility(View.GONE);
						couponField.getErrorTextModule().removeError();
					}
				}
				@Override
				public void onComplete() {
					// A closed cart drops any queued work. Otherwise a queued change wins over
					// refreshAfterValidate, which then waits for a later validation.
					if(!isCartOpen()) {
						isValidating = false;
						postReValidate = false;
						return;
					} else {
						isValidating = false;
					}
					// The answer that just came in cleared the cart's invalid mark, but it was for
					// the request sent before the queued change, so the cart is marked again.
					if(postReValidate) {
						appCart.invalidateCart();
						validateCart();
					} else if(refreshAfterValidate) {
						backgroundRefresh();
					}
					postReValidate = false;
				}
			});
		}
	}
	
	/**
	 * The flag is cleared first so one validation triggers one refresh. After restaurants
	 * download, the cart is checked again against the time window, menus are reloaded and, for
	 * MenuActivity, its items rebuilt once the menus arrive. Failures go to MenuActivity.onFail
	 * only.
	 */
	protected void backgroundRefresh() {
		refreshAfterValidate = false;
		appData.downloadRestaurants(new OnTaskCompleted() {
			@Override
			public void onComplete() { }
			@Override
			public void onFail(FailureReason reason) {
				if(BaseMenuActivity.this instanceof MenuActivity) {
					((MenuActivity)BaseMenuActivity.this).onFail(reason);
				}
			}
			@Override
			public void onSuccess() {
				appCart.invalidateCart();
				appCart.validateTimeWindow();
				appData.downloadCurrentRestaurantMenus();
				if(BaseMenuActivity.this instanceof MenuActivity) {
					final MenuActivity activity = (MenuActivity)BaseMenuActivity.this;
					activity.appData.attachMenuLoadedCallback(new SimpleCallback() {
						@Override
						public void call() {
							if(activity != null) {
								activity.initMenuItems();
							}
						}
					});
				}
				GarreRoApplication.resetRefreshTime();
			}
		});
	}
	
	/**
	 * Overlay with a spinning wheel over the cart, faded in over 400 ms.
	 */
	private void showValidating() {
		View view = cartFragment.getView();
		final RelativeLayout validating = (RelativeLayout)view.findViewById(R.id.cart_validating);
		LoadingWheel wheel = (LoadingWheel)validating.findViewById(R.id.menu_cart_validation_wheel);
		wheel.rotate();
		validating.setVisibility(View.VISIBLE);
		AnimUtil.animateAlpha(validating, 1, 400);
	}
	
	/**
	 * An overlay that is already invisible is set GONE at once. A visible one fades out and
	 * becomes GONE when the fade ends, so it stops taking touches.
	 */
	private void hideValidating() {
		View view = cartFragment.getView();
		final RelativeLayout validating = (RelativeLayout)view.findViewById(R.id.cart_validating);
		LoadingWheel wheel = (LoadingWheel)validating.findViewById(R.id.menu_cart_validation_wheel);
		wheel.fadeOut(300, null);
		if(validating.getAlpha() == 0f || validating.getVisibility() == View.GONE) {
			validating.setVisibility(View.GONE);
			validating.setAlpha(0f);
		} else {
			Animator anim = AnimUtil.animateAlpha(validating, 0, 400);
			anim.addListener(new AnimatorListener() {
				@Override
				public void onAnimationCancel(Animator arg0) { }
				@Override
				public void onAnimationRepeat(Animator arg0) { }
				@Override
				public void onAnimationStart(Animator arg0) { }
				@Override
				public void onAnimationEnd(Animator arg0) {
					validating.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Hides the overlay at once, with no fade, for the path where no validation is needed.
	 */
	private void ensureValidatingGone() {
		View view = cartFragment.getView();
		final RelativeLayout validating = (RelativeLayout)view.findViewById(R.id.cart_validating);
		validating.setVisibility(View.GONE);
	}
	
	/**
	 * The regular-flow button's presence in the fragment view decides whether the subtotal fields
	 * are filled too or only the checkout buttons come back.
	 */
	private void ensureTotalsOut() {
		if(!hasTotals()) {
			showTotals();
		} else {
			showCheckoutButton();
		}
	}
	
	/**
	 * Fills the subtotal fields from the cart's current totals; hideTotals passes null to clear
	 * them.
	 */
	public void showTotals() {
		cartFragment.setupSubtotalFields(appCart.getTotals());
		showCheckoutButton();
	}
	
	private void hideTotals() {
		cartFragment.setupSubtotalFields(null);
		hideCheckOutButton();
	}
	
	private boolean hasTotals() {
		View cartView = cartFragment.getView();
		RelativeLayout buyLayout = (RelativeLayout)cartView.findViewById(R.id.mc_buy_with_regular_flow);
		return buyLayout != null;
	}

	/**
	 * Click listeners are removed before the fade so a half-hidden button cannot start checkout
	 * while the cart is being validated.
	 */
	private void hideCheckOutButton(){
		View cartView = cartFragment.getView();
		final RelativeLayout buyLayout = (RelativeLayout)cartView.findViewById(R.id.mc_buy_with_google);
		final RelativeLayout buySecondLayout = (RelativeLayout)cartView.findViewById(R.id.mc_buy_with_regular_flow);
		if(buyLayout != null) {
			buyLayout.setOnClickListener(null);
			buyLayout.setClickable(false);
			AnimUtil.animateAlpha(buyLayout, 0, 400);
		}
		if(buySecondLayout != null) {
			buySecondLayout.setOnClickListener(null);
			buySecondLayout.setClickable(false);
			AnimUtil.animateAlpha(buySecondLayout, 0, 500);
		}
	}

	/**
	 * Cash-only restaurants get no Google button and see the regular button labelled as a confirm.
	 * If Google Wallet reported it is not ready, only the Google button goes. The regular button
	 * is always enabled and faded in when not fully opaque.
	 */
	private void showCheckoutButton(){
		View cartView = cartFragment.getView();
		final RelativeLayout buySecondLayout = (RelativeLayout)cartView.findViewById(R.id.mc_buy_with_regular_flow);
		final RelativeLayout buyLayout = (RelativeLayout)cartView.findViewById(R.id.mc_buy_with_google);
		if(appData.isCashOnly() || shouldHideGoogleWallet){
			if(appData.isCashOnly()) {
				buyLayout.setVisibility(View.GONE);
				((TextView)buySecondLayout.findViewById(R.id.mc_buy_regular_text)).setText(getResources().getString(R.string.mc_confirm));
			}
			else if (shouldHideGoogleWallet){
				buyLayout.setVisibility(View.GONE);
			}
		}
		else{
			buyLayout.setClickable(true);
			buyLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					checkoutGoogle(view);
				}
			});
			if(buyLayout.getAlpha() != 1) {
				AnimUtil.animateAlpha(buyLayout, 1, 400);
			}
		}
		buySecondLayout.setClickable(true);
		buySecondLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				checkout(view);
			}
		});
		if(buySecondLayout.getAlpha() != 1) {
			AnimUtil.animateAlpha(buySecondLayout, 1, 500);
		}
	}
	
	/**
	 * Back closes the cart only when it is fully open; during a transition or when closed, it acts
	 * as normal.
	 */
	@Override
	public void onBackPressed() {
		if(cartState == DrawerState.OPEN) {
			onHideCart(null);
		} else {
			super.onBackPressed();
		}
	}
	
	protected abstract void onRightButtonClick(View view);
	protected abstract void onLeftButtonClick(View view);
	public final boolean isCartOpen() { return cartState == DrawerState.OPEN; }
	public final boolean isCartClosed() { return cartState == DrawerState.CLOSED; }
	protected void onHidingCart() { }
	protected void onShowingCart() { }
	/**
	 * Three outcomes, in order: login first if needed, then a tip prompt for delivery orders from
	 * restaurants that expect one when no tip is set and the user has not declined, else the
	 * regular checkout flow.
	 */
	public void checkout(View view) {
		if(!appCreds.isLoggedIn()) {
			cameFromLogin = true;
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			Bundle args = new Bundle();
			args.putBoolean(BEFORE_CART_LOGIN, true);
			intent.putExtras(args);
			startActivity(intent);
		} else if(appData.getSelectedRestaurant().isDeliveryHasTip() && appCart.getTotals().getAdditionalTip() == 0.0&& !confirmedNoTip && appCart.getOrderType() == CNOrderType.DELIVERY){
			//display tip modal
			displayAddTipModal();
		}
		else {
			MenuCartCheckoutFlow flow = new MenuCartCheckoutFlow(BaseMenuActivity.this);
			flow.checkOut();
		}
	}

	public void checkoutGoogle(View view){
		// The same tip rule as in checkout(), checked before Google checkout too. Without totals
		// the next branch validates the cart first.
		if(appData.getSelectedRestaurant().isDeliveryHasTip() && appCart.getTotals() != null && appCart.getTotals().getAdditionalTip() == 0.0&& !confirmedNoTip && appCart.getOrderType() == CNOrderType.DELIVERY){
			//display tip modal
			displayAddTipModal();
		}
		else if (appCart.getTotals() == null || appCart.getTotals().getValidatedTotalActualCharge() == null){
			// Checkout without validated totals is refused with a message, and the cart is marked
			// for validation and checked again.
			new MessageDialog().showMessage(this, getString(R.string.cart_validation_fail), getString(R.string.oopsie));
			appCart.setNeedsValidation();
			validateCart();
		}
		else {
			showProgress(true);
			// build a new GoogleApiClient instance for use with Android Pay/Wallet, in place of
			// the previous one
			mGoogleApiClient.disconnect();
			// This client calls back into this activity: onConnected starts the masked-wallet
			// load, and the suspended and failed callbacks release the lock.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(BaseMenuActivity.this)
					.addOnConnectionFailedListener(BaseMenuActivity.this)
					.addApi(Wallet.API, new Wallet.WalletOptions.Builder()
							.setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
							.setTheme(WalletConstants.THEME_LIGHT)
							.build())
					.build();

			// connect to GoogleApiClient instance for Android Pay/Wallet's MaskedWallet API.
			mGoogleApiClient.connect();
			// The lock stays held until the wallet result, a cancel, an error code, a suspended or
			// failed connection or a failed payment token releases it.
			lockUp();
		}
	}
	
	/**
	 * Confirming opens TipCalculatorActivity. Cancelling only records the choice, so the user has
	 * to start checkout again, and it then goes ahead without a tip.
	 */
	public void displayAddTipModal(){
		YesNoDialog dialog = new YesNoDialog();
		dialog.showMessage(this, R.string.add_tip_message, R.string.add_tip_title);
		dialog.setOnConfirmListener(new OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				Intent intent = new Intent(getApplicationContext(), TipCalculatorActivity.class);
				BaseMenuActivity.this.startActivity(intent);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel() {
				confirmedNoTip = true;
			}
		});
	}

	/**
	 * The spending-limit case formats the error code into its own message; every other code gets
	 * the generic wallet-unavailable toast.
	 */
	protected void handleError(int errorCode) {
		switch (errorCode) {
			case WalletConstants.ERROR_CODE_SPENDING_LIMIT_EXCEEDED:
				Toast.makeText(this,
						getString(R.string.spending_limit_exceeded, errorCode),
						Toast.LENGTH_LONG).show();
				break;
			// Unrecoverable error, show the generic error message.
			default:
				displayGoogleWalletErrorToast(errorCode);
				break;
		}
	}

	private void displayGoogleWalletErrorToast(int errorCode) {
		Toast.makeText(this,
				getString(R.string.google_wallet_unavailable) + "\n"
								+ getString(R.string.error_code, errorCode),
						Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// processors other than Braintree ("2") load the masked wallet directly
		if (!appData.getSelectedRestaurant().getPayment_processor_id().equals("2")) {
			// Without Braintree, the request is built from the cart items, totals, processor id
			// and restaurant currency, with no Braintree object.
			MaskedWalletRequest request = WalletUtil.createMaskedWalletRequest(appCart.getItems(), appCart.getTotals(), appData.getSelectedRestaurant().getPayment_processor_id(), null, GarreRoApplication.getRestaurantCurrency());
			loadMaskedWallet(request);
		}
		else{
			// The Braintree token is needed before the masked wallet request can be built. On
			// failure the progress dialog is closed and the screen unlocked.
			GarreroConnectionController.getInstance().getBrainTreeToken(new OnTaskCompletedData<String>() {

				@Override
				public void postProcessResult(String data) {
					setupBraintree(data);
				}

				@Override
				public void onComplete() {
					
				}

				@Override
				public void onFail(FailureReason reason) {
					unLock();
					if (showingProgress){
						showProgress(false);
					}
				}

				@Override
				public void onSuccess() {
					
				}

				@Override
				public String preProcessResult(String data) {
					return null;
				}
			});
		}
	}
	
	/**
	 * The masked wallet is requested only after Braintree setup reports success with an instance;
	 * otherwise the lock and progress dialog are released.
	 */
	private void setupBraintree(String token){
		Braintree.setup(this, token, new BraintreeSetupFinishedListener() {
			
			@Override
			public void onBraintreeSetupFinished(boolean setupSuccessful,
					Braintree braintree, String errorMessage,
					Exception exception) {
				if (setupSuccessful && braintree != null){
					MaskedWalletRequest maskedWalletRequest = WalletUtil.createMaskedWalletRequest(appCart.getItems(), appCart.getTotals(), appData.getSelectedRestaurant().getPayment_processor_id(), braintree, GarreRoApplication.getRestaurantCurrency());
					loadMaskedWallet(maskedWalletRequest);
				}
				else {
					unLock();
					if (showingProgress){
						showProgress(false);
					}
				}
			}
		});

	}

	/**
	 * The wallet answer comes back to onActivityResult as MASKED_WALLET. The callback registered
	 * here lets the static onRequestGoogleWalletChange start a change of the masked wallet stored
	 * on the cart, answered as CHANGE_WALLET, and does nothing when none is stored.
	 */
	private void loadMaskedWallet(MaskedWalletRequest maskedWalletRequest) {
		Wallet.Payments.loadMaskedWallet(mGoogleApiClient, maskedWalletRequest, MASKED_WALLET);
		onRequestGoogleWalletChange = walletChangeCallback = new SimpleCallback() {
			@Override
			public void call() {
				MaskedWallet maskedWallet = appCart.getMaskedWallet();
				if (maskedWallet != null) {
					Wallet.Payments.changeMaskedWallet(mGoogleApiClient, maskedWallet.getGoogleTransactionId(), maskedWallet.getMerchantTransactionId(), CHANGE_WALLET);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is kept when no data or no wallet error code came back, and handleError then shows
		// the generic toast.
		int errorCode = -1;
		if (data != null) {
			errorCode = data.getIntExtra(WalletConstants.EXTRA_ERROR_CODE, -1);
		}
		switch (requestCode) {
			case RC_SIGN_IN:
				// After a resolution, a successful result connects again unless a connect is
				// already under way; any other result ends the checkout.
				mIntentInProgress = false;
				if (resultCode == RESULT_OK) {
					if (!mGoogleApiClient.isConnecting()) {
						mGoogleApiClient.connect();
					}
				} else {
					unLock();
				}
				break;
			case MASKED_WALLET:
			case CHANGE_WALLET:
				if (showingProgress){
					showProgress(false);
				}
				switch (resultCode) {
					case RESULT_OK:
						MaskedWallet maskedWallet = data
								.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
						CNUserPhone phone = new CNUserPhone();
						// The billing phone becomes digits only: "+1 (212) 555-0100" loses "+1",
						// then every non-digit, giving "2125550100".
						phone.setPhoneNumber(maskedWallet.getBuyerBillingAddress().getPhoneNumber().replace("+1", "").replaceAll("[^0-9]", "").trim());
						appCreds.getUser().setSelectedPhone(phone);
						MenuCartCheckoutFlow flow = new MenuCartCheckoutFlow(BaseMenuActivity.this);
						flow.checkOutGoogle(mGoogleApiClient, maskedWallet);
						break;
					case RESULT_CANCELED:
						unLock();
						break;
					default:
						unLock();
						handleError(errorCode);
						break;
				}
				break;
			case REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET:
				if (showingProgress){
					showProgress(false);
				}
				switch (resultCode) {
					case RESULT_OK:
						// A full wallet result goes on to the last checkout step.
						if (data.hasExtra(WalletConstants.EXTRA_FULL_WALLET)) {
							FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
							MenuCartCheckoutFlow flow = new MenuCartCheckoutFlow(BaseMenuActivity.this);
							flow.checkOutGoogleFinish(mGoogleApiClient, fullWallet);
						}
						break;
					case RESULT_CANCELED:
						unLock();
						break;
					default:
						unLock();
						handleError(errorCode);
						break;
				}
		}
	}

	/**
	 * A suspended connection ends the Google checkout, freeing the screen and closing the progress
	 * dialog.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		unLock();
		if (showingProgress){
			showProgress(false);
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		if (showingProgress){
			showProgress(false);
		}
		// Only one resolution runs at a time. If it cannot be started, the flag is cleared and the
		// client connects again. A failure with no resolution ends the checkout, while a running
		// resolution unlocks or connects again with its own result.
		if (!mIntentInProgress && connectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				connectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		} else if (!mIntentInProgress) {
			unLock();
		}
	}

	@Override
	protected void onDestroy() {
		// The current client is disconnected, and the static wallet callback is cleared only if it
		// still belongs to this activity.
		mGoogleApiClient.disconnect();
		if (onRequestGoogleWalletChange == walletChangeCallback) {
			onRequestGoogleWalletChange = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Calls that repeat the current state do nothing, so show(true) twice still leaves a single
	 * dialog.
	 */
	public void showProgress(boolean show){
		if(show && !showingProgress){
			dialog = new LoadingDialog();
			dialog.show(getSupportFragmentManager(), "BUSY");
			showingProgress = true;
		}
		else if(!show && showingProgress){
			dialog.dismiss();
			showingProgress = false;
		}
	}

	/**
	 * Changes the masked wallet through whichever activity loaded one last; with none registered
	 * the call does nothing.
	 */
	public static void onRequestGoogleWalletChange (){
		if (onRequestGoogleWalletChange != null){
			onRequestGoogleWalletChange.call();
		}
	}
}
