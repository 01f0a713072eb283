/*
 * Feeds a GridView six cells whose item and label are FIRST_QTY plus the position, and sizes each
 * cell to half the grid's height so that two rows fill it. The context and layout module passed in
 * are not kept.
 */
package com.garrero.micorazon.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garrero.micorazon.R;
import com.garrero.micorazon.view.module.LayoutModule;

/** The quantities 4 to 9 in 2 rows of 3. */
public class ItemDetailsNumPadAdapter extends BaseAdapter {

	private static final int FIRST_QTY = 4;

	private final LayoutInflater inflater;
	private final GridView grid;

	public ItemDetailsNumPadAdapter(Context context, LayoutInflater inflater, GridView grid, LayoutModule layoutModule) {
		this.inflater = inflater;
		this.grid = grid;
	}

	@Override
	public int getCount() {
		// With FIRST_QTY at 4 this gives 4 to 9, so changing either value changes the range.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// For example, position 2 gives 6.
		return Integer.valueOf(FIRST_QTY + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps the height set earlier and only gets its label rewritten.
		View cell = convertView != null ? convertView : inflater.inflate(R.layout.item_details_numpad_cell, parent, false);
		((TextView) cell.findViewById(R.id.menu_item_numpad_item)).setText(String.valueOf(FIRST_QTY + position));
		// the grid's params hold its pixel height, also before it is first shown
		int height = grid.getLayoutParams().height;
		// Zero, or a negative value such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), is not a pixel
		// height, so the cell then keeps its own height. A 300px grid gives 150px cells.
		if (height > 0) {
			cell.getLayoutParams().height = height / 2;
		}
		return cell;
	}
}
