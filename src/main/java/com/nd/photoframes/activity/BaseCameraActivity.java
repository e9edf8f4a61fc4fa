/*
 * Runs a camera screen that shows the live preview under a chosen frame picture and an editable
 * layer of text, balloon and sticker objects, then composes a framed photo. A tap in the frame
 * list loads that frame at screen size over the preview. Saving takes a picture, and its callback
 * writes the JPEG to the temp folder and hands it, the frame and the objects to a FrameRenderTask
 * on a worker thread. The rendered file name comes back through the message handler as what 12,
 * which opens the result activity and finishes this one. The camera is opened in onResume and
 * released in onPause, while download events from the event bus mark frames downloaded and refresh
 * the list.
 */
package com.nd.photoframes.activity;

import de.greenrobot.event.EventBus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nd.ballooncommon.BalloonObject;
import com.nd.ballooncommon.editor.BalloonEditorDialog;
import com.nd.download.DownloadTask;
import com.nd.download.TaskQueue;
import com.nd.frames.core.FrameDownloadTask;
import com.nd.frames.core.FrameManager;
import com.nd.frames.core.FrameRenderTask;
import com.nd.frames.core.FrameStatusTask;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.R;
import com.nd.photoframes.adapter.FrameAdapter;
import com.nd.photoframes.model.FrameBitmap;
import com.caldador.common.anim.AnimUtils;
import com.caldador.common.dialog.DialogHelper;
import com.caldador.common.drawable.DrawableObject;
import com.caldador.common.drawable.ObjectsView;
import com.caldador.common.drawable.ObjectSelectionListener;
import com.caldador.common.error.ErrorEvent;
import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.stamps.StampManager;
import com.caldador.common.stamps.StampOverlay;
import com.caldador.common.text.TextEditorDialog;
import com.caldador.common.text.TextObject;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Acts as the ObjectSelectionListener of its own ObjectsView, so selecting or clearing an object
 * slides the editing toolbar in or out.
 */
public class BaseCameraActivity extends BaseActivity implements ObjectSelectionListener {
    private static final String CLASS_NAME = BaseCameraActivity.class.getName();
    /**
     * Created on the first showFrameList and bound to the FrameManager's shared frames list, so
     * status changes made by handleDownloadEvent appear after notifyDataSetChanged.
     */
    private FrameAdapter frameAdapter;
    /**
     * List position of the frame last chosen; it is set just before loadFrame and read by the
     * picture callback to fetch the same frame for rendering.
     */
    private int selectedFrameIdx = NO_POSITION;
    /**
     * Frame list view
     */
    private ListView frameListView;
    /**
     * Selected frame image view
     */
    private ImageView selectedFrameView;
    /**
     * Screen configuration data.
     */
    private int screenWidth, screenHeight;
    /**
     * Screen-sized frame picture shown over the preview; null means no frame is on screen, which
     * blocks saving and lets the same list item be picked again.
     */
    private Bitmap selectedBitmap;
    /**
     * Passed to FrameRenderTask together with appName; both are protected so subclasses can set
     * their own values.
     */
    protected String albumName = "PhotoFrames";
    protected String appName = "PhotoFrames";

