package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"), not a test: starts the stand-ins with the sample data,
 * points the app at them, launches TabsActivity once, as a new installation, waits for the data
 * bundle and Home's rows built from it, prints the visible texts and writes
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		System.setProperty("robolectric.createActivityContexts", "true");
		Airport.start();
		// the marketing SDK: Robolectric grants no install-time permission, so its start-up is
		// repeated with INTERNET granted, then pointed at the tag server stand-in
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
		if (!SASCollector.getInstance().isInitialized())
			SASCollector.getInstance().initialize(application);
		SASCollector.getInstance().setTagServer(Airport.tagServer.getURL());

		// one start, as a new installation's: the bundle downloads, then Home is built from it
		TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
		Airport.await("the bundle and Home's rows", () -> FRAData.getInstance().isLoaded()
				&& ((ListView) activity.getHomeFragment().getView().findViewById(R.id.listView)).getCount() > 2);
		System.out.println("bundle revision " + FRAData.getInstance().revision + ", " + FRAData.getInstance().getItemCount() + " items");

		View screen = activity.getWindow().getDecorView();
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screens/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot " + png.getAbsolutePath());
	}

	private static void print(View view)
	{
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
