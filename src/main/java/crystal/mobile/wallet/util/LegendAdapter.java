/*
 * List adapter that shows legend entries, each a color or drawable swatch beside a label, inside
 * an alert dialog. showLegend builds a fresh adapter from its own arguments, so it works on any
 * instance, including one from the no-argument constructor. Rows reuse a recycled view when one is
 * passed in and bind the swatch and text through a view holder.
 */
package crystal.mobile.wallet.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ViewHolderMap;

public class LegendAdapter extends BaseAdapter
{
	public static final String TAG = LegendAdapter.class.getSimpleName();

	/**
	 * An entry is either a plain color or a drawable. The drawable form stores color -1, which
	 * getView ignores because drawable is set.
	 */
	public static class LegendItem
	{
		public LegendItem(int color, String text)
		{
			this.color = color;
			this.text = text;
			drawable = null;
		}

		public LegendItem(String text, Drawable drawable)
		{
			this.color = -1;
			this.text = text;
			this.drawable = drawable;
		}

		public int color;
		public String text;
		public Drawable drawable;
	}

	/**
	 * Any error while building or showing the dialog is logged and not rethrown, so callers get no
	 * failure signal.
	 */
	public void showLegend(Context context, LegendItem ... items)
	{
		try
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(context.getString(R.string.action_legend));

			LegendAdapter legendAdapter = new LegendAdapter(context, items);
			
			// With a null listener, tapping a row runs no callback.
			alertDialog.setAdapter(legendAdapter,null);
			alertDialog.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			alertDialog.show();
		}
		catch (Exception ex)
		{
			CrystalLog.e(TAG, "Alert Dialog failed", ex);
		}
	}
	private LegendItem[] items;
	private LayoutInflater inflater;

	/**
	 * Leaves items and inflater null, so getCount and getView throw on such an instance.
	 */
	public LegendAdapter()
	{
		
	}
	public LegendAdapter(Context context, LegendItem ... items)
	{
		// The varargs array is kept as passed, so a caller's later changes to it show up in the
		// list.
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() 
	{
		return items.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return items[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent)
	{
		// A row is inflated only when none is passed in; item content is bound every time.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.show_legend_pop_up,parent, false);		
		}
		ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
		LegendItem item = (LegendItem)getItem(position);
		if (item.drawable == null)
			viewHolder.getTextView(R.id.textColor).setBackgroundColor(item.color);
		else
			viewHolder.getTextView(R.id.textColor).setBackground(item.drawable);

		// The "No Deviation" label always gets the selector resource, replacing the color or
		// drawable set just above. The match is exact and case-sensitive.
		if(item.text.equals("No Deviation"))
			viewHolder.getTextView(R.id.textColor).setBackgroundResource(R.drawable.legend_selector_corner_strokes);
		viewHolder.getTextView(R.id.textType).setText(item.text);
		return convertView;
	}
}
