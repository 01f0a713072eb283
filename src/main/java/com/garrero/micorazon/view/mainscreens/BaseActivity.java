/*
 * Base screen holding references to the shared title bar, divider and content area, and to the
 * app's data, credentials and cart controllers. Subclasses inflate their own layout into
 * baseContent after calling super.onCreate. It logs the screen name on resume and records when
 * that happened for getActiveTime. It also keeps a lock flag that subclasses check themselves to
 * ignore repeated actions.
 */
package com.garrero.micorazon.view.mainscreens;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.app.AppCredentialsController;
import com.garrero.micorazon.controller.app.AppDataController;
import com.garrero.micorazon.controller.app.AppShoppingCartController;
import com.garrero.micorazon.util.ViewUtil;
import com.garrero.micorazon.view.customdraw.WavyDivider;
import com.garrero.micorazon.view.module.LayoutModule;

/**
 * A screen with the app's own title bar (left and right button areas around the title) above
 * baseContent. onLayoutReady() runs once the screen has its size.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected TitleBarConfig config;
	protected View base;
	protected RelativeLayout titleBar;
	protected TextView title;
	protected WavyDivider titleDivider;
	protected ViewGroup baseContent;
	protected AppShoppingCartController appCart;
	protected AppCredentialsController appCreds;
	protected AppDataController appData;
	private LayoutModule layoutModule;
	private boolean locked;
	private long resumedAt;

	/**
	 * The field initialisers look up the title containers, so a TitleBarConfig can only be built
	 * after setContentView; onCreate keeps that order.
	 */
	public class TitleBarConfig {
		private final RelativeLayout left = (RelativeLayout) findViewById(R.id.base_title_left);
		private final RelativeLayout right = (RelativeLayout) findViewById(R.id.base_title_right);

		public View rightButtonInflateView(int layoutRes) {
			// Inflating against the container without attaching gives the view the container's
			// layout params. The view is then added explicitly.
			View view = getLayoutInflater().inflate(layoutRes, right, false);
			right.addView(view);
			return view;
		}

		public void addLeftButtonView(View view) {
			left.addView(view);
		}

		/**
		 * Click listeners go on the whole left or right container, not on the views inside it.
		 */
		public void setRightButtonClickListener(View.OnClickListener listener) {
			right.setOnClickListener(listener);
		}

		public void setLeftButtonClickListener(View.OnClickListener listener) {
			left.setOnClickListener(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
		base = findViewById(R.id.base);
		titleBar = (RelativeLayout) findViewById(R.id.base_title_bar);
		title = (TextView) findViewById(R.id.base_title);
		titleDivider = (WavyDivider) findViewById(R.id.base_title_divider);
		baseContent = (ViewGroup) findViewById(R.id.base_content);
		config = new TitleBarConfig();
		layoutModule = new LayoutModule(base);
		appData = AppDataController.getInstance();
		appCreds = AppCredentialsController.getInstance();
		appCart = AppShoppingCartController.getInstance();
		base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout passes can happen while the height is still zero. Waiting for a positive
				// height and then removing the listener makes onLayoutReady run once per onCreate.
				if (base.getHeight() > 0) {
					ViewUtil.removeGlobalLayoutListener(base, this);
					onLayoutReady();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
		// the measured interval stays monotonic.
		resumedAt = SystemClock.elapsedRealtime();
		Log.i("Screen", getScreenName());
	}

	/**
	 * Leaving for the home screen or another app closes the app from this screen's view.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		onCloseApp();
	}

	protected void onCloseApp() {
		Log.i("Screen", "close app at " + getScreenName());
	}

	/**
	 * An empty hook for subclasses that need measured view sizes.
	 */
	protected void onLayoutReady() {
	}

	public String getScreenName() {
		return getClass().getSimpleName();
	}

	public LayoutModule getLayoutModule() {
		return layoutModule;
	}

	/**
	 * Milliseconds since this screen was last resumed.
	 */
	public long getActiveTime() {
		// Before the first resume, resumedAt is 0, so this returns the time since boot.
		return SystemClock.elapsedRealtime() - resumedAt;
	}

	public void lockUp() {
		// Only a flag; it blocks nothing itself. Callers such as LoginActivity.login check
		// isLocked and must call unLock when they are done.
		locked = true;
	}

	public void unLock() {
		locked = false;
	}

	public boolean isLocked() {
		return locked;
	}
}
