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
	private static OrientationListener instance = null;
	private final Display display;
	private final List listeners;
	int lastOrientation = -1;

	private OrientationListener(final Context context) {
		super(context, SensorManager.SENSOR_DELAY_UI);
		final WindowManager manager = (WindowManager) context.getSystemService("window");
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
				for (Object obj : this.listeners) {
					final View view = (View) obj;
					this.removeListener(view);
				}
			}
		} else {
			synchronized (this) {
				final int displayOrientation = this.display.getOrientation();
				int nOrientation = displayOrientation;
				switch (displayOrientation) {
					case Surface.ROTATION_0: {
						nOrientation = 0;
						break;
					}
					case Surface.ROTATION_90: {
						nOrientation = 90;
						break;
					}
					case Surface.ROTATION_180: {
						nOrientation = 180;
						break;
					}
					case Surface.ROTATION_270: {
						nOrientation = -90;
						break;
					}
					default: {
						break;
					}
				}
				if (nOrientation != this.lastOrientation) {
					this.lastOrientation = nOrientation;
					for (Object obj2 : this.listeners) {
						final View view2 = (View) obj2;
						if (view2 != null) {
							view2.requestLayout();
							view2.postInvalidate();
							view2.postDelayed(new DeferredActionRunnable(this, view2), 300L);
						}
					}
				}
			}
		}
	}

}
