package com.calterix.android.fraapp.general;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for HTML texts with links. The callers install a LinkMovementMethod, so that a tap on
 * a link opens it.
 */
public class LinkEnabledTextView extends TextView
{
	public LinkEnabledTextView(Context context)
	{
		super(context);
	}

	public LinkEnabledTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LinkEnabledTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the HTML as styled text; each anchor becomes a link span to its href.
	 */
	public void gatherLinksForText(String html)
	{
		setText(Html.fromHtml(html));
	}
}
