/*
 * Adds one choice per value in the tip_percentages array, each labelled with the tip amount on the
 * cart's current subtotal. Picking a choice stores that percentage as a fraction on the cart,
 * invalidates the cart and closes the screen.
 */
package com.garrero.micorazon.view.mainscreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.micorazon.R;

/**
 * Offers tips as percentages of the subtotal; the one picked rescales with the cart until it is
 * validated again.
 */
public class TipCalculatorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.tip_calculator_activity, baseContent);
		title.setText(R.string.tip_title);
		double subTotal = appCart.getSubTotal();
		((TextView) findViewById(R.id.tip_subtotal)).setText(getString(R.string.tip_subtotal, subTotal));
		ViewGroup choices = (ViewGroup) findViewById(R.id.tip_choices);
		for (final int percentage : getResources().getIntArray(R.array.tip_percentages)) {
			TextView choice = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, choices, false);
			// Example: with a subtotal of 40.00, the choice for 15 is formatted with an amount of
			// 6.0.
			choice.setText(getString(R.string.tip_choice, percentage, subTotal * percentage / 100));
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stored as a fraction, so 15 becomes 0.15f.
					appCart.setPercentageTip(percentage / 100f);
					appCart.invalidateCart();
					finish();
				}
			});
			choices.addView(choice);
		}
	}
}
