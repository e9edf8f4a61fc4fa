/*
 * Lets the user preview effects and overlays on one image and hands the chosen settings to a
 * callback when OK is pressed. A timer thread loads a preview-sized copy and builds the thumbnail
 * adapters. Each thumbnail click that changes the choice starts a thread that loads the image
 * again and applies the effect and overlay. Workers report through handler messages handled on the
 * constructing thread, which shows the preview and clears busy; while busy is set, clicks and
 * buttons are ignored.
 */
package com.caldador.common.effects;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.dialog.DialogHelper;
import com.caldador.common.effects.EffectSettings.EffectType;
import com.caldador.common.view.HorizontalListView;

import java.util.Timer;
import java.util.TimerTask;

public class EffectDialog extends Dialog {
	ImageView previewView;
	HorizontalListView effectList;
	HorizontalListView overlayList;
	
	EffectCallback callback;
	
	int[] effectIcons;
	int[] overlayIcons;
	EffectThumbAdapter effectAdapter;
	EffectThumbAdapter overlayAdapter;

	private int previewWidth, previewHeight;

	/**
	 * The caller's settings object when one is given. Clicks change it in place and OK passes this
	 * same object to the callback, so after Cancel the caller's object still holds the last picks.
	 */
	private EffectSettings settings;
	private EffectSettings appliedSettings;
	
	/**
	 * Written by the loader and effect threads and shown by the handler on the UI thread; each
	 * apply recycles and replaces it.
	 */
	private Bitmap previewBitmap;
	ProgressDialog progressDialog;
	
	private Uri imageUri;
	
	Handler handler;
	
	/**
	 * Set on the UI thread when a click starts a worker and cleared by the handler on every
	 * message, so clicks start no second worker while one runs.
	 */
	boolean busy = false;
	
	public interface EffectCallback {
		void onEffectChosen(EffectSettings settings);
	}
	
	public EffectDialog(Context context, Uri imageUri, EffectSettings settings, EffectCallback callback) {
		super(context);

		this.imageUri = imageUri;
		
		previewWidth = context.getResources().getDimensionPixelSize(R.dimen.preview_width);
		previewHeight = context.getResources().getDimensionPixelSize(R.dimen.preview_height);
		this.callback = callback;
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effect_dlg);
		
		// Copies the window's current attributes and changes only the size, so the dialog spans
		// the screen width and wraps its content height.
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		Window window = getWindow();
		p.copyFrom(window.getAttributes());
        	p.width = WindowManager.LayoutParams.MATCH_PARENT;
        	p.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(p);
		
		previewView = (ImageView)findViewById(R.id.ImgPreview);
		effectList = (HorizontalListView)findViewById(R.id.EffectList);
		effectList.setOnItemClickListener(effectClickListener);
		overlayList = (HorizontalListView)findViewById(R.id.OverlayList);
		overlayList.setOnItemClickListener(overlayClickListener);
		
		findViewById(R.id.BtnCancel).setOnClickListener(buttonClickListener);
		findViewById(R.id.BtnOK).setOnClickListener(buttonClickListener);
		
		this.settings = settings;
		// Without caller settings, a fresh object starting at NONE with overlay -1 is used, and OK
		// hands that object to the callback.
		if (this.settings == null) {
			this.settings = new EffectSettings();
			this.settings.type = EffectType.NONE;
		}
		
		// Records what the preview currently shows, so a click that changes nothing starts no
		// work. The first load shows the image unfiltered, so it starts at NONE and overlayIndex
		// -1 whatever settings holds.
		appliedSettings = new EffectSettings();
		appliedSettings.type = EffectType.NONE;
		
		effectIcons = new int[] {
				R.drawable.effect_0,
				R.drawable.effect_1,
				R.drawable.effect_2,
				R.drawable.effect_3,
				R.drawable.effect_4,
				R.drawable.effect_5,
				R.drawable.effect_6,
				R.drawable.effect_7,
				R.drawable.effect_8,
				R.drawable.effect_9,
				R.drawable.effect_10,
				R.drawable.effect_11,
		};
		
