package stubs.host;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part, not app code: stands in for the device's Google Play services location service as a
 * GoogleApiClient reaches it. The client that GoogleApiClient.Builder builds connects when the
 * device has Play services (as GoogleApiAvailability decides: with ShadowPlayServices, when
 * com.google.android.gms is installed), and the service accepts each call the library hands the
 * client (the geofencing API's add and remove) with Status.RESULT_SUCCESS. It watches no fences: a
 * run reports a transition to the app's service itself, as Play services would. Applied with
 * @Config(shadows=...).
 */
@Implements(GoogleApiClient.Builder.class)
public class ShadowPlayServicesClient
{
	@Implementation
	protected GoogleApiClient build()
	{
		return new Client(RuntimeEnvironment.getApplication());
	}

	/** The device's connection to Play services; the members the app does not call are unsupported. */
	static class Client extends GoogleApiClient
	{
		private final Context context;
		private volatile ConnectionResult result;

		Client(Context context)
		{
			this.context = context;
		}

		@Override
		public ConnectionResult blockingConnect()
		{
			int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			result = code == ConnectionResult.SUCCESS ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(code);
			return result;
		}

		@Override
		public ConnectionResult blockingConnect(long timeout, TimeUnit unit)
		{
			return blockingConnect();
		}

		@Override
		public Looper getLooper()
		{
			return Looper.getMainLooper();
		}

		/** The library's geofencing calls (removeGeofences, addGeofences) end in a Status. */
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call)
		{
			((BasePendingResult) call).setResult(Status.RESULT_SUCCESS);
			return call;
		}

		@Override
		public void disconnect()
		{
			result = null;
		}

		@Override
		public boolean isConnected()
		{
			return result != null && result.isSuccess();
		}

		@Override
		public boolean isConnecting()
		{
			return false;
		}

		@Override
		public ConnectionResult getConnectionResult(Api<?> api) { throw new UnsupportedOperationException(); }
		@Override
		public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
		@Override
		public void connect() { throw new UnsupportedOperationException(); }
		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { throw new UnsupportedOperationException(); }
		@Override
		public void reconnect() { throw new UnsupportedOperationException(); }
		@Override
		public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { throw new UnsupportedOperationException(); }
		@Override
		public void registerConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
		@Override
		public void stopAutoManage(FragmentActivity activity) { throw new UnsupportedOperationException(); }
		@Override
		public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { throw new UnsupportedOperationException(); }
		@Override
		public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
		@Override
		public boolean hasConnectedApi(Api<?> api) { throw new UnsupportedOperationException(); }
		@Override
		public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { throw new UnsupportedOperationException(); }
		@Override
		public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { throw new UnsupportedOperationException(); }
	}
}