    /**
     * Initial custom control
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs_camera);
        //Register click event
        findViewById(R.id.BtnShowFrames).setOnClickListener(clickListener);
        onPrepare();
        //Init thumnails list view
        frameListView = (ListView) findViewById(R.id.ListThumbs);
        frameListView.setOnItemClickListener(itemClickListener);
        //Init select frame image view
        selectedFrameView = (ImageView) findViewById(R.id.selectedFrame);
        // The screen's pixel size becomes the bounds for decoding the on-screen frame picture in
        // loadFrame.
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        //Register event handler
        findViewById(R.id.BtnSave).setOnClickListener(clickListener);
        findViewById(R.id.BtnAddObject).setOnClickListener(clickListener);
        findViewById(R.id.BtnDelete).setOnClickListener(clickListener);
        findViewById(R.id.BtnMoveUp).setOnClickListener(clickListener);
        findViewById(R.id.BtnMoveDown).setOnClickListener(clickListener);
        findViewById(R.id.BtnEffect).setOnClickListener(clickListener);
        findViewById(R.id.BtnApply).setOnClickListener(clickListener);
        toolbarView = findViewById(R.id.PhotoToolbar);
        objectsView = (ObjectsView) findViewById(R.id.ObjecsView);
        final TypedValue out = new TypedValue();
        // The sticker_scale dimension resource is read as a raw float through TypedValue, then
        // used for each sticker bitmap load and passed to the renderer.
        getResources().getValue(R.dimen.sticker_scale, out, true);
        stickerScale = out.getFloat();

        // Probes the camera once; without one, the alert's button finishes the activity and no
        // preview or timer is set up.
        final boolean hasCamera = isCameraAvailable();
        if (!hasCamera) {
            DialogHelper.showAlert(this, "Error: Camera is not available on this device.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
        } else {
            // Added at child index 0 of the wrapper, so it is drawn beneath the wrapper's other
            // children.
            previewView = new CameraPreview(this);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            previewView.setLayoutParams(layoutParams);
            ((FrameLayout) findViewById(R.id.ImageWrapper)).addView(previewView, 0);
            // The 50 ms delay lets the first layout pass run, so the measured sizes read below are
            // set rather than zero. The body is posted back to the UI thread because it touches
            // views. The timer is cancelled after its one task so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showFrameList();
                            objectsView.setOnObjectSelected(BaseCameraActivity.this);
                            // The objects view's measured size becomes the shared canvas size,
                            // which is used for object placement, for the photo and frame loads
                            // and for the render scale ratio.
                            AppConfig.canvasWidth = objectsView.getViewWidth();
                            AppConfig.canvasHeight = objectsView.getViewHeight();
                            hideToolbar();
                            onRelease();
                        }
                    });

                }
            }, 50);
        }
    }

    /**
     * Fades the frame list in and asks AnimUtils to move the toolbar horizontally by minus the
     * list's width. When nothing is selected, the vertical start and distance both equal the
     * toolbar height and the pushed visibility is false, so the toolbar ends hidden.
     */
    private void showFrameList() {
        // Built once; later calls only show the existing list again.
        if (frameAdapter == null) {
            frameAdapter = new FrameAdapter(getApplicationContext(), FrameManager.getInstance().frames);
            frameListView.setAdapter(frameAdapter);
        }
        //Make it visible
        frameListView.setVisibility(View.VISIBLE);
        //Do the animation
        AnimUtils.animate(this, R.anim.fade_in, frameListView, 500L, null, new AnimUtils.AnimationListener() {

            @Override
            public void onAnimationEnd() {
                frameListView.setVisibility(View.VISIBLE);
            }
        });
        //Make toolbar hidden when no object is selected
        boolean toolbarVisible = true;
        int toolbarOffset = 0;
        // A negative selected index means no object is selected.
        if (objectsView.getSelectedObjectIdx() < 0) {
            toolbarOffset = toolbarView.getMeasuredHeight();
            toolbarVisible = false;
        }
        // animateToolbar's end callback pops this value and applies it as the toolbar's final
        // visibility.
        toolbarVisibleStack.push(toolbarVisible);
        animateToolbar(0, -frameListView.getMeasuredWidth(), toolbarOffset, toolbarOffset, toolbarVisible);
    }

