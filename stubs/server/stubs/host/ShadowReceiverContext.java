package stubs.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part, not app code: a Robolectric shadow of ContextImpl whose registerReceiver(receiver,
 * filter) hands onReceive the context's outer context, the registering Activity or Application,
 * as a device does; Robolectric hands over the sender's ContextImpl. Used with
 * -Drobolectric.createActivityContexts=true, so that each activity has a context of its own.
 * Applied with @Config(shadows=...).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowReceiverContext extends ShadowContextImpl
{
	@RealObject
	private Context context;

	private final Map<BroadcastReceiver, BroadcastReceiver> registered = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	@Implementation
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter)
	{
		if (receiver == null)
			return super.registerReceiver(null, filter);
		final Context outer = ReflectionHelpers.callInstanceMethod(context, "getOuterContext");
		BroadcastReceiver delivery = new BroadcastReceiver() {
			@Override
			public void onReceive(Context sender, Intent intent)
			{
				receiver.onReceive(outer, intent);
			}
		};
		registered.put(receiver, delivery);
		return super.registerReceiver(delivery, filter);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver)
	{
		BroadcastReceiver delivery = registered.remove(receiver);
		super.unregisterReceiver(delivery != null ? delivery : receiver);
	}
}
