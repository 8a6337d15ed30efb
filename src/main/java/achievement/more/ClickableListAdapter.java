package achievement.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are inflated from one layout. Each row keeps a ViewHolder made by
 * createHolder; getView puts the row's item into ViewHolder.data and calls bindHolder. The click
 * listeners hand on the holder, so a recycled row reports the item it shows now.
 */
public abstract class ClickableListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowViewResourceId;
	private final List<?> objects;

	public ClickableListAdapter(Context context, int rowViewResourceId, List<?> objects) {
		this.inflater = LayoutInflater.from(context);
		this.rowViewResourceId = rowViewResourceId;
		this.objects = objects;
	}

	protected abstract ViewHolder createHolder(View v);

	protected abstract void bindHolder(ViewHolder h);

	public int getCount() {
		return objects.size();
	}

	public Object getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(rowViewResourceId, parent, false);
			holder = createHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.data = getItem(position);
		bindHolder(holder);
		return view;
	}

	public static class ViewHolder {
		public Object data;
	}

	public static abstract class OnClickListener implements View.OnClickListener {
		private final ViewHolder viewHolder;

		public OnClickListener(ViewHolder holder) {
			viewHolder = holder;
		}

		public void onClick(View v) {
			onClick(v, viewHolder);
		}

		public abstract void onClick(View v, ViewHolder viewHolder);
	}

	public static abstract class OnLongClickListener implements View.OnLongClickListener {
		private final ViewHolder viewHolder;

		public OnLongClickListener(ViewHolder holder) {
			viewHolder = holder;
		}

		public boolean onLongClick(View v) {
			onLongClick(v, viewHolder);
			return true;
		}

		public abstract void onLongClick(View v, ViewHolder viewHolder);
	}
}
