/*
 * Runs a photo-frame editor screen. The user picks a frame thumbnail, adds photos from the gallery
 * or camera (cropped when a cropper is available), places text, balloon and sticker objects, and
 * saves. EditorSurfaceView holds the frame and photos, and ObjectsView holds the overlay objects.
 * Selection changes from both views come back here and show or hide the edit toolbar on phones, or
 * enable and disable its buttons on tablets. Worker threads report back through the inherited
 * postMessage and handleUiMessage pair, or by posting an ErrorEvent to EventBus.
 */
package com.nd.photoframes.activity;

import afzkl.development.mColorPicker.ColorPickerDialog;
import afzkl.development.mColorPicker.views.ColorPickerView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.nd.download.DownloadTask;
import com.nd.download.TaskQueue.DownloadEvent;
import com.nd.ballooncommon.BalloonObject;
import com.nd.ballooncommon.editor.BalloonEditorDialog;
import com.nd.frames.core.FrameDownloadTask;
import com.nd.frames.core.FrameManager;
import com.nd.frames.core.FrameRenderTask;
import com.nd.frames.core.FrameStatusTask;
import com.nd.frames.js.FrameInfo;
import com.nd.photoframes.R;
import com.nd.photoframes.adapter.FrameAdapter;
import com.nd.photoframes.model.FrameBitmap;
import com.nd.photoframes.view.EditorSurfaceView;
import com.caldador.common.util.AppUtils;
import com.caldador.common.anim.AnimUtils;
import com.caldador.common.bitmap.BitmapLoader;
import com.caldador.common.graphics.ScreenInfo;
import com.caldador.common.dialog.DialogHelper;
import com.caldador.common.drawable.DrawableObject;
import com.caldador.common.drawable.ObjectFactory;
import com.caldador.common.drawable.ObjectSelectionListener;
import com.caldador.common.drawable.ObjectsView;
import com.caldador.common.effects.EffectDialog;
import com.caldador.common.effects.EffectSettings;
import com.caldador.common.error.ErrorEvent;
import com.caldador.common.io.FileUtils;
import com.caldador.common.stamps.StampManager;
import com.caldador.common.stamps.StampOverlay;
import com.caldador.common.text.TextEditorDialog;
import com.caldador.common.text.TextObject;
import com.caldador.common.view.HorizontalListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Listens to photo selection from EditorSurfaceView and object selection from ObjectsView.
 * progressDialog, handler, postMessage, handleError, onPrepare and onRelease are inherited.
 * Subclasses can change savePrefix, saveSuffix, isProUser and onUpgradeToPro.
 */
public class BaseEditActivity extends BaseActivity implements EditorSurfaceView.PhotoSelectListener, ObjectSelectionListener  {
	/**
	 * Request codes for the gallery, camera and crop activities; onActivityResult matches on them.
	 */
	public static final int REQUEST_PICK_PHOTO = 1;
	public static final int REQUEST_CAPTURE_PHOTO = 2;
	public static final int REQUEST_CROP_PHOTO = 3;

	private static final String TAG = BaseEditActivity.class.getName();

	private EditorSurfaceView editorView;

	private HorizontalListView horizontalThumbs = null;
	private ListView listThumbs = null;
	private Button showFramesButton = null;
	private FrameAdapter thumbAdapter;
	/**
	 * The URI most recently passed to cropPhoto.
	 */
	private Uri sourceUri;
	/**
	 * Target file for the camera or the cropper. cropPhoto replaces it with a fresh temp file,
	 * which is why the crop result is read from here. It is kept in onSaveInstanceState so it
	 * survives the activity being recreated while the other app runs.
	 */
	private Uri outputUri;
	/**
	 * Both menus are built on first use and then reused.
	 */
	QuickAction photoMenu = null;
	QuickAction objectMenu = null;

	/**
	 * Every animateToolbar call is preceded by exactly one push, and its end callback pops one
	 * value to decide the final visibility. Pops happen in finish order and take the newest value
	 * first.
	 */
	Stack<Boolean> toolbarStates = new Stack<Boolean>();

	protected String savePrefix = "PhotoFrames";
	protected String saveSuffix = "PhotoFrames";
	protected String savedFileName;
	/**
	 * Fill colour of the editor canvas. It is saved under BG_COLOR, changed by the colour picker
	 * and passed to the renderer.
	 */
	int backgroundColor = Color.WHITE;

	/**
	 * Written from the timer thread in onCreate. Until that runs it stays false, so the add-photo
	 * button goes straight to the gallery.
	 */
	protected boolean hasCamera = false;

	ObjectsView objectsView;

	/**
	 * Its measured size gives the offsets used when the thumbnail list slides in and out.
	 * animateToolbar looks up the same view again by id.
	 */
	View photoToolbar;

	/**
	 * Scale passed to StampOverlay.loadBitmap and to FrameRenderTask. It starts from a dimen
	 * resource and is replaced in every onResume.
	 */
	float stickerScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate!!");

        // Only the phone layout has the frames toggle button, so showFramesButton is null on
        // tablets and later uses check for null.
        if (!AppConfig.useTabletLayout) {
		    setContentView(R.layout.activity_base_edit);

            showFramesButton = (Button)findViewById(R.id.BtnShowFrames);
            showFramesButton.setOnClickListener(toolbarClickListener);
            showFramesButton.setSelected(true);
        } else {
            setContentView(R.layout.activity_base_edit_tablet);
        }

        // Runs once the layout is inflated and before any button is wired. Its counterpart
        // onRelease runs after the deferred setup below.
        onPrepare();

