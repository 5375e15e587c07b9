/*
 * Reports whether the device supports each MRAID feature type. Each answer is cached in a static
 * field, so all instances share the first result. sms, tel and calendar pass when the app holds
 * the matching permissions, or else when an installed activity resolves a sample intent.
 * storePicture is always reported as supported. inlineVideo needs API 16 or later, an Activity
 * context and a hardware-accelerated window. Any exception yields false.
 */
package net.daum.adam.publisher.impl.mraid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

final class FeatureChecker {

	static final String TAG = FeatureChecker.class.getSimpleName();
	/**
	 * null means not yet checked. Once set, an answer is kept for the life of the process,
	 * whatever context later instances carry.
	 */
	private static Boolean smsAvailable = null;
	private static Boolean telAvailable = null;
	private static Boolean calendarAvailable = null;
	private static Boolean storePictureAvailable = null;
	private static Boolean inlineVideoAvailable = null;
	private final Context context;
	
	public FeatureChecker(final Context context) {
		this.context = context;
	}
	
	private static boolean canResolve(final Context context, final Intent intent) {
		// True when at least one activity can handle the intent.
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}
	
	/**
	 * The method is called through reflection, so a missing method or any failure reads as false.
	 */
	private static boolean isHardwareAccelerated(final View view) {
		try {
			final Class params[] = { };
			final Method method = view.getClass().getMethod("isHardwareAccelerated", params);
			final Object result = method.invoke(view, new Object[]{});
			if (result instanceof Boolean) {
				return ((Boolean) result).booleanValue();
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public final boolean isFeatureSupported(final FeatureType feature) {
		try {
			switch(feature) {
			case sms:
				if (smsAvailable == null) {
					smsAvailable = this.context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
					// Without the permission, fall back to whether an app can handle the intent
					if (!smsAvailable) {
						// This is the probe intent for the fallback; only whether it resolves
						// matters.
						final Uri uri = Uri.parse("smsto:+82xxxxxxxx");
						final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.putExtra("sms_body", "HelloWorld");
						smsAvailable = canResolve(this.context, intent);
					}
				}
				return smsAvailable;
			case tel:
				if (telAvailable == null) {
					// Same pattern as sms: the CALL_PHONE permission, or else any activity that
					// resolves a dial intent.
					telAvailable = this.context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
					if (!telAvailable) {
						final Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:01011112222"));
				        telAvailable = canResolve(this.context, intent);
					}
				}
				return telAvailable;
			case calendar:
				if (calendarAvailable == null) {
					// Both calendar permissions are required. The fallback asks whether any
					// activity accepts an edit intent for a calendar event.
					calendarAvailable = this.context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
							&& this.context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
					if (!calendarAvailable) {
						final Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setData(Uri.parse("content://com.android.calendar"));
						intent.setType("vnd.android.cursor.item/event");
					    intent.putExtra("hasAlarm", 1);
						calendarAvailable = canResolve(this.context, intent);
					}
				}
				return calendarAvailable;
			case storePicture:
				if (storePictureAvailable == null) {
					// No check is made here.
					storePictureAvailable = true;
				}
				return storePictureAvailable;
			case inlineVideo:
				if (inlineVideoAvailable == null) {
					inlineVideoAvailable = false;
					// JELLY_BEAN is API 16. An older platform or a non-Activity context gives
					// false.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.context instanceof Activity) {
						final Activity activity = (Activity) this.context;
						if (isHardwareAccelerated(activity.getWindow().getDecorView())) {
							final Window window = activity.getWindow();
							if (window != null) {
								final int flags = window.getAttributes().flags;
								// Both the decor view and the window flags must report hardware
								// acceleration.
								if ((flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
									inlineVideoAvailable = true;
								}
							}
						}
					} else {
						inlineVideoAvailable = false;
					}
				}
				return inlineVideoAvailable;
			default:
				return false;
			}
		} catch (Exception e) {
			// Any exception, such as a null feature in the switch, yields false.
			return false;
		}
	}
	
}
