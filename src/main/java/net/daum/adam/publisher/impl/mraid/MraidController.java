package net.daum.adam.publisher.impl.mraid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.daum.adam.common.UrlOpener;
import net.daum.adam.common.resource.ImageResource;
import net.daum.adam.publisher.impl.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

class MraidController implements MraidCommands {
	// mraid state
	private ViewState state = ViewState.LOADING;
	private ViewState defaultState = ViewState.DEFAULT;

	// 광고 유형
	private ViewType placementType; // mraid 에서 제공하는 타입정보

	static final String TAG = MraidController.class.getSimpleName();
	private ConnectivityManager connectivityManager;
	private float density;
	private float densityDpi;

	// resize
	private JSONObject resizeProperties;

	// expand
	private JSONObject expandProperties;

	/**
	 * View orientation 변경관련 변수 설정자에게 부여된 권한, applyOrientation에서 사용됨
	 */
	protected boolean allowOrientationChange = true;
	/**
	 * 화면 회전과 관련된 변수 정적으로 값을 수신, none : 양방향 둘 다 가능 landscape, portrait : 단방향 만 가능,
	 * 권한이 없으면 의미가 없음
	 */
	protected String forceOrientation = "none";

	/**
	 * View 참조 잦은 조회를 막기 위해 로컬 변수로 할당받아 둔다.
	 */
	private final WeakReference adViewRef;
	private final int originalOrientation;
	private OrientationListener orientationObserver;

	// 본 기기에서 지원되는 기능을 검사하는 객체
	private final FeatureChecker supportChecker;
	private FrameLayout contentRoot;
	private int originalChildIndex;
	private int originalParentHeight;
	private ViewGroup.LayoutParams originalParams;
	private ImageButton closeButton;

	// 생성자
	public MraidController(AdWebView adView, ViewType placementType) {
		// An AdWebView with a context is a precondition. Every later lookup of the display,
		// services and orientation goes through it.
		if (adView == null || adView.getContext() == null) {
			throw new Error("Cannot Initializd MraidController");
		}

		adViewRef = new WeakReference(adView);
		this.placementType = placementType;

		// The Activity's requested orientation is captured once here. applyOrientation(false)
		// restores exactly this value; for a non-Activity context it is UNSPECIFIED.
		if (this.getAdView().getContext() instanceof Activity)
			originalOrientation = ((Activity) this.getAdView().getContext())
					.getRequestedOrientation();
		else
			originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		// 회전 대응 루틴
		this.orientationObserver = OrientationListener
				.getInstance(getAdView().getContext());
		// This registration is paired with removeListener in destroy().
		this.orientationObserver.addListener(getAdView());

		connectivityManager = (ConnectivityManager) this.getAdView()
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		this.supportChecker = new FeatureChecker(getAdView().getContext());

		// 스크린 사이즈를 가져오기 위해,
		this.getAdView().getContext();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density; // 스케일
		densityDpi = displayMetrics.densityDpi; // DPI
	}

	public AdWebView getAdView() {
		return (AdWebView) adViewRef.get();
	}

	private void changeState(ViewState newState) {
		// The JavaScript side is told about the new state before the field changes. While the
		// injection runs, getState() still returns the previous state.
		fireChangeEvent("state", newState.toString());
		this.state = newState;
	}

