/*
 * Builds the app's home list. onCreate inflates the recycler layout and hands the names from
 * getActivityClassNames to an inner adapter, which makes one text row per name. Each row resolves
 * its name to an activity of this package, shows that activity's manifest label, and starts it
 * when tapped. The adapter reads the outer activity's package name and package manager and starts
 * activities through it, which is why it is an inner class.
 */
package com.lormetor.rumusmatematikalengkap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the dashboard: a list with one row per entry of getActivityClassNames(), showing that
 * activity's label; a tap starts it.
 */
public abstract class AndromoRecyclerActivity extends AppCompatActivity
{
	public abstract String[] getActivityClassNames();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycler_main);

		RecyclerView list = findViewById(R.id.recyclerView);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(new ActivityAdapter(getActivityClassNames()));
	}

	final class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private final String[] classNames;

		ActivityAdapter(String[] classNames)
		{
			// The array reference is kept as given, and its length fixes the row count.
			this.classNames = classNames;
		}

		@Override
		public int getItemCount()
		{
			return classNames.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			// The subclass is anonymous because RecyclerView.ViewHolder is abstract; the row
			// itself is the single TextView of simple_list_item_1.
			return new RecyclerView.ViewHolder(row) {};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// Entries are relative to the package, as DashboardActivity reads them.
			final ComponentName component = new ComponentName(getPackageName(), getPackageName() + '.' + classNames[position]);
			// Example: entry Html102780 becomes component <package>.Html102780, and its manifest
			// label replaces this default when the lookup succeeds.
			CharSequence label = classNames[position];
			try
			{
				label = getPackageManager().getActivityInfo(component, 0).loadLabel(getPackageManager());
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// the class name stands in for a missing label
			}
			((TextView)holder.itemView).setText(label);
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The component is captured per bind, so a tap opens the row's own screen;
					// rebinding a recycled holder sets a fresh listener.
					startActivity(new Intent().setComponent(component));
				}
			});
		}
	}
}
