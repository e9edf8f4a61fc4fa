/*
 * Adapter that shows one square thumbnail per file path, each size by size pixels, loaded through
 * an ImageLoader built for that size.
 */
package com.nd.photoframes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.photoframes.R;
import com.caldador.common.image.ImageLoader;

public class GalleryAdapter extends BaseAdapter {

    Context context;
    String[] paths;
    int size;
    ImageLoader loader;

    public GalleryAdapter(Context context, String[] paths, int size) {
        super();
        this.context = context;
        this.paths = paths;
        this.size = size;
        loader = ImageLoader.getInstance(context, size, size);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, null);
        }
        String path = paths[index];
        // The view is looked up on every bind, since no holder is cached in the row.
        ImageView item = (ImageView) convertView.findViewById(R.id.GalleryItem);
        // This params type requires the image's parent in gallery_item to be a RelativeLayout.
        item.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        // invalidate is called for the path on every bind, before displayImage.
        loader.invalidate(path);
        loader.displayImage(path, item, ImageLoader.Source.FILE, R.drawable.loading);
        item.setTag(path);
        return convertView;
    }

    @Override
    public int getCount() {
        // The count is the length of the array held as given.
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }
}
