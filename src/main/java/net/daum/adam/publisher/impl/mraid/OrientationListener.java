/*
 * A process-wide singleton that watches the device orientation. When the display rotation changes,
 * every registered view lays itself out again and gets a deferred action 300 ms later. The sensor
 * is enabled when the first view is added and disabled when the last one is removed, so add and
 * remove calls must be paired.
 */
package net.daum.adam.publisher.impl.mraid;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

final class OrientationListener extends OrientationEventListener {

	static final String TAG = OrientationListener.class.getSimpleName();
	/**
	 * Created by the first getInstance call. Later calls return the same instance and ignore their
	 * context.
	 */
	private static OrientationListener instance = null;
	private final Display display;
	private final List listeners;
	/**
	 * The last reported rotation in degrees. -1 means none yet, so the first sensor event always
	 * notifies the views.
	 */
	int lastOrientation = -1;

	private OrientationListener(final Context context) {
		super(context, SensorManager.SENSOR_DELAY_UI);
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.display = manager.getDefaultDisplay();
		this.listeners = new ArrayList();
	}

	public static OrientationListener getInstance(final Context context) {
		if (instance == null) {
			instance = new OrientationListener(context);
		}
		return instance;
	}

	public final synchronized void addListener(final View view) {
		if (this.listeners.isEmpty()) {
			super.enable();
		}
		if (!this.listeners.contains(view)) {
			this.listeners.add(view);
		}
	}

	public final synchronized void removeListener(final View view) {
		this.listeners.remove(view);
		if (this.listeners.isEmpty()) {
			super.disable();
		}
	}

	public final void onOrientationChanged(int degrees) {
		if (this.listeners == null) {
			super.disable();
			if (!this.listeners.isEmpty()) {
				for (Object listener : this.listeners) {
					final View view = (View) listener;
					this.removeListener(view);
				}
			}
		} else {
			// The view list is walked under this object's lock, the same one addListener and
			// removeListener take, so it cannot change mid-loop.
			synchronized (this) {
				// This reads the display rotation, not the degrees argument, so views are notified
				// only when the screen itself rotates.
				final int displayOrientation = this.display.getOrientation();
				int orientation = displayOrientation;
				switch (displayOrientation) {
					case Surface.ROTATION_0: {
						orientation = 0;
						break;
					}
					case Surface.ROTATION_90: {
						orientation = 90;
						break;
					}
					case Surface.ROTATION_180: {
						orientation = 180;
						break;
					}
					case Surface.ROTATION_270: {
						// ROTATION_270 maps to -90, so the values are 0, 90, 180 and -90. An
						// unknown constant keeps its raw value.
						orientation = -90;
						break;
					}
					default: {
						break;
					}
				}
				if (orientation != this.lastOrientation) {
					this.lastOrientation = orientation;
					for (Object listener : this.listeners) {
						final View view = (View) listener;
						if (view != null) {
							view.requestLayout();
							view.postInvalidate();
							view.postDelayed(new DeferredActionRunnable(this, view), 300L);
						}
					}
				}
			}
		}
	}

}
