/*
 * A RecyclerView for layout inflation that drops its adapter after it is detached from the window.
 */
package com.lormetor.rumusmatematikalengkap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// Releases its adapter when the view is detached from the window.
public class DetachingRecyclerView extends RecyclerView
{
	public DetachingRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Runs after the superclass detach; true removes and recycles the item views that already
		// exist.
		swapAdapter(null, true);
	}
}