		overlayIcons = new int[] {
				R.drawable.overlay_none,
				R.drawable.overlay_1,
				R.drawable.overlay_2,
				R.drawable.overlay_3,
				R.drawable.overlay_4,
				R.drawable.overlay_5,
				R.drawable.overlay_6,
				R.drawable.overlay_7,
				R.drawable.overlay_8,
				R.drawable.overlay_9,
				R.drawable.overlay_10,
				R.drawable.overlay_11,
				R.drawable.overlay_12,
				R.drawable.overlay_13,
				R.drawable.overlay_14,
				R.drawable.overlay_15,
				R.drawable.overlay_16,
				R.drawable.overlay_17,
				R.drawable.overlay_18,
				R.drawable.overlay_19,
				R.drawable.overlay_20,
				R.drawable.overlay_21,
				R.drawable.overlay_22,
				R.drawable.overlay_23,
				R.drawable.overlay_24,
				R.drawable.overlay_25,
		};
		
		// Shown before the load starts; every handler message dismisses it.
		progressDialog = ProgressDialog.show(context, "Loading...", "Please wait...");
		
		// -1: error, 0: first load done, 1: preview updated, 2: finished without a new preview
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					progressDialog.dismiss();
					showError((Exception)msg.obj);
					break;
				case 0:
					progressDialog.dismiss();
					// Adapters are attached only after the first load, so the thumbnail rows stay
					// empty and cannot be clicked until a preview exists.
					previewView.setImageBitmap(previewBitmap);
					effectList.setAdapter(effectAdapter);
					overlayList.setAdapter(overlayAdapter);
					break;
				case 1:
					progressDialog.dismiss();
					previewView.setImageBitmap(previewBitmap);
					break;
				case 2:
					progressDialog.dismiss();
					break;
				}
				
				// Cleared for every code, errors included, so a failed apply still lets the user
				// pick again.
				busy = false;
				return false;
			}
		});
		
		// Loading starts off the calling thread, and results return through handler. Handler is
		// bound to the constructing thread's looper, so the dialog must be built on a looper
		// thread. The timer is cancelled after its one task so its thread ends.
		final Timer t = new Timer();
		t.schedule(new TimerTask() { public void run() { loadPreview(); t.cancel(); }}, 0);
	}

	@Override
	public void dismiss() {
		// The view is cleared before the recycle so it never draws a recycled bitmap; nulling the
		// field makes a second dismiss skip the recycle.
		previewView.setImageBitmap(null);
		if (previewBitmap != null && (!previewBitmap.isRecycled())) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		
		super.dismiss();
	}
	
	protected void showError(Exception e) {
		e.printStackTrace();
		// The alert has only OK, which also closes this dialog. A RuntimeException from showing it
		// is dropped, so reporting an error never throws out of the handler.
		try {
			DialogHelper.showAlert(getContext(), "Error", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			}, null);
		}
		catch (RuntimeException excp) {}
	}

	/**
	 * Runs once on the timer thread. It loads the preview and builds both thumbnail adapters off
	 * the UI thread, then sends 0 so the handler attaches them.
	 */
	private void loadPreview() {
		try {
			previewBitmap = BitmapLoader.decodeUri(getContext(), imageUri, previewHeight, previewWidth);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(-1);
			msg.obj = e;
			handler.sendMessage(msg);
			return;
		}
		
		// A null result is reported through code -1, and no adapters are built.
		if (previewBitmap == null) {
			Exception e = new Exception("Unable to load bitmap");
			Message msg = handler.obtainMessage(-1);
			msg.obj = e;
			handler.sendMessage(msg);
			return;
		}
		
		effectAdapter = new EffectThumbAdapter(getContext(), effectIcons);
		overlayAdapter = new EffectThumbAdapter(getContext(), overlayIcons);
		
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Runs on a worker thread started by a click. It loads the image afresh each time, so effects
	 * apply to the original rather than stacking on the last result. The click listener has
	 * already cleared the view, so the old preview can be recycled here.
	 */
	private void applyEffects() {
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		
		try {
			previewBitmap = BitmapLoader.decodeUri(getContext(), imageUri, previewHeight, previewWidth);
		} catch (Exception e) {
			e.printStackTrace();
			
			// On a load failure appliedSettings keeps its old values, so tapping the same
			// thumbnail again retries.
			Message msg = handler.obtainMessage(-1);
			msg.obj = e;
			handler.sendMessage(msg);
			return;
		}

		// With no effect and no overlay, the fresh load is shown as is.
		if (settings.type != EffectType.NONE || settings.overlayIndex != -1) {
			Bitmap b = previewBitmap;
			previewBitmap = Effects.applyEffect(previewBitmap, settings);
			if (b != previewBitmap) b.recycle();
		}
		
		// Recorded before message 1 re-enables clicks, so a click never compares against stale
		// values.
		appliedSettings.type = settings.type;
		appliedSettings.overlayIndex = settings.overlayIndex;
		handler.sendEmptyMessage(1);
	}
	
	private AdapterView.OnItemClickListener overlayClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (busy) return;
			
			// Position 0 is the none thumbnail, so position n selects overlay n-1; tapping
			// position 3 sets 2, which Effects reads from the file overlay_2.
			if (position == 0) settings.overlayIndex = -1;
			else settings.overlayIndex = position - 1;
			
			if (settings.overlayIndex != appliedSettings.overlayIndex) {
				busy = true;
				
				if (progressDialog == null || (!progressDialog.isShowing())) {
					progressDialog = ProgressDialog.show(EffectDialog.this.getContext(), "Processing...", "Please wait...");
				}
				
				// Cleared on the UI thread before the worker recycles the bitmap the view shows.
				previewView.setImageBitmap(null);
				new Thread(new Runnable() { public void run() { applyEffects(); }}).start();
			}
		}
	};
	
	private AdapterView.OnItemClickListener effectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (busy) return;
			
			// Positions 0–11 match the twelve effect icons; any other position leaves type
			// unchanged.
			switch (position) {
			case 0: settings.type = EffectType.NONE; break;
			case 1: settings.type = EffectType.EFFECT_1; break;
			case 2: settings.type = EffectType.EFFECT_2; break;
			case 3: settings.type = EffectType.EFFECT_3; break;
			case 4: settings.type = EffectType.EFFECT_4; break;
			case 5: settings.type = EffectType.EFFECT_5; break;
			case 6: settings.type = EffectType.EFFECT_6; break;
			case 7: settings.type = EffectType.EFFECT_7; break;
			case 8: settings.type = EffectType.EFFECT_8; break;
			case 9: settings.type = EffectType.EFFECT_9; break;
			case 10: settings.type = EffectType.EFFECT_10; break;
			case 11: settings.type = EffectType.EFFECT_11; break;
			}
			
			// Only the type is compared, so a tap on the effect already shown starts no work.
			if (settings.type != appliedSettings.type) {
				busy = true;
				
				if (progressDialog == null || (!progressDialog.isShowing())) {
					progressDialog = ProgressDialog.show(EffectDialog.this.getContext(), "Processing...", "Please wait...");
				}
				
				previewView.setImageBitmap(null);
				new Thread(new Runnable() { public void run() { applyEffects(); }}).start();
			}
		}
	};
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Presses are ignored while a click's worker runs, so OK and Cancel wait until the
			// current apply has finished.
			if (busy) return;
			
			if (v.getId() == R.id.BtnCancel) {
				dismiss();
			}
			else if (v.getId() == R.id.BtnOK) {
				// The callback runs before dismiss, while the dialog is still open.
				if (callback != null)
					callback.onEffectChosen(settings);
				
				dismiss();
			}
		}
	};
}
