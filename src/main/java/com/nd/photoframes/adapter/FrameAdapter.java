/*
 * Adapter over a caller-owned list of FrameInfo that it keeps itself rather than in ArrayAdapter
 * storage, with add, insert, remove, getItem and getCount overridden to go to that list. Each row
 * shows a progress spinner while a frame's status is 1, or its thumbnail loaded from file once
 * status is 2, turned a quarter turn in portrait. Rows also carry a highlight for the selected
 * position, a pro badge for frames that are not free and a one-based index. Changes to the list
 * need a notifyDataSetChanged from the caller; only setSelectedPosition notifies by itself.
 */
package com.nd.photoframes.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.R;
import com.nd.photoframes.activity.AppConfig;
import com.caldador.common.image.ImageLoader;

import java.util.List;

public class FrameAdapter extends ArrayAdapter {

    /**
     * Holds the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ProgressBar progress;
        ImageView image;
        ImageView proImage;
        TextView index;
        View itemBg;
    }

    ImageLoader thumbLoader;
    List<FrameInfo> frames;
    /**
     * -1 means no row is highlighted.
     */
    int selectedPosition = -1;
    int frameWidth, frameHeight;

    /**
     * These overrides route ArrayAdapter's Object API to the typed frame methods; a non-FrameInfo
     * argument fails the cast with ClassCastException.
     */
    @Override
    public void add(Object object) {
        addFrame((FrameInfo) object);
    }

    @Override
    public Object getItem(int i) {
        return getFrame(i);
    }

    @Override
    public void insert(Object object, int i) {
        insertFrame((FrameInfo) object, i);
    }

    @Override
    public void remove(Object object) {
        removeFrame((FrameInfo) object);
    }

    public FrameAdapter(Context context, List<FrameInfo> frames) {
        // Only the layout id reaches the superclass, so ArrayAdapter's own array stays empty and
        // every count and item comes from frames, which is shared with the caller by reference.
        super(context, R.layout.frame_item);
        this.frames = frames;
        selectedPosition = -1;

        // The frame dimensions size both the thumbnail loader and the rotation pivot.
        frameWidth = context.getResources().getDimensionPixelSize(R.dimen.frame_width);
        frameHeight = context.getResources().getDimensionPixelSize(R.dimen.frame_height);

        thumbLoader = ImageLoader.getInstance(context, frameWidth, frameHeight);
    }

    public void setSelectedPosition(int position) {
        // Equal positions skip a needless redraw; a change redraws all rows so the previously
        // selected row drops its highlight.
        if(position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.frame_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image);
            holder.progress = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            holder.index = (TextView) convertView.findViewById(R.id.txtFrameIdx);

            holder.proImage = (ImageView) convertView.findViewById(R.id.proImage);

            holder.itemBg = convertView.findViewById(R.id.ItemBg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(position == selectedPosition) {
            holder.itemBg.setBackgroundResource(R.color.item_selected);
        } else {
            holder.itemBg.setBackgroundResource(R.color.item_normal);
        }

        ImageView img = holder.image;
        FrameInfo frame = getFrame(position);
        ProgressBar progress = holder.progress;
        // status 1: being downloaded, status 2: thumbnail available
        if(frame.status == 1) {
            progress.setVisibility(View.VISIBLE);
            img.setImageBitmap(null);

        } else if(frame.status == 2) {
            progress.setVisibility(View.INVISIBLE);
            thumbLoader.displayImage(frame.getThumbPath(), img, ImageLoader.Source.FILE, R.drawable.loading);
            img.setTag(frame.getThumbPath());
            if(AppConfig.isPortrait(getContext())){
                // A new matrix each time, so a redrawn row is not turned again.
                Matrix matrix=new Matrix();
                // The pivot is the frame centre with integer division: for a 120x81 frame it is
                // (60, 40).
                matrix.postRotate(90f,frameWidth/2,frameHeight/2);
                img.setImageMatrix(matrix);
            }
        }

        // Free frames hide the badge with GONE so it takes no space; other frames show it.
        if(frame.isFree()) {
            holder.proImage.setVisibility(View.GONE);
        } else {
            holder.proImage.setVisibility(View.VISIBLE);
        }

        // The shown index is one-based: position 0 displays 1.
        holder.index.setText((position + 1) + "");

        return convertView;
    }

    //Public methods

    public List<FrameInfo> getFrames() {
        return frames;
    }

    /**
     * @param frames the frames to set
     */
    public void setFrames(List<FrameInfo> frames) {
        this.frames = frames;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return frames != null ? frames.size() : 0;
    }

    public FrameInfo getFrame(int i) {
        return frames.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a frame's id changes when it moves.
        return position;
    }

    /**
     * Add, insert and remove change the shared list directly and do not notify; call
     * notifyDataSetChanged after them.
     */
    public void addFrame(FrameInfo frameInfo) {
        frames.add(frameInfo);
    }
    public void insertFrame(FrameInfo frameInfo, int position) {
        // List.add(position, ...) shifts later frames up by one; position must lie from 0 to the
        // current size.
        frames.add(position, frameInfo);
    }

    public void removeFrame(FrameInfo frameInfo) {

        // Removes the first element equal to frameInfo by equals; an absent frame leaves the list
        // unchanged.
        frames.remove(frameInfo);
    }
}
