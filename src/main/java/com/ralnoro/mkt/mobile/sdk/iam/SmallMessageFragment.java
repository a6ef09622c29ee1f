/*
 * Shows an in-app message as a bar pinned to the bottom of the screen, over a half-transparent
 * black shade, inside a Fragment whose arguments carry the message JSON and, optionally, a path to
 * an image file. onCreateView parses the JSON into PushData, builds the whole view tree in code
 * and reports a "spot_viewable" event, and onResume then fades the shade in and slides the bar up.
 * Tapping the bar runs action(), while tapping the shade or the close button runs dismiss(). Each
 * reports an event through SASCollector, removes the fragment and then tells whichever messaging
 * delegate is registered.
 */
package com.ralnoro.mkt.mobile.sdk.iam;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.mkt.mobile.sdk.JsonHandler;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment that builds a bottom message bar from its arguments: graphic on the left, up to three
 * lines of body text beside it and a close button at the top right, with animation only on first
 * creation.
 */
public class SmallMessageFragment extends Fragment {

    private static final String TAG = SmallMessageFragment.class.getSimpleName();
    /**
     * Argument key for the message JSON string, which onCreateView parses into PushData.
     */
    public static final String ARG_PUSH_DATA = "push_data";
    /**
     * Argument key for a file-system path to the graphic; when it is absent, no image is loaded.
     */
    public static final String ARG_BMP_PARCEL = "bmp_parcel";

    private RelativeLayout root;
    private RelativeLayout shade;
    private RelativeLayout content;
    private RelativeLayout graphLayout;
    private ImageView imgGraphic;
    private TextView txtBody;
    /**
     * Set in onCreateView to true only when there is no saved state, so a recreated fragment is
     * drawn in its final position without sliding in again.
     */
    private boolean shouldAnimate = true;
    /**
     * Target and event name from the first action in the push data; both stay null when there are
     * no actions.
     */
    private String link;
    private String event; 
    private PushData pushData;

    public SmallMessageFragment() {}

    /**
     * Multiplies by the screen density and rounds to the nearest integer, e.g. 76 at density 1.5
     * gives (int)(114 + 0.5) = 114, and at density 2.0 gives 152.
     */
    private int pixelsToDip(int px) {
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldAnimate) {
            // The alpha check keeps a later resume from repeating the slide: once the fade toward
            // 0.5 has begun, alpha is no longer 0.
            if (shade != null && shade.getAlpha() == 0)
            {
                shade.animate().alpha(0.5f).setDuration(1000);
                if (content != null) {
                    // Moves the bar up by the same density-scaled 76 that the negative bottom
                    // margin pushed it below the edge, so it slides into view.
                    content.animate().translationYBy(-pixelsToDip(76));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // A null bundle means first creation. That case alone gets the offscreen start, the
        // animation and the viewable event.
        shouldAnimate = (savedInstanceState == null);
        JsonHandler jsonHandler = new JsonHandler();
        pushData = (PushData) jsonHandler.fromJson(getArguments().getString(ARG_PUSH_DATA), PushData.class);
        if (pushData.actions != null && pushData.actions.length > 0) {
            link = pushData.actions[0].link;
            event = pushData.actions[0].event;
        }
        
        // Defaults used when the push data gives no font or background, or when parsing fails
        // partway through.
        int bodyColor = Color.parseColor("#4e4e4e");
        int backgroundColor = Color.parseColor("#efefef");
        boolean border = false; 
        int borderColor = 0;
        int bodyFontSize = 12;
        int bodyFontStyle = Typeface.NORMAL;
        
        // Any failure here, such as a bad color string, is logged and the remaining defaults are
        // kept. Values assigned before the failure stay in place, e.g. a background color parsed
        // just before a bad border color.
        try {
            if (pushData.content.bodyFont != null) {
                if (pushData.content.bodyFont.color != null) {
                    bodyColor = Color.parseColor(pushData.content.bodyFont.color);
                }
                bodyFontSize = pushData.content.bodyFont.size;
                
                // Only "normal", "bold" and "italic" are recognised; any other style leaves
                // Typeface.NORMAL.
                if(pushData.content.bodyFont.style.equals("normal")) {
                    bodyFontStyle = Typeface.NORMAL;
                } else if (pushData.content.bodyFont.style.equals("bold")) {
                    bodyFontStyle = Typeface.BOLD;
                } else if (pushData.content.bodyFont.style.equals("italic")) {
                    bodyFontStyle = Typeface.ITALIC;
                } 
            }
            
            if (pushData.content.background != null) {
                backgroundColor = Color.parseColor(pushData.content.background.color);
                border = pushData.content.background.border;
                borderColor = Color.parseColor(pushData.content.background.borderColor);
            }
            
        } catch (Exception e) {
            SLog.w(TAG, "Error parsing push data: " + e.getMessage());
        }
        
        root = new RelativeLayout(getActivity());
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        shade = new RelativeLayout(getActivity());
        shade.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        shade.setBackgroundColor(Color.parseColor("#000000"));

        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        content = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams liParams = new RelativeLayout.LayoutParams(pixelsToDip(360),
                pixelsToDip(76));
        liParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        liParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative bottom margin of one bar height starts the bar just below the screen edge,
        // with the shade invisible, for onResume to animate. A restored fragment shows the shade
        // at 0.5 at once.
        if (shouldAnimate) {
            liParams.bottomMargin = -pixelsToDip(76);
            shade.setAlpha(0f);
        } else {
            shade.setAlpha(0.5f);
        }
        content.setLayoutParams(liParams);
        ShapeDrawable rect = new ShapeDrawable();
        rect.setShape(new RectShape());
        rect.getPaint().setColor(backgroundColor);

        // The stroke-only rectangle is layered above the filled one. The 3-pixel padding keeps
        // children from covering the border line.
        if (border) {
            ShapeDrawable border1 = new ShapeDrawable();
            border1.setShape(new RectShape());
            border1.getPaint().setColor(borderColor);
            border1.getPaint().setStrokeWidth(4);
            border1.getPaint().setStyle(Paint.Style.STROKE);
            Drawable[] layers = new Drawable[2];
            layers[0] = rect;
            layers[1] = border1;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            content.setPadding(3, 3, 3, 3);
            content.setBackground(layerDrawable);
        } else {
            content.setBackground(rect);
        }

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action();
            }
        });