    /**
     * OnClick event handler
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on the clicked view's id. Delete, Apply and Effect act only while an object
        // is selected, and Show Frames toggles the list by its current visibility.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.BtnShowFrames) {
                if (frameListView.getVisibility() == View.VISIBLE) {
                    hideFrameList();
                } else {
                    showFrameList();
                }
            } else if (v.getId() == R.id.BtnSave) {
                savePhoto();
            }
            if (v.getId() == R.id.BtnAddObject) {
                showAddObjectMenu();
            }
            if (v.getId() == R.id.BtnDelete) {
                if (objectsView.getSelectedObjectIdx() >= 0) {
                    confirmRemoveObject();
                }
            }
            if (v.getId() == R.id.BtnMoveUp) {
                moveObjectUp();
            }
            if (v.getId() == R.id.BtnMoveDown) {
                moveObjectDown();
            }
            if (v.getId() == R.id.BtnApply) {
                if (objectsView.getSelectedObjectIdx() >= 0) {
                    objectsView.clearSelection();
                }
            }
            if (v.getId() == R.id.BtnEffect) {
                if (objectsView.getSelectedObjectIdx() >= 0) {
                    editSelectedObject();
                }
            }
        }
    };

    /**
     * Opens the editor that matches the selected object's type, in edit mode. Objects that are
     * neither text nor balloon, such as stickers, are ignored, and the caller has already checked
     * that an object is selected.
     */
    private void editSelectedObject() {
        final DrawableObject obj = objectsView.getObjects().get(objectsView.getSelectedObjectIdx());
        if (obj.getType() == DrawableObject.Type.Text) {
            showTextEditor((TextObject) obj, false);
        } else if (obj.getType() == DrawableObject.Type.Balloon) {
            showBalloonEditor((BalloonObject) obj, false);
        }
    }

