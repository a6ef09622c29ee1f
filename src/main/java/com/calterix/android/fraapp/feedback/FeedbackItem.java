/*
 * One key/value feedback pair, written as a version-1 header followed by both strings.
 */
package com.calterix.android.fraapp.feedback;

import com.calterix.android.fraapp.data.FraSerializer;

public class FeedbackItem
{
	public String key;
	public String value;

	public void serialize(FraSerializer serializer)
	{
		serializer.writeVersion((short) 1);

		serializer.writeString(this.key);
		serializer.writeString(this.value);
	}
}
