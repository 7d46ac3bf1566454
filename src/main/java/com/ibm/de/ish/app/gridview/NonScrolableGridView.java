/*
 * GridView whose onMeasure offers an unbounded height, so the grid lays out every row at full size
 * instead of scrolling within a fixed height.
 */
package com.ibm.de.ish.app.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the height of all its rows, so that it can sit inside a scrolling list.
 */
public class NonScrolableGridView extends GridView {

	public NonScrolableGridView(Context context) {
		super(context);
	}

	public NonScrolableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrolableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
		// bits hold the mode; AT_MOST lets the grid take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
