/*
 * Starts either the camera or the gallery picker for a result, from an Activity or a support
 * Fragment. For the camera it reserves a path in the image cache through FileUtils and asks the
 * camera app to write there. It returns that path so the caller can read the photo when the result
 * arrives. The gallery branch returns null, and the picked image comes back in the result intent.
 */
package com.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

public class PhotoUtils {

	/**
	 * Selectors for the source argument of pickPhoto.
	 */
	public static final int	CAMERA = 1, GALLERY = 2;

	/**
	 * Any source other than CAMERA or GALLERY starts nothing and returns null.
	 */
	public static String pickPhoto(Activity activity, int source,
			int requestCode) {
		String ret = null;
		if (source == CAMERA) {
			ret = startCamera(activity, requestCode);
		} else if (source == GALLERY) {
			startGallery(activity, requestCode);
		}
		return ret;
	}

	public static String pickPhoto(Fragment fragment, int source,
			int requestCode) {
		String ret = null;
		if (source == CAMERA) {
			ret = startCamera(fragment, requestCode);
		} else if (source == GALLERY) {
			startGallery(fragment, requestCode);
		}
		return ret;
	}

	private static String startCamera(Fragment fragment, int requestCode) {

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		String captureImagePath = FileUtils.getImagePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file://" + captureImagePath));
		fragment.startActivityForResult(intent, requestCode);
		return captureImagePath;
	}

	private static String startCamera(Activity context, int requestCode) {

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		String captureImagePath = FileUtils.getImagePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file://" + captureImagePath));
		context.startActivityForResult(intent, requestCode);
		return captureImagePath;
	}

	private static void startGallery(Fragment fragment, int reqeustCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			fragment.startActivityForResult(intent, reqeustCode);
		} catch (ActivityNotFoundException e) {
			ToastManager.show(fragment.getActivity(), "no_gallery_installed");
		}
	}

	/**
	 * If no app handles the pick intent, a toast shows the literal text no_gallery_installed
	 * instead.
	 */
	private static void startGallery(Activity activity, int reqeustCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(intent, reqeustCode);
		} catch (ActivityNotFoundException e) {
			ToastManager.show(activity, "no_gallery_installed");
		}
	}
}
