package stubs.host;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part, not app code: stands in for the device's Google Play services app as
 * GoogleApiAvailability sees it. Play services are available when the device has the package
 * com.google.android.gms installed (a run installs it with Robolectric's package manager), else
 * missing; the library's check of Google's signature on that package has no counterpart here.
 * Applied with @Config(shadows=...).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices
{
	@Implementation
	protected int isGooglePlayServicesAvailable(Context context)
	{
		try {
			context.getPackageManager().getPackageInfo(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