        imgGraphic = new ImageView(getActivity());
        // Generated ids are needed because the text container is placed with a RIGHT_OF rule that
        // refers to the graphic's id.
        imgGraphic.setId(generateViewId());
        imgGraphic.setBackgroundColor(backgroundColor);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(pixelsToDip(85),
                pixelsToDip(76));
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgGraphic.setLayoutParams(imgParams);
        imgGraphic.setPadding(0,0,0,0);
        imgGraphic.setScaleType(ImageView.ScaleType.CENTER);

        // The path is decoded, then scaled by screen density, e.g. a 40x30 bitmap at density 2
        // becomes 80x60. A scaled result of 100 MiB (104,857,600 bytes) or more is logged and not
        // shown.
        String bmpParcel = getArguments().getString(ARG_BMP_PARCEL);
        if (bmpParcel != null) {
            try {
                FileInputStream fis = new FileInputStream(new File(bmpParcel));
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                fis.close();
                if (bmp != null) {
                    float scale = getActivity().getResources().getDisplayMetrics().density;
                    bmp = Bitmap.createScaledBitmap(bmp, 
                            (int) ((float)bmp.getWidth() * scale), 
                            (int) ((float)bmp.getHeight() * scale), 
                            true);
                    
                    if (bmp == null || bmp.getByteCount() >= 100 * 1024 * 1024) {
                        SLog.e(TAG, "Invalid scaled image: " + (bmp == null ? "null" : bmp.getByteCount()));
                    } else {
                        imgGraphic.setImageBitmap(bmp);
                    }
                } else {
                    SLog.e(TAG, "Unable to decode graphic file: " + bmpParcel);
                }
            } catch (Exception e) {
                SLog.e(e, TAG, "Error reading image file: " + e.getMessage());
            }
        }

        // With a graphic border, the image is wrapped in its own layout whose stroked background
        // draws the frame. The drawable's 3-pixel padding becomes the layout's padding, and
        // setCropToPadding keeps the image inside it.
        if (pushData.content.graphicBorder != null && pushData.content.graphicBorder.border) {
            imgGraphic.setCropToPadding(true);
            
            ShapeDrawable border1 = new ShapeDrawable();
            border1.setShape(new RectShape());
            if (pushData.content.graphicBorder.borderColor != null) {
                try {
                    // A bad color is only logged, and the stroke keeps the paint's existing color.
                    border1.getPaint().setColor(Color.parseColor(pushData.content.graphicBorder.borderColor));
                } catch (Exception e) {
                    SLog.w(TAG, "Error parsing graphic border color: " + e.getMessage()); 
                }
            }

            border1.getPaint().setStrokeWidth(4);
            border1.getPaint().setStyle(Paint.Style.STROKE);

            border1.setPadding(3, 3, 3, 3);
            
            graphLayout = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams graphParams = new RelativeLayout.LayoutParams(pixelsToDip(85),
                    pixelsToDip(76));
            graphParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            graphParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            graphLayout.setLayoutParams(graphParams);
            graphLayout.setId(generateViewId());
            graphLayout.addView(imgGraphic);
            graphLayout.setBackground(border1);
        }

        // RIGHT_OF must name a direct sibling inside content, so the id is taken from whichever
        // view was actually added: the border wrapper or the bare image.
        int pendingId = 0;
        if (graphLayout != null) {
            content.addView(graphLayout);
            pendingId = graphLayout.getId();
        } else {
            content.addView(imgGraphic);
            pendingId = imgGraphic.getId();
        }

