/*
 * Shows the page at the URL supplied by an InterstitialWebBrowser in an in-app WebView, under a
 * bar of back, forward, refresh and close image buttons with a thin progress bar beneath it.
 * onCreate builds the whole view tree in code, attaches the web and chrome clients and then calls
 * browser.onOpen. onStart loads browser.getUrl() only the first time, and onDestroy stops loading
 * and calls browser.onClose unless softDestroy is set. The on-screen buttons, the options menu
 * items and the hardware back key all go through the same back, forward, refresh and finish calls.
 * After each page finishes or fails, the web client hides the progress bar and updates the forward
 * controls from the WebView history.
 */
package com.ralnoro.ia.android.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class InterstitialWebActivity extends LaggingActivity {

   /**
    * These are class-loader resource paths that getEmbeddedGraphic reads from the classpath, not
    * Android resource IDs; the trailing slash lets each constant below be a plain concatenation.
    */
   private final String RES_PREFIX = "com/ralnoro/ia/android/sdk/res/icons/";
   private final String RES_IC_MENU_FORWARD = RES_PREFIX+"ic_menu_forward.png";
   private final String RES_IC_MENU_BACK = RES_PREFIX+"ic_menu_back.png";
   private final String RES_IC_MENU_REFRESH = RES_PREFIX+"ic_menu_refresh.png";
   private final String RES_BTN_CLOSE_NORMAL = RES_PREFIX+"btn_close_normal.png";

   WebView webView;
   /**
    * The menu items stay null until onCreateOptionsMenu runs, which is why adjustButtons checks
    * forwardItem before using it.
    */
   private MenuItem backItem, forwardItem, refreshItem, closeItem;
   private ImageView backButton, forwardButton, refreshButton, closeButton;
   private ProgressBar progressBar;
   /**
    * Set from the object passed to onCreate; onDestroy tests it for null and skips all cleanup
    * when onCreate never assigned it.
    */
   InterstitialWebBrowser browser = null;
   /**
    * Makes only the first onStart load the initial URL, so coming back from another activity keeps
    * the current page and its history.
    */
   boolean firstStart = true;

   @Override
   void onCreate(Bundle savedInstanceState, Object browserObj) {
      // The object passed in must be an InterstitialWebBrowser, or this cast throws
      // ClassCastException.
      browser = (InterstitialWebBrowser) browserObj;
      Honeycomb.showActionBar(this, false);
      backButton = new ImageView(this);
      // IDs 1 and 2 serve as anchors for the RIGHT_OF rules on forward and refresh and the BELOW
      // rule on the progress bar, so changing them means changing those rules too.
      backButton.setId(0x00000001);
      RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      backlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      backlp.setMargins(10, 0, 10, 0);
      backButton.setLayoutParams(backlp);
      backButton.setImageDrawable(getEmbeddedGraphic(RES_IC_MENU_BACK));
      backButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            back();
         }
      });
      forwardButton = new ImageView(this);
      forwardButton.setId(0x00000002);
      RelativeLayout.LayoutParams forwardlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      forwardlp.addRule(RelativeLayout.RIGHT_OF, 0x00000001);
      forwardlp.setMargins(10, 0, 10, 0);
      forwardButton.setLayoutParams(forwardlp);
      forwardButton.setImageDrawable(getEmbeddedGraphic(RES_IC_MENU_FORWARD));
      forwardButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            forward();
         }
      });
      refreshButton = new ImageView(this);
      RelativeLayout.LayoutParams refreshlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Refresh sits to the right of forward, giving back, forward, refresh from the left, while
      // close is pinned to the right edge.
      refreshlp.addRule(RelativeLayout.RIGHT_OF, 0x00000002);
      refreshlp.setMargins(10, 0, 10, 0);
      refreshButton.setLayoutParams(refreshlp);
      refreshButton.setImageDrawable(getEmbeddedGraphic(RES_IC_MENU_REFRESH));
      refreshButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            refresh();
         }
      });
      closeButton = new ImageView(this);
      RelativeLayout.LayoutParams closelp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      closelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      closeButton.setLayoutParams(closelp);
      closeButton.setImageDrawable(getEmbeddedGraphic(RES_BTN_CLOSE_NORMAL));
      closeButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            finish();
         }
      });
      // The horizontal style draws the 0 to 100 values that onProgressChanged passes to
      // setProgress as a filling bar.
      progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
      // The bar is 8 px tall, sits below the back button, and its top margin of -4 pulls it up so
      // half of it overlaps the bottom of the button row.
      RelativeLayout.LayoutParams progresslp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8);
      progresslp.addRule(RelativeLayout.BELOW, 0x00000001);
      progresslp.setMargins(0, -4, 0, 0);
      progressBar.setLayoutParams(progresslp);
      RelativeLayout navMenu = new RelativeLayout(this);
      navMenu.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      navMenu.addView(backButton);
      navMenu.addView(forwardButton);
      navMenu.addView(refreshButton);
      navMenu.addView(closeButton);
      navMenu.addView(progressBar);
      webView = new WebView(this);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setBuiltInZoomControls(true);
      Honeycomb.setLoadWithOverviewMode(webView);
      // A height of 0 with weight 1.0 makes the WebView take all vertical space left in the
      // vertical LinearLayout after the nav bar.
      webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
      webView.setWebViewClient(new InterstitialWebClient());
      webView.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
         }
      });
      // initialize button state
      adjustButtons();
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      layout.addView(navMenu);
      layout.addView(webView);
      setContentView(layout, layout.getLayoutParams());
      // The browser is notified only after the content view is set, so the activity is fully built
      // when onOpen runs.
      browser.onOpen(this);
   }

   @Override
   protected void onDestroy() {
      if (browser != null) {
         // Loading is stopped and the client detached before super.onDestroy, so no onPageFinished
         // or onReceivedError callback touches the progress bar or opens a dialog on a destroyed
         // activity.
         webView.stopLoading();
         webView.setWebViewClient(null);
         if (!softDestroy)
            browser.onClose();
      }
      super.onDestroy();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // menu.add(title) assigns no distinct IDs, so these references are kept and compared by
      // identity in onMenuItemSelected.
      backItem = menu.add("Back");
      backItem.setIcon(getEmbeddedGraphic(RES_IC_MENU_BACK));
      forwardItem = menu.add("Forward");
      forwardItem.setIcon(getEmbeddedGraphic(RES_IC_MENU_FORWARD));
      refreshItem = menu.add("Refresh");
      refreshItem.setIcon(getEmbeddedGraphic(RES_IC_MENU_REFRESH));
      closeItem = menu.add("Close");
      closeItem.setIcon(getEmbeddedGraphic(RES_BTN_CLOSE_NORMAL));
      // Runs again now that forwardItem exists, so the menu's enabled state matches the current
      // history.
      adjustButtons();
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // firstStart is cleared before loading, so even if the load fails, later onStart calls never
      // load the URL again.
      if (firstStart) {
         firstStart = false;
         // OK, load our first page
         webView.loadUrl(browser.getUrl());
      }
   }

   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item) {
      // Only the four stored items are handled here; any other item, such as action bar home, goes
      // to super and reaches onOptionsItemSelected.
      if (item == backItem) {
         back();
         return true;
      }
      else if (item == forwardItem) {
         forward();
         return true;
      }
      else if (item == refreshItem) {
         refresh();
         return true;
      }
      else if (item == closeItem) {
         finish();
         return true;
      }
      return super.onMenuItemSelected(featureId, item);
   }

   /**
    * super is never called, so the key never closes the activity directly; back() finishes only
    * when the WebView has no page to go back to.
    */
   @Override
   public void onBackPressed() {
      // back button is like the web browser back
      back();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Home finishes the activity, but the super result is returned either way.
      if (item.getItemId() == (android.R.id.home)) {
         // home in the action bar closes the activity
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

   private class InterstitialWebClient extends WebViewClient {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
         // Resetting to 0 before showing the bar keeps the previous page's final value from
         // flashing up.
         progressBar.setProgress(0);
         progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         progressBar.setVisibility(View.INVISIBLE);
         // History can change after each load, so the forward controls are refreshed here and
         // after errors.
         adjustButtons();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         super.onReceivedError(view, errorCode, description, failingUrl);
         progressBar.setVisibility(View.INVISIBLE);
         adjustButtons();
         // Only the description text reaches the dialog the user sees.
         showError(errorCode, description, failingUrl);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // http and https return false so the WebView loads them itself; any other scheme, for
         // example tel:, is handed to the system as ACTION_VIEW and true is returned so the
         // WebView does not try to load it.
         Uri uri = Uri.parse(url);
         String scheme = uri.getScheme();
         if (scheme.equals("http") || scheme.equals("https"))
            return false;
         // allow invocation of any registered app for tel, sms, mailto, etc.
         try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
         }
         catch (Exception e) {
            // not a bug -- just unknown scheme type. Do nothing here
         }
         return true;
      }

   }

   private void showError(int errorCode, String description, String failingUrl) {
      AlertDialog.Builder errorBld = new AlertDialog.Builder(this);
      errorBld.setTitle("Cannot load web page");
      errorBld.setMessage(description);
      // The dialog cannot be cancelled by back or an outside touch; the OK button with a null
      // listener only dismisses it.
      errorBld.setCancelable(false);
      errorBld.setPositiveButton(android.R.string.ok, null);
      AlertDialog errorDlg = errorBld.create();
      errorDlg.show();
   }

   /**
    * Only the forward controls are adjusted, because back stays usable: with no history it closes
    * the activity.
    */
   private void adjustButtons() {
      if (forwardItem != null) {
         forwardItem.setEnabled(webView.canGoForward());
      }
      if (Honeycomb.running()) {
         // When Honeycomb.running() is true, the forward button is dimmed to 0.6 alpha instead of
         // hidden; otherwise INVISIBLE hides it but keeps its space, so refresh, which is placed
         // RIGHT_OF it, does not shift.
         Honeycomb.setViewAlpha(forwardButton, webView.canGoForward()?1f:.6f);
      }
      else {
         forwardButton.setVisibility(webView.canGoForward() ? ImageView.VISIBLE : ImageView.INVISIBLE);
      }
   }

   private void back() {
      // If there's a page history, go back, otherwise close
      if (webView.canGoBack())
         webView.goBack();
      else
         finish();
   }

   private void forward() {
      if (webView.canGoForward())
         webView.goForward();
   }

   private void refresh() {
      webView.reload();
   }

   /**
    * Returns null when the resource is not found, and callers pass that result straight to
    * setImageDrawable or setIcon; the stream is closed in finally even if decoding throws, and a
    * failed close is ignored.
    */
   private Drawable getEmbeddedGraphic(String embeddedGraphicPath) {
      Drawable drw = null;
      InputStream is = this.getClassLoader().getResourceAsStream(embeddedGraphicPath);
      if (is != null) {
         try {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            drw = new BitmapDrawable(getResources(), bmp);
         }
         finally {
            try {
               is.close();
            }
            catch (IOException e) {
               // nothing more to release
            }
         }
      }
      return drw;
   }

}
