/*
 * Drives PoiPopupPanel inside a plain FrameLayout for one labelled POI 1 km north of the user. The
 * label popup shows and hides, and the detail list lives in the chosen tab, becoming a rotated
 * list and title in tab 1. Text is sized once for the screen density. Tapping an action row opens
 * that row's intent, dialog or Facebook feed link. Picture, audio and video dialogs hold back the
 * label until they close, and closing the video stops it. Helpers build a fresh panel on the
 * shared frame, one POIaction per code, and a tap on a detail row.
 */
package com.solnedex.arbrowser.general;

import static com.solnedex.arbrowser.general.ArTests.at;
import static com.solnedex.arbrowser.general.ArTests.find;
import static com.solnedex.arbrowser.general.ArTests.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiPopupPanelTest {

	/**
	 * Each test has its own activity and frame; panels add their views to the frame, and find()
	 * searches it.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout frame = new FrameLayout(activity);
	private POIManager manager;
	private POI poi;

	@BeforeClass
	public static void startServer() {
		// Runs once for the class, before the picture and media actions are tapped.
		StubServer.start();
	}

	@Before
	public void addPoi() {
		// The library comes before POIManager, which needs the hash its constructor sets.
		ArTests.library(activity);
		manager = new POIManager(activity);
		poi = poi(40.009, -3);
		POIlabel label = new POIlabel();
		label.setLabelTitle("Cafe");
		label.setLabelDescription("Open late");
		label.setLabelTitleFontColor("#ff0000");
		label.setLabelTitleFontType(Typeface.MONOSPACE);
		poi.setPoiLabelProperty(label);
		manager.addPoi(poi);
		// The user is at 40, -3; later the map row uses this point as its start.
		manager.setMyLocation(at(40, -3));
	}

	private PoiPopupPanel panel(int tab, boolean landscape) {
		// The Handler is bound to the test thread's looper; the last argument is the landscape
		// flag.
		return new PoiPopupPanel(frame, activity, manager, new Handler(), tab, landscape);
	}

	/**
	 * Each code selects one POIaction setter; a code with no case gives an action with nothing
	 * set.
	 */
	private static POIaction action(int code, String value) {
		POIaction action = new POIaction();
		switch (code) {
		case 0: action.setAudioAction(value); break;
		case 1: action.setVideoAction(value); break;
		case 2: action.setPhoneAction(value); break;
		case 3: action.setWebAction(value); break;
		case 4: action.setEmailAction(value, "Hi", "See you"); break;
		case 5: action.setSmsAction(value); break;
		case 6: action.setFaceBookAction(value); break;
		case 8: action.setMapDirectionAction(true); break;
		case 9: action.setPictureAction(value); break;
		}
		return action;
	}

	/** Opens the detail of POI 0 and taps its action row as a user does. */
	private void tap(PoiPopupPanel panel, int row) {
		panel.showDetail(0);
		ListView list = find(frame, ListView.class, null);
		// The row position is also passed as the id, and the clicked view is null.
		list.performItemClick(null, row, row);
	}

	@Test
	public void showsLabelOfCentrePoiAndHidesIt() {
		PoiPopupPanel panel = panel(0, false);
		// showPanel takes a POI index; -1 removes the label.
		panel.showPanel(0);
		TextView title = find(frame, TextView.class, "Cafe");
		assertEquals(Color.RED, title.getCurrentTextColor());
		assertEquals(Typeface.MONOSPACE, title.getTypeface());
		assertNotNull(find(frame, TextView.class, "Open late"));
		panel.showPanel(-1);
		assertNull(find(frame, TextView.class, "Cafe"));
	}

	@Test
	public void showsDetailOfTouchedZoneAndMovesItToNewTab() {
		poi.addPoiActionToList(action(3, "http://example.org"));
		PoiPopupPanel panel = panel(0, false);
		// Tab 0 holds a plain ListView with one row for the single web action.
		panel.showDetail(0);
		assertTrue(panel.isDetailShowing());
		ListView list = find(frame, ListView.class, null);
		assertFalse(list instanceof RotatedListView);
		assertEquals(1, list.getAdapter().getCount());

		// Tab 1 rebuilds the detail with rotated views.
		panel.switchTab(1);
		assertTrue(find(frame, ListView.class, null) instanceof RotatedListView);
		assertNotNull(find(frame, RotatedTextView.class, "Cafe"));

		// the POI is gone when the list moves again: the list is left empty
		manager.removeAllPois();
		panel.switchTab(2);
		assertEquals(0, find(frame, ListView.class, null).getAdapter().getCount());
	}

	@Test
	public void theCentrePopupTurnedOffAndOnAgainOpensTheDetail() {
		poi.addPoiActionToList(action(3, "http://example.org"));
		PoiPopupPanel panel = panel(0, false);
		panel.showPanel(0);
		LinearLayout clickArea = find(frame, LinearLayout.class, null);
		// The same click area is reused: while the centre popup is disabled its click opens
		// nothing, and once it is enabled again the click opens the detail.
		panel.setCenterPopupEnabled(false);
		clickArea.performClick();
		assertFalse(panel.isDetailShowing());
		panel.setCenterPopupEnabled(true);
		clickArea.performClick();
		assertTrue(panel.isDetailShowing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void labelAndActionTextIsSizedOnceForTheDensity() {
		poi.addPoiActionToList(action(3, "http://example.org"));
		PoiPopupPanel panel = panel(0, false);
		panel.showPanel(0);
		// 10 sp at a scaled density of 2
		assertEquals(20, find(frame, TextView.class, "Cafe").getTextSize(), 0.01);
		panel.showDetail(0);
		ListView list = find(frame, ListView.class, null);
		assertEquals(20, find(list.getAdapter().getView(0, null, list), TextView.class, null).getTextSize(), 0.01);
	}

	@Test
	public void actionRowsOpenTheirIntentsAndDialogs() {
		String[] values = { "http://media.example/a.mp3", "http://media.example/v.mp4", "555", "http://example.org",
				"ana@example.org", "556", "Great spot", null, null };
		// Every code below values.length except POIaction.TWITER_ACTION adds one row in code
		// order, so row numbers follow the codes with that one left out.
		for (int code = 0; code < values.length; code++)
			if (code != POIaction.TWITER_ACTION)
				poi.addPoiActionToList(action(code, values[code]));
		PoiPopupPanel panel = panel(0, false);
		// The app id set here shows up as app_id in the Facebook feed link.
		panel.setFacebookAppId("1234");

		// The audio and video rows open dialogs, not activities.
		tap(panel, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AudioPlayerDialog);
		tap(panel, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoPlayerDialog);
		// Phone gives ACTION_CALL on tel:, web gives ACTION_VIEW, e-mail goes through a chooser
		// with no data, and SMS gives ACTION_VIEW on sms:.
		String[] expected = { Intent.ACTION_CALL + " tel:555", Intent.ACTION_VIEW + " http://example.org",
				Intent.ACTION_CHOOSER + " null", Intent.ACTION_VIEW + " sms:556" };
		for (int row = 2; row < 6; row++) {
			tap(panel, row);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(expected[row - 2], intent.getAction() + " " + intent.getData());
		}
		tap(panel, 6);
		Uri feed = shadowOf(activity).getNextStartedActivity().getData();
		// The feed link carries the label title as name, its description as caption, and the
		// action text as description.
		assertEquals("www.facebook.com/dialog/feed", feed.getHost() + feed.getPath());
		assertEquals("1234", feed.getQueryParameter("app_id"));
		assertEquals("Cafe", feed.getQueryParameter("name"));
		assertEquals("Open late", feed.getQueryParameter("caption"));
		assertEquals("Great spot", feed.getQueryParameter("description"));
		tap(panel, 7);
		Intent maps = shadowOf(activity).getNextStartedActivity();
		// saddr is the user's location and daddr the POI, both written as Java prints doubles.
		assertEquals("http://maps.google.com/maps?saddr=40.0,-3.0&daddr=40.009,-3.0", maps.getDataString());
	}

	@Test
	public void pictureActionShowsDialogAndHoldsLabelsUntilClosed() throws InterruptedException {
		poi.addPoiActionToList(action(9, "http://media.example/dt/php/thumb/thumb.php?src=img/cine.png&w=40&h=20"));
		PoiPopupPanel panel = panel(0, false);
		// The picture loads off the main thread, so the dialog is awaited by polling.
		tap(panel, 0);
		ArTests.await(() -> ShadowDialog.getLatestDialog() instanceof PictureDialog);
		panel.showPanel(0);
		// While the picture dialog is open, the label popup stays hidden.
		assertNull(find(frame, TextView.class, "Cafe"));

		Dialog picture = ShadowDialog.getLatestDialog();
		// The dialog's first Button closes it; after idling, showPanel can show the label again.
		find(picture.getWindow().getDecorView(), Button.class, null).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picture.isShowing());
		panel.showPanel(0);
		assertNotNull(find(frame, TextView.class, "Cafe"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void audioPlaysOnceReadyAndTheBackKeyClosesItAndFreesTheLabels() {
		Uri audio = Uri.parse("http://media.example/a.mp3");
		// The stream takes 1000 ms to prepare and lasts 60000 ms; ASSERT makes any call made in
		// the wrong player state fail the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, audio), new ShadowMediaPlayer.MediaInfo(60000, 1000));
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		poi.addPoiActionToList(action(0, audio.toString()));
		PoiPopupPanel panel = panel(0, false);
		tap(panel, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// play tapped while the stream is still preparing
		find(dialog.getWindow().getDecorView(), Button.class, null).performClick();
		// Two seconds outlast the 1000 ms preparation, so the play requested early can go ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// its 12 sp label at a scaled density of 2
		assertEquals(24, find(dialog.getWindow().getDecorView(), TextView.class, "Playing...").getTextSize(), 0.01);

		// Back dismisses the dialog, and the label can then be shown again.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		panel.showPanel(0);
		assertNotNull(find(frame, TextView.class, "Cafe"));
	}

	@Test
	public void closingTheVideoStopsItsPlayback() {
		poi.addPoiActionToList(action(1, "http://media.example/v.mp4"));
		tap(panel(0, false), 0);
		VideoPlayerDialog video = (VideoPlayerDialog) ShadowDialog.getLatestDialog();
		// The close button is a sibling of the VideoView inside the same parent; clicking each
		// Button there closes the dialog.
		ViewGroup main = (ViewGroup) video.videoView.getParent();
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof Button)
				main.getChildAt(i).performClick();
		assertFalse(video.isShowing());
		// Closing stops the video, not just hides it.
		assertEquals(ShadowVideoView.STOP, shadowOf(video.videoView).getCurrentVideoState());
	}
}