        findViewById(R.id.BtnAddPhoto).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnDelete).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnMoveUp).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnMoveDown).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnEffect).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnApply).setOnClickListener(toolbarClickListener);
		findViewById(R.id.BtnAddObject).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnSave).setOnClickListener(toolbarClickListener);
        findViewById(R.id.BtnBackground).setOnClickListener(toolbarClickListener);

		editorView = (EditorSurfaceView)findViewById(R.id.editorView);
        editorView.setPhotoSelectListener(this);
        editorView.setBgColor(backgroundColor);

		photoToolbar = findViewById(R.id.PhotoToolbar);

		objectsView = (ObjectsView)findViewById(R.id.ObjecsView);

		// getFloat reads the raw value, so the sticker_scale resource must be stored as a float,
		// not as a dimension with units.
		TypedValue typedValue = new TypedValue();
		getResources().getValue(R.dimen.sticker_scale, typedValue, true);
		stickerScale = typedValue.getFloat();

		// Rebuilds saved objects and pulls those lying past the canvas edges back inside
		objectsView.setObjectFactory(new ObjectFactory() {

			@Override
			public DrawableObject create(JsonObject obj) {
				// Stays null for any type other than text, balloon or stamp.
				DrawableObject object = null;

				// Gson's get returns null for a missing key, so an entry without "type" makes
				// getAsString throw.
				String type = obj.get("type").getAsString();

				if ("text".equals(type)) {
					TextObject textObject = new TextObject();
					textObject.fromJson(obj);

					// A null or empty font name keeps the default face. Otherwise the file is
					// loaded from assets/fonts, and a name missing there makes createFromAsset
					// fail.
					Typeface typeface = Typeface.DEFAULT;

					if (textObject.getFontName() != null && !"".equals(textObject.getFontName())) {
						typeface = Typeface.createFromAsset(getAssets(), "fonts/" + textObject.getFontName());
					}

					textObject.setTypeface(typeface);

					float x = textObject.getX();
					float y = textObject.getY();

					// Worked example: with canvasWidth = 1000, a 200-wide object at x = 1050
					// moves to 1000 - 200 - 30 = 770. Coordinates below the limit are kept as
					// loaded.
					if (textObject.getX() >= AppConfig.canvasWidth) {
						x = AppConfig.canvasWidth - textObject.getBounds().width() - 30;
					}

					// Same rule vertically: with canvasHeight 600, a 40-tall object at y = 650
					// moves to 600 - 40 - 30 = 530.
					if (textObject.getY() >= AppConfig.canvasHeight) {
						y = AppConfig.canvasHeight - textObject.getBounds().height() - 30;
					}

					// Bounds are recomputed after the move so hit testing follows the new
					// position.
					textObject.setPosition(x, y);

					textObject.updateBounds();

					object = textObject;
				} else if ("balloon".equals(type)) {
					BalloonObject balloonObject = new BalloonObject();
					balloonObject.fromJson(obj);

					Typeface typeface = Typeface.DEFAULT;

					if (balloonObject.getFontName() != null && !"".equals(balloonObject.getFontName())) {
						typeface = Typeface.createFromAsset(getAssets(), "fonts/" + balloonObject.getFontName());
					}

					balloonObject.setTypeface(typeface);

					if (balloonObject.getX() >= AppConfig.canvasWidth) {
						balloonObject.setX(AppConfig.canvasWidth - balloonObject.getBounds().width() - 30);
					}

					if (balloonObject.getY() >= AppConfig.canvasHeight) {
						balloonObject.setY(AppConfig.canvasHeight - balloonObject.getBounds().height() - 30);
					}

					balloonObject.updateBounds();
					balloonObject.refresh();

					object = balloonObject;
				} else if ("stamp".equals(type)) {
					StampOverlay overlay = new StampOverlay();
					overlay.fromJson(obj);
					overlay.loadBitmap(stickerScale);
					overlay.updateBounds();

					float x = overlay.getX();
					float y = overlay.getY();

					if (overlay.getX() >= AppConfig.canvasWidth) {
						x = AppConfig.canvasWidth - overlay.getBounds().width() - 30;
					}

					if (overlay.getY() >= AppConfig.canvasHeight) {
						y = AppConfig.canvasHeight - overlay.getBounds().height() - 30;
					}

					// translate keeps the restored scale, which setPosition would drop.
					overlay.translate(x - overlay.getX(), y - overlay.getY());

					object = overlay;
				}

				return object;
			}
		});

		// The camera probe runs on the Timer's thread. The UI work is posted back with
		// runOnUiThread because views may only be touched on the main thread. The timer is
		// cancelled after its one task so its thread ends.
		final Timer timer  = new Timer();
		// Runs once, 50 ms after scheduling.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				hasCamera = hasCameraHardware();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // Builds the thumbnail list for the current orientation on this first
                        // call. The object selection listener is attached only now, after the list
                        // exists.
                        showThumbList();
                        objectsView.setOnObjectSelected(BaseEditActivity.this);

                        // The editor starts with nothing selected: tablets disable the edit
                        // buttons, and phones slide the toolbar away.
                        if (AppConfig.useTabletLayout) {
                            setEditButtonsEnabled(false);
                        } else {
                            hideToolbar();
                        }
						// Hands control back to the inherited onRelease once the initial UI is in
						// place.
						onRelease();
					}
				});
			}
		}, 50);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume!!!!");

		// Overrides the dimen value on every resume, so stickers added later use screenWidth or
		// screenHeight divided by screen density, depending on orientation.
		if (AppConfig.isPortrait(this)) {
			// For example, screenWidth 1080 with density 3 gives 360.
			stickerScale = (float) AppConfig.screenWidth / ScreenInfo.density;
		} else {
			stickerScale = (float) AppConfig.screenHeight / ScreenInfo.density;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause!!!!");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy!!!!");

		editorView.clear();
		objectsView.clear();

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outputUri != null) {
			outState.putString("OUTPUT_URI", outputUri.getPath());
		}

		outState.putInt("BG_COLOR", backgroundColor);
		editorView.saveState(outState);
		objectsView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String outputUriPath = savedInstanceState.getString("OUTPUT_URI");

		if (outputUriPath != null && !"".equals(outputUriPath)) {
			outputUri = Uri.fromFile(new File(outputUriPath));
		}

		backgroundColor = savedInstanceState.getInt("BG_COLOR", backgroundColor);
		editorView.setBgColor(backgroundColor);
		editorView.restoreState(savedInstanceState);
		objectsView.restoreState(savedInstanceState);
	}

	/**
	 * EventBus calls methods with this name on the main thread. Download events are tried first,
	 * and every other event is passed to the inherited handleError.
	 */
	public void onEventMainThread(Object event) {
		boolean handledDownloadEvent = handleDownloadEvent(event);

		if (!handledDownloadEvent) {
			boolean handledErrorEvent = handleError(event);

			if (!handledErrorEvent) {

			}
		}
	}

	/**
	 * Returns true for every DownloadEvent, even when its task is neither a FrameDownloadTask nor
	 * a FrameStatusTask, so those events never reach handleError. A downloaded frame gets status
	 * 2, and the adapter, which shares FrameManager's list, redraws.
	 */
	private boolean handleDownloadEvent(Object event) {
		if (event instanceof DownloadEvent) {
			DownloadTask task = ((DownloadEvent)event).task;
			FrameInfo frameInfo = null;

			if (task instanceof FrameDownloadTask) {
				frameInfo = ((FrameDownloadTask) task).frame;
			}

			if (task instanceof FrameStatusTask) {
				frameInfo = ((FrameStatusTask) task).frame;
			}

			if (frameInfo != null && frameInfo.isDownloaded()) {
				frameInfo.status = 2;

				if (thumbAdapter != null) {
					thumbAdapter.notifyDataSetChanged();
				}
			}

			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_PICK_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						Uri sourceUri = null;

						// Before KitKat the image URI comes from getData. If that is missing, the
						// action string is parsed as a URI, and a parse failure leaves sourceUri
						// null so nothing loads.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							sourceUri = data.getData();

							if (sourceUri == null) {
								try {
									sourceUri = Uri.parse(data.getAction());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							sourceUri = data.getData();
							int takeFlags = data.getFlags();
							// Only the read and write grant bits are kept. For example, flags 0x43
							// become 0x03 before being passed to takePersistableUriPermission.
							takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							getContentResolver().takePersistableUriPermission(sourceUri, takeFlags);

							// The content URI is turned into a file: URI, because loadPhotoFromUri
							// and cropPhoto work from plain file paths.
							sourceUri = Uri.fromFile(new File(FileUtils.getPath(getApplicationContext(), sourceUri)));
						}

						if (sourceUri != null) {
							boolean isCropped = cropPhoto(sourceUri);

							if (!isCropped) {
								loadPhotoFromUri(sourceUri);
							}
						}
					}
				}
				break;

			case REQUEST_CAPTURE_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					// outputUri was set by takePhoto just before the camera was launched.
					Uri sourceUri = outputUri;
					boolean isCropped = cropPhoto(sourceUri);

					if (!isCropped) {
						loadPhotoFromUri(sourceUri);
					}
				}

				break;

			case REQUEST_CROP_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					loadPhotoFromUri(outputUri);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Acts only while a photo shape is selected. The dialog previews the photo's file, and the
	 * chosen settings are applied on a worker thread.
	 */
	private void applyEffect() {
		if (editorView.getSelectedShapeIdx() >= 0) {
			final int selectedIdx = editorView.getSelectedShapeIdx();
			final FrameBitmap frameBitmap = editorView.getShape(selectedIdx);
			File photoFile = new File(frameBitmap.getPath());

			Uri sourceUri = Uri.fromFile(photoFile);

			if (sourceUri != null) {
				EffectDialog dialog = new EffectDialog(this, sourceUri, null, new EffectDialog.EffectCallback() {
					@Override
					public void onEffectChosen(final EffectSettings settings) {
						// The effect is applied off the UI thread. Message 10 then makes
						// handleUiMessage redraw editorView on the main thread.
						progressDialog = ProgressDialog.show(BaseEditActivity.this, "", getString(R.string.msg_applying_effect));

						new Thread(new Runnable() {
							@Override
							public void run() {
								// A NONE type together with overlay index -1 clears the effect.
								// Any other choice is stored on the photo.
								if (settings.type == EffectSettings.EffectType.NONE && settings.overlayIndex == -1) {
									frameBitmap.setEffect(null);
								} else {
									frameBitmap.setEffect(settings);
								}

								postMessage(10, null);
							}
						}).start();
					}
				});

				dialog.show();
			}
		}
	}

	/**
	 * A selected photo takes precedence over a selected object. moveDown, delete, apply and the
	 * effect button use the same order.
	 */
	private void moveUp() {
		if (editorView.getSelectedShapeIdx() >= 0) {
			editorView.moveShapeUp();
		} else if (objectsView.getSelectedObjectIdx() >= 0) {
			objectsView.moveObjectUp();
		}
	}

	private void moveDown() {
		if (editorView.getSelectedShapeIdx() >= 0) {
			editorView.moveShapeDown();
		} else if (objectsView.getSelectedObjectIdx() >= 0) {
			objectsView.moveObjectDown();
		}
	}

	/**
	 * Removes whatever photo is selected when Yes is tapped. Cancel does nothing.
	 */
	private void confirmRemovePhoto() {
		DialogHelper.showAlertWithLabels(this, getString(R.string.msg_confirm_remove_photo),
				getString(R.string.button_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editorView.removeSelectedPhoto();
					}
				}, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * The index is read inside the Yes handler, before clearSelection, so the object selected at
	 * that moment is the one removed.
	 */
	public void confirmRemoveObject() {
		DialogHelper.showAlertWithLabels(this, getString(R.string.msg_confirm_remove_obj),
				getString(R.string.button_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
	 * Each colour the picker reports is stored and drawn at once. No earlier colour is kept to go
	 * back to.
	 */
	public void showBackgroundColorPicker() {
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, backgroundColor,
				new ColorPickerView.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						backgroundColor = color;
						editorView.setBgColor(backgroundColor);
						editorView.invalidate();
					}
				});

		colorPickerDialog.show();
	}

	/**
	 * Callers check for a selected object first. Stamps match neither type, so they have no editor
	 * and nothing happens.
	 */
	private void editSelectedObject() {
		DrawableObject object = objectsView.getObjects().get(objectsView.getSelectedObjectIdx());

		if (object.getType() == DrawableObject.Type.Text) {
			showTextEditor((TextObject)object, false);
		} else if (object.getType() == DrawableObject.Type.Balloon) {
			showBalloonEditor((BalloonObject)object, false);
		}
	}

	/**
	 * Action ids 1, 2 and 3 map to text, balloon and sticker. Portrait and landscape use different
	 * show overloads anchored on the same button.
	 */
	private void showAddObjectMenu() {
		if (objectMenu == null) {
			objectMenu = new QuickAction(this, 1);

			ActionItem actionTextObject = new ActionItem(1, getString(R.string.action_add_text), getResources().getDrawable(R.drawable.text_icon));

			ActionItem actionBalloonObject = new ActionItem(2, getString(R.string.action_add_balloon), getResources().getDrawable(R.drawable.balloon_icon));

			ActionItem actionStampObject = new ActionItem(3, getString(R.string.action_add_sticker), getResources().getDrawable(R.drawable.sticker_icon));

			objectMenu.addActionItem(actionTextObject);
			objectMenu.addActionItem(actionBalloonObject);
			objectMenu.addActionItem(actionStampObject);

			objectMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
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
							showStampPicker();
							break;
					}
				}
			});

			objectMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}

		if (AppConfig.isPortrait(this)) {
			objectMenu.show(findViewById(R.id.BtnAddObject));
		} else {
			objectMenu.show(findViewById(R.id.BtnAddObject), 1);
		}
	}

	/**
	 * Builds a template for the editor dialog. Nothing is added to the canvas until the dialog
	 * returns result 0, and the selection is cleared so the dialog works on a new object.
	 */
	private void addTextObject() {
		TextObject textObject = new TextObject();
		textObject.setText(getString(R.string.sample_text));
		textObject.setTextColor(Color.BLACK);
		textObject.setBorderColor(Color.LTGRAY);
		textObject.setAlignment(TextObject.ALIGN_CENTER);

		Typeface typeface = Typeface.DEFAULT;

		textObject.setTypeface(typeface);

		objectsView.clearSelection();

		showTextEditor(textObject, true);
	}

	/**
	 * Only result code 0 changes anything. A new object is rebuilt field by field from the
	 * dialog's result. An edit copies those fields onto the currently selected object and keeps
	 * its position and size, so the selection must not change while the dialog is open.
	 */
	private void showTextEditor(final TextObject inObject, final boolean isNew) {
		TextEditorDialog dialog = new TextEditorDialog(this, inObject, new TextEditorDialog.OnResultListener() {
			@Override
			public void onResult(int resultCode, TextObject textObject) {
				if (resultCode == 0) {
					if (isNew) {
						TextObject object = new TextObject();
						object.setText(textObject.getText());
						object.setTextColor(textObject.getTextColor());
						object.setBorderColor(textObject.getBorderColor());
						object.setTypeface(textObject.getTypeface());
						object.setAlignment(textObject.getAlignment());
						object.setFontName(textObject.getFontName());
						// Random start inside the top-left quarter. With unitSize 2 and
						// canvasWidth 800, x falls in [20, 220). nextInt needs a positive bound,
						// so canvasWidth and canvasHeight must be at least 4.
						object.setPosition(10 * AppConfig.unitSize + new Random().nextInt(AppConfig.canvasWidth / 4),
								10 * AppConfig.unitSize + new Random().nextInt(AppConfig.canvasHeight / 4));
						// For example, unitSize 2 gives size 70.
						object.setSize(35 * AppConfig.unitSize);
						object.updateBounds();

						objectsView.addObject(object);
						objectsView.invalidate();
					} else {
						TextObject object = (TextObject)objectsView.getObjects().get(objectsView.getSelectedObjectIdx());

						object.setText(textObject.getText());
						object.setTextColor(textObject.getTextColor());
						object.setBorderColor(textObject.getBorderColor());
						object.setTypeface(textObject.getTypeface());
						object.setAlignment(textObject.getAlignment());
						object.setFontName(textObject.getFontName());
						object.updateBounds();

						objectsView.invalidate();
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Starts from sample text and the default face, then hands off to the balloon editor as a new
	 * object.
	 */
	private void addBalloonObject() {
		BalloonObject balloonObject = new BalloonObject();
		balloonObject.setText(getString(R.string.sample_text));
		balloonObject.setTypeface(Typeface.DEFAULT);

		objectsView.clearSelection();

		showBalloonEditor(balloonObject, true);
	}

	/**
	 * New balloons are a copy of the dialog's object, placed at a random spot in the top-left
	 * quarter. Edits copy the text, style, padding, rotation and left position onto the selected
	 * balloon, then recompute its bounds and refresh it.
	 */
	private void showBalloonEditor(final BalloonObject inObject, final boolean isNew) {
		BalloonEditorDialog dialog = new BalloonEditorDialog(this, inObject, new BalloonEditorDialog.OnResultListener() {
			@Override
			public void onResult(int resultCode, BalloonObject obj) {
				if (resultCode == 0) {
					if (isNew) {
						BalloonObject balloon = obj.copy();

						// Same placement range as new text objects, so canvasWidth and
						// canvasHeight divided by 4 must be positive.
						int x = 10 * AppConfig.unitSize + new Random().nextInt(AppConfig.canvasWidth / 4);
						int y = 10 * AppConfig.unitSize + new Random().nextInt(AppConfig.canvasHeight / 4);

						balloon.setX(x);
						balloon.setY(y);
						balloon.updateBounds();
						balloon.refresh();

						objectsView.addObject(balloon);
						objectsView.invalidate();
					} else {
						BalloonObject balloon = (BalloonObject)objectsView.getObjects().get(objectsView.getSelectedObjectIdx());
						balloon.setText(obj.getText());
						balloon.setX(obj.getLeft());
						balloon.setTextColor(obj.getTextColorValue());
						balloon.setTypeface(obj.typeface);
						balloon.setBorderColor(obj.borderColor);
						balloon.setFontSize(obj.getFontSize());
						balloon.setPadding(obj.getPadding());
						balloon.setRotation(obj.getRotation());
						balloon.setFontName(obj.getFontName());

						balloon.updateBounds();
						balloon.refresh();

						objectsView.invalidate();
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Both selections are cleared first, and BottomPanel's children are replaced by the sticker
	 * panel. Every stamp chosen there is passed to addStamp.
	 */
	private void showStampPicker() {
		editorView.clearShapeSelection(true);
		objectsView.clearSelection();

		RelativeLayout bottomPanel = (RelativeLayout)findViewById(R.id.BottomPanel);
		bottomPanel.removeAllViews();

		StampManager.showPanel(this, bottomPanel, new StampManager.OnStampSelectedListener() {
			@Override
			public void onStampSelected(StampManager.StampInfo info) {
				addStamp(info);
			}
		});
	}

	/**
	 * The bitmap is loaded at the current stickerScale before the bounds are computed. The random
	 * offset starts at 20 units: with unitSize 2 and canvasWidth 800, x falls in [40, 240).
	 */
	private void addStamp(StampManager.StampInfo info) {
		StampOverlay stamp = new StampOverlay();
		stamp.setStamp(info);
		stamp.loadBitmap(stickerScale);
		stamp.setPosition(20 * AppConfig.unitSize + new Random().nextInt(AppConfig.canvasWidth / 4),
				20 * AppConfig.unitSize + new Random().nextInt(AppConfig.canvasHeight / 4));
		stamp.updateBounds();
		objectsView.addObject(stamp);
	}

	/**
	 * Requires a selected frame and at least one photo. Otherwise it shows an alert and returns
	 * before the progress dialog appears.
	 */
	private void saveResult() {
		if (editorView.getSelectedFrame() == null) {
			DialogHelper.showAlert(this, getString(R.string.msg_error_select_a_frame),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, null);
			return;
		}

		if (editorView.getPhotos().isEmpty()) {
			DialogHelper.showAlert(this, getString(R.string.msg_error_add_a_photo),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, null);
			return;
		}

		progressDialog = ProgressDialog.show(this, getString(R.string.msg_please_wait),
				getString(R.string.msg_saving));

		try {
			// The on-screen frame composite is measured to compare its edges with the canvas size
			// below.
			Bitmap resultImage = editorView.getFramePhoto().getBitmap();
			int w = resultImage.getWidth();
			int h = resultImage.getHeight();

			Point frameSize = BitmapLoader.getImageSize(editorView.getSelectedFrame().getFramePath());
			float scale = 1;

			// Scale maps the on-screen frame size to the full-size frame image. In portrait the
			// height is compared with canvasWidth; in landscape the width is. For example, if
			// canvasWidth were 800 and the frame image were 2000 tall, scale would be 2.5. If no
			// edge matches, scale stays 1.
			if (AppConfig.isPortrait(this)) {
				if (h == AppConfig.canvasWidth) {
					scale = (float) frameSize.y / AppConfig.canvasWidth;
				} else if (w == AppConfig.canvasHeight) {
					scale = (float) frameSize.x / AppConfig.canvasHeight;
				}
			} else {
				if (w == AppConfig.canvasWidth) {
					scale = (float) frameSize.x / AppConfig.canvasWidth;
				} else if (h == AppConfig.canvasHeight) {
					scale = (float) frameSize.y / AppConfig.canvasHeight;
				}
			}

			resetEditor();

			// render runs off the UI thread. On success, message 12 carries the file name to
			// handleUiMessage. On failure, an ErrorEvent goes to EventBus, and onEventMainThread
			// passes it to handleError.
			final FrameRenderTask renderTask = new FrameRenderTask(editorView.getSelectedFrame(),
					editorView.getPhotos(), objectsView.getObjects(), scale, backgroundColor,
					stickerScale, AppConfig.isPortrait(this), savePrefix, saveSuffix, handler, this);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String fileName = renderTask.render();
						postMessage(12, fileName);
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().post(new ErrorEvent(e));
					}
				}
			}).start();
		} catch (Exception e) {
			EventBus.getDefault().post(new ErrorEvent(e));
		}
	}

	/**
	 * Actually opens the camera to test for one. Any exception, such as no camera, no permission
	 * or the camera being in use, counts as no camera. A camera that opens is released at once so
	 * it stays free.
	 */
	private boolean hasCameraHardware() {
		try {
			Camera c = Camera.open();

			if (c != null) {
				c.release();
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * One listener serves every toolbar button. Each if tests a different id, so at most one
	 * branch runs per click.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.BtnShowFrames) {
				if (isThumbListVisible()) {
					hideThumbList();
				} else {
					showThumbList();
				}
			}

			if (v.getId() == R.id.BtnAddPhoto) {
				showAddPhotoMenu();
			}

			if (v.getId() == R.id.BtnDelete) {
				if (editorView.getSelectedShapeIdx() >= 0) {
					confirmRemovePhoto();
				} else if (objectsView.getSelectedObjectIdx() >= 0) {
					confirmRemoveObject();
				}
			}

			if (v.getId() == R.id.BtnMoveUp) {
				moveUp();
			}

			if (v.getId() == R.id.BtnMoveDown) {
				moveDown();
			}

			if (v.getId() == R.id.BtnApply) {
				if (editorView.getSelectedShapeIdx() >= 0) {
					editorView.clearShapeSelection(true);
				} else if (objectsView.getSelectedObjectIdx() >= 0) {
					objectsView.clearSelection();
				}
			}

			if (v.getId() == R.id.BtnEffect) {
				if (editorView.getSelectedShapeIdx() >= 0) {
					applyEffect();
				} else if (objectsView.getSelectedObjectIdx() >= 0) {
					editSelectedObject();
				}
			}

			if (v.getId() == R.id.BtnAddObject) {
				showAddObjectMenu();
			}

			if (v.getId() == R.id.BtnSave) {
				saveResult();
			}

			if (v.getId() == R.id.BtnBackground) {
				showBackgroundColorPicker();
			}
		}
	};

	/**
	 * Portrait uses a horizontal strip and landscape a vertical ListView, both with the id
	 * ListThumbs, and each is built on first use. When nothing is selected, the toolbar already
	 * sits off-screen by its own size, so it keeps that offset and only slides beside the list.
	 */
	private void showThumbList() {
		if (AppConfig.isPortrait(this)) {
			if (horizontalThumbs == null) {
				setupThumbList();
			}

            // When AppConfig.useTabletLayout is set, the list is never animated here.
            if (AppConfig.useTabletLayout || horizontalThumbs.getVisibility() == View.VISIBLE) {
                return;
            }

			if (showFramesButton != null) {
				showFramesButton.setSelected(true);
			}

			horizontalThumbs.setVisibility(View.VISIBLE);

			AnimUtils.animate(this, R.anim.fade_in, horizontalThumbs, 500, null, new AnimUtils.AnimationListener() {
				@Override
				public void onAnimationEnd() {
					horizontalThumbs.setVisibility(View.VISIBLE);
				}
			});

			int xOffset = 0;
			boolean isToolbarVisible = false;
			if (editorView.getSelectedShapeIdx() >= 0 || objectsView.getSelectedObjectIdx() >= 0) {
				isToolbarVisible = true;
			} else {
				xOffset = photoToolbar.getMeasuredWidth();
			}

			// For example, with a 120-px strip the toolbar slides from 0 to -120 in Y, above the
			// list. The end callback then resets its bottom margin to 0.
			toolbarStates.push(isToolbarVisible);
			animateToolbar(xOffset, xOffset, 0, -horizontalThumbs.getMeasuredHeight(), isToolbarVisible);
		} else {
			if (listThumbs == null) {
				setupThumbList();
			}

            if (AppConfig.useTabletLayout || listThumbs.getVisibility() == View.VISIBLE) {
                return;
            }

			if (showFramesButton != null) {
				showFramesButton.setSelected(true);
			}

            listThumbs.setVisibility(View.VISIBLE);

			AnimUtils.animate(this, R.anim.fade_in, listThumbs, 500, null, new AnimUtils.AnimationListener() {
				@Override
				public void onAnimationEnd() {
					listThumbs.setVisibility(View.VISIBLE);
				}
			});

			int yOffset = 0;
			boolean isToolbarVisible = false;
			if (editorView.getSelectedShapeIdx() >= 0 || objectsView.getSelectedObjectIdx() >= 0) {
				isToolbarVisible = true;
			} else {
				yOffset = photoToolbar.getMeasuredHeight();
			}

			toolbarStates.push(isToolbarVisible);
			animateToolbar(0, -listThumbs.getMeasuredWidth(), yOffset, yOffset, isToolbarVisible);
		}
	}

	/**
	 * Mirror of showThumbList. It returns early if the list was never built or is already hidden,
	 * and slides the toolbar by +height in portrait or +width in landscape into the freed space.
	 */
	private void hideThumbList() {
		if (AppConfig.isPortrait(this)) {
			if (horizontalThumbs == null || horizontalThumbs.getVisibility() != View.VISIBLE) {
				return;
			}

			if (showFramesButton != null) {
				showFramesButton.setSelected(false);
			}

			horizontalThumbs.setVisibility(View.INVISIBLE);

			AnimUtils.animate(this, R.anim.fade_out, horizontalThumbs, 500, null, new AnimUtils.AnimationListener() {
				@Override
				public void onAnimationEnd() {
					horizontalThumbs.setVisibility(View.INVISIBLE);
				}
			});

			int xOffset = 0;
			boolean isToolbarVisible = false;
			if (editorView.getSelectedShapeIdx() >= 0 || objectsView.getSelectedObjectIdx() >= 0) {
				isToolbarVisible = true;
			} else {
				xOffset = photoToolbar.getMeasuredWidth();
			}

			toolbarStates.push(isToolbarVisible);
			animateToolbar(xOffset, xOffset, 0, horizontalThumbs.getMeasuredHeight(), isToolbarVisible);
		} else {
			if (listThumbs == null || listThumbs.getVisibility() != View.VISIBLE) {
				return;
			}

			if (showFramesButton != null) {
				showFramesButton.setSelected(false);
			}

			listThumbs.setVisibility(View.INVISIBLE);
			AnimUtils.animate(this, R.anim.fade_out, listThumbs, 500, null, new AnimUtils.AnimationListener() {
				@Override
				public void onAnimationEnd() {
					listThumbs.setVisibility(View.INVISIBLE);
				}
			});

			int yOffset = 0;
			boolean isToolbarVisible = false;
			if (editorView.getSelectedShapeIdx() >= 0 || objectsView.getSelectedObjectIdx() >= 0) {
				isToolbarVisible = true;
			} else {
				yOffset = photoToolbar.getMeasuredHeight();
			}

			toolbarStates.push(isToolbarVisible);
			animateToolbar(0, listThumbs.getMeasuredWidth(), yOffset, yOffset, isToolbarVisible);
		}
	}

	/**
	 * Runs a 300 ms translate. When it ends, the animation is cleared, the popped state sets
	 * visibility, and a margin places the toolbar for real: 0 while the list is visible, minus the
	 * list's size while it is hidden. The callback dereferences the list for the current
	 * orientation, so showThumbList must have built it.
	 */
	private void animateToolbar(int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, final boolean visible) {
		final View toolbar = findViewById(R.id.PhotoToolbar);

		AnimUtils.animate(toolbar, fromXDelta, toXDelta, fromYDelta, toYDelta,
				300, null, new AnimUtils.AnimationListener() {
					@Override
					public void onAnimationEnd() {
						toolbar.clearAnimation();

						if (!toolbarStates.pop()) {
							toolbar.setVisibility(View.INVISIBLE);
						} else {
							toolbar.setVisibility(View.VISIBLE);
						}

						if (AppConfig.isPortrait(BaseEditActivity.this)) {
							if (horizontalThumbs.getVisibility() == View.VISIBLE) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
								params.bottomMargin = 0;
								toolbar.setLayoutParams(params);
								toolbar.requestLayout();
							} else {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
								params.bottomMargin = -horizontalThumbs.getMeasuredHeight();
								toolbar.setLayoutParams(params);
								toolbar.requestLayout();
							}

							toolbar.invalidate();
						} else {
							if (listThumbs.getVisibility() == View.VISIBLE) {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
								params.rightMargin = 0;
								toolbar.setLayoutParams(params);
								toolbar.requestLayout();
							} else {
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
								params.rightMargin = -listThumbs.getMeasuredWidth();
								toolbar.setLayoutParams(params);
								toolbar.requestLayout();
							}

							toolbar.invalidate();
						}
					}
				});
	}

	/**
	 * True if either list exists and is visible.
	 */
	private boolean isThumbListVisible() {
		return (horizontalThumbs != null && horizontalThumbs.getVisibility() == View.VISIBLE)
				|| (listThumbs != null && listThumbs.getVisibility() == View.VISIBLE);
	}

	/**
	 * The adapter wraps FrameManager's frames list directly, so the status changes made in
	 * handleDownloadEvent show up after notifyDataSetChanged. Setup errors are posted as
	 * ErrorEvent.
	 */
	private void setupThumbList() {
		try {
			thumbAdapter = new FrameAdapter(this, FrameManager.getInstance().frames);

			if (AppConfig.isPortrait(this)) {
				horizontalThumbs = (HorizontalListView)findViewById(R.id.ListThumbs);
				horizontalThumbs.setAdapter(thumbAdapter);
				horizontalThumbs.setOnItemClickListener(thumbClickListener);
			} else {
				listThumbs = (ListView)findViewById(R.id.ListThumbs);
				listThumbs.setAdapter(thumbAdapter);
				listThumbs.setOnItemClickListener(thumbClickListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post(new ErrorEvent(e));
		}
	}

	/**
	 * pos indexes the same FrameManager list the adapter shows. Tapping the current frame does
	 * nothing. Frames with status 1 only get the downloading alert. Paid frames need isProUser,
	 * and otherwise the user is offered onUpgradeToPro.
	 */
	private AdapterView.OnItemClickListener thumbClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list, View v, final int pos, long id) {
			FrameInfo selectedFrame = FrameManager.getInstance().frames.get(pos);
			FrameInfo currentFrame = editorView.getSelectedFrame();

			if (currentFrame == null || !currentFrame.equals(selectedFrame)) {
				if (selectedFrame.status == 1) {
					DialogHelper.showAlert(BaseEditActivity.this, getString(R.string.msg_frame_downloading),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, null);
				} else {
					if (!selectedFrame.isFree() && !isProUser()) {
						DialogHelper.showAlertWithLabels(BaseEditActivity.this, getString(R.string.msg_select_pro_frame),
								getString(R.string.button_upgrade_pro), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										onUpgradeToPro();
									}
								}, getString(R.string.button_not_now), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
					} else {
						editorView.clearShapeSelection(false);
						editorView.setFrame(selectedFrame);
					}
				}
			}
		}
	};

	/**
	 * Empties both the photo editor and the object layer.
	 */
	private void resetEditor() {
		editorView.clear();
		objectsView.clear();
	}

	/**
	 * Only the URI's path is used, so it must be a file: URI. The shape selection is cleared
	 * before the photo loads.
	 */
	private void loadPhotoFromUri(final Uri uri) {
		editorView.clearShapeSelection(false);
		editorView.loadPhoto(uri.getPath());
	}

	private void pickPhotoFromGallery() {
		AppUtils.pickImage(this, null, false, REQUEST_PICK_PHOTO);
	}

	/**
	 * outputUri is set before the camera starts, so the REQUEST_CAPTURE_PHOTO branch of
	 * onActivityResult can read the same file. The current time in milliseconds keeps each temp
	 * name distinct.
	 */
	private void takePhoto() {
		File outputFile = new File(AppConfig.tempDir, "tmp_photo_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		outputUri = Uri.fromFile(outputFile);
		AppUtils.captureImage(this, outputUri, REQUEST_CAPTURE_PHOTO);
	}

	/**
	 * Always points outputUri at a new temp file. It returns AppUtils.cropImage's answer, and
	 * false tells the caller to load the uncropped photo itself.
	 */
	public boolean cropPhoto(Uri sourceUri) {
		this.sourceUri = sourceUri;

		File cropFile = new File(AppConfig.tempDir, "tmp_photo_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		outputUri = Uri.fromFile(cropFile);

		return AppUtils.cropImage(this, this.sourceUri, outputUri, REQUEST_CROP_PHOTO);
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
			case 12:
				Log.d(TAG, "Finished saving...file name = " + msg.obj);
				openResultActivity((String) msg.obj);
				finish();
				break;

			case 10:
				editorView.invalidate();
				break;
		}
	}

	/**
	 * The saved file name travels in the IMAGE_DATA extra.
	 */
	public void openResultActivity(String fileName) {
		Intent intent = new Intent(this, BaseResultActivity.class);
		intent.putExtra("IMAGE_DATA", fileName);
		startActivity(intent);
	}

	/**
	 * Tablet counterpart of showing or hiding the toolbar. Add photo, add object, save and
	 * background are not affected.
	 */
	private void setEditButtonsEnabled(boolean enabled) {
		findViewById(R.id.BtnEffect).setEnabled(enabled);
		findViewById(R.id.BtnMoveUp).setEnabled(enabled);
		findViewById(R.id.BtnMoveDown).setEnabled(enabled);
		findViewById(R.id.BtnDelete).setEnabled(enabled);
		findViewById(R.id.BtnApply).setEnabled(enabled);
	}

	/**
	 * In portrait the toolbar slides in from its own width to the right, and in landscape from its
	 * own height below. One state is pushed for the single animation.
	 */
	private void showToolbar() {
		View toolbar = findViewById(R.id.PhotoToolbar);

		if (AppConfig.isPortrait(this)) {
			toolbarStates.push(true);
			animateToolbar(toolbar.getMeasuredWidth(), 0, 0, 0, true);
		} else {
			toolbarStates.push(true);
			animateToolbar(0, 0, toolbar.getMeasuredHeight(), 0, true);
		}
	}

	/**
	 * Reverse of showToolbar: it slides out by the same distances and pushes false, so the end
	 * callback hides it.
	 */
	private void hideToolbar() {
		View toolbar = findViewById(R.id.PhotoToolbar);

		if (AppConfig.isPortrait(this)) {
			toolbarStates.push(false);
			animateToolbar(0, toolbar.getMeasuredWidth(), 0, 0, false);
		} else {
			toolbarStates.push(false);
			animateToolbar(0, 0, 0, toolbar.getMeasuredHeight(), false);
		}
	}

	@Override
	public void onPhotoSelectionChanged(int selectedShapeIdx) {
		if (selectedShapeIdx < 0) {
            if (AppConfig.useTabletLayout) {
                setEditButtonsEnabled(false);
            } else {
                hideToolbar();
            }
		} else {
			if (editorView.getSelectedShapeIdx() >= 0) {
				editorView.clearShapeSelection(true);
			}

			ImageButton effectButton = (ImageButton)findViewById(R.id.BtnEffect);
			effectButton.setImageResource(R.drawable.effect_icon);

            if (AppConfig.useTabletLayout) {
                setEditButtonsEnabled(true);
            } else {
                showToolbar();
            }
		}
	}

	/**
	 * Without a camera there is no menu, and the button opens the gallery directly. Action 1 is
	 * the gallery and 2 is the camera.
	 */
	private void showAddPhotoMenu() {
		if (hasCamera) {
			if (photoMenu == null) {
				photoMenu = new QuickAction(this, 1);

				ActionItem actionGalleryPhoto = new ActionItem(1, getString(R.string.action_add_from_gallery), getResources().getDrawable(R.drawable.gallery_icon));

				ActionItem actionCameraPhoto = new ActionItem(2, getString(R.string.action_add_from_camera), getResources().getDrawable(R.drawable.camera_icon));

				photoMenu.addActionItem(actionGalleryPhoto);
				photoMenu.addActionItem(actionCameraPhoto);

				photoMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						switch (actionId) {
							case 1:
								pickPhotoFromGallery();
								break;

							case 2:
								takePhoto();
								break;
						}
					}
				});

				photoMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
			}

			if (AppConfig.isPortrait(this)) {
				photoMenu.show(findViewById(R.id.BtnAddPhoto));
			} else {
				photoMenu.show(findViewById(R.id.BtnAddPhoto), 1);
			}
		} else {
			pickPhotoFromGallery();
		}
	}

    /**
     * Returns true here, so thumbClickListener applies paid frames too. Subclasses can override it
     * to gate them.
     */
    protected boolean isProUser() {
        return true;
    }

    /**
     * Called from the upgrade button of the paid-frame prompt. It does nothing here.
     */
    protected void onUpgradeToPro() {

    }

	@Override
	public void onObjectSelectionChanged(int selectedObjectIdx) {
		if (selectedObjectIdx < 0) {
            if (AppConfig.useTabletLayout) {
                setEditButtonsEnabled(false);
            } else {
                hideToolbar();
            }
		} else {
			ImageButton effectButton = (ImageButton)findViewById(R.id.BtnEffect);
			effectButton.setImageResource(R.drawable.pen_icon);

            if (AppConfig.useTabletLayout) {
                setEditButtonsEnabled(true);
            } else {
                showToolbar();
            }
		}
	}
}