        RelativeLayout layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, pendingId);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // These margins are raw pixels, not density-scaled like the bar and graphic sizes.
        layoutParams.setMargins(20, 0, 20, 0);
        layout.setLayoutParams(layoutParams);

        txtBody = new TextView(getActivity());
        txtBody.setId(generateViewId());
        String bodyText = "";
        if (pushData.content.body != null) {
            bodyText = pushData.content.body;
        }
            
        txtBody.setText(bodyText);

        txtBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);
        txtBody.setTypeface(txtBody.getTypeface(), bodyFontStyle);
        txtBody.setTextColor(bodyColor);
        txtBody.setGravity(Gravity.LEFT);
        // Long bodies are cut to three lines ending in an ellipsis so the text stays within the
        // fixed bar height.
        txtBody.setMaxLines(3);
        txtBody.setEllipsize(TextUtils.TruncateAt.END);
        
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        txtBody.setLayoutParams(bodyParams);

        layout.addView(txtBody);
        content.addView(layout);

        ImageButton close = new ImageButton(getActivity());
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(closeParams);
        close.setBackgroundColor(Color.TRANSPARENT);
        // Loaded from the classpath rather than from Android resources. If the file is missing,
        // getEmbeddedGraphic returns null and the button has no image.
        close.setImageDrawable(getEmbeddedGraphic("com/ralnoro/mkt/mobile/sdk/res/ic_mm_close.png"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        content.addView(close);

        
        // The shade is added first so the bar draws above it and takes taps within its own area,
        // while taps elsewhere reach the shade and dismiss.
        root.addView(shade);
        root.addView(content);
        
        // Only reported on first creation, so configuration changes do not count the message as
        // viewed again.
        if(savedInstanceState == null) {
            Map<String, String> data = getEventData();        
            SASCollector.getInstance().addAppEvent("spot_viewable", data);
        }
            
        return root;
    }

    /**
     * Builds a new map on each call, so action() can add "uri" without affecting other events.
     * spot_id joins the application id and template with an underscore, e.g. "app42" and "small"
     * give "app42_small".
     */
    private Map<String, String> getEventData() {
        Map<String, String> data = new HashMap<String, String>();        
        data.put("creative_id", pushData.creativeId);
        data.put("task_id", pushData.taskId);
        data.put("spot_id", String.format("%s_%s", SASCollector.getInstance().getApplicationID(), pushData.template));
        data.put("event_id", pushData.eventId);
        return data;
    }

    /**
     * Records the action's event with the link, removes this fragment, then passes the link to the
     * newer delegate if one is registered, or else to the legacy delegate.
     */
    private void action() {
        Map<String, String> data = getEventData();        
        data.put("uri", link);
        SASCollector.getInstance().addAppEvent(event, data);

        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        if (SASCollector.getInstance().getMobileMessagingDelegate2() != null) {
            SASCollector.getInstance().getMobileMessagingDelegate2().action(link, SASMobileMessagingDelegate2.SASMobileMessageType.IN_APP_MESSAGE);
        } else if (SASCollector.getInstance().getMobileMessagingDelegate() != null) {
            SLog.w(TAG, "SASMobileMessagingDelegate is deprecated. Migrate your implementations to use SASMobileMessagingDelegate2.");
            SASCollector.getInstance().getMobileMessagingDelegate().action(link);
        }
    }

    /**
     * Same sequence as action(), but the event name comes from the push data's dismissEvent and no
     * link is sent.
     */
    private void dismiss() {
        Map<String, String> data = getEventData();        
        SASCollector.getInstance().addAppEvent(pushData.dismissEvent, data);

        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        if (SASCollector.getInstance().getMobileMessagingDelegate2() != null) {
            SASCollector.getInstance().getMobileMessagingDelegate2().dismissed();
        } else if (SASCollector.getInstance().getMobileMessagingDelegate() != null) {
            SLog.w(TAG, "SASMobileMessagingDelegate is deprecated. Migrate your implementations to use SASMobileMessagingDelegate2.");
            SASCollector.getInstance().getMobileMessagingDelegate().dismissed();
        }
    }

    /**
     * View.generateViewId returns ids that do not clash with ids generated at build time, which
     * lets the layout rules refer to views built in code.
     */
    private int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Reads an image bundled on the classpath, decodes it, closes the stream and wraps the bitmap
     * with this fragment's resources so it is sized for screen density. Returns null if the
     * resource is not found.
     */
    private Drawable getEmbeddedGraphic(String name) {
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(name);
        if (is != null) {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (Exception e) {
                SLog.w(TAG, "Error closing graphic stream: " + e.getMessage());
            }
            return new BitmapDrawable(getResources(), bmp);
        }
        
        return null;
    }
}
