/*
 * Feedback list serialized as version 1, then the item count, then each FeedbackItem's own
 * versioned record in list order.
 */
package com.calterix.android.fraapp.feedback;

import com.calterix.android.fraapp.data.FraSerializer;

import java.util.ArrayList;

public class FeedbackItems
{
	public ArrayList<FeedbackItem> items = new ArrayList<FeedbackItem>();

	void serialize(FraSerializer serializer)
	{
		serializer.writeVersion((short) 1);

		serializer.writeCount(this.items.size());
		for (FeedbackItem item : this.items)
		{
			item.serialize(serializer);
		}

	}
}