	private Display getDisplay() {
		return ((WindowManager) getAdView().getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	private int pxToDp(int pixels) {
		// Converts using the 160 dpi baseline and truncates toward zero. For example, 720 px at
		// densityDpi 320 gives 360 dp.
		return (int) (pixels * (160.0 / densityDpi));
	}

	private void updateSizeProperties() {
		/*
		 * The { width, height } object representing the maximum size (in
		 * density-independent pixels) that the ad can expand to within the
		 * publisher's current layout.
		 */
		fireChangeEvent("maxSize", getMaxSize());

		/*
		 * The { width, height } object representing the size (in
		 * device-independent pixels) of the screen. It is important to note
		 * that this is the nominal size of the screen in its current
		 * orientation, and may not exactly reflect the size of the actual view
		 * that the ad exists in. For example, if an orientation change like a
		 * keyboard slide-out occurs and the screen does not resize to fit the
		 * new dimensions, the view’s size may change and the observable screen
		 * size may not. The mraid.getMaxSize() property should be used to
		 * determine the actual amount of currently viewable space the ad has to
		 * work with.
		 */
		fireChangeEvent("screenSize", getScreenSize());
	}

	/*
	 * wifi 검색, 폰 또는 3G , 네트워크 접속 anywhere
	 */
	private String getNetworkType() {
		String type = "unknown";

		try {
			// A null active network is reported as "offline". Any exception leaves the initial
			// "unknown".
			NetworkInfo network = connectivityManager.getActiveNetworkInfo();
			if (network == null)
				return "offline";

			switch (network.getState()) {
			case UNKNOWN:
				type = "unknown"; // mraid 스팩에 없음
				break;
			case DISCONNECTED:
				type = "offline";
				break;
			default:
				// requires ACCESS_NETWORK_STATE permission
				type = (network.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi"
						: "cell";
				break;
			}
		} catch (Exception e) {
			// empty
		}

		return type;
	}

	/**
	 * 기본값이 스크린 사이즈; publisher 로 부터 제공받은 별다른 값이 없는경우 <br/>
	 * front end 코드가 로딩되었고 required 프로퍼티 값이 설정 된 후에 호출되어야 <br/>
	 * resize / expand 정보를 수정할수 있다 in mraid.js
	 */
	private void applyExpandProperties() {
		final JSONObject p = expandProperties;

		// The return value is unused here; the call has no effect on this method's result.
		getMaxSize();

		AdWebView content = null;
		if (placementType.isInterstitial()) {
			content = getAdView();
		} else { // inline
			// Inline ads are only adjusted after attachContentView has found the content root and
			// tagged the hosted web view.
			if (contentRoot == null)
				return;
			// hosted web view
			content = (AdWebView) this.contentRoot
					.findViewById(11341332);
		}

		if (p == null || content == null)
			return;

		try {
			// 값설정이 덜된경우 default 값 적용
			int cx = content.getMeasuredWidth();
			int cy = content.getMeasuredHeight();

			if (p.has("width")) {
				// Values are in dp and are converted to px. Missing keys keep the measured size of
				// the content.
				cx = dipToPx(p.getInt("width"));
			}
			if (p.has("height")) {
				cy = dipToPx(p.getInt("height"));
			}

			// Width and height may be swapped to match the current rotation; see
			// createCenteredParams.
			final RelativeLayout.LayoutParams params = createCenteredParams(cx, cy);

			// width, height 적용
			attachContentView(content, true, params);

			// 인터페이스 반영함, 실제 view 콘텐츠 영역의 width, height 자원을 복사한다.
			content.getBridge().fireSizeChange(params.width,
					params.height);

		} catch (Exception e) {
			fireErrorEvent(e.toString(), "mraid.expand()");
		}
	}

	private JSONObject getViewBounds(View view) {
		JSONObject result = null;
		if (view == null) {
			return result;
		}

		int[] loc = new int[2];
		// current view 의 위치는 항상 0,0 값 이다.
		// getLocationOnScreen 을 사용하면 사용함수의 의도와 다르게
		// adview 의 위치 좌표값이 절대적일때
		// current view 의 결과가 본 browser 상단에 위에 추가된 모든 좌표 값을 갖는다.
		view.getLocationInWindow(loc);

		// view가 invisible 또는 gone 상태 일때, 값을 정상적으로 받을수 있도록
		result = new JSONObject();
		int cx = view.getMeasuredWidth(), cy = view.getMeasuredHeight();

		try {
			// resized, expanded 상태라면 설정된 크기를 사용한다.
			if (resizeProperties != null && state.isResized()) {
				cx = dipToPx(resizeProperties.getInt("width"));
				cy = dipToPx(resizeProperties.getInt("height"));
			}

			if (expandProperties != null && state.isExpanded()) {
				cx = dipToPx(expandProperties.getInt("width"));
				cy = dipToPx(expandProperties.getInt("height"));
			}

			// Bounds are reported in dp. The window location is used, so the origin is the
			// window's, not the screen's.
			result.put("x", pxToDp(loc[0]));

			// y is measured from the top of android.R.id.content, which excludes the status bar
			// and anything above the content.
			result.put("y",
					pxToDp((loc[1] - getContentTop(getAdView().getContext()))));

			result.put("width", pxToDp(cx));
			result.put("height", pxToDp(cy));
		} catch (Exception ignore) {
		}
		return result;
	}

	private JSONObject getDefaultPosition() {
		View source = getAdView(); // 난 최초다.

		// default 상태가 아닌데 부모가 다시 추가된 경우다.
		if (contentRoot != null && !state.isDefault()) {
			// placeholder left in the original parent
			View placeholder = this.contentRoot
					.findViewById(11340304);
			if (placeholder != null)
				source = placeholder;
		}

		if (source == null)
			return null;

		return getViewBounds(source);
	}

	private JSONObject getCurrentPosition() {
		return getViewBounds(this.getAdView());
	}

	private JSONObject getMaxSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getDisplay().getMetrics(displayMetrics);
		int w = displayMetrics.widthPixels;
		int h = displayMetrics.heightPixels;

		// status bar 던 ui 화면 상단에 붙어 있는 모든 요소에 대응해야 한다.
		h -= getContentTop(getAdView().getContext());

		// 화면의 상태표시줄(status bar) 높이를 뺀 사이즈 (현재화면 height - getContentTopYPos)
		JSONObject size = new JSONObject();
		try {
			size.put("width", pxToDp(w));
			size.put("height", pxToDp(h));
		} catch (JSONException e) {
		}

		return size;
	}

	private JSONObject getScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getDisplay().getMetrics(displayMetrics);
		JSONObject size = new JSONObject();
		try {
			size.put("width", pxToDp(displayMetrics.widthPixels));
			size.put("height", pxToDp(displayMetrics.heightPixels));
		} catch (JSONException e) {
		}
		return size;
	}

	/*
	 * ad view 를 부모에서 분리하고, 원래 자리에는 같은 높이의 placeholder 를 남긴다.
	 */
	private void wrapContentInPlaceholder() {
		try {
			ViewGroup parent = (ViewGroup) getAdView().getParent();
			if (parent != null) {
				ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
				FrameLayout placeholder = new FrameLayout(getAdView().getContext());
				placeholder.setId(11340304);

				int childCount = parent.getChildCount();
				int index;
				// The loop stops at the ad view's index. If the ad view is not found, index ends
				// at childCount and the placeholder is appended at the end.
				for (index = 0; index < childCount
						&& parent.getChildAt(index) != getAdView(); index++) {
				}
				originalChildIndex = index;
				// The index and the parent height are saved so restoreOriginalLayout can put the
				// view back exactly.
				originalParentHeight = parentParams.height;

				// The parent height is pinned to the ad's measured height so the layout does not
				// collapse when the ad view is removed.
				parentParams.height = getAdView().getMeasuredHeight();
				// The placeholder is inserted before the removal so the parent never loses that
				// slot.
				parent.addView(placeholder, index, new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						getAdView().getMeasuredHeight()));
				originalParams = getAdView().getLayoutParams();
				parent.removeView(getAdView());

				if (getAdView().getBridge().state.isResized()) {
					getAdView().getBridge().clone();
				}
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Ad overlay 팝업 사용여부 설정
	 * 
	 * @param isCustomClose
	 */
	public final void setCustomClose(boolean isCustomClose) {
		// 선택적으로 디스플레이 할 수 있다.
		this.updateCloseButton(!isCustomClose, (Gravity.RIGHT | Gravity.TOP),
				false);

		if (this.getAdView() == null || this.getAdView().getCloseController() == null)
			return;

		// overlay filter
		this.getAdView().getCloseController().setUseDefaultClose(!isCustomClose);
	}

	/*
	 * resize() 는 ad view 를 parent 에서 분리하고, close image, border
	 * 를 추가하여 content root 에 추가한다.
	 */
	public final void resize() {
		// Only the default or resized state may resize; a resize while expanded or hidden is
		// ignored.
		if (state.isDefault() || state.isResized()) {
			final JSONObject p = resizeProperties;
			final JSONObject pos = getDefaultPosition();
			final JSONObject maxSize = getMaxSize();
			try {
				// A missing resizeProperties (null) throws here and is reported through
				// fireErrorEvent.
				if (p.has("width") && p.has("height")) {
					int cx = dipToPx(p.getInt("width")), cy = dipToPx(p
							.getInt("height"));
					// Negative sizes are clamped to zero.
					if (cx < 0)
						cx = 0;
					if (cy < 0)
						cy = 0;

					int gravity;
					String customClosePosition = "top-right";

					if (p.has("customClosePosition"))
						customClosePosition = p.getString("customClosePosition");

					// "top-right" becomes TOP|RIGHT. A value with no dash, such as "center", keeps
					// CENTER. An unknown horizontal word contributes 0.
					String[] position = customClosePosition.split("-");
					gravity = Gravity.CENTER;
					if (position.length == 2) { // vertical align
						gravity = position[0].equalsIgnoreCase("top") ? Gravity.TOP
								: position[0].equalsIgnoreCase("bottom") ? Gravity.BOTTOM
										: Gravity.CENTER_HORIZONTAL;
						gravity |= position[1].equalsIgnoreCase("left") ? Gravity.LEFT
								: position[1].equalsIgnoreCase("right") ? Gravity.RIGHT
										: position[1].equalsIgnoreCase("center") ? Gravity.CENTER_HORIZONTAL
												: 0;
					}

					int offsetX = 0;
					int offsetY = 0;
					if (p.has("offsetX"))
						offsetX = dipToPx(p.getInt("offsetX"));

					if (p.has("offsetY"))
						offsetY = dipToPx(p.getInt("offsetY"));

					boolean allowOffscreen = true;
					if (p.has("allowOffscreen"))
						allowOffscreen = p.getBoolean("allowOffscreen"); // default
																			// true

					int xpos = dipToPx(pos.getInt("x"));
					int ypos = dipToPx(pos.getInt("y"));
					xpos += offsetX;
					ypos += offsetY;
					// 여기서 현재 포지션 반영될수 있도록 하자
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							cx, cy);
					params.leftMargin = xpos;
					params.topMargin = ypos;

					// offscreen 이 허용되지 않으면 화면 안으로 옮긴다.
					if (allowOffscreen == false) {
						int over = 0;

						// left
						over = cx + params.leftMargin - dipToPx(maxSize
								.getInt("width"));
						if (over > 0) {
							params.leftMargin -= over;
						}

						// confirm
						if (params.leftMargin < 0)
							params.leftMargin = 0;

						// top
						over = cy + params.topMargin - dipToPx(maxSize.getInt("height"));
						if (over > 0) {
							params.topMargin -= over;
						}

						// confirm
						if (params.topMargin < 0)
							params.topMargin = 0;

						// horizontal check
						int align = 0;
						// If the view is still taller than the max height, it is anchored to the
						// edge named by the close position.
						if (cy > dipToPx(maxSize.getInt("height"))) {
							if (customClosePosition.contains("top-")) {
								params.topMargin = 0;
							} else if (customClosePosition.contains("bottom-")) {
								params.topMargin = dipToPx(maxSize
										.getInt("height"))
										- cy;
							} else if (customClosePosition.compareTo("center") == 0) {
								align = RelativeLayout.CENTER_IN_PARENT;
							}
						}

						// vertical check
						if (cx > dipToPx(maxSize.getInt("width"))) {
							if (customClosePosition.contains("-left")) {
								params.leftMargin = 0;
							} else if (customClosePosition.contains("-right")) {
								params.leftMargin = dipToPx(maxSize
										.getInt("width"))
										- cx;
							} else if ((customClosePosition.contains("-center"))) {
								align = RelativeLayout.CENTER_HORIZONTAL;
							}
						}

						if (align != 0)
							params.addRule(align);

					}

					// 배경이 반투명한 보이지 않는 layer 블럭을 만들것인가?
					boolean isModal = false;
					// 일단 실험은 optional value
					if (p.has("isModal"))
						isModal = p.getBoolean("isModal");

					// 적용한다.
					if (attachContentView(getAdView(), isModal, params)) {
						// custom close
						updateCloseButton(false, gravity, true);

						// 인터페이스 반영함, 실제 view 콘텐츠 영역의 width, height 자원을 복사한다.
						fireSizeChange(cx, cy);

						if (getAdView().getCloseListener() != null)
							getAdView().getCloseListener().onResize();

						changeState(ViewState.RESIZED);
					}
				} else {
					// param invalid
					fireErrorEvent("width and height must be needed",
							"mraid.resize()");
				}
			} catch (Exception e) {
				fireErrorEvent(e.toString(), "mraid.resize()");
			}
		}
	}

	/*
	 * placementtype == inline 인경우, div 에서 expand 또는 resize 하려면, content <- div
	 * <- relative(placement, savedict, supports) <- framelayout(@android:id/content)
	 * 이런식으로 구성된다. <div id='adhw' style='align:center'
	 * > </div id='adhc'> <!-- close image --> </div> </div>
	 */
	private boolean attachContentView(View content, boolean isModal,
			final RelativeLayout.LayoutParams params) throws Exception {
		boolean result;
		try {
			if (this.getAdView() == null || content == null) {
				throw new Exception("Cannot initialize mraid content view");
			}

			// inline
			if (placementType.isInterstitial() == false) {
				// id content 찾기
				if (contentRoot == null) {
					try {
						contentRoot = (FrameLayout) this.getAdView()
								.getRootView()
								.findViewById(android.R.id.content);
					} catch (Exception e) {
						throw e;
					}
					if (contentRoot == null) {
						throw new Exception(
								"Cannot initialize mraid content view");
					}
				}

				// hosted web view
				content.setId(11341332);

				// default 는 wrapContent 에 삽입한다.
				if (state.isDefault())
					wrapContentInPlaceholder();

				// expanded container, expanded frame
				RelativeLayout expanded = (RelativeLayout) contentRoot
						.findViewById(11340561);
				FrameLayout frame = (FrameLayout) contentRoot
						.findViewById(11340818);

				// overlay background
				View overlay = contentRoot.findViewById(11341075);

				if (expanded == null) {
					expanded = new RelativeLayout(this.getAdView().getContext());
					expanded.setId(11340561);
				}

				// The modal dimmer is created at most once. It blocks touches through
				// TouchBlocker.
				if (isModal && overlay == null) {
					// 사용자가 지정한 크기가 실제 사용하지 않을수 있다.
					Context context = this.getAdView().getContext();
					overlay = new View(context);
					overlay.setId(11341075);

					overlay.setBackgroundColor(Color.argb(176, 0, 0, 0));
					overlay.setOnTouchListener(new TouchBlocker(this));

					// add to root
					expanded.addView(overlay, new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT));
				}

				// 생성된 expanded 에 앞서서 content view(frame) 를 추가해야 함.
				if (frame == null) {
					frame = new FrameLayout(this.getAdView().getContext());
					frame.setId(11340818);
				}

				boolean checked = false;

				// 기존에 등록된 컨텐트가 바뀌는 경우
				View current = frame.findViewById(11341332);
				if (current != null) {
					// When a different web view is supplied, such as the one created for an expand
					// url, the previous content is dropped from the frame.
					if (current.equals(content) == false) {
						frame.removeView(current);
						checked = true;
						current = null;
					}// 내부의 content 가 바뀌는 경우이다.
				}

				if (current == null)
					frame.addView(content,
							new RelativeLayout.LayoutParams(
									android.view.ViewGroup.LayoutParams.FILL_PARENT,
									android.view.ViewGroup.LayoutParams.FILL_PARENT));

				// 부모소속 검사
				if (expanded.findViewById(11340818) != null) {
					expanded.removeView(frame); // reattached
				}

				// 크기가 변경된경우
				RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) frame
						.getLayoutParams();
				// A change is reported when the width or the height differs, or when the frame
				// had no params yet.
				if (olp == null
						|| (olp.width != params.width || olp.height != params.height)) {
					checked = true;
				}
				result = checked;

				// 테두리 크기를 업데이트 한다.
				frame.setLayoutParams(params);
				frame.measure(params.width, params.height);
				frame.requestLayout();
				frame.postInvalidate();

				if (placementType.isInterstitial() == false) // inline 기준
					content.setOnKeyListener(new BackKeyListener(this));

				// The frame is removed first if present, so it is re-added on top of the overlay
				// on every call.
				expanded.addView(frame);
				expanded.bringChildToFront(frame);
				expanded.requestLayout();
				expanded.postInvalidate();

				content.requestFocus();

				// The expanded container is added to the content root only once.
				if (contentRoot.findViewById(11340561) == null) {
					contentRoot.addView(expanded,
							new RelativeLayout.LayoutParams(
									android.view.ViewGroup.LayoutParams.FILL_PARENT,
									android.view.ViewGroup.LayoutParams.FILL_PARENT));
					// background
					contentRoot.setBackgroundColor(Color.TRANSPARENT);
				}
			} else // expanded enabled
			{
				// For interstitials the ad view is sized in place, with no reparenting. The close
				// button is placed after the next layout pass.
				if (content.getLayoutParams() == null)
					content.setLayoutParams(params);

				content.getLayoutParams().width = params.width;
				content.getLayoutParams().height = params.height;
				content.requestLayout();
				content.post(new CloseButtonPlacer(this));
				result = false;
			}
		} catch (Throwable e) {
			throw e;
		}
		return result;
	}

