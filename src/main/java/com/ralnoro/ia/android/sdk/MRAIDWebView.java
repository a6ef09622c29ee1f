package com.ralnoro.ia.android.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class MRAIDWebView extends RelativeLayout {

	/**
	 * Side of the square close area, in dips. setResizeProperties converts it with dipsToPixels
	 * and rejects any resize rect narrower or shorter than it.
	 */
	private static final int CLOSE_AREA_SIZE_DIPS = 50;

	/**
	 * Static, so shared by every instance. It is sent to the script through setTracing and also
	 * gates the log output of mraidTrace.
	 */
	public static boolean mraidTracing = true;
	/**
	 * Combined with the device telephony check in supportsSMSText, so sms: links need both this
	 * flag and the hardware.
	 */
	public static boolean supportSMSText = true;
	public static boolean supportTelephone = true;
	public static boolean supportPicture = false;
	public static boolean supportCalendar = false;
	
	/**
	 * The boolean will* callbacks decide whether an action goes ahead. A false from willExpand or
	 * willResize sends an error to the ad, a false from willClose stops a default close, and a
	 * false from willBeginAction drops the link.
	 */
	public interface Delegate {
		public boolean willBeginAction(MRAIDWebView mraidView, String url);
		public boolean willClose(MRAIDWebView mraidView);
		public boolean willExpand(MRAIDWebView mraidView, String url);
		public boolean willResize(MRAIDWebView mraidView, Rect intendedResize);
		public void onResizeFinished(MRAIDWebView mraidView);
		public void onExpandFinished(MRAIDWebView mraidView);
        public void useCustomClose(MRAIDWebView mraidView, boolean shouldUseCustomClose);
        public void onLoaded(MRAIDWebView mraidView);
        public void onLoadFailed(MRAIDWebView mraidView, int code, String description, String failUrl);
        public void onClosed(MRAIDWebView mraidView);
        public void onActionFinished(MRAIDWebView mraidView);
	}
	
	
	/**
	 * Approves every will* request and ignores every notification. getDelegate falls back to it
	 * once the real delegate has been collected, and ExpandedChildDelegate extends it.
	 */
	public class BenignDelegate implements Delegate {
		@Override
		public boolean willBeginAction(MRAIDWebView mraidView, String url) {return true;}
		@Override
		public boolean willClose(MRAIDWebView mraidView) {return true;}
		@Override
		public boolean willExpand(MRAIDWebView mraidView, String url) {return true;}
		@Override
		public boolean willResize(MRAIDWebView mraidView, Rect intendedResize) {return true;}
		@Override
		public void onResizeFinished(MRAIDWebView mraidView) {};
		@Override
		public void onExpandFinished(MRAIDWebView mraidView) {};
        @Override
        public void useCustomClose(MRAIDWebView mraidView, boolean shouldUseCustomClose) {};
		@Override
		public void onLoaded(MRAIDWebView mraidView) {}
		@Override
		public void onLoadFailed(MRAIDWebView mraidView, int code, String description, String failUrl) {}
        @Override
        public void onClosed(MRAIDWebView mraidView) {}
        @Override
        public void onActionFinished(MRAIDWebView mraidView) {}
	}
	
	/**
	 * Marks a rect as not set. A resizeAdRect equal to it makes willResize fail, and setting
	 * appRect and adRect to it forces the next orient and position to see a change. Several fields
	 * are assigned this same instance, so mutating it would change all of them.
	 */
	private static final Rect zeroRect = new Rect(0,0,0,0);
    /**
     * Static and read once from the first WebView built in the process. It is then passed to every
     * ContentLoadingTask.
     */
    private static String userAgent;
	protected BenignDelegate benignDelegate = new BenignDelegate();
	/**
	 * Weak references keep this view from holding the activity and delegate alive; getDelegate
	 * covers a cleared delegate.
	 */
	protected WeakReference<Activity> parentActivity;
	protected WeakReference<Delegate> delegate;
	protected WebView webView;
	protected DisplayHelper displayHelper;
	/**
	 * Bound to the looper of the thread that constructs the view. postToUI queues ad commands and
	 * page-finished work on it.
	 */
	protected Handler uiHandler = new Handler();
	private Rect resizeAdRect, adRect;
	private Rect screenRect, appRect;
	private Size screenSize, expandSize;
	public boolean isInterstitial = false;
	private final boolean hwSupportsTelephone;
	protected boolean visible = true;
	private boolean useCustomClose, actionInBrowser;
	private RelativeLayout.LayoutParams resizeLayout, resizeCloseLayout;
	/**
	 * Counter prefixed to trace log lines; MRAIDLoading resets it to zero for each load.
	 */
	protected int numTraces = 0;
	/**
	 * Set by the script's "loaded" command and cleared on each new load. While false, mraidExecute
	 * discards every call.
	 */
	protected boolean mraidLoaded = false;
	/**
	 * True while expandSize equals screenSize. While it holds, orient keeps overwriting expandSize
	 * with the current screen size and expansionLayout fills the parent.
	 */
	private boolean expandFullScreen;
	private int orientation;
    /**
     * Written from the JavaScript bridge thread, reset to "" when a load starts, and returned by
     * htmlContent in loaded states.
     */
    protected String innerHTML;

	/**
	 * With a non-Activity context only the error is logged, and the WebView, delegate, display
	 * helper and state are left unset.
	 */
	public MRAIDWebView(Context context, Delegate currentDelegate) {
		super(context);
		// default state
		screenRect = adRect = appRect = zeroRect;
		expandFullScreen = true;
		useCustomClose = false;
		orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		actionInBrowser = false;

		if (context instanceof Activity) {
			// extract parent activity
			parentActivity = new WeakReference<>((Activity)context);
			delegate = new WeakReference<>(currentDelegate);
			displayHelper = new DisplayHelper(parentActivity.get());
			// create a webview inside of content frame
			if (Build.VERSION.SDK_INT >= 19 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		        enableWebViewDebug();
			} 
			webView = new WatchableWebView(parentActivity.get());
			// Exposes the bridge to page script as window.SASIA_MRAID; the code built by
			// executeJavaScript calls receiveJSString on it.
			webView.addJavascriptInterface(new MRAIDJSBridge(), "SASIA_MRAID");
			webView.setInitialScale(0);
			webView.setHorizontalScrollBarEnabled(false);
	        webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// transparent background
			webView.setBackgroundColor(0x00000000);
			webView.setWebChromeClient(new WebChromeClient());
			parentActivity.get().getWindow().setFlags(0x01000000, 0x01000000);

            // get the default user agent if needed
            if (userAgent == null) {
                userAgent = webView.getSettings().getUserAgentString();
            }

			// Telephony hardware gates both sms: and tel: links in supportsSMSText and
			// supportsTelephone.
			hwSupportsTelephone = parentActivity.get().getPackageManager().hasSystemFeature("android.hardware.telephony");
			setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			// insert the newly configured webview into this container
			returnWebViewToContainer();
			clearResizeProperties();
			// Assigned directly rather than through setState, because setState reads the former
			// state's value. It must be set before position(), which calls
			// state.onPositionChanged.
			state = new MRAIDNotLoaded();
			position();
		} else {
			hwSupportsTelephone = false;
			Log.e(MRAIDWebView.class.getSimpleName(),"Parent context is not an Activity.  Unable to configure Ad content.");
		}
	}

    @TargetApi(19)
    private void enableWebViewDebug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

	/**
	 * Returns the benign delegate once the weakly held delegate has been collected, so callers
	 * never get null from a live configured view.
	 */
	protected Delegate getDelegate() {
		Delegate candidate = delegate.get();
		return candidate == null ? benignDelegate : candidate;
	}
	
	protected boolean isWebViewInContainer() { 
		return webView.getParent() == this;
	}
	
	protected final void removeWebViewFromParent() {
		ViewGroup oldParent = (ViewGroup)webView.getParent();
		if (oldParent != null) {
			oldParent.removeView(webView);
		}
	}
	
	/**
	 * Detaches the WebView from whatever holds it, such as a resize overlay or an interstitial,
	 * and puts it back here filling this container.
	 */
	protected final void returnWebViewToContainer() {
		removeWebViewFromParent();
		webView.setLayoutParams(new RelativeLayout.LayoutParams(-1,-1));
		addView(webView);
	}

    public void setScale(int scalePercent) {
        webView.setInitialScale(scalePercent);
    }

	private class MRAIDJSBridge {
        @JavascriptInterface
        public void receiveJSString(String jsString) {
            MRAIDWebView.this.receiveJSString(jsString);
        }

        @JavascriptInterface
        public void receiveInnerHTML(String html) {
            innerHTML = html;
        }
	}
	
	/**
	 * Only MRAIDLoaded keeps the string. Storing it also ends the wait loop in its
	 * executeJavaScript.
	 */
	private void receiveJSString(String jsString) {
        // called from the JavaScript bridge thread
		state.receiveJSString(jsString);
	}

    /**
     * Returns null unless the current state is a loaded state, because MRAIDNotLoaded and its
     * non-loaded subclasses return null.
     */
    public String executeJavaScript(String functions, String expression) {
        return state.executeJavaScript(functions, expression);
    }

    public String htmlContent() {
        return state.htmlContent();
    }

	/**
	 * Runs position() on every size change, so the script gets a fresh setPosition whenever the
	 * WebView is laid out anew.
	 */
	protected class WatchableWebView extends WebView {
		WatchableWebView(Activity parentActivity) {
			super(parentActivity);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			position();
		}
	}

	/**
	 * Starts an ACTION_VIEW intent from the host activity. Any exception, such as no app being
	 * able to handle the URI, is sent to the ad as an error for the given action name.
	 */
	private void openLinkExternally(String action, Uri uri) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(i);
		} catch (Exception e) {
			mraidError(action, "Exception attempting to open link. Exception=" + e.toString() + " URL=" + uri.toString());
		} 
	}
	

	/**
	 * Any parse failure, including null or non-numeric text, yields the fallback. For example,
	 * "abc" with fallback 320 returns 320.
	 */
	private int parseInt(String value, int fallback) {
		int retval = fallback;
		try {
			retval = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return retval;
	}

	private class Size {
		public int width, height;
		
		Size(int w, int h) {
			width = w;  height = h;
		}
		/**
		 * Overloads rather than overrides Object.equals, so it applies only where both sides are
		 * typed as Size.
		 */
		boolean equals(Size other) {
			return width == other.width && height == other.height;
		}
		
	}
	
	/**
	 * Each implementation does what its ad state allows. The public methods of MRAIDWebView
	 * forward to the current state, so the same call can act, report an error or do nothing.
	 */
	protected interface MRAIDState {
		public void enterFromState(MRAIDState formerState);
		public Activity getHostActivity();
		public Activity getLinkHostActivity();
		public String mraidStateValue();
		public void close();
		public void expand(String url);
		public void resize();
		public void openLink(String url);
		public void closeLink();
		public void onPositionChanged();
		public void onOrientationPropertiesChanged();
		public void showInterstitially(Activity hostActivity, Object strongReference);
		public void receiveJSString(String jsString);
		public String executeJavaScript(String functions, String expression);
		public void setUseCustomClose(boolean useCustomClose);
        public String htmlContent();
	}
	
	private MRAIDState state;
	
	/**
	 * Example: closing a resized ad sets the saved MRAIDNestedState, whose enter re-enters the
	 * wrapped default state. The outer comparison then finds "default" differs from "resized", so
	 * setState('default') is sent, because mraidSetState reads the now-current default state.
	 */
	private void setState(MRAIDState newState) {
		// NOTE all state transitions pass through this method
		MRAIDState formerState = state;
		state = newState;
		newState.enterFromState(formerState);

		// the enter method has initialized newState to reflect the whole initial posture of the ad. If the state
		// value differs from that of formerState, tell the ad about it.
		position();
		if (!newState.mraidStateValue().equals(formerState.mraidStateValue())) {
			mraidSetState();
		}
	}
	
	/**
	 * Interstitial-backed states return their interstitial's activity, so intents and asset loads
	 * use whichever activity currently shows the ad.
	 */
	protected Activity getActivity() {
		return state.getHostActivity();
	}
	
	/**
	 * Base of every state and also the WebViewClient. Methods it does not override do nothing, and
	 * enterFromState reinstalls the state as client each time it is entered.
	 */
	protected class MRAIDNotLoaded extends WebViewClient  implements MRAIDState {

        private boolean begun = false;

		public void enterFromState(MRAIDState formerState) {
			// need to set the client here because the active client could be the successState when 
			// returning from Expanded
			webView.setWebViewClient(this);
            // beginFromState runs only the first time this object is entered. Re-entering a saved
            // state, as MRAIDNestedState does, only reinstalls the client and does not rebuild
            // views.
            if (!begun) {
                begun = true;
                beginFromState(formerState);
            }
		}

        protected void beginFromState(MRAIDState formerState) {
        }

		public Activity getLinkHostActivity() {
            // if we are here, there is no link host possible
			return null;
		}

		public Activity getHostActivity() {
			return (Activity)webView.getContext();
		}

		/**
		 * The state to move to on close. Returning itself means a close while not loaded re-enters
		 * the same state.
		 */
		protected MRAIDState closeState() {
			return this;
		}
		
		protected void doClose() {
			setState(closeState());
		}
		
		/**
		 * Default is to allow. MRAIDDefault asks the delegate and MRAIDLinkOpened always refuses.
		 */
		protected boolean willClose() {
			return true;
		}

		public void close() {
            if (willClose()) {
                doClose();
            }
		}

        public void closeLink() {
            // just nothing for this state
        }

        public void expand(String url) {
            // just nothing for this state
        }

        public void resize() {
            // just nothing for this state
        }

        public void openLink(String url) {
            // just nothing for this state
        }

        public String executeJavaScript(String functions, String expression) {
            // if we can't do it here, there is no next state to do it
            return null;
        }

        public void receiveJSString(String jsString) {
            // just nothing for this state
        }

        public void showInterstitially(Activity hostActivity, Object strongReference) {
            // just nothing for this state
        }

		public void onPositionChanged() {
            // just nothing for this state
		}

		public void onOrientationPropertiesChanged() {
            // just nothing for this state
		}

		public void setUseCustomClose(boolean useCustomClose) {
            // just nothing for this state
        }

        public String htmlContent() {
            return null;
        }

		public String mraidStateValue() {
			return "";
		}
		
		/**
		 * runInUI goes through the host activity, while postToUI always queues on the handler,
		 * even when already on the UI thread.
		 */
		protected final void runInUI(Runnable runnable) {
			getActivity().runOnUiThread(runnable);
		}

		protected final void postToUI(Runnable runnable) {
            uiHandler.post(runnable);
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (scheme.equals("mraid")) {
				// mraid commands arrive as mraid://command/param/...; process them on the UI thread
				final String command = uri.getHost();
				final List<String> parameters = uri.getPathSegments();
				postToUI(new Runnable() {
					@Override
		            public void run() {
						processMraidCommand(command, parameters);
		            }
				});
				// Returning true keeps the WebView from trying to navigate to the mraid: URL.
				return true;
			} else if (scheme.equals("http") || scheme.equals("https")) {
				// let the webview load http(s) urls itself
				return false;
			} else if (this instanceof MRAIDLoaded) {
				// loaded ads open other url schemes through openLink so its feature and delegate checks apply
				openLink(url);
				return true;
			} else {
				// other url schemes are never loaded but instead cause us to open them
				openLinkExternally("loading",uri);
				return true;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Any request whose URL ends in mraid.js is answered with the bundled script.
			// Returning null lets the WebView fetch other requests, or mraid.js when no copy is
			// found, normally.
			if (url.endsWith("mraid.js")) {
                // get mraid.js as a resource inside the JAR
                return mraidJavaScript();
			}
			return null;
		}
	}
	

	/**
	 * Example: (false, "none") gives LOCKED and (true, "none") gives UNSPECIFIED. "portrait" gives
	 * SENSOR_PORTRAIT whatever the flag. The state then pushes the value to any interstitial, and
	 * orient re-reads the display.
	 */
	private void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        if (forceOrientation.equals("portrait"))
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		else if (forceOrientation.equals("landscape"))
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		else
			orientation = allowOrientationChange ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		state.onOrientationPropertiesChanged();
		orient();
	}

	
	/**
	 * setMaxSize is sent only when the screen or app rect actually changed. The expand size is
	 * refreshed on every call while expansion is full screen.
	 */
	private void orient() {
		Rect nuScreenRect = displayHelper.screenRect();
		Rect nuAppRect = displayHelper.appRect();
		if (!nuScreenRect.equals(screenRect) || !nuAppRect.equals(appRect)) {
			screenRect = nuScreenRect;
			screenSize = new Size(screenRect.width(), screenRect.height());
			appRect = nuAppRect;
			mraidOrient();
		}
		if (expandFullScreen) {
			setExpandProperties(screenSize);
		}
	}

	/**
	 * Orients first so the script receives setMaxSize before setPosition. Only a changed view rect
	 * triggers setPosition and the state's position hook.
	 */
	private void position() {
		orient();
		Rect nuRect = displayHelper.viewRect(webView);
		if (!nuRect.equals(adRect)) {
			adRect = nuRect;
			mraidSetPosition();
			state.onPositionChanged();
		}
	}

	/**
	 * Repositions on every call but tells the script about visibility only when the flag actually
	 * flips.
	 */
	public void onVisibilityChange(boolean nuVisible) {
		position();
		if (visible != nuVisible) {
			visible = nuVisible;
			mraidSetVisibility();
		}
	}

	/**
	 * Re-derives expandFullScreen. Example: the ad asks for 320x480 while screenSize is 1080x1920,
	 * so the flag becomes false, expansionLayout sizes explicitly, and orient stops overwriting
	 * expandSize.
	 */
	private void setExpandProperties(Size size) {
		expandSize = size;
		expandFullScreen = expandSize.equals(screenSize);
	}

	private void clearResizeProperties() {
		resizeAdRect = zeroRect;
	}

    /**
     * Stored for interstitials created later, and forwarded to the state so a showing interstitial
     * updates its close icon now.
     */
    protected void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
        state.setUseCustomClose(useCustomClose);
    }

	private void setResizeProperties(Rect requestedAdRect, String position, boolean allowOffscreen) {
		// Cleared first so that any rejection below leaves resize unset and a later resize command
		// fails.
		clearResizeProperties();
		position();
		Rect finalResizeAdRect = requestedAdRect;
		// The requested left and top are offsets from the ad's current position. Example: adRect
		// (0,100,320,150) with a request of 10,-120 and size 300x250 gives (10,-20,310,230).
		int rectLeft = adRect.left + finalResizeAdRect.left;
		int rectTop = adRect.top + finalResizeAdRect.top;
		int rectRight = rectLeft + finalResizeAdRect.width();
		int rectBottom = rectTop + finalResizeAdRect.height();
		finalResizeAdRect = new Rect(rectLeft,rectTop,rectRight,rectBottom);
		if (!allowOffscreen) {
			// chances are they may defined a request rect that goes offscreen.  But the MRAID rules don't allow
			// to really do that, so first we see if the requested rect within the app rect.
			if (requestedAdRect.width() > appRect.width() || requestedAdRect.height() > appRect.height()) {
				mraidError("setResizeProperties","resizeProperties would make ad larger than the app area.");
				return;
			} 
			if (!appRect.contains(finalResizeAdRect)) {
				// it goes offscreen.  We must restate the resize rect so that it is on-screen.
				// Specifically, the part of the rect that was on screen must be on-screen still,
				// and the restated rect must match the edge of the screen
				rectLeft = Math.max(finalResizeAdRect.left, appRect.left);
				rectTop = Math.max(finalResizeAdRect.top, appRect.top);
				// Continuing the example with appRect (0,0,1080,1800): top is raised to 0, neither
				// overflow is negative, and the rect becomes (10,0,310,250). A right edge of 1100
				// would give an overflow of -20 and move left by 20.
				int rightOverflow = appRect.right - finalResizeAdRect.right;
				if (rightOverflow < 0) {
					rectLeft = rectLeft + rightOverflow;
				}
				int bottomOverflow = appRect.bottom - finalResizeAdRect.bottom;
				if (bottomOverflow < 0) {
					rectTop = rectTop + bottomOverflow;
				}
				rectRight = rectLeft + finalResizeAdRect.width();
				rectBottom = rectTop + finalResizeAdRect.height();
				finalResizeAdRect = new Rect(rectLeft,rectTop,rectRight,rectBottom);
			}
		}
		// The close rect is computed in the same coordinates as the resize rect to check it stays
		// on screen. The layout rules place the close view inside the resize container.
		int dipsCloseSize = CLOSE_AREA_SIZE_DIPS;
		int pelsCloseSize = displayHelper.dipsToPixels(dipsCloseSize);
		RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(pelsCloseSize, pelsCloseSize);
		int emptyWidth = finalResizeAdRect.width() - pelsCloseSize;
		int emptyHeight = finalResizeAdRect.height() - pelsCloseSize;
		int closeLeft = rectLeft;
		int closeTop = rectTop;
		// "center" centers on both axes. Otherwise the suffix picks the horizontal side and a
		// "bottom" prefix the vertical side. Example: "top-right" on (10,0,310,250) with a 150px
		// close area gives closeLeft 160 and closeTop 0.
		if (position.equals("center")) {
			closeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			closeLeft = rectLeft + (emptyWidth / 2);
			closeTop = rectTop + (emptyHeight / 2);
		} else {
			if (position.endsWith("left")) {
				closeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (position.endsWith("center")) {
				closeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				closeLeft = rectLeft + (emptyWidth / 2);
			} else {
				closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeLeft = rectRight - pelsCloseSize;
			}
			if (position.startsWith("bottom")) {
				closeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				closeTop = rectBottom - pelsCloseSize;
			} else {
				closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		}
		Rect pxCloseRect = new Rect(closeLeft,closeTop,closeLeft+pelsCloseSize,closeTop+pelsCloseSize);
		// Too small is reported before off-screen. Only when both checks pass are the resize rect
		// and layouts stored.
		if (finalResizeAdRect.width() < pelsCloseSize || finalResizeAdRect.height() < pelsCloseSize) {
			mraidError("setResizeProperties","resizeProperties would make ad smaller than close area.");
		} else if (!appRect.contains(pxCloseRect)) {
			mraidError("setResizeProperties","resizeProperties would position close area off screen.");
		} else {
			resizeAdRect = finalResizeAdRect;
			// Shadows the adRect field. It holds resizeAdRect passed through dipsToPixels, whose
			// size and top-left become the resize layout size and margins.
			Rect adRect = displayHelper.dipsToPixels(resizeAdRect);
			resizeLayout = new RelativeLayout.LayoutParams(adRect.width(), adRect.height());
			resizeLayout.leftMargin = adRect.left;
			resizeLayout.topMargin = adRect.top;
			resizeCloseLayout = closeLayout;
		}
	}
	
	
	/**
	 * The default state shown full-screen through an Interstitial wrapped around this whole view.
	 * Close goes through the interstitial, while expand, resize and showInterstitially do nothing
	 * here.
	 */
	protected class MRAIDDefaultInterstitial extends MRAIDDefault {
	
		private WeakReference<Interstitial> _interstitial;
        /**
         * Held until doClose, so the caller's object lives at least as long as the interstitial is
         * showing.
         */
        private Object strongReference;
        private final Activity hostActivity;
		
		private Interstitial interstitial() {
			return _interstitial.get();
		}
		
		MRAIDDefaultInterstitial(Activity hostActivity, Object strongReference) {
			this.hostActivity = hostActivity;
            this.strongReference = strongReference;
		}
		
		
		@Override
		public void beginFromState(MRAIDState formerState) {
			Interstitial.Delegate delegate = new Interstitial.Delegate() {
				@Override
				public void onVisibilityChange(boolean visible) {
			        MRAIDWebView.this.onVisibilityChange(visible);
				}
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
			        orient();
				}
				@Override
		    	public void close() {
				    // Calls the base close, which asks willClose and then runs this class's
				    // doClose. It avoids this class's close(), which would go back to the
				    // interstitial.
				    MRAIDDefaultInterstitial.super.close();
				}
			};
			Interstitial formerInterstitial = new Interstitial(MRAIDWebView.this, hostActivity, delegate, delegate);
			_interstitial = new WeakReference<>(formerInterstitial);
			// The interstitial shows its own close icon unless the ad asked for custom close.
			formerInterstitial.usesCloseIcon = !useCustomClose;
			onOrientationPropertiesChanged();
			formerInterstitial.show();
		}

		
		/**
		 * Releases the held reference and closes the interstitial. MRAIDDefault.doClose then moves
		 * to the hidden state and calls onClosed.
		 */
		@Override
		protected void doClose() {
			strongReference = null;
			interstitial().doClose();
            super.doClose();
		}

		@Override
		public void close() {
    		interstitial().close();
		}
		
		@Override
		public void setUseCustomClose(boolean useCustomClose) {
    		interstitial().setUsesCloseIcon(!useCustomClose);
		}
		
		@Override
		public void onOrientationPropertiesChanged() {
    		interstitial().setOrientation(orientation);
		}
		
		@Override
		public Activity getHostActivity() {
			return interstitial().getActivity();
		}
		
		@Override
		public void expand(String url) {
		}

		@Override
		public void showInterstitially(Activity hostActivity, Object session) {
		}

		@Override
		public void resize() {
		}
	}


	
	/**
	 * The state entered after a successful load. From here the ad may expand, resize or be shown
	 * as an interstitial, and each entry sends setDefaultPosition.
	 */
	protected class MRAIDDefault extends MRAIDResizable {
	
		@Override
		public void showInterstitially(Activity hostActivity, Object session) {
			setState(new MRAIDDefaultInterstitial(hostActivity, session));
		}
		
		
		@Override
		public void enterFromState(MRAIDState formerState) {
			super.enterFromState(formerState);
			onPositionChanged();
		}

		/**
		 * willResize reports to the ad why resizing is refused, such as properties not being set
		 * or the delegate refusing.
		 */
		public void resize() {
			if (willResize()) {
				setState(new MRAIDResized());
			}
		}

		@Override
		protected boolean willClose() {
			return getDelegate().willClose(MRAIDWebView.this);
		}
		
		/**
		 * onClosed is sent after the switch to the close state, so the delegate sees the ad
		 * already hidden.
		 */
		@Override
		protected void doClose() {
			super.doClose();
			getDelegate().onClosed(MRAIDWebView.this);
		}

		@Override
		public void onPositionChanged() {
			mraidSetDefaultPosition();
		}

		@Override
	    public String mraidStateValue() {
			return "default";
		}
	}

	
	private boolean supportsSMSText() {
		// SMS supported only if our app does not deny and this device supports the SMS feature
		return supportSMSText && hwSupportsTelephone;
	}
	

	private boolean supportsTelephone() {
		// Telephone supported only if our app does not deny and this device supports the Telephone feature
		return supportTelephone && hwSupportsTelephone;
	}
	

	private boolean supportsPicture() {
		// picture storage is not supported
		return false;
	}
	

	private boolean supportsCalendar() {
		// calendar event creation is not supported
		return false;
	}
	

	/**
	 * supportsPicture always returns false, so each storePicture command ends in an error sent to
	 * the ad.
	 */
	private void storePicture(String url) {
		if (!supportsPicture()) {
			mraidError("storePicture", "Picture storage feature is disabled.");
		}
	}
	

	private void createCalendarEvent(String json) {
		if (!supportsCalendar()) {
			mraidError("createCalendarEvent", "Calendar event creation feature is disabled.");
		}
	}
	

	private void playVideo(String url) {
		openLinkExternally("playVideo",Uri.parse(url));
	}

    /**
     * Looks on the classpath first, then in the activity's assets. The stream is handed to the
     * WebView inside the response, and null is returned if neither source has the file.
     */
    private WebResourceResponse mraidJavaScript() {
        InputStream stream = getClass().getClassLoader().getResourceAsStream("com/ralnoro/ia/android/sdk/res/js/mraid.js");
        if (stream == null) {
            try {
                Log.w(MRAIDWebView.class.getSimpleName(), "mraid.js not found in classpath, attempting to load from assets.");
                stream = getActivity().getAssets().open("mraid.js");
            } catch (IOException e) {
                Log.e(MRAIDWebView.class.getSimpleName(), "Unable to load mraid.js asset: " + e.getLocalizedMessage());
            }
        }
        return stream != null ? new WebResourceResponse("application/javascript", "UTF-8", stream) : null;
    }

	/**
	 * Success state of a child view loaded for a two-part expand. The whole child view is shown
	 * inside an interstitial on the former state's host activity.
	 */
	protected class MRAIDTwoPartExpandedChild extends MRAIDExpandedBase {
		
		private WeakReference<Interstitial> _interstitial;
        private final Activity hostActivity;

        private Interstitial interstitial() {
            return _interstitial.get();
        }


        MRAIDTwoPartExpandedChild(Activity hostActivity) {
            this.hostActivity = hostActivity;
        }

		@Override
		public void beginFromState(MRAIDState formerState) {
			Interstitial.Delegate delegate = new Interstitial.Delegate() {
				@Override
				public void onVisibilityChange(boolean visible) {
			        MRAIDWebView.this.onVisibilityChange(visible);
				}
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
			        orient();
				}
				@Override
		    	public void close() {
				    MRAIDTwoPartExpandedChild.super.close();
				}
			};
			Interstitial formerInterstitial = new Interstitial(MRAIDWebView.this, formerState.getHostActivity(), delegate, delegate);
			_interstitial = new WeakReference<>(formerInterstitial);
			formerInterstitial.usesCloseIcon = !useCustomClose;
			onOrientationPropertiesChanged();
			formerInterstitial.show();
		}
	
		/**
		 * Closing the interstitial and moving to hidden come first. onClosed then reaches
		 * ExpandedChildDelegate, which closes the parent.
		 */
		@Override
		protected void doClose() {
			interstitial().doClose();
            super.doClose();
			getDelegate().onClosed(MRAIDWebView.this);
		}

		@Override
		public void close() {
    		interstitial().close();
		}
		
		@Override
		public void setUseCustomClose(boolean useCustomClose) {
    		interstitial().setUsesCloseIcon(!useCustomClose);
		}
		
		@Override
		public void onOrientationPropertiesChanged() {
    		interstitial().setOrientation(orientation);
		}

		@Override
		public Activity getHostActivity() {
			return interstitial().getActivity();
		}
	}
	
	/**
	 * Expands to a separate URL by loading it into a second MRAIDWebView shown in its own
	 * interstitial. This view stays in place reporting "expanded" until the child closes or fails
	 * to load.
	 */
	protected class MRAIDTwoPartExpandedParent extends MRAIDExpandedBase {
		private MRAIDWebView childMraidView;
		private final Delegate childDelegate = new ExpandedChildDelegate();
        private final String url;
        private MRAIDState formerState;

		MRAIDTwoPartExpandedParent(String url) {
            this.url = url;
        }
	
		@Override
		protected MRAIDState closeState() {
            return formerState;
		}
	
		@Override
		public void beginFromState(MRAIDState currentState) {
			// Wrapping the current state lets close restore both that state and the visibility
			// saved now.
			formerState = new MRAIDNestedState(currentState);
			childMraidView = new MRAIDWebView(currentState.getHostActivity(), childDelegate);
			childMraidView.setLayoutParams(expansionLayout());
			childMraidView.setExpandProperties(expandSize);
			childMraidView.setUseCustomClose(MRAIDWebView.this.useCustomClose);
			childMraidView.actionInBrowser = MRAIDWebView.this.actionInBrowser;
			// The child's visible flag starts false, so a visible report from its interstitial
			// counts as a change and is sent to the child script.
			childMraidView.visible = false;
			childMraidView.loadChildExpansion(url, currentState.getHostActivity());
		}
	
		@Override
		protected void doClose() {
			childMraidView.close();
            super.doClose();
		}
	
		@Override
		public Activity getHostActivity() {
			return childMraidView.getActivity();
		}
                                                                             
		/**
		 * Child load failures and closes collapse the parent. Action requests and notifications go
		 * to the parent's delegate with the parent as the view.
		 */
		class ExpandedChildDelegate extends BenignDelegate {
			@Override
			public void onLoadFailed(MRAIDWebView mraidView, int code,
					String description, String failUrl) {
				MRAIDTwoPartExpandedParent.this.close();
				
			}
			@Override
			public boolean willBeginAction(MRAIDWebView mraidView, String url) {
				return MRAIDWebView.this.getDelegate().willBeginAction(MRAIDWebView.this, url);
			}
            @Override
            public void onActionFinished(MRAIDWebView mraidView) {
                MRAIDWebView.this.getDelegate().onActionFinished(MRAIDWebView.this);
            }
            @Override
			public void onClosed(MRAIDWebView mraidView) {
				MRAIDTwoPartExpandedParent.this.close();
				MRAIDWebView.this.getDelegate().onExpandFinished(MRAIDWebView.this);
			}
		}
	}

	/**
	 * Shared by both expand forms: reports "expanded" and answers resize with an error.
	 */
	protected class MRAIDExpandedBase extends MRAIDLoaded {
	
		/**
		 * Fills the parent when expanding full screen. Otherwise the stored expand size is
		 * converted with dipsToPixels.
		 */
		protected RelativeLayout.LayoutParams expansionLayout() {
			if (expandFullScreen) {
				return new RelativeLayout.LayoutParams(-1, -1);
			} else {
				return new RelativeLayout.LayoutParams(displayHelper.dipsToPixels(expandSize.width), displayHelper.dipsToPixels(expandSize.height));
			}
		}
	
		@Override
		public void resize() {
			mraidError("resize", "Ad is currently expanded.");
		}
	
	    @Override
		public String mraidStateValue() {
	    	return "expanded"; 
		}
	
	}

	/**
	 * One-part expand: moves this view's own WebView into an interstitial and returns it to the
	 * container on close.
	 */
	protected class MRAIDExpanded extends MRAIDExpandedBase {
	
		private MRAIDState formerState;
		private WeakReference<Interstitial> _interstitial;

		private Interstitial interstitial() {
			return _interstitial.get();
		}
		
		@Override
		protected MRAIDState closeState() {
            return formerState;
		}
	
		@Override
		public void beginFromState(MRAIDState currentState) {
			formerState = new MRAIDNestedState(currentState);
			// A view can have only one parent, so the WebView is detached before the interstitial
			// takes it.
			removeWebViewFromParent();
			webView.setLayoutParams(expansionLayout());
			Interstitial.Delegate delegate = new Interstitial.Delegate() {
				@Override
				public void onVisibilityChange(boolean visible) {
			        // Visibility is reported only while the WebView is outside this container, so
			        // events arriving after it has been returned are ignored.
			        if (!isWebViewInContainer()) {
			        	MRAIDWebView.this.onVisibilityChange(visible);
			        }
				}
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
			        orient();
				}
				@Override
		    	public void close() {
				    MRAIDExpanded.super.close();
				}
			};
			Interstitial formerInterstitial = new Interstitial(webView, currentState.getHostActivity(), delegate, delegate);
			_interstitial = new WeakReference<>(formerInterstitial);
			formerInterstitial.usesCloseIcon = !useCustomClose;
			onOrientationPropertiesChanged();
			formerInterstitial.show();
		}
	
		@Override
		protected void doClose() {
			// The WebView comes back to the container before the interstitial is closed and the
			// saved state restored. onExpandFinished is sent last.
			returnWebViewToContainer();
			interstitial().doClose();
            super.doClose();
			getDelegate().onExpandFinished(MRAIDWebView.this);
		}

		@Override
		public void close() {
    		interstitial().close();
		}
		
		@Override
		public void setUseCustomClose(boolean useCustomClose) {
    		interstitial().setUsesCloseIcon(!useCustomClose);
		}
		
		@Override
		public void onOrientationPropertiesChanged() {
    		interstitial().setOrientation(orientation);
		}

		@Override
		public Activity getHostActivity() {
			return interstitial().getActivity();
		}
	}
	
	
	protected void expand(String url) {
		state.expand(url);
	}

	/**
	 * Common to the default and resized states. expand with a null or empty URL moves the existing
	 * WebView, and any other URL starts a two-part expand.
	 */
	protected class MRAIDResizable extends MRAIDLoaded {
		
		@Override
		public void expand(String url) {
			if (!getDelegate().willExpand(MRAIDWebView.this, url)) {
				mraidError("expand", "App disallows expand at this time.");
			} else {
				if (url == null || url.isEmpty() ) {
					setState(new MRAIDExpanded());
				} else {
					setState(new MRAIDTwoPartExpandedParent(url));
				}
			}
			
		}
		
		protected boolean willResize() {
			if (resizeAdRect.equals(zeroRect)) {
				mraidError("resize", "resizeProperties have not been set.");
			} else if (!getDelegate().willResize(MRAIDWebView.this, resizeAdRect)) {
				mraidError("resize", "App disallows resize at this time.");
			} else {
				return true;
			}
			return false;
		}
		
	}
	
	
	/**
	 * Moves the WebView into a sized container with a close area, added to the top view from
	 * displayHelper. The previous state is restored on close.
	 */
	protected class MRAIDResized extends MRAIDResizable {
		
		private MRAIDState formerState;
		private RelativeLayout topResizeView, resizeView;
		private ImageView closeView;

		@Override
		protected MRAIDState closeState() {
			return formerState;
		}
		
		@Override
		protected void beginFromState(MRAIDState currentState) {
			formerState = new MRAIDNestedState(currentState);
			removeWebViewFromParent();
			Activity hostActivity = currentState.getHostActivity();
			closeView = new ImageView(hostActivity);
			closeView.setScaleType(ImageView.ScaleType.FIT_XY);
			closeView.setLayoutParams(resizeCloseLayout);
			// With no drawable the close area draws nothing but still takes taps.
			closeView.setImageDrawable(null);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MRAIDResized.this.close();
				}
			});
			resizeView = new RelativeLayout(hostActivity);
			resizeView.setLayoutParams(resizeLayout);
			resizeView.addView(webView);
			resizeView.addView(closeView);
			topResizeView = new RelativeLayout(hostActivity);
			topResizeView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			topResizeView.addView(resizeView);
			displayHelper.topView().addView(topResizeView);
			webView.zoomOut();
		}
		
		@Override
		protected void doClose() {
			returnWebViewToContainer();
			displayHelper.topView().removeView(topResizeView);
			super.doClose();
			getDelegate().onResizeFinished(MRAIDWebView.this);
		}
		
		/**
		 * Applies new resize properties in place. Because no state change occurs, setState is sent
		 * explicitly so the ad learns that the resize finished.
		 */
		@Override
		public void resize() {
			if (willResize()) {
				resizeView.setLayoutParams(resizeLayout);
				closeView.setLayoutParams(resizeCloseLayout);
				webView.zoomOut();
				mraidSetState();
			}
		}
		
	    @Override
		public String mraidStateValue() {
	    	return "resized"; 
		}
	}
	
	/**
	 * Entered when a loaded ad closes. Closing again stays here, and open requests are ignored.
	 */
	protected class MRAIDHidden extends MRAIDLoaded {
		
		@Override
		protected MRAIDState closeState() {
			return this;
		}
		
		@Override
		public void openLink(String url) {
		}
		
	    @Override
		public String mraidStateValue() {
	    	return "hidden"; 
		}

		
	}
	
	/**
	 * Base for every state with a running ad: opens links with feature and delegate checks, routes
	 * all navigation through openLink, closes into hidden and runs script synchronously.
	 */
	protected class MRAIDLoaded extends MRAIDNotLoaded {

        private static final long jsTimeout = 3000000000L; // timeout after 3 seconds

        /**
         * Both fields are volatile because the bridge thread writes them while executeJavaScript
         * polls them on the calling thread.
         */
        private volatile String jsString;
        private volatile boolean waitingForJs = false;


		/**
		 * sms and tel need the static flag and telephony hardware. Any other scheme needs delegate
		 * approval, and then http(s) opens in the in-app browser state unless actionInBrowser is
		 * set, while the rest go to an external app.
		 */
		@Override
		public void openLink(String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if ("sms".equals(scheme)) {
				if (supportsSMSText()) {
					openLinkExternally("open", uri);
				} else {
					mraidError("open","SMS text feature is disabled.");
				}
			} else if ("tel".equals(scheme)) {
				if (supportsTelephone()) {
					openLinkExternally("open", uri);
				} else {
					mraidError("open","Telephone feature is disabled.");
				}
			} else {
				if (getDelegate().willBeginAction(MRAIDWebView.this, url)) {
					if ((("http".equals(scheme) || "https".equals(scheme)) && !actionInBrowser)) {
						setState(new MRAIDLinkOpened(url));
					} else {
						openLinkExternally("open", uri);
					}
				}
			}
		}
		
		/**
		 * The base returns false only for http and https, so those links go through openLink too
		 * and the loaded ad never navigates its own WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (super.shouldOverrideUrlLoading(view, url)) {
				return true;
			}
			openLink(url);
			return true;
			
		}
		
		@Override
		protected MRAIDState closeState() {
			return new MRAIDHidden();
		}
		
		@Override
		public void receiveJSString(String jsString) {
			this.jsString = jsString;
			waitingForJs = false;
		}

        @Override
        public String htmlContent() {
            return innerHTML;
        }

		/**
		 * Example: null functions and "document.title" give "try {
		 * \nwindow.SASIA_MRAID.receiveJSString(document.title) } catch(...)". A thrown error
		 * returns "ERROR". The calling thread polls every 500 ms until the bridge answers or the
		 * timeout passes.
		 */
		public String executeJavaScript(String functions, String expression) {
            long start = System.nanoTime();
            String js = functions == null ? "" : functions + "\n";
            String execution = "\nwindow.SASIA_MRAID.receiveJSString(" + (expression == null ? "" : expression) + ")";
            js += execution;
            String fullJs = "try { " + js + " } catch(sasiaJsError) { window.SASIA_MRAID.receiveJSString(\"ERROR\") }";
            Log.d("MRAIDWebView", "JS to execute: " + fullJs);
            // Cleared before loading so an answer left from an earlier call is not returned.
            jsString = null;
            waitingForJs = true;
            webView.loadUrl("javascript:" + fullJs);
            while(waitingForJs) {
                long elapsed = System.nanoTime() - start;
                if (elapsed > jsTimeout) {
                    Log.d(MRAIDWebView.class.getSimpleName(), "Timeout waiting for JS execution.");
                    // On timeout the loop ends and whatever jsString holds, normally null, is
                    // returned.
                    webView.stopLoading();
                    waitingForJs = false;
                } else {
                    SystemClock.sleep(500);
                }
            }
            return jsString;
        }

	}
	
	/**
	 * Wraps the state to return to. Entering it restores the visibility saved when the wrapper was
	 * made, then enters the wrapped state, whose beginFromState does not run again.
	 */
	protected class MRAIDNestedState extends MRAIDNotLoaded {
		private final MRAIDState nestedState;
		private final boolean nestedVisible;
		
		MRAIDNestedState(MRAIDState nestedState) {
			this.nestedState = nestedState;
			nestedVisible = MRAIDWebView.this.visible;
		}
		
		@Override
		public void enterFromState(MRAIDState formerState) {
			onVisibilityChange(nestedVisible);
			setState(nestedState);
		}
		
		@Override
		public String mraidStateValue() {
			return nestedState.mraidStateValue();
		}
		
		@Override
		public Activity getHostActivity() {
			return nestedState.getHostActivity();
		}
	}
	
	/**
	 * Shows an http(s) link in an InterstitialWebBrowser. The state value stays that of the former
	 * state, so the script sees no state change, only a visibility change.
	 */
	protected class MRAIDLinkOpened extends MRAIDNotLoaded {

		private WeakReference<InterstitialWebBrowser> _browser;
        private MRAIDState formerState;
        private final String url;
		
		private InterstitialWebBrowser browser() {
			return _browser.get();
		}

		MRAIDLinkOpened(String url) {
            this.url = url;
        }


		@Override
		protected void beginFromState(MRAIDState currentState) {
			formerState = new MRAIDNestedState(currentState);
			InterstitialWebBrowser browser = new InterstitialWebBrowser();
			_browser = new WeakReference<>(browser);
		    // The ad is marked not visible while the browser covers it; the nested state restores
		    // the saved visibility on return.
		    onVisibilityChange(false);
			InterstitialWebBrowser.Delegate browserDelegate = new InterstitialWebBrowser.Delegate() {
				@Override
				public void onClose() {
					// Calls doClose directly because willClose refuses here. close() from the ad
					// or app does nothing while the link is open, and only the browser or
					// closeLink ends it.
					MRAIDLinkOpened.this.doClose();
				}
			};
			browser().show(currentState.getHostActivity(), url, browserDelegate);
		}

		@Override
		protected void doClose() {
			MRAIDWebView myview = MRAIDWebView.this;
			super.doClose();
			myview.getDelegate().onActionFinished(MRAIDWebView.this);
		}
	
		@Override
		protected boolean willClose() {
		    // closing is driven by the browser showing this link
			return false;
		}
	
		@Override
		protected MRAIDState closeState() {
            return formerState;
		}
	
		@Override
		public void closeLink() {
			browser().close();
		}
	
		@Override
		public Activity getLinkHostActivity() {
			return browser().getActivity();
		}

		@Override
		public Activity getHostActivity() {
			return formerState.getHostActivity();
		}

	    @Override
		public String mraidStateValue() {
	    	return formerState.mraidStateValue();
		}
	}
	
	/**
	 * Fetches the URL through ContentLoadingTask, loads the HTML with the URL as base, and moves
	 * to successState when the page finishes. Load failures go to the delegate instead.
	 */
	protected class MRAIDLoading extends MRAIDNotLoaded implements ContentLoadingTask.ContentLoadingListener {
		private ContentLoadingTask contentTask;
		private boolean errorLoading = false;
		private final String url;
		private MRAIDState successState;

		MRAIDLoading(String content, MRAIDState successState) {
            url = content;
			this.successState = successState;
		}

		@Override
		protected void beginFromState(MRAIDState formerState) {
            // abort any loading in the webview
			webView.stopLoading();
			// Resetting these per load means every bridge call is dropped until the new page's
			// script sends "loaded".
			numTraces = 0;
			mraidLoaded = false;
            innerHTML = "";
			contentTask = new ContentLoadingTask(url, userAgent, this);
			contentTask.execute();
		}

		/**
		 * Closing while loading cancels the task and drops back to a fresh not-loaded state.
		 */
		@Override
		protected MRAIDState closeState() {
            return new MRAIDNotLoaded();
		}

        @Override
        protected void doClose() {
            if (contentTask != null) {
                contentTask.cancel(true);
                contentTask = null;
            }
            super.doClose();
        }

        protected void onLoadFailed(int code, String description, String failUrl) {
            getDelegate().onLoadFailed(MRAIDWebView.this, code, description, failUrl);
        }
		/**
		 * Ignored after an error. Entering successState installs it as WebViewClient, so this
		 * loading state stops receiving page events, and sdkReady follows once the state is no
		 * longer "loading".
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (errorLoading) {
				return;
			}
			postToUI(new Runnable() {
				@Override
	            public void run() {
					setState(successState);
					successState = null;
					mraidSdkReady();
					getDelegate().onLoaded(MRAIDWebView.this);
	            }
			});
		}
		

		/**
		 * Only the first error is reported, and it also stops onPageFinished from entering the
		 * success state.
		 */
		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failUrl) {
		    super.onReceivedError(view, errorCode, description, failUrl);
		    if (errorLoading) {
		    	return;
		    }
		    errorLoading = true;
		    runInUI(new Runnable() {
		        @Override
    			public void run() {
                    onLoadFailed(errorCode, description, failUrl);
                }
		    });
		}

        // called from the ContentLoadingTask when the html contents have been retrieved
        @Override
        public void loadComplete(String html) {
			// Null or empty HTML is reported through the delegate with code 999 and the requested
			// URL, without touching the WebView.
			if (html == null || html.isEmpty()) {
                onLoadFailed(999, "Ad html could not be loaded", url);
            } else {
                // The URL is used as base so relative resources resolve against it and the page's
                // mraid.js request passes through shouldInterceptRequest.
                webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
            }

        }

        @Override
		public String mraidStateValue() {
	    	return "loading"; 
		}
	}

	/**
	 * The current ad is closed first, which for a default ad asks willClose and calls onClosed.
	 * Loading then begins with a new default state as the success target.
	 */
	public void load(String url) {
		close();
		setState(new MRAIDLoading(url, new MRAIDDefault()));
	}
	
	public void showInterstitially(Activity hostActivity, Object strongReference) {
		state.showInterstitially(hostActivity, strongReference);
	}
	
	protected void loadChildExpansion(String url, Activity hostActivity) {
		setState(new MRAIDLoading(url, new MRAIDTwoPartExpandedChild(hostActivity)));
	}
	
	public void close() {
		state.close();
	}
	
	protected void resize() {
		state.resize();
	}
	
	public boolean isActionInBrowser() {
		return actionInBrowser;
	}
	
	public void setActionInBrowser(boolean actionInBrowser) {
		this.actionInBrowser = actionInBrowser;
	}
	
	public void open(String url) {
		state.openLink(url);
	}
	
	/**
	 * True only while a link browser's activity is available, which happens only in
	 * MRAIDLinkOpened.
	 */
	public boolean isActionInProgress() {
		return getActionActivity() != null;
	}
	
	public Activity getActionActivity() {
		return state.getLinkHostActivity();
	}
	
	public void cancelAction() {
		state.closeLink();
	}

	/**
	 * Runs on the UI handler's thread. Each command, known or not, is followed by
	 * sdkExecutionDone().
	 */
	protected void processMraidCommand(String command, List<String> parameters) {
		int nParms = parameters.size();
		if (command.equals("setExpandProperties")) {
			Size nuExpandSize = new Size(0,0);
			// Example: segments [320,480,true,x] set width 320, height 480 and custom close. With
			// only [320,480,true], custom close keeps its current value because it needs four
			// segments.
			nuExpandSize.width = nParms < 2 ? expandSize.width : parseInt(parameters.get(0), expandSize.width);
			nuExpandSize.height = nParms < 3 ? expandSize.height : parseInt(parameters.get(1), expandSize.height);
			boolean nuCustomClose = nParms < 4 ? useCustomClose : "true".equals(parameters.get(2));
			setExpandProperties(nuExpandSize);
			setUseCustomClose(nuCustomClose);
		} else if (command.equals("expand")) {
			String url = "";
            // A first segment of one character or less leaves the URL empty, which expands the
            // existing WebView rather than a new one.
            if (nParms >= 1 && parameters.get(0).length() > 1) {
                String adCandidate = parameters.get(0);
                url = Uri.decode(adCandidate);
            }
			expand(url);
		} else if (command.equals("setResizeProperties")) {
			// Six segments: left, top, width, height, position and allowOffscreen. Example:
			// [0,-50,320,250,top-right,false] gives the rect (0,-50,320,200), and unparseable
			// numbers fall back to the current resize values.
			if (nParms == 6) {
				Rect finalResizeAdRect = new Rect(0,0,0,0);
				finalResizeAdRect.left = parseInt(parameters.get(0),resizeAdRect.left);
				finalResizeAdRect.top = parseInt(parameters.get(1),resizeAdRect.top);
				finalResizeAdRect.right = finalResizeAdRect.left+parseInt(parameters.get(2),resizeAdRect.width());
				finalResizeAdRect.bottom = finalResizeAdRect.top+parseInt(parameters.get(3),resizeAdRect.height());
				setResizeProperties(finalResizeAdRect, parameters.get(4), "true".equals(parameters.get(5)));
			}
		} else if (command.equals("resize")) {
			resize();
		} else if (command.equals("open")) {
            String url = "";
            if (nParms != 0) {
                url = parameters.get(0);
                url = Uri.decode(url);
            }
            if (!url.isEmpty()) {
				open(url);
            }
		} else if (command.equals("close")) {
			close();
		} else if (command.equals("setOrientationProperties")) {
			if (nParms == 2) {
				setOrientationProperties("true".equals(parameters.get(0)), parameters.get(1));
			}
		} else if (command.equals("useCustomClose")) {
            boolean customClose = false;
            // Any value but "true", or no value, turns custom close off.
            if (nParms >= 1 && "true".equals(parameters.get(0))) {
                customClose = true;
            }
            setUseCustomClose(customClose);
        } else if (command.equals("playVideo")) {
            String url = "";
            if (nParms != 0) {
                url = parameters.get(0);
                url = Uri.decode(url);
            }
            if (!url.isEmpty()) {
				playVideo(url);
            }
		} else if (command.equals("storePicture")) {
            String url = "";
            if (nParms != 0) {
                url = parameters.get(0);
                url = Uri.decode(url);
            }
            if (!url.isEmpty()) {
				storePicture(url);
            }
		} else if (command.equals("createCalendarEvent")) {
            String event = "";
            if (nParms != 0) {
                event = parameters.get(0);
                event = Uri.decode(event);
            }
            if (!event.isEmpty()) {
				createCalendarEvent(event);
            }
		} else if (command.equals("trace")) {
            String trace = "";
            if (nParms != 0) {
                trace = parameters.get(0);
                trace = Uri.decode(trace);
            }
			mraidJsTrace(trace);
		} else if (command.equals("traceAd")) {
            String trace = "";
            if (nParms != 0) {
                trace = parameters.get(0);
                trace = Uri.decode(trace);
            }
			mraidAdTrace(trace);
		} else if (command.equals("loaded")) {
			mraidJsTrace("mraid.js loaded");
			mraidLoaded = true;
			mraidSetTracing();
			mraidSdkReady();
		} else {
			mraidSdkError("Received unrecognized command: " + command);
		}
		mraidSdkDone();
	}

	
	/**
	 * Example: "setIsViewable(true)" becomes javascript:window.mraidBridge.setIsViewable(true);
	 * and every call made before "loaded" is silently dropped.
	 */
	protected void mraidExecute(String cmd, boolean traceExecution) {
		if (!mraidLoaded) {
			return;
		}
		cmd = "window.mraidBridge." + cmd + ";";
		if (traceExecution) {
			mraidSdkTrace("Called " + cmd);
		}
		webView.loadUrl("javascript:" + cmd);
	}

	protected void mraidExecute(String cmd) {
		mraidExecute(cmd, true);
	}
	

	protected void mraidSdkDone() {
		mraidExecute("sdkExecutionDone()", false);
	}

	/**
	 * Arguments are app width, app height, screen width and screen height, in that order.
	 */
	protected void mraidOrient() {
		mraidExecute("setMaxSize(" 
				+ appRect.width() + "," + appRect.height() + ","
				+ screenRect.width() + "," + screenRect.height()
				+ ")");
	}

	protected void mraidSdkReady() {
		if (mraidLoaded && !state.mraidStateValue().equals("loading")) {
			// Zeroing both rects makes the following position() resend setMaxSize and setPosition
			// before sdkReady.
			appRect = adRect = zeroRect;  // force reposition and orient
			position();
			mraidExecute("sdkReady("
					+ useCustomClose + ","
					+ isInterstitial + ","
					+ "'" + state.mraidStateValue() + "',"
					+ visible + ","
					+ supportsSMSText() + ","
					+ supportsTelephone() + ","
					+ supportsPicture() + ","
					+ supportsCalendar()
					+ ")");
		}
	}

	public void mraidSetTracing() {
		mraidExecute("setTracing(" + mraidTracing + ")"); 
	}
	
	/**
	 * Both strings are escaped so they stay inside the single-quoted script literals.
	 */
	public void mraidError(String cmd, String reason) {
		mraidExecute("error('" + jsStringContent(cmd) + "','" + jsStringContent(reason) + "')");
	}

	private static String jsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '%'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	protected void mraidSetVisibility() {
		mraidExecute("setIsViewable(" + visible + ")");
	}
	
	protected void mraidSetPosition() {
		mraidExecute("setPosition(" + adRect.left + "," + adRect.top + "," + adRect.width() + "," + adRect.height() + ")");
	}
	
	protected void mraidSetDefaultPosition() {
		mraidExecute("setDefaultPosition()");
	}
	
	protected void mraidSetState() {
		mraidExecute("setState('" + state.mraidStateValue() + "')");
	}
	
	/**
	 * The counter advances only while tracing is on. Example: the third JS trace logs "3: msg"
	 * under MRAID-TRACE-JS.
	 */
	protected void mraidTrace(String who, String msg) {
		if (mraidTracing) {
			Log.d("MRAID-TRACE-" + who, String.valueOf(++numTraces) + ": " + msg);
		}
	}
	
	protected void mraidJsTrace(String msg) {
		mraidTrace("JS",msg);
	}
	
	protected void mraidAdTrace(String msg) {
		mraidTrace("AD",msg);
	}
	
	protected void mraidSdkTrace(String msg) {
		mraidTrace("SDK",msg);
	}

	/**
	 * Logs only; unlike mraidError, nothing is sent to the ad script.
	 */
	protected final void mraidSdkError(String msg) {
		mraidSdkTrace("Error: " + msg);
	}
}