    /**
     * On Yes, removes the object at the selected index and then clears the selection; Cancel does
     * nothing.
     */
    public void confirmRemoveObject() {
        DialogHelper.showAlertWithLabels(this, getString(R.string.msg_confirm_remove_obj), getString(R.string.button_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Remove selected object
                objectsView.removeObject(objectsView.getSelectedObjectIdx());
                objectsView.clearSelection();
            }
        }, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Reordering is passed to ObjectsView only while an object is selected; otherwise the click is
     * ignored.
     */
    private void moveObjectUp() {
        if (objectsView.getSelectedObjectIdx() >= 0) {
            objectsView.moveObjectUp();
        }
    }

    private void moveObjectDown() {
        if (objectsView.getSelectedObjectIdx() >= 0) {
            objectsView.moveObjectDown();
        }
    }

    /**
     * Frame list item click handler
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // Tapping the frame that is already selected and shown does nothing. Since -1 is never
            // a list position, the first tap always proceeds.
            if (position != selectedFrameIdx || selectedBitmap == null) {
                // The item comes from the adapter, whose data is the FrameManager's frames list.
                final FrameInfo frame = (FrameInfo) frameListView.getAdapter().getItem(position);
                // A frame with status 1 is not loaded, and only an alert is shown;
                // handleDownloadEvent moves a downloaded frame to status 2.
                if (frame.status == 1) {
                    DialogHelper.showAlert(BaseCameraActivity.this, getString(R.string.msg_frame_downloading), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }, null);
                } else if (frame.isFree() || isProUnlocked()) {
                    selectedFrameIdx = position;
                    loadFrame(frame);
                } else {
                    DialogHelper.showAlertWithLabels(BaseCameraActivity.this, getString(R.string.msg_select_pro_frame), getString(R.string.button_upgrade_pro), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onUpgradeRequested();
                        }
                    }, getString(R.string.button_not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                }
            }
        }
    };

    /**
     * Listener handler the event when the picture is taken.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Runs after camera.takePicture with the JPEG bytes. A failure while saving or loading is
        // posted as an ErrorEvent, which onEventMainThread passes to handleError.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // The millisecond timestamp keeps the file names of successive saves apart.
                final String fileName = AppConfig.tempDir + "tmp_photoframes_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                //Save image to self folder
                final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileName));
                try {
                    outputStream.write(data);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                System.gc();
                // The photo is wrapped at canvas size and passed to the renderer as a one-item
                // list.
                final FrameBitmap photoBitmap = new FrameBitmap(fileName, AppConfig.canvasWidth, AppConfig.canvasHeight);
                final List<FrameBitmap> photoBitmaps = new ArrayList<FrameBitmap>();
                photoBitmaps.add(photoBitmap);
                // selectedFrameIdx is valid here because savePhoto needs a non-null
                // selectedBitmap, which only loadFrame sets, and loadFrame is reached only after
                // the index is assigned.
                final FrameInfo frame = (FrameInfo) frameListView.getAdapter().getItem(selectedFrameIdx);
                //Calculate scale ratio
                //Load frame image to detect its size
                final FrameBitmap frameBitmap = new FrameBitmap(frame.getFramePath(), AppConfig.canvasWidth, AppConfig.canvasHeight, FrameBitmap.LoadMode.LOAD_MIN);
                final Bitmap frameBmp = frameBitmap.getBitmap();
                final int frameWidth = frameBmp.getWidth();
                final int frameHeight = frameBmp.getHeight();
                frameBitmap.release();
                //Load image bounds
                final Point fullFrameSize = BitmapLoader.getImageSize(frame.getFramePath());
                // Ratio of full frame size to canvas along whichever side the loaded frame matches
                // exactly. For example, a 720-wide canvas, a 720-wide loaded frame and a 1440-wide
                // file give 1440 / 720 = 2.0; if neither side matches, the ratio stays 1.0.
                float scaleRatio = 1.0f;
                if (frameWidth == AppConfig.canvasWidth) {
                    scaleRatio = (float) fullFrameSize.x / AppConfig.canvasWidth;
                } else if (frameHeight == AppConfig.canvasHeight) {
                    scaleRatio = (float) fullFrameSize.y / AppConfig.canvasHeight;
                }
                // Rendering runs on its own thread. The result file name comes back as message 12,
                // which handleUiMessage turns into the result screen.
                final FrameRenderTask renderTask = new FrameRenderTask(frame, photoBitmaps, objectsView.getObjects(), scaleRatio, -1, stickerScale, false, albumName, appName, handler, BaseCameraActivity.this);
                // If rendering fails on the worker thread, the error is printed and posted as an
                // ErrorEvent, and no message 12 is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String fileName = renderTask.render();
                            postMessage(12, fileName);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new ErrorEvent(e));
                        }
                    }
                }).start();
            } catch (final Exception e) {
                // Catches failures in writing the file, loading the frame or building the task
                // before the worker thread starts.
                EventBus.getDefault().post(new ErrorEvent(e));
            }

        }
    };
    /**
     * Screen layout
     */
    ObjectsView objectsView;
    CameraPreview previewView;
    Camera camera;

    /**
     * Check that device has camera or not
     */
    private boolean isCameraAvailable() {
        try {
            // The camera is opened only as a test and released right away so onResume can open it
            // again; a null result or an exception both count as no camera.
            Camera c = Camera.open();
            if (c != null) {
                c.release();
                return true;
            }
        } catch (final Exception e) {
            // No camera is available.
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            //Get camera for preview
            camera = Camera.open();
            // Camera.open can return null or throw. On failure camera stays null, so savePhoto
            // shows its error instead of taking a picture. previewView is null when onCreate found
            // no camera.
            if (camera != null && previewView != null) {
                previewView.setCamera(camera);
            }
        } catch (final RuntimeException e) {
            Toast.makeText(BaseCameraActivity.this, "Error: Unable to open camera!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is detached before the camera is released, and the field is cleared so
        // savePhoto and the next onResume see no open camera.
        if (camera != null && previewView != null) {
            previewView.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the objects held by the objects view before the activity is destroyed.
        objectsView.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The image view is emptied before the frame bitmap is recycled, so it no longer refers to
        // the recycled bitmap.
        selectedFrameView.setImageDrawable(null);
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
        super.finish();
    }

    /**
     * On event handling event from download service
     *
     * @param event
     */
    public void onEventMainThread(final Object event) {
        // Receives events posted on the bus, on the main thread; anything that is not a download
        // event, such as an ErrorEvent, goes to handleError.
        if (!handleDownloadEvent(event)) {
            handleError(event);
        }
    }

    private boolean handleDownloadEvent(final Object event) {
        // Returns true for each DownloadEvent, even one whose task carries no frame, so those
        // events never reach handleError.
        boolean result = false;
        if (event instanceof TaskQueue.DownloadEvent) {
            result = true;
            final DownloadTask task = ((TaskQueue.DownloadEvent) event).task;
            FrameInfo frame = null;
            // Download tasks and status tasks both carry the frame they refer to; other task types
            // leave frame null.
            if (task instanceof FrameDownloadTask) {
                frame = ((FrameDownloadTask) task).frame;
            }

            if (task instanceof FrameStatusTask) {
                frame = ((FrameStatusTask) task).frame;
            }

            // Only a frame that reports itself downloaded is set to status 2, and the list is
            // redrawn. The adapter is still null if the list has never been shown.
            if (frame != null) {
                if (frame.isDownloaded()) {
                    frame.status = 2;
                    if (frameAdapter != null) {
                        frameAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Take a picture and save it with the selected frame
     */
    private void savePhoto() {
        // The checks run in order: a frame must be on screen, then the camera must be open, and
        // only then is the picture taken.
        if (selectedBitmap == null) {
            DialogHelper.showAlert(this, getString(R.string.msg_error_select_a_frame), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null);
        } else if (camera == null) {
            // The camera could not be opened on resume, so the frame stays and nothing is taken.
            Toast.makeText(this, "Error: Unable to open camera!", Toast.LENGTH_LONG).show();
        } else {
            // The on-screen frame is recycled and cleared before capture. The picture callback
            // loads the frame again from its path, so it does not need this bitmap.
            selectedFrameView.setImageDrawable(null);
            selectedBitmap.recycle();
            selectedBitmap = null;
            progressDialog = ProgressDialog.show(BaseCameraActivity.this, getString(R.string.msg_please_wait), getString(R.string.msg_saving));
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, pictureCallback);
        }
    }

    private void loadFrame(final FrameInfo frame) {
        try {
            // The previous frame bitmap is detached and recycled first, so only one screen-sized
            // frame bitmap is held at a time.
            if (selectedBitmap != null) {
                selectedFrameView.setImageBitmap(null);
                selectedBitmap.recycle();
                selectedBitmap = null;
            }
            // Decoded scaled against the screen size. On failure the error is posted and
            // selectedBitmap stays null, so saving remains blocked.
            selectedBitmap = BitmapLoader.loadScaled(frame.getFramePath(), screenWidth, screenHeight);
            selectedFrameView.setImageBitmap(selectedBitmap);
        } catch (final Exception e) {
            EventBus.getDefault().post(new ErrorEvent(e));
        }


    }

    /**
     * Mirror of showFrameList: fades the list out, deselects the Show Frames button and moves the
     * toolbar horizontally by plus the list's width, pushing the same selection-based visibility.
     */
    private void hideFrameList() {
        if (frameListView != null) {
            if (frameListView.getVisibility() == View.VISIBLE) {
                if (findViewById(R.id.BtnShowFrames) != null) {
                    findViewById(R.id.BtnShowFrames).setSelected(false);
                }

                frameListView.setVisibility(View.INVISIBLE);
                AnimUtils.animate(this, R.anim.fade_out, frameListView, 500L, null, new AnimUtils.AnimationListener() {

                    @Override
                    public void onAnimationEnd() {
                        frameListView.setVisibility(View.INVISIBLE);
                    }
                });
                //Make toolbar hidden when no object is selected
                boolean toolbarVisible = true;
                int toolbarOffset = 0;
                if (objectsView.getSelectedObjectIdx() < 0) {
                    toolbarOffset = toolbarView.getMeasuredHeight();
                    toolbarVisible = false;
                }
                toolbarVisibleStack.push(toolbarVisible);
                animateToolbar(0, frameListView.getMeasuredWidth(), toolbarOffset, toolbarOffset, toolbarVisible);
            }
        }
    }

    private void showAddObjectMenu() {
        // The quick-action menu is built once and reused; action ids 1, 2 and 3 map to text,
        // balloon and sticker in the switch below.
        if (actionMenu == null) {
            actionMenu = new QuickAction(this, 1);
            final ActionItem addText = new ActionItem(1, getString(R.string.action_add_text), getResources().getDrawable(R.drawable.text_icon));
            final ActionItem addBalloon = new ActionItem(2, getString(R.string.action_add_balloon), getResources().getDrawable(R.drawable.balloon_icon));
            final ActionItem addStamp = new ActionItem(3, getString(R.string.action_add_sticker), getResources().getDrawable(R.drawable.sticker_icon));
            actionMenu.addActionItem(addText);
            actionMenu.addActionItem(addBalloon);
            actionMenu.addActionItem(addStamp);
            //Setup listener for each menu item
            actionMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    switch (actionId) {
                        case 1:
                            addTextObject();
                            break;
                        case 2:
                            addBalloonObject();
                            break;
                        case 3:
                            addStampObject();
                            break;
                        default:
                            break;
                    }
                }
            });
            //Dismiss list
            actionMenu.setOnDismissListener(new QuickAction.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
        }
        actionMenu.show(findViewById(R.id.BtnAddObject), 1);
    }

    private void addTextObject() {
        // Starts from a sample object with default styling. The editor works on this object, and
        // on a type 0 result a separate TextObject is built from it and added.
        final TextObject textObject = new TextObject();
        textObject.setText(getString(R.string.sample_text));
        textObject.setTextColor(Color.BLACK);
        textObject.setBorderColor(Color.LTGRAY);
        textObject.setStrokeWidth(2);
        textObject.setTypeface(Typeface.DEFAULT);
        objectsView.clearSelection();
        //Show text editor screen
        showTextEditor(textObject, true);
    }

    private void showTextEditor(final TextObject textObject, final boolean isNew) {
        final TextEditorDialog editor = new TextEditorDialog(this, textObject, new TextEditorDialog.OnResultListener() {

            @Override
            public void onResult(int type, TextObject t) {
                // Only result type 0 applies the edit; any other type leaves the objects
                // unchanged.
                if (type == 0) {
                    //Add new text object to text list
                    if (isNew) {
                        //Create new text object
                        final TextObject newTO = new TextObject();
                        // The editor's values are copied field by field into the fresh object,
                        // which then gets a random spot and a fixed size.
                        newTO.setText(t.getText());
                        newTO.setTextColor(t.getTextColor());
                        newTO.setBorderColor(t.getBorderColor());
                        newTO.setStrokeWidth(t.getStrokeWidth());
                        newTO.setTypeface(t.getTypeface());
                        newTO.setTextStyle(t.getTextStyle());
                        // Places the object near the top-left corner. With a 720-pixel canvas,
                        // nextInt(180) + 10 gives x from 10 to 189; each canvas side must be at
                        // least 4 pixels, since nextInt needs a positive bound.
                        newTO.setPosition(new Random().nextInt(AppConfig.canvasWidth / 4) + 10,
                                new Random().nextInt(AppConfig.canvasHeight / 4) + 10);
                        // The size is 35 times AppConfig.unitSize.
                        newTO.setSize(AppConfig.unitSize * 35);
                        newTO.updateBounds();
                        objectsView.addObject(newTO);
                        objectsView.invalidate();
                    } else {
                        // Edit mode writes back into the currently selected object, so the
                        // selection must still point to the text object that was edited.
                        final TextObject selected = (TextObject) objectsView.getObjects().get(objectsView.getSelectedObjectIdx());
                        selected.setText(t.getText());
                        selected.setTextColor(t.getTextColor());
                        selected.setBorderColor(t.getBorderColor());
                        selected.setStrokeWidth(t.getStrokeWidth());
                        selected.setTypeface(t.getTypeface());
                        selected.setTextStyle(t.getTextStyle());
                        selected.updateBounds();
                        objectsView.invalidate();
                    }
                }
            }
        });
        editor.show();
    }

    private void addBalloonObject() {
        final BalloonObject obj = new BalloonObject();
        obj.setText(getString(R.string.sample_text));
        obj.setTypeface(Typeface.DEFAULT);
        objectsView.clearSelection();
        //Show balloon editor screen
        showBalloonEditor(obj, true);
    }

    private void showBalloonEditor(final BalloonObject balloon, final boolean isNew) {
        // Same flow as the text editor: type 0 applies the edit, a new balloon is a copy of the
        // edited one placed at a random spot, and an existing one has its fields replaced in
        // place.
        final BalloonEditorDialog editor = new BalloonEditorDialog(this, balloon, new BalloonEditorDialog.OnResultListener() {

            @Override
            public void onResult(int type, BalloonObject t) {
                if (type == 0) {
                    //Add new balloon object to object list
                    if (isNew) {
                        //Create new balloon object
                        final BalloonObject newBO = t.copy();
                        //Choose position for balloon
                        final int posx = new Random().nextInt(AppConfig.canvasWidth / 4) + 10;
                        // As for text, both coordinates fall within the top-left quarter of the
                        // canvas, offset by 10.
                        final int posy = new Random().nextInt(AppConfig.canvasHeight / 4) + 10;
                        newBO.setX(posx);
                        newBO.setY(posy);
                        newBO.updateBounds();
                        //Prepare object
                        newBO.refresh();
                        objectsView.addObject(newBO);
                        objectsView.invalidate();
                    } else {
                        // The selected object is cast to BalloonObject, which holds because
                        // editSelectedObject opens this editor only for balloon objects.
                        final BalloonObject selected = (BalloonObject) objectsView.getObjects().get(objectsView.getSelectedObjectIdx());
                        selected.setText(t.getText());
                        selected.setShape(t.getShape());
                        selected.setTextColor(t.getTextColorValue());
                        selected.setTypeface(t.typeface);
                        selected.setFillColor(t.fillColor);
                        selected.setBorderColor(t.getBorderColor());
                        selected.setBorderWidth(t.getBorderWidth());
                        selected.setFontSize(t.getFontSize());
                        selected.setStyle(t.getStyle());
                        selected.updateBounds();
                        //Prepare object
                        selected.refresh();
                        objectsView.invalidate();
                    }
                }
            }
        });
        editor.show();
    }

    private void addStampObject() {
        // The bottom panel is emptied and filled with the sticker picker; each stamp picked there
        // is added through addStamp.
        objectsView.clearSelection();
        //Show sticker panel
        final RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.BottomPanel);
        bottomPanel.removeAllViews();
        StampManager.showPanel(this, bottomPanel, new StampManager.OnStampSelectedListener() {
            @Override
            public void onStampSelected(StampManager.StampInfo stamp) {
                addStamp(stamp);
            }
        });
    }

    private void addStamp(StampManager.StampInfo info) {
        // The sticker bitmap is loaded at the activity's sticker scale, then placed at a random
        // point offset by 20 instead of 10.
        final StampOverlay overlay = new StampOverlay();
        overlay.setStamp(info);
        overlay.loadBitmap(stickerScale);
        //Choose position for sticker
        final int posx = new Random().nextInt(AppConfig.canvasWidth / 4) + 20;
        final int posy = new Random().nextInt(AppConfig.canvasHeight / 4) + 20;
        overlay.setPosition(posx, posy);
        overlay.updateBounds();
        objectsView.addObject(overlay);
    }

    /**
     * In portrait the toolbar moves horizontally by its measured width, and in landscape
     * vertically by its height. Both push true, so the end callback makes the toolbar visible.
     */
    private void showToolbar() {
        final View toolbar = findViewById(R.id.PhotoToolbar);
        if (AppConfig.isPortrait(this)) {
            toolbarVisibleStack.push(true);
            animateToolbar(toolbar.getMeasuredWidth(), 0, 0, 0, true);
        } else {
            toolbarVisibleStack.push(true);
            animateToolbar(0, 0, toolbar.getMeasuredHeight(), 0, true);
        }
    }

    /**
     * Reverse of showToolbar; it pushes false, so the toolbar is made invisible when the move
     * ends.
     */
    private void hideToolbar() {
        final View toolbar = findViewById(R.id.PhotoToolbar);
        if (AppConfig.isPortrait(this)) {
            toolbarVisibleStack.push(false);
            animateToolbar(0, toolbar.getMeasuredWidth(), 0, 0, false);
        } else {
            toolbarVisibleStack.push(false);
            animateToolbar(0, 0, 0, toolbar.getMeasuredHeight(), false);
        }
    }

    /**
     * Pending visibility for toolbar animations: each animateToolbar call is preceded by one push,
     * and each animation's end callback pops one value.
     */
    Stack<Boolean> toolbarVisibleStack = new Stack<Boolean>();
    View toolbarView;

    /**
     * Runs a 300 ms AnimUtils move of the toolbar. When the move ends, the popped stack value sets
     * the visibility, and the right margin is set by whether the frame list is showing.
     */
    private void animateToolbar(int startX, int distanceX, int startY, int distanceY, final boolean visible) {
        final View toolbar = findViewById(R.id.PhotoToolbar);
        AnimUtils.animate(toolbar, startX, distanceX, startY, distanceY, 300L, null, new AnimUtils.AnimationListener() {

            @Override
            public void onAnimationEnd() {
                toolbar.clearAnimation();
                if (!toolbarVisibleStack.pop()) {
                    toolbar.setVisibility(View.INVISIBLE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }
                // With the frame list showing, the toolbar's right margin is 0. With the list
                // hidden it is minus the list's width, so a 120-pixel list gives -120 and the
                // toolbar moves right by that amount.
                if (frameListView.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    toolbar.setLayoutParams(layoutParams);
                    toolbar.requestLayout();

                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    layoutParams.rightMargin = -frameListView.getMeasuredWidth();
                    toolbar.setLayoutParams(layoutParams);
                    toolbar.requestLayout();
                }
                toolbar.invalidate();
            }
        });
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Message 12 carries the rendered file name from the worker thread; it opens the result
        // screen and then finishes this activity, which also recycles any frame bitmap still held.
        switch (msg.what) {
            case 12:
                Log.d("CameraActivity", "Finished saving...file name = " + msg.obj);
                openResultActivity((String) msg.obj);
                finish();
                break;
            default:
                break;
        }
    }

    public void openResultActivity(String fileName) {
        // The rendered file path is passed under the IMAGE_DATA key.
        final Intent intent = new Intent(this, BaseResultActivity.class);
        intent.putExtra("IMAGE_DATA", fileName);
        startActivity(intent);
    }

    @Override
    public void onObjectSelectionChanged(int position) {
        // A negative position is treated as no selection, which hides the toolbar.
        if (position < 0) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Hook for subclasses; returning true here makes each frame selectable regardless of isFree.
     */
    protected boolean isProUnlocked() {
        return true;
    }

    /**
     * Hook for subclasses; it is empty here, so the Upgrade button has no effect.
     */
    protected void onUpgradeRequested() {

    }

    /**
     * Built on first use by showAddObjectMenu.
     */
    QuickAction actionMenu = null;
    /**
     * Float read from the sticker_scale resource in onCreate.
     */
    float stickerScale;
}