	private void updateCloseButton(boolean hidden, int gravity, boolean inline) {
		if (contentRoot == null)
			return;

		// expanded frame
		FrameLayout frame = (FrameLayout) this.contentRoot
				.findViewById(11340818);

		if (frame == null)
			return;

		// Any previous button is removed first so the frame never holds two.
		removeCloseButton();

		if (closeButton == null) {
			closeButton = new ImageButton(this.getAdView().getContext());
			closeButton.setId(android.R.drawable.ic_menu_close_clear_cancel);
			closeButton.setContentDescription("광고 닫기");
		}

		// initialize
		closeButton.setBackgroundDrawable(null);

		closeButton.setOnClickListener(new CloseClickListener(this));

		// With hidden true, the bitmap is shown. Otherwise the button stays clickable but has no
		// image, which leaves the close area to the creative.
		if (hidden)
			closeButton.setImageBitmap(ImageResource.CLOSE_BUTTON
					.getBitmap(this.getAdView().getContext()));
		else
			closeButton.setImageBitmap(null);

		// The button area is 50 dp with an 11 dp inset. Inline placements compute the margins from
		// the frame's layout width and height.
		int bounds = dipToPx(50);
		int pad = dipToPx(11);
		FrameLayout.LayoutParams closeLayout = new FrameLayout.LayoutParams(
				bounds, bounds);

		if (inline) {
			RelativeLayout.LayoutParams frameLayout = (RelativeLayout.LayoutParams) frame
					.getLayoutParams();

			switch (gravity) {
			case Gravity.TOP | Gravity.LEFT:
				closeLayout.leftMargin = pad;
				closeLayout.topMargin = pad;
				break;
			case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
				closeLayout.leftMargin = (frameLayout.width - bounds) / 2;
				closeLayout.topMargin = pad;
				break;
			case Gravity.TOP | Gravity.RIGHT:
				closeLayout.leftMargin = frameLayout.width - bounds - pad;
				closeLayout.topMargin = pad;
				break;
			case Gravity.BOTTOM | Gravity.LEFT:
				closeLayout.leftMargin = pad;
				closeLayout.topMargin = frameLayout.height - bounds - pad;
				break;
			case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
				closeLayout.leftMargin = (frameLayout.width - bounds) / 2;
				closeLayout.topMargin = (frameLayout.height - bounds)
						- pad;
				break;
			case Gravity.BOTTOM | Gravity.RIGHT:
				closeLayout.leftMargin = frameLayout.width - bounds - pad;
				closeLayout.topMargin = frameLayout.height - bounds - pad;
				break;
			case Gravity.CENTER:
				closeLayout.leftMargin = (frameLayout.width - bounds) / 2;
				closeLayout.topMargin = (frameLayout.height - bounds) / 2;
				break;
			}
			// Inline placement uses the computed margins from the top-left corner. Otherwise the
			// gravity alone positions the button.
			closeLayout.gravity = Gravity.TOP;
		} else {
			closeLayout.gravity = gravity;
		}

		frame.addView(closeButton, closeLayout);
	}

