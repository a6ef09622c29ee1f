/*
 * Shows a full-size in-app message as a title-less dialog built entirely in code from PushData
 * JSON and an optional image file, both passed in the fragment arguments. onCreateView parses the
 * data, resolves colors and fonts, lays out the graphic, title, body and one button per action,
 * and records a viewable event; onResume then sizes the root and image for the current
 * orientation. A button click records the action's event, dismisses the dialog and notifies
 * whichever messaging delegate is set, while a cancel records the dismiss event and notifies the
 * delegate. getEventData supplies the shared identifying data for every recorded event.
 */
package com.ralnoro.mkt.mobile.sdk.iam;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.mkt.mobile.sdk.JsonHandler;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LargeMessageFragment extends DialogFragment {

    private static final String TAG = "LargeMessageFragment";

    private LinearLayout rootLayout;

    /**
     * Parsed from the ARG_PUSH_DATA argument in onCreateView only while still null; every later
     * method relies on it and its content object being set.
     */
    private PushData pushData;

    private ImageView imgGraphic;

    /**
     * Non-null only when the graphic has a border, in which case it wraps imgGraphic and is added
     * to the root in place of the bare image.
     */
    private LinearLayout graphLayout;

    private TextView txtTitle;

    private TextView txtBody;

    private LinearLayout textLayout;

    private LinearLayout buttonLayout;

    /**
     * Argument key whose value is a file path to the image, not the bitmap itself; without it the
     * graphic stays empty.
     */
    public static final String ARG_BMP_PARCEL = "bmp_parcel";

    public static final String ARG_PUSH_DATA = "push_data";

    /**
     * Top and bottom padding, in raw pixels, shared by the title and body views.
     */
    private static final int VERTICAL_PADDING = 12;

    /**
     * Button labels longer than this keep only their first 18 characters, so a 20-character label
     * loses its last two.
     */
    private static final int BUTTON_CHAR_MAX = 18;

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, so sizes follow the current orientation: portrait gives a 320x480
        // dp message with a 320x227 dp image, landscape a 480x320 dp message with a 235x227 dp
        // image.
        rootLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams imageParams = null;
        FrameLayout.LayoutParams rootParams = null;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            imageParams = new LinearLayout.LayoutParams(pixelsToDip(320), pixelsToDip(227));
            imageParams.gravity = Gravity.CENTER;

            rootParams = new FrameLayout.LayoutParams(pixelsToDip(320), pixelsToDip(480));
        } else {
            imageParams = new LinearLayout.LayoutParams(pixelsToDip(235), pixelsToDip(227));
            imageParams.gravity = Gravity.CENTER;

            rootParams = new FrameLayout.LayoutParams(pixelsToDip(480), pixelsToDip(320));
        }
        rootParams.gravity = Gravity.CENTER;

        if (imgGraphic != null) {
            imgGraphic.setLayoutParams(imageParams);
        }
        this.rootLayout.setLayoutParams(rootParams);
    }

    /**
     * Converts a density independent value to pixels for the device's display density.
     */
    private int pixelsToDip(int pixels) {

        // Multiplies by display density and adds 0.5 so the int cast rounds to nearest: 320 at
        // density 1.5 gives 480.5, cast to 480; at 2.0 it gives 640.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Creates the dialog without a title bar.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, so this has to
        // happen when the dialog is created rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Builds the message layout on a transparent dialog background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A transparent window background leaves the rootLayout's own drawable, with its optional
        // border, as the only visible frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.rootLayout = new LinearLayout(getActivity());

        String pushDataJson;
        // An instance that already holds PushData keeps it; otherwise the arguments must carry the
        // JSON under ARG_PUSH_DATA.
        if (pushData == null) {
            pushDataJson = getArguments().getString(ARG_PUSH_DATA);
            JsonHandler jsonHandler = new JsonHandler();
            pushData = (PushData) jsonHandler.fromJson(pushDataJson, PushData.class);
        }

        int titleColor = Color.parseColor("#4e4e4e");
        int bodyColor = Color.parseColor("#4e4e4e");
        int messageColor = Color.parseColor("#efefef");
        boolean messageBorder = false;
        int messageBorderColor = 0;
        // All three parses share one try, so the first malformed color stops the rest: an invalid
        // title color leaves body and background at their defaults. Because border is read before
        // borderColor, a bad border color still draws a border, in color 0, which is transparent.
        try {
            if (pushData.content.titleFont != null) {
                titleColor = Color.parseColor(pushData.content.titleFont.color);
            }

            if (pushData.content.bodyFont != null) {
                bodyColor = Color.parseColor(pushData.content.bodyFont.color);
            }

            if (pushData.content.background != null) {
                messageColor = Color.parseColor(pushData.content.background.color);
                messageBorder = pushData.content.background.border;
                messageBorderColor = Color.parseColor(pushData.content.background.borderColor);
            }
        } catch (Exception ex) {
            SLog.w(TAG, "Unable to parse color specification: " + ex.getMessage());
        }

        ShapeDrawable defaultDrawable = new ShapeDrawable();
        defaultDrawable.setShape(new RectShape());
        defaultDrawable.getPaint().setColor(messageColor);

        // The stroke layer sits 2 px in from the edges and the fill 3 px in, and the 3 px root
        // padding keeps child views inside the fill so the stroke stays visible around them.
        if (messageBorder) {
            ShapeDrawable borderDrawable = new ShapeDrawable();
            borderDrawable.setShape(new RectShape());
            borderDrawable.getPaint().setColor(messageBorderColor);
            borderDrawable.getPaint().setStrokeWidth(4f);
            borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
            LayerDrawable layers = new LayerDrawable(new Drawable[]{borderDrawable,
                    defaultDrawable});
            layers.setLayerInset(0, 2, 2, 2, 2);
            layers.setLayerInset(1, 3, 3, 3, 3);
            rootLayout.setPadding(3, 3, 3, 3);
            rootLayout.setBackground(layers);
        } else {
            rootLayout.setBackground(defaultDrawable);
        }

        this.imgGraphic = new ImageView(getActivity());
        // Reset on each build so graphLayout is only set when this build adds a border.
        this.graphLayout = null;
        this.imgGraphic.setPadding(0, 0, 0, 0);
        // CENTER shows the bitmap unscaled, which is why the bitmap is scaled by density below.
        this.imgGraphic.setScaleType(ImageView.ScaleType.CENTER);

        if (this.pushData.content.graphicBorder != null
                && this.pushData.content.graphicBorder.border) {
            this.imgGraphic.setCropToPadding(true);

            ShapeDrawable graphBorderDrawable = new ShapeDrawable();
            graphBorderDrawable.setShape(new RectShape());
            // A bad border color is logged and the stroke keeps the paint's default black, so the
            // border is still added.
            try {
                graphBorderDrawable.getPaint().setColor(
                        Color.parseColor(this.pushData.content.graphicBorder.borderColor));
            } catch (Exception ex) {
                SLog.w(TAG, "Unable to parse color specification: " + ex.getMessage());
            }
            graphBorderDrawable.getPaint().setStrokeWidth(4f);
            graphBorderDrawable.getPaint().setStyle(Paint.Style.STROKE);

            graphBorderDrawable.setPadding(3, 3, 3, 3);
            // The wrapper takes its padding from the border drawable's 3 px padding, which places
            // the image inside the stroke.
            this.graphLayout = new LinearLayout(getActivity());
            this.graphLayout.addView(imgGraphic);
            this.graphLayout.setBackground(graphBorderDrawable);
        }

        String fileName = getArguments().getString(ARG_BMP_PARCEL);
        if (fileName != null) {
            try {
                // The stream is closed in finally even when decoding throws; any read or decode
                // error lands in the outer catch and leaves the image view empty.
                FileInputStream in = new FileInputStream(new File(fileName));
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                if (bmp != null) {
                    float density = getActivity().getResources().getDisplayMetrics().density;
                    // Treats the file's pixel size as dp: a 100x50 image at density 2.0 becomes
                    // 200x100. A scaled bitmap of 100 MiB or more is logged and not shown.
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp,
                            (int) (bmp.getWidth() * density), (int) (bmp.getHeight() * density), true);
                    if (scaledBmp != null && scaledBmp.getByteCount() < 100 * 1024 * 1024) {
                        this.imgGraphic.setImageBitmap(scaledBmp);
                    } else {
                        SLog.e(TAG, "Invalid scaled image: " + ((scaledBmp == null) ? "null"
                                : scaledBmp.getByteCount()));
                    }
                } else {
                    SLog.e(TAG, "Unable to decode graphic file: " + fileName);
                }
            } catch (Exception ex) {
                SLog.e(ex, TAG, "Error reading image file: " + ex.getMessage());
            }
        }

        this.txtTitle = new TextView(getActivity());
        // Title is capped at two lines and defaults to 16 sp, replaced by the payload's font size
        // when a title font is given; a style other than normal, bold or italic keeps the current
        // typeface.
        this.txtTitle.setMaxLines(2);
        String title = (this.pushData.content.title != null) ? this.pushData.content.title : "";
        this.txtTitle.setText(title);
        this.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (this.pushData.content.titleFont != null) {
            this.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.pushData.content.titleFont
                    .size);
            if ("normal".equals(this.pushData.content.titleFont.style)) {
                this.txtTitle.setTypeface(this.txtTitle.getTypeface(), Typeface.NORMAL);
            } else if ("bold".equals(this.pushData.content.titleFont.style)) {
                this.txtTitle.setTypeface(this.txtTitle.getTypeface(), Typeface.BOLD);
            } else if ("italic".equals(this.pushData.content.titleFont.style)) {
                this.txtTitle.setTypeface(this.txtTitle.getTypeface(), Typeface.ITALIC);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.txtTitle.setLetterSpacing(.1f);
        }
        this.txtTitle.setTextColor(titleColor);
        this.txtTitle.setPadding(27, VERTICAL_PADDING, 27, VERTICAL_PADDING);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.txtTitle.setLayoutParams(titleParams);
        this.txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        this.txtBody = new TextView(getActivity());
        // Body lines shrink as buttons are added but never below two: no actions gives 5 lines,
        // one action 4, three actions 2, and four actions max(2, 1) = 2.
        int maxLines = (this.pushData.actions == null) ? 5 : Math.max(2,
                5 - this.pushData.actions.length);
        this.txtBody.setMaxLines(maxLines);
        String body = (this.pushData.content.body != null) ? this.pushData.content.body : "";
        this.txtBody.setText(body);
        this.txtBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (this.pushData.content.bodyFont != null) {
            this.txtBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.pushData.content.bodyFont
                    .size);
            if ("normal".equals(this.pushData.content.bodyFont.style)) {
                this.txtBody.setTypeface(this.txtBody.getTypeface(), Typeface.NORMAL);
            } else if ("bold".equals(this.pushData.content.bodyFont.style)) {
                this.txtBody.setTypeface(this.txtBody.getTypeface(), Typeface.BOLD);
            } else if ("italic".equals(this.pushData.content.bodyFont.style)) {
                this.txtBody.setTypeface(this.txtBody.getTypeface(), Typeface.ITALIC);
            }
        }
        this.txtBody.setTextColor(bodyColor);
        this.txtBody.setGravity(Gravity.CENTER_HORIZONTAL);
        this.txtBody.setPadding(27, VERTICAL_PADDING, 27, VERTICAL_PADDING);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.txtBody.setLayoutParams(bodyParams);

        textLayout = new LinearLayout(getActivity());
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setBackgroundColor(messageColor);
        textLayout.addView(this.txtTitle);
        textLayout.addView(this.txtBody);

        buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonParams);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // A null action array is treated as empty, so the loop is skipped and no buttons appear.
        PushData.Action[] actions = (this.pushData.actions != null) ? this.pushData.actions
                : new PushData.Action[0];
        for (PushData.Action action : actions) {

            Button btnAction = new Button(getActivity());
            LinearLayout.LayoutParams actionParams = null;
            // With constrainWidths each button spans the column width; otherwise it wraps its
            // label, held to at least 90 px by setMinWidth below. Height is 38 dp either way.
            if (this.pushData.constrainWidths) {
                actionParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, pixelsToDip(38));
            } else {
                actionParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, pixelsToDip(38));
            }
            actionParams.setMargins(0, 12, 0, 12);
            btnAction.setLayoutParams(actionParams);
            btnAction.setPadding(pixelsToDip(5), 0, pixelsToDip(5), 0);
            String label = (action.label != null) ? action.label : "";
            if (label.length() > BUTTON_CHAR_MAX) {
                label = label.substring(0, BUTTON_CHAR_MAX);
            }
            btnAction.setText(label);
            btnAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btnAction.setTypeface(Typeface.DEFAULT);
            if (action.font != null) {
                btnAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, action.font.size);
                if ("normal".equals(action.font.style)) {
                    btnAction.setTypeface(btnAction.getTypeface(), Typeface.NORMAL);
                } else if ("bold".equals(action.font.style)) {
                    btnAction.setTypeface(btnAction.getTypeface(), Typeface.BOLD);
                } else if ("italic".equals(action.font.style)) {
                    btnAction.setTypeface(btnAction.getTypeface(), Typeface.ITALIC);
                }
            }

            // Buttons draw a border unless the action's background turns it off, and fill with the
            // message color unless the action supplies its own.
            boolean buttonBorder = true;
            int buttonColor = messageColor;
            if (action.background != null) {
                buttonBorder = action.background.border;
                if (action.background.color != null) {
                    buttonColor = Color.parseColor(action.background.color);
                }
            }
            btnAction.setMinWidth(90);
            btnAction.setTextColor(titleColor);
            if (action.font != null && action.font.color != null) {
                btnAction.setTextColor(Color.parseColor(action.font.color));
            }
            btnAction.setBackgroundColor(buttonColor);
            btnAction.setGravity(Gravity.CENTER);
            btnAction.setAllCaps(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Removing the state list animator drops the elevation and press animation that
                // Lollipop and later give buttons, keeping the flat custom background.
                btnAction.setStateListAnimator(null);
            }

            // The payload radius is converted to pixels and repeated eight times, one x and y pair
            // per corner, as RoundRectShape expects; zero or negative keeps square corners.
            float actionRadius = (action.cornerRadius > 0) ? pixelsToDip(action.cornerRadius)
                    : 0f;
            float[] radii = new float[]{actionRadius, actionRadius, actionRadius, actionRadius,
                    actionRadius, actionRadius, actionRadius, actionRadius};

            ShapeDrawable buttonBorderDrawable = null;
            if (buttonBorder) {
                buttonBorderDrawable = new ShapeDrawable();
                buttonBorderDrawable.setShape(new RectShape());
                if (action.cornerRadius > 0) {
                    buttonBorderDrawable.setShape(
                            new RoundRectShape(radii, null, null));
                }
                buttonBorderDrawable.getPaint().setColor(Color.BLACK);
                if (action.background != null && action.background.borderColor != null) {
                    buttonBorderDrawable.getPaint().setColor(
                            Color.parseColor(action.background.borderColor));
                }
                buttonBorderDrawable.getPaint().setStrokeWidth(4f);
                buttonBorderDrawable.getPaint().setStyle(Paint.Style.STROKE);
            }
            ShapeDrawable buttonDrawable = null;
            if (action.background != null && action.background.color != null) {
                buttonDrawable = new ShapeDrawable();
                buttonDrawable.setShape(new RectShape());
                if (action.cornerRadius > 0) {
                    buttonDrawable.setShape(new RoundRectShape(radii, null, null));
                }
                buttonDrawable.getPaint().setColor(
                        Color.parseColor(action.background.color));
            }

            // The layered background is built only when both a border and an explicit fill color
            // exist; then inset is 1, so the fill at index 1 sits 3 px in and the border at index
            // 0 sits 2 px in. Otherwise the button keeps the flat color from setBackgroundColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && buttonBorderDrawable != null && buttonDrawable != null) {
                int inset = 0;
                ArrayList<Drawable> drawables = new ArrayList<Drawable>();
                if (buttonBorderDrawable != null) {
                    drawables.add(buttonBorderDrawable);
                    inset++;
                }

                drawables.add(buttonDrawable);
                LayerDrawable layers = new LayerDrawable(drawables.toArray(new Drawable[0]));
                if (buttonDrawable != null) {

                    layers.setLayerInset(inset, 3, 3, 3, 3);
                }
                if (buttonBorderDrawable != null) {

                    layers.setLayerInset(0, 2, 2, 2, 2);
                }

                btnAction.setBackground(layers);
            }

            btnAction.setOnClickListener(new ActionButtonListener(action));
            buttonLayout.addView(btnAction);
        }
        // The button column goes inside the text area, so buttons appear below the body text.
        textLayout.addView(buttonLayout);

        LinearLayout.LayoutParams messageParams;
        // Portrait gives the text column 320 dp and weight 1 so it fills the height left under the
        // image; landscape puts a 245 dp column beside the image, sized to its content.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            messageParams = new LinearLayout.LayoutParams(pixelsToDip(320),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            messageParams.weight = 1;
        } else {
            messageParams = new LinearLayout.LayoutParams(pixelsToDip(245),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        textLayout.setLayoutParams(messageParams);

        int orientation = getResources().getConfiguration().orientation;
        rootLayout.setOrientation((orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        // The graphic is added first, so it sits above the text in portrait and left of it in
        // landscape.
        if (this.graphLayout == null) {
            rootLayout.addView(imgGraphic);
        } else {
            rootLayout.addView(graphLayout);
        }
        rootLayout.addView(textLayout);

        // A saved state means the dialog is being recreated, for example after rotation, so
        // spot_viewable is recorded only on first creation.
        if (savedInstanceState == null) {
            Map<String, String> data = getEventData();
            SASCollector.getInstance().addAppEvent("spot_viewable", data);
        }

        return rootLayout;
    }

    /**
     * Notifies the messaging delegate that the message was dismissed and records the dismiss
     * event.
     *
     * @param dialog Dialog being cancelled
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        // Runs when the user cancels, such as with back or a touch outside; the action path calls
        // dismiss, which does not reach this method, so a button click does not also record the
        // dismiss event.
        super.onCancel(dialog);

        // The newer delegate takes priority; the older one is called, with a deprecation warning,
        // only when no newer one is set, and neither is required.
        if (SASCollector.getInstance().getMobileMessagingDelegate2() != null) {
            SASCollector.getInstance().getMobileMessagingDelegate2().dismissed();
        } else if (SASCollector.getInstance().getMobileMessagingDelegate() != null) {
            SLog.w(TAG, "SASMobileMessagingDelegate is deprecated. Migrate your "
                    + "implementations to use SASMobileMessagingDelegate2.");
            SASCollector.getInstance().getMobileMessagingDelegate().dismissed();
        }

        Map<String, String> data = getEventData();
        // The event name comes from the payload's dismissEvent and carries the same identifying
        // data as the viewable event.
        SASCollector.getInstance().addAppEvent(this.pushData.dismissEvent, data);
    }

    private Map<String, String> getEventData() {

        // Builds a fresh map on each call so callers such as onClick can add keys without
        // affecting other events; spot_id joins the application id and template with an
        // underscore, so app "A" and template "T" give "A_T".
        Map<String, String> data = new HashMap<String, String>();
        data.put("creative_id", this.pushData.creativeId);
        data.put("task_id", this.pushData.taskId);
        data.put("spot_id", String.format("%s_%s", SASCollector.getInstance().getApplicationID(),
                this.pushData.template));
        data.put("event_id", this.pushData.eventId);

        return data;
    }

    /**
     * When user clicks on an action button, record the action event, dismiss the dialog and
     * notify the messaging delegate.
     */
    private class ActionButtonListener implements View.OnClickListener {

        /**
         * The action this button was built for, so each click reports its own link and event.
         */
        private PushData.Action action;

        public ActionButtonListener(PushData.Action action) {

            this.action = action;
        }

        @Override
        public void onClick(View view) {

            SLog.d(TAG, "IAM Action: %s %s %s", this.action.label, this.action.link,
                    this.action.event);

            Map<String, String> data = getEventData();
            // The link is added as uri only to this event's own copy of the data.
            data.put("uri", this.action.link);
            SASCollector.getInstance().addAppEvent(this.action.event, data);

            // Dismissal comes after the event is recorded and before a delegate is told, so the
            // delegate runs with the dialog already closing.
            dismiss();

            if (SASCollector.getInstance().getMobileMessagingDelegate2() != null) {
                // The newer delegate receives the link tagged as an in-app message; when only the
                // older delegate is set, it receives just the link.
                SASCollector.getInstance().getMobileMessagingDelegate2().action(this.action.link,
                        SASMobileMessagingDelegate2.SASMobileMessageType.IN_APP_MESSAGE);
            } else if (SASCollector.getInstance().getMobileMessagingDelegate() != null) {
                SLog.w(TAG, "SASMobileMessagingDelegate is deprecated. Migrate your "
                        + "implementations to use SASMobileMessagingDelegate2.");
                SASCollector.getInstance().getMobileMessagingDelegate().action(this.action.link);
            }
        }
    }

}
