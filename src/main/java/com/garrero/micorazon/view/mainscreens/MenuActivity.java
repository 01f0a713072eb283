/*
 * Builds the menu screen inside the base content and adds an order-type label as the left title
 * button. It loads data in sequence: restaurants first, then the current restaurant's menus. Once
 * the menu has loaded, it resets the refresh timer, gives the cart the menu id, checks the order
 * time window and fills the list. Failures show the empty status and the standard transport error
 * handling. Tapping a row stores that item as selected and opens the details screen.
 */
package com.garrero.micorazon.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.controller.GarreRoApplication;
import com.garrero.micorazon.model.CNMenuItem;
import com.garrero.micorazon.model.CNOrderType;
import com.garrero.micorazon.util.FailureReason;
import com.garrero.micorazon.util.OnTaskCompleted;
import com.garrero.micorazon.util.SimpleCallback;
import com.garrero.micorazon.util.TransportOnTaskCompleted;
import com.garrero.micorazon.view.extension.CNTextView;

/**
 * The launcher: loads the restaurant and its menu and lists the items. The left button switches
 * between pickup and delivery, the right one opens the cart.
 */
public class MenuActivity extends BaseMenuActivity {
	private ListView list;
	private TextView status;
	private CNTextView orderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.menu_activity, baseContent);
		list = (ListView) findViewById(R.id.menu_list);
		status = (TextView) findViewById(R.id.menu_status);
		viewTitle.setText(R.string.menu_title);
		orderType = new CNTextView(getApplicationContext());
		// The label copies the cart button's colour states so both title buttons react alike.
		orderType.setTextColor(cartButton.getTextColors());
		orderType.setPadding(24, 0, 24, 0);
		// Must run before the layout-params rule below: the params exist only once the label has a
		// parent, and the cast expects that parent to be a RelativeLayout.
		setLeftButtonView(orderType);
		((RelativeLayout.LayoutParams) orderType.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		showOrderType();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto getMenuItems, the same array initMenuItems builds
				// the adapter from.
				appData.setSelectedItem(appData.getMenuItems()[position]);
				startActivity(new Intent(getApplicationContext(), ItemDetailsActivity.class));
			}
		});
		appData.downloadRestaurants(new OnTaskCompleted() {
			@Override
			public void onSuccess() {
				// The menu download starts here, and the callback attached next is what fills the
				// list.
				appData.downloadCurrentRestaurantMenus();
				appData.attachMenuLoadedCallback(new SimpleCallback() {
					@Override
					public void call() {
						GarreRoApplication.resetRefreshTime();
						appCart.setMenuID(appData.getMenuID());
						appCart.validateTimeWindow();
						initMenuItems();
					}
				});
			}

			@Override
			public void onFail(FailureReason reason) {
				MenuActivity.this.onFail(reason);
			}

			@Override
			public void onComplete() { }
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		cartAmount.setText(appCart.getTotalQuantity());
		// Only sets the inherited flag; nothing is reloaded at this point.
		if (appData.getSelectedRestaurant() != null && GarreRoApplication.needsRefresh()) {
			refreshAfterValidate = true;
		}
	}

	@Override
	protected void onHidingCart() {
		cartAmount.setText(appCart.getTotalQuantity());
	}

	void onFail(FailureReason reason) {
		status.setText(R.string.menu_empty);
		// A new TransportOnTaskCompleted with no extra callback supplies the standard failure
		// handling.
		new TransportOnTaskCompleted(this, null).onFail(reason);
	}

	void initMenuItems() {
		CNMenuItem[] items = appData.getMenuItems();
		String[] lines = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// Shows the price of the first serving size, so every item needs at least one.
			lines[i] = getString(R.string.menu_item_line, items[i].getName(), items[i].getServingSizes()[0].getPrice());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		status.setText(R.string.menu_empty);
		// The status text stays visible only when the menu has no items.
		status.setVisibility(items.length == 0 ? View.VISIBLE : View.GONE);
	}

	private void showOrderType() {
		orderType.setText(appCart.isDelivery() ? R.string.order_delivery : R.string.order_pick_up);
	}

	@Override
	protected void onLeftButtonClick(View view) {
		// Toggles the order type: delivery becomes pick-up, and anything else becomes delivery.
		appCart.setOrderType(appCart.isDelivery() ? CNOrderType.PICK_UP : CNOrderType.DELIVERY);
		showOrderType();
	}

	@Override
	protected void onRightButtonClick(View view) {
		toggleCart(view);
	}
}
