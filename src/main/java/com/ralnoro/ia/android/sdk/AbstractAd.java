package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * Abstract base class for all PSA views
 */
public abstract class AbstractAd extends RelativeLayout {

	protected MRAIDWebView mraidView;

	protected WeakReference<AdDelegate> delegate = new WeakReference<AdDelegate>(
			null);

	protected AdDelegate benignDelegate = new AdDelegate();

	private AdMRAIDWebViewDelegate mraidViewDelegate;

	private boolean loaded = false;

	private boolean defaultLoaded = false;

	private Integer fcid = null;

	public AbstractAd(Context context) {
		super(context);

		initView(context);
	}

	public AbstractAd(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public AbstractAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	private void initView(Context context) {
		Log.d(AbstractAd.class.getSimpleName(), "Initializing AbstractAd");
		this.benignDelegate = new AdDelegate();
		this.mraidViewDelegate = new AdMRAIDWebViewDelegate();

		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);

		mraidView = new MRAIDWebView(context, this.mraidViewDelegate);
		addView(mraidView);
	}

	public AdDelegate getDelegate() {
		AdDelegate d = this.delegate.get();
		return (d != null) ? d : this.benignDelegate;
	}

	public void setDelegate(AdDelegate delegate) {
		this.delegate = new WeakReference<AdDelegate>(delegate);
	}

	/**
	 * Returns the parent Activity for the view. The Activity can be needed for
	 * various reasons, such as opening the device's browser or playing video.
	 * 
	 * @return The parent activity for the view.
	 */
	public Activity getParentActivity() {
		return mraidView.getActivity();
	}

	/**
	 * If a subclassed app wishes to pass Activity lifecycle events onto the
	 * advertisement creative (e.g., when creative-controlled video is playing
	 * and the creative and should be paused and resumed to reflect Activity
	 * lifecycle events), the subclassed app should override onPause(), onResume
	 * and call the respective onVisibilityChange on the AbstractAd.
	 * 
	 * @param isVisible
	 */
	public void onVisibilityChange(boolean isVisible) {
		this.mraidView.onVisibilityChange(isVisible);
	}

	/**
	 * Returns the ad's WebView. This is used internally for both JavaScript
	 * callback and adding tracking pixels.
	 */
	public WebView getWebView() {
		return mraidView.webView;
	}

	/**
	 * Sets the WebView's initial scale, as a percent.
	 * 
	 * @param scale
	 *            The WebView's scale percent.
	 */
	public void setScale(int scale) {
		this.mraidView.webView.setInitialScale(scale);
	}

	/**
	 * Executes the passed JavaScript script on the advertisement creative
	 * and return value.
	 * 
	 * @param script
	 * @return Return value
	 */
	public String executeJavaScript(String script, String callbackID) {
		return this.mraidView.executeJavaScript(script, callbackID);
	}

	/**
	 * Return the AJAX Fetcher ID (/FCID=N), or null if no response has been
	 * processed since the last load.
	 * @return Integer
	 */
	public Integer fcid() {
		return fcid;
	}
	
	
	/**
	 * Returns true if the AdRequest was successful
	 */
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Returns true if the AdRequest received default content
	 */
	public boolean isDefaultLoaded() {
		return defaultLoaded;
	}

	/**
	 * Request associated content to display. The request will be evaluated
	 * asynchronously and the delegate notified when the result is evaluated.
	 * 
	 * @param request
	 */
	public void load(AdRequest request) {
		this.defaultLoaded = false;
		this.loaded = false;
		this.fcid = null;
		this.mraidView.load(request.toString());
	}

	// - Delegate proxy methods

	/**
	 * Place-holder for subclasses.
	 */
	protected void closeView() {
	}

	/**
	 * Processes the AJAX response HTML, for example ready to use it in a
	 * player. Place-holder for subclasses.
	 * 
	 * @param html
	 *            The HTML response HTML.
	 */
	protected void processAdHTML(String html) {
	}

	/**
	 * The advertisement creative wants to enable or disable the custom close
	 * button. Place-holder for subclasses.
	 * 
	 * @param enable
	 *            True to enable the custom close button; false to disable it.
	 */
	protected void useCustomClose(boolean enable) {
	}

