/*
 * Android helpers for getting a photo from the camera or gallery, sharing it, rating the app and
 * making circular thumbnails. Camera and gallery take two steps: launchCamera and openGallery
 * request a missing permission and return, onRequestPermissionsResult calls them again once it is
 * granted, and openImage turns the later activity result into a Uri. The camera path relies on
 * shared static state: createImageFile stores the target path in currentPhotoPath and openImage
 * reads it back, so a capture must finish before another file is created. Most helpers live on the
 * Companion singleton.
 */
package com.cylafen.bicepsphotoeditor.f;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PhotoUtils {
	/**
	 * These request codes link each permission or activity result back to the call that started
	 * it; onRequestPermissionsResult and openImage dispatch on them.
	 */
	private final static int PERMISSION_REQUEST_CODE_CAMERA = 1102;
	private final static int PERMISSION_REQUEST_CODE_STORAGE = 1101;
	private final static int FILE_REQUEST_CODE = 1103;
	private final static int REMOTE_REQUEST_CODE = 1104;

	/**
	 * Path of the last file created for a camera capture, shared process-wide and null until
	 * createImageFile runs.
	 */
	private static String currentPhotoPath;
	public static final Companion Companion = new Companion();

	public static final String getCurrentPhotoPath() {
		return currentPhotoPath;
	}

	public static final void setCurrentPhotoPath(String path) {
		currentPhotoPath = path;
	}

	public static final class Companion {
		private Companion() {
		}

		private final File createImageFile(Context context) {
			// The name carries a timestamp to the second, as JPEG_<yyyyMMdd_HHmmss>_.jpg, so two
			// calls within the same second produce the same name.
			String fileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
			File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File file = new File(storageDir, fileName + ".jpg");
			// Recorded before the camera starts so that openImage can rebuild the Uri when the
			// result arrives.
			setCurrentPhotoPath(file.getAbsolutePath());
			return file;
		}

		private final void launchCamera(Activity activity) {
			// Without camera permission the method requests it and returns;
			// onRequestPermissionsResult calls back here once it is granted.
			if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, PERMISSION_REQUEST_CODE_CAMERA);
				return;
			}
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// resolveActivity is null when no app handles image capture, and then nothing happens.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				File file = null;
				try {
					file = createImageFile(activity);
				} catch (Exception e) {
					// without a target file the camera is not started
				}
				if (file != null) {
					// The capture app writes into this FileProvider Uri, whose authority is the
					// package name.
					intent.putExtra("output", FileProvider.getUriForFile(activity, activity.getPackageName(), file));
					activity.startActivityForResult(intent, FILE_REQUEST_CODE);
				}
			}
		}

		/**
		 * Draws input into a new ARGB_8888 bitmap of the same size, clipped to a circle, so pixels
		 * outside the circle stay transparent. The radius is the smaller of half the width and half
		 * the height: a 200x200 input gives a radius of 100.
		 */
		public final Bitmap circleCrop(Bitmap input) {
			int width = input.getWidth();
			int height = input.getHeight();
			Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Path path = new Path();
			// Integer division happens before the conversion to float, so an odd width of 201
			// gives a centre of 100.0.
			float centerX = width / 2;
			int centerY = height / 2;
			// A 300x200 input gives radius min(150, 100) = 100, so the left and right strips fall
			// outside the circle and stay transparent.
			path.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CCW);
			Canvas canvas = new Canvas(outputBitmap);
			canvas.clipPath(path);
			// Drawn unscaled at the origin; the clip set just before limits which pixels get
			// written.
			canvas.drawBitmap(input, 0.0F, 0.0F, null);
			return outputBitmap;
		}

		public final Point getScreenSize(Activity activity) {
			Point point = new Point();
			WindowManager windowManager = activity.getWindowManager();
			// getSize fills the point with the size of the default display in pixels.
			windowManager.getDefaultDisplay().getSize(point);
			return point;
		}

		/**
		 * Returns the picked or captured image for a finished request, or null.
		 */
		public final Uri openImage(Context context, int requestCode, int resultCode, Intent data) {
			// Gallery results carry the picked Uri in data; a cancelled result or missing data
			// gives null.
			if (requestCode == REMOTE_REQUEST_CODE) {
				return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
			}
			// Camera results carry no data, so the Uri is rebuilt from currentPhotoPath; any other
			// request code gives null.
			return requestCode == FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK
					? FileProvider.getUriForFile(context, context.getPackageName(), new File(getCurrentPhotoPath())) : null;
		}

		public final View inflateView(ViewGroup parent, int layoutId) {
			// With attachToRoot false the parent supplies layout params but the view is not added,
			// which is what RecyclerView adapters need.
			return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}

		public final RecyclerView.LayoutManager createHorizontalLayoutManager(Context context) {
			return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		}

		public final String createFileName(String prefix, String extension) {
			// Millisecond timestamp: createFileName("IMG", "png") gives
			// IMG_<yyyyMMdd_HHmmss_SSS>.png.
			return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + "."
					+ extension;
		}

		public final void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
			// An empty grantResults array is ignored.
			if (grantResults.length == 0) {
				return;
			}
			// Only the first result is checked; for storage that is the read permission, so a
			// denied write permission still lets the gallery open.
			if (requestCode == PERMISSION_REQUEST_CODE_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery(activity);
			} else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera(activity);
			}
		}

		public final void sharePhoto(Context context, Uri photoUri) {
			// Only the path of photoUri is used, wrapped again as a FileProvider Uri, so it has to
			// name a file the provider exposes.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(photoUri.getPath()));
			Intent intent = new Intent("android.intent.action.SEND");
			// The text extra carries this app's store web link next to the image stream.
			intent.putExtra("android.intent.extra.TEXT",
					"https://play.google.com/store/apps/details?id=" + context.getPackageName());
			intent.putExtra("android.intent.extra.STREAM", uri);
			intent.setType("*/*");
			context.startActivity(intent);
		}

		public final void scanFile(Context context, String fileName) {
			// Asks the media scanner to index the file; the completion callback does nothing.
			MediaScannerConnection.scanFile(context, new String[]{fileName}, null, ScanListener.INSTANCE);
		}

		public final void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener yesListener,
				DialogInterface.OnClickListener noListener, String yesString, String noString) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));
			builder.setMessage(message);
			builder.setPositiveButton(yesString, yesListener);
			builder.setNegativeButton(noString, noListener);
			builder.create().show();
		}

		public final void openGallery(Activity activity) {
			// Only read permission is checked, but read and write are requested together;
			// onRequestPermissionsResult opens the gallery again if the first is granted.
			if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity,
						new String[]{"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE_STORAGE);
				return;
			}
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			// The chooser result returns under the gallery request code, which openImage reads as
			// a picked Uri.
			activity.startActivityForResult(Intent.createChooser(intent, "Select a photo"), REMOTE_REQUEST_CODE);
		}

		public final void rateApp(Context context) {
			// Tries the store app scheme first and falls back to the store web page when no
			// activity handles it.
			try {
				context.startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=" + context.getPackageName())));
			} catch (ActivityNotFoundException e) {
				context.startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
			}
		}

		/**
		 * Opens the store page of the given package, or of this app when it is empty.
		 */
		public final void openPlayStore(Context context, String packageName) {
			// An empty name means this app; a null packageName throws here.
			if (packageName.equals("")) {
				packageName = context.getPackageName();
			}
			try {
				// Uses the same fallback from store app to web page as rateApp.
				context.startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				context.startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		}
	}
}