	private void removeCloseButton() {
		if (contentRoot == null)
			return;

		try {
			// expanded frame
			FrameLayout frame = (FrameLayout) this.contentRoot
					.findViewById(11340818);

			if (frame == null)
				return;

			// 재탐색
			View button = frame
					.findViewById(android.R.drawable.ic_menu_close_clear_cancel);

			if (button != null)
				frame.removeView(button);
		} catch (Exception ignore) {
		}
	}

	protected final int dipToPx(int dip) {
		// Uses the density scale and truncates, so a dp→px→dp round trip can lose a unit. For
		// example, 33 dp at density 1.5 gives 49 px.
		return (int) (dip * density);
	}

	/**
	 * ad view 를 원위치 시킨다. expanded container 를 content root 에서 제거하고,
	 * placeholder 가 있으면 ad view 를 원래 부모의 원래 위치로 되돌린다.
	 */
	protected final void restoreOriginalLayout() {
		try {
			if (contentRoot == null)
				return;

			FrameLayout frame = (FrameLayout) contentRoot
					.findViewById(11340818);
			RelativeLayout expanded = (RelativeLayout) contentRoot
					.findViewById(11340561);
			FrameLayout placeholder = (FrameLayout) contentRoot
					.findViewById(11340304);
			AdWebView hostFrame = (AdWebView) contentRoot
					.findViewById(11341332);

			// close image
			removeCloseButton();
			// content를 제거한다.
			if (frame != null)
				frame.removeAllViews();

			if (expanded != null) {
				// framelayout
				expanded.removeAllViews();
				// Only a separate web view created for an expand url is destroyed; the ad view
				// itself is kept.
				if (hostFrame.equals(getAdView()) == false) {
					// remove expanded frame and set mraid null;
					hostFrame.destroy();
				}
				// remove root
				contentRoot.removeView(expanded);
			}

			// content root 를 초기화 한다.
			contentRoot = null;
			if (placeholder != null) {
				// default 상태라면 다시 부모의 자식으로 추가한다.
				ViewGroup parent = (ViewGroup) placeholder.getParent();
				ViewGroup.LayoutParams params = parent.getLayoutParams();
				parent.removeView(placeholder);

				// 원래 위치로 attach 한다.
				parent.addView(getAdView(), originalChildIndex, originalParams);

				// reset
				params.height = originalParentHeight;
				getAdView().requestLayout();
				getAdView().invalidate();

				parent.requestLayout();
				parent.invalidate();
			}
		} catch (Exception e) {
			net.daum.adam.common.report.ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * expand 에 url 이 있는 경우 사용할 새 ad view 를 생성한다.
	 */
	protected AdWebView createAdView(Context c) {
		return new AdWebView(c);
	}

	public void initialize() {
		// 시작전에 값 한번에 세팅해 주자.
		this.updateSizeProperties();

		// fire event - screen orientation
		onOrientationChanged(getAdView().getScreenRotation());

		// fire event - ad view default, current position
		fireChangeEvent("defaultPosition", getDefaultPosition());
		// The current and default positions coincide before any resize or expand.
		fireChangeEvent("currentPosition", getCurrentPosition());

		/**
		 * inform mraid state
		 */
		JSONObject support = new JSONObject();
		try {
			for (FeatureType type : FeatureType.values()) {
				support.put(type.toString(),
						supportChecker.isFeatureSupported(FeatureType
								.fromString(type.toString())));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fireChangeEvent("supports", support);
		fireChangeEvent("network", getNetworkType());
		/* fire event - ad view type ("inline", "interstitial") */
		fireChangeEvent("placementType", placementType.toString());

		/* fire event - ad view viewable(true, false) */
		try {
			this.getAdView().setVisibility(View.VISIBLE);
			fireChangeEvent("viewable", true);
		} catch (Exception e) {
		}

		/* fire event - ad view state */
		changeState(defaultState);

		// fire event - mraid ready
		try {
			getAdView().injectJavaScript("window.mraidbridge.fireReadyEvent();");
		} catch (Exception ignore) {
		}
	}

	/**
	 * mraid.js 로 부터 호출할수 있는 fire expand changed
	 * 
	 * @throws JSONException
	 */
	public final void expand() throws JSONException {
		if (!state.isExpanded()) {
			JSONObject p = null;
			JSONObject maxSize = getMaxSize();
			int cx = dipToPx(maxSize.getInt("width")), cy = dipToPx(maxSize
					.getInt("height"));
			// 단말별 사이즈를 가져온다.

			String url = null;
			boolean customClose = false;

			p = expandProperties;
			if (p != null) {
				try {

					if (p.has("url"))
						url = p.getString("url");

					if (p.has("width")) {
						// A width or height of 0 is replaced by the max size and written back into
						// the properties. Later applyExpandProperties calls then see the real
						// size.
						if (p.getInt("width") == 0)
							p.put("width", maxSize.getInt("width"));

						cx = dipToPx(p.getInt("width"));
					}

					if (p.has("height")) {
						if (p.getInt("height") == 0)
							p.put("height", maxSize.getInt("height"));

						cy = dipToPx(p.getInt("height"));
					}

					if (p.has("useCustomClose"))
						customClose = p.getBoolean("useCustomClose");

				} catch (JSONException ignore) {
				}
			}

			// The orientation is locked before the content is attached, so the size calculations
			// use the locked rotation.
			applyOrientation(true);

			AdWebView content = getAdView();

			if (url != null) {
				// 콘텐츠 정보를 새로생성할 필요가 있다.
				content = createAdView(getAdView().getContext());
				// default state 로 인식되게끔 만들기 위해,
				content.getBridge().defaultState = ViewState.EXPANDED;
				content.loadPage(url);
			}

			if (content == null) {
				// friendly message, logging
				fireErrorEvent("Cannot controlled ad area", "mraid.expand()");
				return;
			}
			// 화면 정중앙에 배치한다.
			final RelativeLayout.LayoutParams params = createCenteredParams(cx, cy);

			try {
				// 컨텐츠 루트에 추가
				attachContentView(content, true, params);

				setCustomClose(customClose);

				// 인터페이스 반영함, 실제 view 콘텐츠 영역의 width, height 자원을 복사한다.
				content.getBridge().fireSizeChange(params.width,
						params.height);

				if (this.getAdView().getOpenListener() != null)
					this.getAdView().getOpenListener().onExpand();
				
				// Interstitials stay in their own state; only inline ads move to EXPANDED.
				if (!this.placementType.isInterstitial()) {
					changeState(ViewState.EXPANDED);
				}

			} catch (Exception e) {
				net.daum.adam.common.report.ErrorReporter.getInstance().report(e);
				fireErrorEvent(e.toString(), "mraid.expand()");
			}
		}
	}

	private RelativeLayout.LayoutParams createCenteredParams(int lpx, int lpy) {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				lpx, lpy);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 실 sdk 수치에따라 변하는 param
		if (Math.abs(getAdView().getScreenRotation()) == 90) {
			// landscape
			if (lpx < lpy) {
				params.width = lpy;
				params.height = lpx;
			}
		} else {
			// portrait
			if (lpx > lpy) {
				params.width = lpy;
				params.height = lpx;
			}
		}

		return params;
	}

	/**
	 * mraid.js 로 부터 전달된 expand properties 를 저장한다.
	 * 
	 * @param properties
	 */
	public final void setExpandProperties(JSONObject properties) {
		// ad view 를 파라미터로 넘어온 size 에 따라서 사이징한다.
		// 비율에 따라서 정교해야 할것이므로, 값을 기억해 둔다.
		this.expandProperties = properties;
		if (this.placementType.isInterstitial()) {
			// An interstitial applies the properties immediately. Inline ads wait for expand().
			this.applyExpandProperties();
		}
	}

	/**
	 * mraid.js 로 부터 전달된 resize properties 를 저장한다.
	 * 
	 * @param properties
	 */
	public final void setResizeProperties(JSONObject properties) {
		// ad view 를 파라미터로 넘어온 size 에 따라서 사이징한다.
		// 비율에 따라서 정교해야 할것이므로, 값을 기억해 둔다.
		this.resizeProperties = properties;
	}

	/**
	 * default 상태라면 ad view 를 감추고, resized, expanded 상태라면 원래 상태로 되돌린다.
	 */
	public final void hide() {
		try {
			// ad view 를 감추다.
			if (this.state.isDefault()) {
				this.getAdView().setVisibility(View.INVISIBLE);
				this.changeState(ViewState.HIDDEN);
			}

			// resized, hide
			if (this.state.isResized() || this.state.isExpanded()) {
				this.restoreOriginalLayout();
				this.applyOrientation(false);
				this.changeState(ViewState.DEFAULT);
			}

		} catch (Exception ignore) {
		}

		// native callback
		if (getAdView().getExpandListener() != null)
			getAdView().getExpandListener().onClose();
	}

	/**
	 * orientation properties 를 저장한다.
	 * 
	 * @param properties
	 */
	public final void setOrientationProperties(JSONObject properties) {
		try {
			// property 에 기초 셋팅값 설정, orientationChange : true,
			if (properties.has("allowOrientationChange")) {
				allowOrientationChange = properties
						.getBoolean("allowOrientationChange");
			}

			if (properties.has("forceOrientation")) {
				forceOrientation = properties.getString("forceOrientation");
			}
		} catch (Exception ignore) {
		}
	}

	public final void applyOrientation(final boolean lock) {
		// landscape, portrait 변경 가능
		Context c = this.getAdView().getContext();

		// activity 가 아닌경우 - 뭐 동작 안하지..
		try {
			Activity activity = (Activity) c;

			// 실제 디스플레이 되는 방향에 맞도록 orientation 의 결과값을 사용한다. 텍스트는 90도식 증가한다.
			if (lock) { // landscape, portrait
				// rotation in degrees; values not listed below are used as they are
				int orientation = this.getAdView().getScreenRotation();

				// 현재 환경점검
				switch (orientation) {
				// Rotation degrees map to ActivityInfo constants. Other values are passed through
				// unchanged.
				case 0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case 90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				// 방향이 바뀐경우이다.
				case 180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case -90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					break;
				}

				// forceOrientation only flips the orientation between portrait and landscape
				// families. "none" keeps the current rotation.
				if (this.forceOrientation.equalsIgnoreCase("portrait")) {
					if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
				} else if (this.forceOrientation.equalsIgnoreCase("landscape")) {
					if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
				}
				// 레이아웃 방향을 파라미터로 설정된, 사용자가 원하는 방향의 값에 따라, orientation 값을 설정한다.
				activity.setRequestedOrientation(orientation);

				// When change is allowed, the lock just set is lifted straight away.
				if (this.allowOrientationChange == true) {
					// orientation change 대응
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			} else {
				// 본래의 방향으로 되돌린다.
				activity.setRequestedOrientation(this.originalOrientation);
			}

			if (this.orientationObserver != null)
				this.orientationObserver.onOrientationChanged(this.getAdView()
						.getScreenRotation());
		} catch (ClassCastException e) {
			AdConfig.logError(TAG, "Unable to modify device orientation.", e);
		}
	}

	/**
	 * mraid.js 로 부터 호출할수 있는 결과를 팬딩한다.
	 * 
	 * @param command
	 */
	protected final void fireNativeCallComplete(String command) {
		// 가장 안전한게 전달할것은 command 이름이다.
		try {
			this.getAdView().injectJavaScript(
					"window.mraidbridge.nativeCallComplete("
							+ JSONObject.quote(command) + ");");
		} catch (Exception e) {
		}
	}

	/*
	 * 외부에서 mraid 상태체크
	 */
	public final void setState(ViewState s) {
		state = s;
	}

	protected final Context getContext() {
		return this.getAdView().getContext();
	}

	public final void destroy() {
		// A resized or expanded ad is restored before its listener is removed.
		if (state.isResized() || state.isExpanded()) {
			// invalidate 기존 데이터
			hide();
		}

		this.orientationObserver.removeListener(this.getAdView());
	}

	protected final void setDefaultState(ViewState s) {
		defaultState = s;
	}

	protected final ViewState getDefaultState() {
		return defaultState;
	}

	/**
	 * the new url that is of type required value
	 * 
	 * @param url
	 */
	public final void loadUrl(final String url) {
		if (this.getAdView() == null)
			return;

		if (this.getAdView().getStateListener() != null)
			this.getAdView().getStateListener().onOpen();

		this.getAdView().openExternal(url);
	}

	/**
	 * the new url that is of type required value
	 * 
	 * @param url
	 * @param data
	 *            bundle
	 */
	public final void openUrl(final String url, Bundle data) {
		if (URLUtil.isValidUrl(url) == false)
			return;

		if (this.getAdView().getStateListener() != null)
			this.getAdView().getStateListener().onOpen();
		
		UrlOpener opener = new UrlOpener(new SaveImageDialogHandler(this, data));
		opener.getImage(url);
	}

	@Override
	public final void fireErrorEvent(final String message, final String action) {
		try {
			this.getAdView().injectJavaScript(
					"window.mraidbridge.fireErrorEvent(" + JSONObject.quote(message)
							+ ", " + JSONObject.quote(action) + ");");
		} catch (Exception e) {
		}
	}

	public final void createCalendarEvent(final JSONObject params) {
		// 날짜포멧은 형태가 동일하다.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mmZ", getAdView().getResources()
						.getConfiguration().locale);

		// 현재 지역의 시간대 값을 가져온다.
		TimeZone tz = formatter.getTimeZone();
		/*-
		 * [start]는 어떤일이 시작되는 시간 [end]는 어떤일이 끝나는 시간을 의미
		 * [description]은 이벤트의 내용 정보를 의미 
		 */

		// read optional params
		Date date = null, endDate = null;
		String start = null, end = null;
		try {
			// getString throws when the start is absent, which sends control to the catch block,
			// where both dates are defaulted. A missing end is null.
			start = params.getString("start");
			end = params.optString("end", null);

			// get start date obj
			if (start != null) {
				date = formatter.parse(start);
			} else {
				date = new Date(); // default start date
			}

			// get end date obj, 없으면 시작 시간과 같다.
			if (end != null) {
				endDate = formatter.parse(end);
			} else {
				endDate = date;
			}

		} catch (Exception ignore) {

			// 값이 없거나, 파싱이 실패했을 경우..
			date = new Date();
			// end date는 현재 시간기준으로 한 시간 뒤로
			endDate = new Date(date.getTime() + (60 * (60 * 1000)));
		}

		try {
			// The dates are written back as epoch milliseconds so that getLong below can read
			// them.
			params.put("start", date.getTime());
			params.put("end", endDate.getTime());
			params.put("timezone", tz.getDisplayName());
		} catch (JSONException e) {
		}

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setData(Uri.parse("content://com.android.calendar"));
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("hasAlarm", 1); // event alaram을 즉시 설정하자.

		try {
			if (params.has("description"))
				intent.putExtra("title", params.getString("description"));
			if (params.has("summary"))
				intent.putExtra("description", params.getString("summary"));
			if (params.has("location"))
				intent.putExtra("eventLocation", params.getString("location"));

			intent.putExtra("beginTime", params.getLong("start"));
			intent.putExtra("endTime", params.getLong("end"));
		} catch (JSONException e) {
		}
		if (this.getAdView().getStateListener() != null)
			this.getAdView().getStateListener().onOpen();

		this.getAdView().getContext().startActivity(intent);
	}

	// 상태보고
	public final ViewState getState() {
		return state;
	}

	// 타입정보보고
	public final ViewType getPlacementType() {
		return placementType;
	}

	public final void playVideo(String url) {
		if (URLUtil.isValidUrl(url) == false)
			return;

		if (this.getAdView().getStateListener() != null)
			this.getAdView().getStateListener().onOpen();

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");

			// The intent is sent through a PendingIntent with request code 0 and no flags.
			PendingIntent pi = PendingIntent.getActivity(this.getAdView()
					.getContext(), 0, intent, 0);

			try {
				pi.send();
			} catch (PendingIntent.CanceledException e) {
				// no value
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this.getAdView().getContext(),
					"This device cannot handle video uri.", Toast.LENGTH_SHORT)
					.show();
		} catch (Throwable t) {
			fireErrorEvent(t.toString(), "mraid.playVideo()");
		}
	}

	/**
	 * 
	 * @param orientation
	 */
	public final void onOrientationChanged(int orientation) {
		this.fireChangeEvent("orientation", orientation);
		this.updateSizeProperties();

		// viewport 이미 변경하는 중인데,
		boolean resized = this.state.isResized();

		// resized 상태라면 resize 를 다시 적용한다.
		if (resized) {
			// A resized ad is laid out again for the new rotation's max size.
			this.resize();
		}

		// expanded 에서 아래의 값을 다시적용함
		if (this.state.isExpanded() || this.placementType.isInterstitial()) {
			this.applyExpandProperties();
		}

		if (this.state.isDefault()) {
			// default position 변경(화면기준)
			this.fireChangeEvent("defaultPosition", getDefaultPosition());
			// current position 변경(화면기준)
			this.fireChangeEvent("currentPosition", getCurrentPosition());
		}

	}

	/**
	 * fire change event
	 * 
	 * @param action
	 * @param o
	 *            value
	 */
	private void fireChangeEvent(String action, Object o) {
		JSONObject map = new JSONObject();
		try {
			map.put(action, o);
			// The key and value are serialized through JSONObject, so the value reaches JavaScript
			// as JSON.
			this.getAdView().injectJavaScript(
					"window.mraidbridge.fireChangeEvent(" + map.toString()
							+ ");");
		} catch (JSONException ignore) {
		}
	}

	private void fireSizeChange(int width, int height) {
		// 인터페이스 반영함, 실제 view 콘텐츠 영역의 width, height 자원을 복사한다.

		// current position 에 새 크기를 반영한다.
		JSONObject pos = getCurrentPosition();

		try {
			pos.put("width", pxToDp(width));
			pos.put("height", pxToDp(height));
		} catch (Exception ignore) {
		}
		this.fireChangeEvent("currentPosition", pos);
	}

	private int getContentTop(Context context) {
		try {
			if (context instanceof Activity) {
				// The window is taken from the ad view's own context, not from the argument. The
				// argument is only type-checked.
				Window window = ((Activity) this.getAdView().getContext()).getWindow();
				if (window != null) {
					View target = window.findViewById(android.R.id.content);
					if (target != null) {
						return target.getTop();
					}
				}
			}
		} catch (Exception e) {
			net.daum.adam.common.report.ErrorReporter.getInstance().report(e);
		}
		return 0;
	}
	
}