	/**
	 * Reports whether the browser will be opened beneath, or in a separate
	 * activity.
	 * 
	 * @return True if the action will be in a separate activity, false
	 *         otherwise.
	 */
	public boolean isActionInBrowser() {
		return mraidView.isActionInBrowser();
	}

	/**
	 * Set the request flag so the connection spawns a second browser, or uses
	 * the ad view itself.
	 * 
	 * @param actionInBrowser
	 *            True: spawns a second browser; false: uses the ad view itself.
	 */
	public void setActionInBrowser(boolean actionInBrowser) {
		mraidView.setActionInBrowser(actionInBrowser);
	}

	/**
	 * Returns true if an action is in progress.
	 */
	public boolean isActionInProgress() {
		return mraidView.isActionInProgress();
	}

	/**
	 * Returns the parent activity of the action (usually the activity of the
	 * app, but occasionally an activity created by the view).
	 * 
	 * @return The activity used for the action.
	 */
	public Activity getActionActivity() {
		return mraidView.getActionActivity();
	}

	/**
	 * If you would like the view to stop an action in progress and not process
	 * any further actions in the queue, call this method, which can be used for
	 * this purpose.
	 */
	public void cancelAction() {
		mraidView.cancelAction();
	}

	private class AdMRAIDWebViewDelegate implements MRAIDWebView.Delegate {

		@Override
		public void onLoaded(MRAIDWebView view) {
			String response = view.htmlContent();
			// The value -1 is returned by the AJAX server, if no content is found (or error).
			// It can also be 0 - in this case we get the default ad content
			defaultLoaded = response.contains("/FCID=-") || response.contains("/FCID=0");
			loaded = !defaultLoaded;
			// Extract the FCID (AJAX Fetcher ID) from the response (dont use throws)
			if (defaultLoaded) {
				fcid = 0;
			} else {
				int idx = response.indexOf("/FCID=");
				if (idx >= 0) {
					try {
						NumberFormat formatter = NumberFormat
								.getIntegerInstance();
						idx += 6;
						Number number = formatter
								.parse(response.substring(idx));
						fcid = number.intValue();
					} catch (Exception e) {
						fcid = -1;
					}
				}
				else {
					fcid = -1;
				}
			}
			// Process the response - allow subclasses to make changes.
			processAdHTML(response);
			if (defaultLoaded) {
				getDelegate().onDefaultLoaded(AbstractAd.this);
			} else {
				getDelegate().onLoaded(AbstractAd.this);
			}
		}

		@Override
		public void onLoadFailed(MRAIDWebView view, int code, String desc,
				String failingUrl) {
			getDelegate().onLoadFailed(AbstractAd.this, code, desc, failingUrl);
		}

		@Override
		public void useCustomClose(MRAIDWebView view, boolean enable) {
			AbstractAd.this.useCustomClose(enable);
		}

		@Override
		public boolean willClose(MRAIDWebView view) {
			return AbstractAd.this.getDelegate().willClose(AbstractAd.this);
		}

		@Override
		public void onClosed(MRAIDWebView view) {
			getDelegate().onClosed(AbstractAd.this);
		}

		@Override
		public boolean willBeginAction(MRAIDWebView view, String URL) {
			return getDelegate().willBeginAction(AbstractAd.this, URL);
		}

		@Override
		public void onActionFinished(MRAIDWebView view) {
			getDelegate().onActionFinished(AbstractAd.this);
		}

		@Override
		public boolean willExpand(MRAIDWebView view, String URL) {
			return getDelegate().willExpand(AbstractAd.this, URL);
		}

		@Override
		public void onExpandFinished(MRAIDWebView view) {
			getDelegate().onExpandFinished(AbstractAd.this);
		}

		@Override
		public boolean willResize(MRAIDWebView view, Rect rect) {
			return getDelegate().willResize(AbstractAd.this, rect);
		}

		@Override
		public void onResizeFinished(MRAIDWebView view) {
			getDelegate().onResizeFinished(AbstractAd.this);
		}
	}

}
