/*
 * Supplies one thumbnail view per drawable id. It inflates a row layout or reuses a recycled one,
 * and loads the drawable at the thumb size read once in the constructor.
 */
package com.caldador.common.effects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldador.common.bitmap.BitmapLoader;

public class EffectThumbAdapter extends BaseAdapter {
	int[] thumbIds;
	Context context;
	
	int thumbWidth, thumbHeight;
	
	public EffectThumbAdapter(Context context, int[] thumbIds) {
		// Keeps the application context, so the adapter holds no reference to the caller's
		// context.
		this.context = context.getApplicationContext();
		this.thumbIds = thumbIds;
		thumbWidth = this.context.getResources().getDimensionPixelSize(R.dimen.effect_thumb_width);
		thumbHeight = this.context.getResources().getDimensionPixelSize(R.dimen.effect_thumb_height);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.effect_thumb, null);
		}
		else v = convertView;
		
		ImageView img = (ImageView)v.findViewById(R.id.ImgPattern);
		
		// Every call loads the image again, reused views included. If loading throws, the error is
		// printed and a reused view keeps the image it last showed.
		try {
			img.setImageBitmap(BitmapLoader.decodeResource(context.getResources(), thumbIds[position], thumbWidth, thumbHeight));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	@Override
	public int getCount() {
		return thumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both the position, which the dialog's click listeners map to an effect
		// or overlay.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
}
