/*
 * Shows bundled asset photos as a grid or list and lets the user open a photo, set it as
 * wallpaper, or share it. onCreate sizes square thumbnails from the display and attaches
 * PhotoGridAdapter. Each holder opens the content activity on tap and builds a context menu in
 * which the group id selects the action and the item id carries the adapter position.
 * onContextItemSelected sends a wallpaper request through a storage-permission check into
 * applyPhotoAction, sometimes by way of onRequestPermissionsResult and selectedPhotoIndex. The
 * wallpaperChangePending flag links the direct WallpaperManager calls to WallpaperChangeReceiver.
 */
package com.prisanex.flat.design;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery129589 extends AndromoActivity {
	// file operations
	private static final int STORAGE_PERMISSION_REQUEST_SET = 2;
	/**
	 * Request code the rationale dialog's positive button passes on; it is assigned just before
	 * each wallpaper permission request.
	 */
	int storagePermissionRequest;
	int themeId = -1;
	// photo selection on permission request
	private int selectedPhotoIndex;
	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	// state
	private int savedIndex = -1;
	/**
	 * False on devices reported as not supporting wallpapers; it hides the wallpaper menu entry
	 * and makes applyPhotoAction return at once.
	 */
	private boolean canSetWallpaper = !DeviceSupport.isWallpaperUnsupported();
	private boolean canShare = true;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on IOException, or by the
	 * receiver once it has shown its toast.
	 */
	private boolean wallpaperChangePending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so each activity instance holds
	 * exactly one registration.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
	// grid layout
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutMode = 1;
	// list view
    protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Stays null when the layout has no R.id.recycler; onCreate then attaches no adapter.
	 */
	protected RecyclerView recyclerView;
	

	/*****************************
	 * OVERRIDDEN LIFECYCLE METHODS
	 *****************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// register wallpaper change listener
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Every wallpaper change broadcast reaches the receiver while the activity exists, but it
		// reacts only when a change is pending.
		registerReceiver(wallpaperChangedReceiver, wallpaperIntentFilter);
		// The theme id is fetched only once, while it still holds the -1 default.
		if (themeId == -1) {
			themeId = ConfigHelper.getThemeId(this);
		}
		// initialize user interface
		setToolbarTitle(R.string.Gallery129589_activity_title);
		// get recycler view
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The starting size is a third of the shorter display side. At 1080x1920 this gives
			// min(360, 640) = 360. At 1920x1080 it gives min(640, 360) = 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up when the width does not divide evenly. For 1920 / 360 =
			// 5.33, integer division gives 5, which is bumped to 6. For 1080 / 360 = 3.0 no bump
			// happens.
			if (columnCount < display.getWidth() / (double)thumbnailSize) {
				columnCount++;
			}
			// Shrinks the thumbnail so the columns span the width: 1920 / 6 = 320 pixels, and 1080
			// / 3 stays 360.
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			// choose layout manager according to layout mode
			switch (layoutMode) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				// Grid mode uses the rounded-up columnCount, so one row holds columnCount
				// thumbnails of thumbnailSize each.
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The adapter is created only after thumbnailSize has its final value, because the
			// holders read it in their constructors.
			this.photoAdapter = new PhotoGridAdapter(this);
			if (layoutMode == 1) {
				// Spacing between cells is added only in grid mode; list mode has none.
				recyclerView.addItemDecoration(new SpacingDecoration(this, 4f));
			}
			recyclerView.setAdapter(photoAdapter);
		}		
		
		// content ads
		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Assigned in onCreate only when the recycler view exists.
	 */
	PhotoGridAdapter photoAdapter;


	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	
	/*****************************
	 * ANALYTICS OVERRIDES
	 *****************************/
	
	/*************************
	 * activity title
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129589_activity_title);
	}
	
	
	/*************************
	 * activity type
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	
	/*****************************
	 * ACTIVITY CONFIGURATION OVERRIDES
	 *****************************/
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Up navigation is offered only when the checker reports the parent reachable for this
		// activity.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	

	/*****************************
	 * PHOTO ADAPTER IMPLEMENTATION
	 *****************************/

	public final class PhotoGridAdapter extends RecyclerView.Adapter {

		/**
		 * Holds one square thumbnail. A tap opens the content activity, and a long press builds
		 * the wallpaper/share menu that onContextItemSelected decodes.
		 */
		public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// The context menu listener is attached only when at least one action is
				// available, so a long press never opens an empty menu.
				if (canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Makes the image view a thumbnailSize by thumbnailSize square.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onClick(View v) {
				// The adapter position is sent to the content activity as "index_position", so the
				// tapped photo is shown there.
				int position = this.getAdapterPosition();
				String openActivityClassName = "Gallery129589_Content";
				Class<?> openActivityClass = null;
				try {
					// The target class is resolved by name at runtime. If that class cannot be
					// found the tap does nothing.
					openActivityClass = Class.forName("com.prisanex.flat.design." + openActivityClassName);
					Intent intent = new Intent(Gallery129589.this, openActivityClass);
					// CLEAR_TOP reuses an existing instance of the target activity in the task
					// instead of stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					ActivityNavigator.startActivity(Gallery129589.this, intent);			        
				}
				catch (ClassNotFoundException cnfe) {
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// menu.add(groupId, itemId, ...) puts the action in the group id (1 =
					// wallpaper, 3 = share) and the photo position in the item id.
					// onContextItemSelected reads both back.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}

		}


		private Context context;
		private final LayoutInflater inflater;
		/**
		 * Entries of the index_files array; its length is the item count, and each entry names a
		 * thumbnail asset.
		 */
		String photoFiles[];
		/**
		 * Shared cache instance obtained from BitmapCache.getInstance for this context.
		 */
		private BitmapCache imageCache = null;

		public PhotoGridAdapter(Context context) {
			int arrayResId = R.array.Gallery129589_photo_index_files;
			this.context = context;
			Resources res = getResources();
			photoFiles = res.getStringArray(arrayResId);
			inflater = LayoutInflater.from(context);
			this.imageCache = BitmapCache.getInstance(context);
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			ThumbnailViewHolder holder = (ThumbnailViewHolder) vh;
			if (holder != null && holder.thumbnail != null) {
				// Thumbnails come from the same asset folder prefix that getPhotoPath uses for
				// full photos.
				String file = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[position];
				ImageLoadTask imageLoader = new ImageLoadTask(holder.thumbnail, file);
				// The view is tagged with the requested path before the cache lookup. The tag is
				// cleared again when a drawable comes back at once.
				holder.thumbnail.setTag(file);
				// The cache receives the loader along with the path. A null result leaves the
				// image view unchanged here.
				BitmapDrawable image = imageCache.getDrawable(file, imageLoader);
				if (image != null) {
					holder.thumbnail.setImageDrawable(image);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with attachToRoot false, because the RecyclerView attaches the view itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailViewHolder(view);
		}

	}


	/*****************************
	 * WALLPAPER CHANGE RECEIVER
	 *****************************/

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change that this activity started shows the success toast. Changes made
			// elsewhere are ignored, and the flag is reset so one request gives one toast.
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
		}
	}


	/*****************************
	 * ACTIVITY LIFE CYCLE CALLS
	 *****************************/

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*****************************
	 * FILE COPY ROUTINE
	 *****************************/

	private static void copyStream(AssetFileDescriptor inputLocation, File destinationFile) throws IOException {
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			// Copies the asset to the file in 8192-byte chunks until read returns -1. IOExceptions
			// are logged and rethrown to the caller, and both streams are closed in the finally
			// block.
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(inputLocation.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			int read = 0;
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a position to an asset path by reading the photo_files array (a different resource from
	 * the index_files array the grid shows) and adding the gallery folder prefix.
	 */
	private String getPhotoPath(int index) {
		int arrayResId = R.array.Gallery129589_photo_files;
		Resources res = getResources();
		String photoFiles[] = res.getStringArray(arrayResId);
		if (photoFiles[index] != "") {
			return "Gallery129589/gallery_749434_693820_129589/" + photoFiles[index];
		}
		return "";
	}

	// copy the photo asset to the public pictures directory and return its file URI
	private String saveWallpaperImage(int photoIndex, boolean isWallpaper) {
		// Stays null, and is returned as null, when no asset path or destination URI could be
		// built.
		String fileUri = null;
		File wallpaperFile = null;
		String photoPath = getPhotoPath(photoIndex);
		if (photoPath != "") {
			Uri srcUri = Uri.parse(photoPath);
			if (srcUri != null) {
				String lastPathSegment = srcUri.getLastPathSegment();
				// Takes the extension from the last dot, for example "sunset.jpg" gives ".jpg".
				String fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				String filenameBase = null;
				// In wallpaper mode the base name is always "wallpaper", so a copy of "sunset.jpg"
				// is named wallpaper.jpg, or numbered if that name exists.
				if (isWallpaper) {
					if (lastPathSegment == null || "".equals(lastPathSegment)) {
						filenameBase = "wallpaper";
						fileExt = ".jpg";
					}
					else {
						filenameBase = "wallpaper";
						fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
					}
				}
				else {
					if (lastPathSegment == null || "".equals(lastPathSegment)) {
						filenameBase = "image";
						fileExt = ".jpg";
					}
					else {
						filenameBase = lastPathSegment;
						fileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
					}
				}
				// make sure directory exists
				File destinationDirectory = null;
				// Froyo (API 8) added getExternalStoragePublicDirectory; older builds build the
				// Pictures path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Wallpaper Flat Design");
				}
				else {
					destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper Flat Design");
				}
				if (!destinationDirectory.exists()) {
					destinationDirectory.mkdirs();
				}
				// create a unique file name
				String parentDirectory = destinationDirectory.getAbsolutePath();
				if (parentDirectory != null) {
					fileUri = buildUniqueFileUri(parentDirectory, filenameBase, fileExt);
				}
				if (fileUri != null) {
					srcUri = Uri.parse(fileUri);
					if (srcUri != null) {
						wallpaperFile = new File(srcUri.getPath());
					}
				}
				if (wallpaperFile != null) {
					try {
						// Assets are opened through a file descriptor and copied byte for byte.
						AssetFileDescriptor inputFile = getResources().getAssets().openFd(photoPath);
						copyStream(inputFile, wallpaperFile);
						// Asks the media scanner to index the new file, so galleries and
						// MediaStore can see it.
						Intent scanFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, srcUri);
						sendBroadcast(scanFile);
					}
					catch (IOException e) {
						e.printStackTrace();
						// A partly written copy is deleted before the failure toast.
						wallpaperFile.delete();
						Toast.makeText(Gallery129589.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return fileUri;
	}

	/*****************************
	 * FILE/DIRECTORY HELPER METHODS
	 *****************************/

	// try to find a filename that does not exist in the directory
	private static String buildUniqueFileUri(String fileDir, String filename, String ext) {
		String childName = filename + ext;
		File wallpaperFile = new File(fileDir, childName);
		int fileSequence = 0;
		while (wallpaperFile.exists()) {
			fileSequence++;
			childName = filename + fileSequence + ext;
			wallpaperFile = new File(fileDir, childName);
		}
		return "file://" + fileDir + File.separator + childName;
	}


	/*****************************
	 * PHOTO ACTION METHODS
	 *****************************/


	private void applyPhotoAction(int photoIndex) {
		// Every path below needs wallpaper support.
		if (!canSetWallpaper) {
			return;
		}
		// Before Gingerbread, and unless a chooser is preferred, the asset is streamed straight
		// into WallpaperManager with no copy on storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DialogHelper.prefersChooser()) {
			// set the wallpaper directly from the asset
			String photoPath = getPhotoPath(photoIndex);
			if (photoPath != "") {
				try {
					// The flag is raised before setStream, so the change broadcast that follows
					// triggers the success toast.
					wallpaperChangePending = true;
					try (InputStream input = getResources().getAssets().open(photoPath)) {
						WallpaperManager.getInstance(Gallery129589.this).setStream(input);
					}
					// analytics event
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
					Analytics.trackAction("Photo", "Set as wallpaper");
				}
				catch (IOException e) {
					wallpaperChangePending = false;
					Toast.makeText(Gallery129589.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			// offer the saved image through a "set as" chooser
			if (canSetWallpaper) {
				String photoPath = getPhotoPath(photoIndex);
				if (photoPath != "") {
					Uri photoUri = null;
					String photoPathForProvider = null;
					Cursor photoCursor = null;
					// save image to external storage
					Uri wallpaperUri = Uri.parse(saveWallpaperImage(photoIndex, canSetWallpaper));
					File wallpaperFile = new File(wallpaperUri.getPath());
					photoPathForProvider = wallpaperFile.getAbsolutePath();
					String [] filePathArray = {photoPathForProvider};										
					// Looks up an existing MediaStore row for the copied file by its _data path,
					// so an entry already present is reused.
					photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.ImageColumns._ID},
							"_data=? ",
							filePathArray,
							null);
					if(photoCursor != null && photoCursor.moveToFirst()){
						int imageIdIndex = photoCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						int photoId = photoCursor.getInt(imageIdIndex);
						// Builds the content URI from the row id, for example id 42 gives
						// EXTERNAL_CONTENT_URI/42.
						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
					}
					else {
						if (wallpaperFile.exists()) {
							// insert new content
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, photoPathForProvider);
							photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (photoCursor != null) {
						photoCursor.close();
					}
					if (photoUri != null) {
						// intent to set wallpaper
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(photoUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent wallpaperChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// analytics event
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set picture as", photoPath);
						Analytics.trackAction("Photo", "Set picture as");

						try {
							startActivity(wallpaperChooser);
						}
						catch (ActivityNotFoundException anfe) {
							if (DialogHelper.shouldShowDialog()) {
								DialogHelper.showDialog(this);
							}
							else {
								try {
									if (photoPath != "") {
										try {
											wallpaperChangePending = true;
											try (InputStream input = getResources().getAssets().open(photoPath)) {
												WallpaperManager.getInstance(Gallery129589.this).setStream(input);
											}
											// analytics event
											getActivityTitleForAnalytics();
											Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
											Analytics.trackAction("Photo", "Set as wallpaper");
										}
										catch (IOException e) {
											wallpaperChangePending = false;
											Toast.makeText(Gallery129589.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe) {
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// context menu handling
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// The item id holds the adapter position that onCreateContextMenu stored.
		final int photoIndex = item.getItemId();
		// RecyclerView.NO_POSITION is the position reported when the holder was not bound to an adapter
		// position, so no photo is acted on.
		if (photoIndex != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
			case 1: // set as wallpaper menu item selected
				if (canSetWallpaper) {
					// Both values are stored before any prompt, because the answer can arrive
					// later in onRequestPermissionsResult.
					storagePermissionRequest = STORAGE_PERMISSION_REQUEST_SET;
					selectedPhotoIndex = photoIndex;
					// request permission from user
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// show an explanation first if needed
						if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							android.content.DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// storagePermissionRequest was just set to
										// STORAGE_PERMISSION_REQUEST_SET, so the result is routed
										// to the same case. Cancel leaves the request unsent.
										android.support.v4.app.ActivityCompat.requestPermissions(Gallery129589.this,
												new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												storagePermissionRequest);
										break;
									}
								}
							};
							String rationale = getString(R.string.file_save_permission_request);
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							builder.setMessage(rationale).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
						}
						else {
							// no explanation needed, request the permission
							android.support.v4.app.ActivityCompat.requestPermissions(this,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									STORAGE_PERMISSION_REQUEST_SET);
						}
					}
					else {
						// With the permission already granted, the action runs at once on the
						// remembered photo.
						applyPhotoAction(selectedPhotoIndex);
					}
				}
				break;
			// Group 2 is accepted as handled but does nothing.
			case 2:
				break;
			case 3: // share menu item selected
				if (canShare) {
					Intent sendPhotoIntent = null;
					if (canShare) {
						sendPhotoIntent = new Intent(Intent.ACTION_SEND);
						sendPhotoIntent.setType("image/jpeg");
						String photoPath = getPhotoPath(photoIndex);
						if (photoPath != "") {
							// Shares through a content URI on the app's asset provider whose path
							// is the asset path, so nothing is copied to storage for sharing.
							sendPhotoIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.prisanex.flat.design.provider.FileAssetProvider/" + photoPath));
							sendPhotoIntent = Intent.createChooser(sendPhotoIntent, getString(R.string.share_using));
						}
						else {
							sendPhotoIntent = null;
						}
					}
					if (sendPhotoIntent != null) {
						startActivity(sendPhotoIntent);
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		else {
			handled = false;
		}
		// Items that were not handled, including those without a valid position, go to the
		// superclass.
		if (handled) {
			return true;
		}
		else {
			return super.onContextItemSelected(item);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case STORAGE_PERMISSION_REQUEST_SET:
			// The wallpaper action runs only if the permission was granted. A denial or an empty
			// result array does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyPhotoAction(selectedPhotoIndex);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	/*****************************
	 * OTHER USER INTERFACE EVENT HANDLERS
	 *****************************/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}


	@Override
	public String[] getParentClassNamesArray() {
		// class names used for "Up" button navigation
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	

}
