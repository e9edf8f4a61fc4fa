/*
 * Supplies one collection's stamps to the thumbnail grid, one view per StampInfo in list order.
 * Each thumbnail is loaded from the stamp's .stp path through an ImageLoader sized to the thumb
 * dimensions, with a stub drawable passed in. The item id is the position, and getItem returns the
 * StampInfo that the panel's click handler passes to the listener.
 */
package com.caldador.common.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldador.common.image.ImageLoader;
import com.caldador.common.image.ImageLoader.Source;
import com.caldador.common.stamps.StampManager.StampInfo;

import java.util.List;

public class StampThumbAdapter extends BaseAdapter {
	Context context;
	List<StampInfo> stamps;
	int thumbWidth;
	int thumbHeight;
	ImageLoader imageLoader;

	public StampThumbAdapter(Context context, List<StampInfo> stamps) {
		this.context = context;
		this.stamps = stamps;
		this.thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.stamp_thumb_width);
		this.thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.stamp_thumb_height);
		// Each adapter gets its own loader, and showCollection builds a new adapter on every
		// collection or color switch.
		imageLoader = ImageLoader.create(context, thumbWidth, thumbHeight);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when no recycled view is offered. Recycled rows reuse the
		// ImageView found once and kept in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_thumb, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.ImgPattern);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StampInfo stamp = stamps.get(position);
		ImageView thumb = holder.thumb;
		imageLoader.load(stamp.getPath(), thumb, Source.FILE, R.drawable.stub, Bitmap.Config.ARGB_8888);
		// The holder sits on the row's tag and the path on the ImageView's tag, so the two tags do
		// not clash.
		thumb.setTag(stamp.getPath());

		return convertView;
	}

	@Override
	public int getCount() {
		return stamps.size();
	}

	@Override
	public Object getItem(int position) {
		return stamps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView thumb;
	}
}
