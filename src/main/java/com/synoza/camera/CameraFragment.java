/*
 * Runs camera 0 for the scanning screen. onResume opens the camera and starts the preview if a
 * surface already exists, and surfaceCreated starts it if the camera is already open, so either
 * order works. onPause stops and releases the camera and sets the field to null, so flash calls
 * and takePicture do nothing until the next resume. A taken picture is decoded to a Bitmap and
 * passed to the activity with the clockwise rotation that makes it upright. Failures go to the
 * same listener.
 */
package com.synoza.camera;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Shows the back camera's preview on a SurfaceView and takes pictures, reporting to the
 * CameraFragmentListener that holds it. The camera is opened on resume and released on pause.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback {
	private static final int CAMERA_ID = 0;

	private Camera camera;
	private CameraFragmentListener listener;
	private SurfaceHolder surfaceHolder;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement
		// CameraFragmentListener.
		listener = (CameraFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SurfaceView surfaceView = new SurfaceView(getActivity());
		surfaceView.getHolder().addCallback(this);
		return surfaceView;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or unavailable, and that case joins the
			// null check below.
			camera = Camera.open(CAMERA_ID);
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			listener.onCameraError();
			return;
		}
		// On the first resume the surface may not exist yet, and surfaceCreated then starts the
		// preview.
		if (surfaceHolder != null) {
			startPreview(surfaceHolder);
		}
		if (hasFlash()) {
			listener.onFlashAvailble();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			// The orientation is set from the display rotation on every start, so it follows a
			// rotation made while paused.
			camera.setDisplayOrientation(getPictureRotation());
			camera.startPreview();
		} catch (IOException e) {
			listener.onCameraError();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so that a later onResume can start the preview on this surface.
		surfaceHolder = holder;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		listener.onSurfaceChanged(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onResume does not give a destroyed surface to the camera.
		surfaceHolder = null;
	}

	/**
	 * The picture arrives in onPictureTaken(byte[], Camera).
	 */
	public void takePicture() {
		if (camera != null) {
			// The shutter and raw callbacks are null, so only the JPEG data reaches
			// onPictureTaken.
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bitmap = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			listener.onCameraError();
			return;
		}
		listener.onPictureTaken(bitmap, getPictureRotation());
	}

	/**
	 * Clockwise degrees that turn the sensor's picture upright for the screen's current rotation.
	 */
	private int getPictureRotation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(CAMERA_ID, info);
		int degrees = 0;
		switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// Example: sensor orientation 90 gives (90 - 90 + 360) % 360 = 0 at ROTATION_90 and 90 at
		// ROTATION_0. Adding 360 keeps the result from going negative.
		return (info.orientation - degrees + 360) % 360;
	}

	public boolean hasFlash() {
		if (camera == null) {
			return false;
		}
		List<String> flashModes = camera.getParameters().getSupportedFlashModes();
		// Only FLASH_MODE_ON counts, so a camera with just torch or auto modes reports no flash.
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
	}

	public boolean isFlashOn() {
		return camera != null && Camera.Parameters.FLASH_MODE_ON.equals(camera.getParameters().getFlashMode());
	}

	public void tongleFlashMode() {
		// The state is read back from the camera parameters, so the toggle follows the camera's
		// actual mode.
		if (isFlashOn()) {
			turnFlashOff();
		} else {
			turnFlashOn();
		}
	}

	public void turnFlashOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	}

	public void turnFlashOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			// The parameters are read, changed and written back as a whole, because the mode
			// applies only after setParameters.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
