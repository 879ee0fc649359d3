/*
 * The start runner: Robolectric is the host of these programs here, and this is the host's part
 * and no more. It starts the server stand-in, gives the device a location fix from -Dlat/-Dlon,
 * launches the activity named by -Dstart (with the data URI of -Ddata), runs the main looper and
 * the background tasks until idle, follows each activity that gets started (taking a finishing one
 * through pause, stop and destroy first), and for every screen prints the activity's name and the
 * texts it shows and writes a PNG to target/screens/.
 * Left out of the default test run: mvn -q test -Dtest=StartRunner -Dstart=<activity class>
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, Class.forName(System.getProperty("start",
				"com.brameria.cusoringo.SplashScreen")));
		String data = System.getProperty("data");
		if (data != null && !data.isEmpty()) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
		}
		giveLocation(app);
		for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
			Activity activity = controller.get();
			giveLocation(app);
			settle(app);
			show(activity, screen);
			if (activity.isFinishing()) {
				// as the device does with a finished screen, before the next one is followed
				controller.pause().stop().destroy();
			}
			intent = shadowOf(app).getNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				System.out.println("-> intent for the host: " + intent);
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/** Sends the fix of -Dlat/-Dlon to the location providers, when given. */
	private static void giveLocation(Context context) {
		String lat = System.getProperty("lat"), lon = System.getProperty("lon");
		if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty()) {
			return;
		}
		ShadowLocationManager manager = shadowOf(
				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		for (String provider : new String[] {LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER}) {
			Location fix = new Location(provider);
			fix.setLatitude(Double.parseDouble(lat));
			fix.setLongitude(Double.parseDouble(lon));
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			manager.setProviderEnabled(provider, true);
			manager.simulateLocation(fix);
		}
	}

	/** Runs the main looper and lets background tasks finish, until a new screen is started or all is quiet. */
	private static void settle(Application app) throws InterruptedException {
		for (int round = 0; round < 40; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(150);
			if (round >= 8 && (shadowOf(app).peekNextStartedActivity() != null
					|| shadowOf(Looper.getMainLooper()).isIdle() && round >= 20)) {
				return;
			}
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		System.out.println("== screen " + screen + ": " + activity.getClass().getName()
				+ (activity.isFinishing() ? " (finishing)" : ""));
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type >= Log.ERROR) {
				System.out.println("   log " + item.tag + ": " + item.msg);
			}
		}
		ShadowLog.clear();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png.getPath());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
