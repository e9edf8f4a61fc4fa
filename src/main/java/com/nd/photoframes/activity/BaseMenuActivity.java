/*
 * Start screen that prepares storage paths, overlays, stamps and a copy of the bundled frames
 * file, then adds buttons that open the editor, gallery and camera. On each resume a one-shot
 * Timer scans FrameManager's frames off the UI thread. The scan counts downloaded frames and
 * queues download and status tasks for the rest. Download events from the event bus update the
 * same count. Both paths are synchronized on the activity and set initialized once at least one
 * frame is on disk, which posts MSG_INIT_DONE to show a toast. The task queue is started on resume
 * and stopped in finish.
 */
package com.nd.photoframes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nd.download.DownloadTask;
import com.nd.download.TaskQueue;
import com.nd.download.TaskQueue.DownloadEvent;
import com.nd.frames.core.FrameDownloadTask;
import com.nd.frames.core.FrameManager;
import com.nd.frames.core.FrameStatusTask;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.R;
import com.caldador.common.effects.Effects;
import com.caldador.common.error.ErrorEvent;
import com.caldador.common.io.FileUtils;
import com.caldador.common.stamps.StampManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseMenuActivity extends BaseActivity {

	private static final int MSG_INIT_DONE = 1;
	boolean initialized = false;

	protected String appFolder = "loveframes";
	protected String framesFileName = "frames.dat";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_base_menu);
		onPrepare();
		AppConfig.initPaths(appFolder);
		// AppConfig fields are static and shared; onResume repeats both steps, so the paths point
		// at this activity's appFolder each time the menu comes back.
		AppConfig.framesFilePath = AppConfig.baseDir + "/" + framesFileName;
		
		Effects.extractOverlays(getApplicationContext().getResources());
		showProgress("", getString(R.string.msg_initializing));
		StampManager.loadStamps(BaseMenuActivity.this);		
		
		// copy frames.dat
		try {
			String path = AppConfig.framesFilePath;
			// The asset is copied only when no file exists at the path, so an existing frames file
			// is never overwritten; a failed copy is posted as an ErrorEvent and startup carries
			// on.
			if (!FileUtils.exists(path)) {
				FileUtils.writeFile(path, FileUtils.readStream(getAssets().open(framesFileName)));
			}
		} catch (IOException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ErrorEvent(e));
		}
	
		handler.postDelayed(new Runnable() {
			public void run() {				
				addMenuButtons((ViewGroup) findViewById(R.id.RootView));
				onRelease();
			};
		}, 100);

	}

	protected void addMenuButtons (ViewGroup root) {
		View v = getLayoutInflater().inflate(R.layout.simple_menu, null);
		root.addView(v);
		
		View b;
		
		b = v.findViewById(R.id.btnStartEdit);
		b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseMenuActivity.this, BaseEditActivity.class));
			}
		});
		
		b = v.findViewById(R.id.btnGallery);
		b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseMenuActivity.this, BaseGalleryActivity.class));
			}
		});
		
		b = v.findViewById(R.id.btnCamera);
		b.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseMenuActivity.this, BaseCameraActivity.class));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Log.d("BaseMenuActivity", "onResume");
		AppConfig.initPaths(appFolder);
		AppConfig.framesFilePath = AppConfig.baseDir + "/" + framesFileName;
		AppConfig.unitSize = getResources().getDimensionPixelSize(R.dimen.size_unit);

		// FrameManager is touched and the frame scan runs on the Timer thread, 50ms after resume.
		// The timer is cancelled after its one task so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				FrameManager.getInstance();
				initData();					
			}				
		},50);	
		TaskQueue.getInstance().start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d("BaseMenuActivity", "onPause");
	}

	@Override
	public void finish() {
		Log.d("BaseMenuActivity", "finish");
		TaskQueue.getInstance().stop();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("BaseMenuActivity", "onDestroy");
	}

	private int loadedCount = 0;
	private synchronized void initData() {
		// Until a downloaded frame is found, every resume rescans and queues another download task
		// and status task for each missing frame.
		if (initialized) {
			return;
		}

		Log.d("BaseMenuActivity", "initData");
		try {

			List<FrameInfo> frames = FrameManager.getInstance().frames;
			for (int i = 0; i < frames.size(); i++) {
				FrameInfo f = frames.get(i);

				if (f.isDownloaded()) {
					loadedCount++;
					// Status 2 is set for a frame already on disk and 1 for one queued for
					// download.
					f.status = 2;
				} else {
					f.status = 1;
					TaskQueue.getInstance().add(new FrameDownloadTask(f));				
					TaskQueue.getInstance().add(new FrameStatusTask(f));
				}
			}

			// The check is needed here as well as in consumeFrameEvent, because a frame that is
			// already on disk never produces a download event.
			if (loadedCount>=1 && !initialized) {
				initialized = true;
				postMessage(MSG_INIT_DONE, null);
			}

		} catch (Exception e) {
			EventBus.getDefault().post(new ErrorEvent(e));
		}

	}

	public void onEvent(Object event) {
		if (consumeFrameEvent(event)) {
			return;
		}
		handleError(event);

	}

	private synchronized boolean consumeFrameEvent(Object event) {
		FrameInfo f = null;
		if (!(event instanceof DownloadEvent)) {
			return false;
		}

		// have been initialized already
		if (initialized) {
			// After initialization every download event is swallowed here, so handleError never
			// sees it.
			return true;
		}

		DownloadEvent de = (DownloadEvent) event;

		DownloadTask dt = de.task;
		if (dt instanceof FrameDownloadTask) {
			FrameDownloadTask fdt = (FrameDownloadTask) dt;
			f = fdt.frame;
		}

		if (dt instanceof FrameStatusTask) {
			f = ((FrameStatusTask) dt).frame;
		}

		// An event for any other task type, or for a frame still not on disk, adds nothing to the
		// count but is still consumed.
		if (f != null && f.isDownloaded()) {
			loadedCount++;
			f.status = 2;
		}

		if (loadedCount >= 1 && !initialized) {
			initialized = true;
			postMessage(MSG_INIT_DONE, null);
		}
		
		return true;
	}


	@Override
	public void handleUiMessage(Message msg) {
		switch(msg.what) {
			case MSG_INIT_DONE:
				Toast.makeText(BaseMenuActivity.this, "Finished Initializing!",
						Toast.LENGTH_LONG).show();
				break;
		}
	}
}
