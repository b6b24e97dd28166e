/*
 * Exercises the seller's profile: from the mine tab of MainActivity into HeadActivity, then
 * renaming through UpdateNameActivity, changing the avatar from the album or the camera, and
 * changing the sex. Answers from started activities are fed back by hand with Robolectric's
 * receiveResult. Pictures are real one-colour PNG files written to disk for the app to read.
 * savedPicture then compares the bytes the server serves with SelectPicUtil.file, and ask reads
 * server state directly over HTTP with the app's session.
 */
package cn.calberia.CalbeRiaSeller.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.SellerTestBase;
import cn.calberia.CalbeRiaSeller.bean.User;
import cn.calberia.CalbeRiaSeller.fragment.MineInfoFragment;
import cn.calberia.CalbeRiaSeller.util.GlobalVariable;
import cn.calberia.CalbeRiaSeller.util.RequestAddress;
import cn.calberia.CalbeRiaSeller.util.SelectPicUtil;

/** Job 7: the account on the mine tab, its name and avatar changed through HeadActivity. */
public class HeadActivityTest extends SellerTestBase {

	/** The colour of the pictures that the album and the camera hand back. */
	private static final int PICTURE = 0xffe07020;

	@Test
	public void changesNameAndAvatar() throws Exception {
		signIn();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.activity_fourth);
		waitFor("the name", () -> text(main, R.id.mine_name).equals("王先生"));
		click(main, R.id.mine_circle);
		// The intent the tab started for a result is kept, so the very same one can be answered
		// once HeadActivity closes.
		Intent toHead = shadowOf(main).getNextStartedActivityForResult().intent;
		HeadActivity head = open(HeadActivity.class, toHead);
		waitFor("my info", () -> text(head, R.id.mine_info_name).equals("王先生"));

		click(head, R.id.info_name);
		IntentForResult toName = shadowOf(head).getNextStartedActivityForResult();
		UpdateNameActivity name = open(UpdateNameActivity.class, toName.intent);
		type(name, R.id.name_et, "李老板");
		click(name, R.id.name_conservation);
		waitFor("the name saved", name::isFinishing);
		// UpdateNameActivity's result code and intent are handed to HeadActivity as the system
		// would deliver them; without this step HeadActivity never hears of the rename.
		shadowOf(head).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("李老板", text(head, R.id.mine_info_name));

		click(head, R.id.info_head);
		pickPicture(head);
		// The wait ends once the server's iconUrl no longer ends in /13, the value it held before
		// the upload.
		savedPicture("user/get", "iconUrl", "/13");
		assertEquals("李老板", ask("user/get").getString("name"));

		head.finish();
		// The answer is RESULT_CANCELED with no data, yet the tab must still come to show the new
		// name and avatar.
		shadowOf(main).receiveResult(toHead, Activity.RESULT_CANCELED, null);
		waitFor("the new name on the mine tab", () -> text(main, R.id.mine_name).equals("李老板"));
		waitFor("the new avatar on the mine tab", () -> shows(main.findViewById(R.id.mine_circle)));
	}

	@Test
	public void takesTheAvatarWithTheCamera() throws Exception {
		signIn();
		HeadActivity head = open(HeadActivity.class);
		waitFor("my info", () -> text(head, R.id.mine_info_name).equals("王先生"));
		click(head, R.id.info_head);
		Intent camera = popupItem(head, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where the app asked and hands back no data
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The data is null, as a camera answer carries none, so the picture can only come from the
		// file named in EXTRA_OUTPUT.
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
		savedPicture("user/get", "iconUrl", "/13");
	}

	@Test
	public void aNewAvatarStaysWhenTheSexIsChanged() throws Exception {
		signIn();
		HeadActivity head = open(HeadActivity.class);
		waitFor("my info", () -> text(head, R.id.mine_info_name).equals("王先生"));
		click(head, R.id.info_head);
		pickPicture(head);
		savedPicture("user/get", "iconUrl", "/13");
		// Both the URL and the numeric icon of the new avatar are kept: the icon to see when the
		// fragment has taken it, the URL to compare after the sex change.
		String avatar = ask("user/get").getString("iconUrl");
		int icon = ask("user/get").getInt("icon");
		MineInfoFragment mine = (MineInfoFragment) head.getSupportFragmentManager().getFragments().stream()
				.filter(MineInfoFragment.class::isInstance).findFirst().get();
		// Field u is read by reflection and cast to User; the sex is changed only once its icon
		// equals the uploaded one, so the change starts from a User that already carries the new
		// avatar.
		Field user = MineInfoFragment.class.getDeclaredField("u");
		user.setAccessible(true);
		waitFor("the new avatar taken up", () -> {
			try {
				return ((User) user.get(mine)).getIcon() == icon;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		click(head, R.id.info_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		((CompoundButton) sex.findViewById(R.id.dialog_woman)).setChecked(true);
		sex.findViewById(R.id.dialog_ascertain).performClick();
		waitFor("my sex saved", () -> text(head, R.id.mine_info_sex).equals("女"));
		assertEquals(avatar, ask("user/get").getString("iconUrl"));
	}

	@Test
	public void theMineTabDropsAnAnswerThatComesAfterTheScreenIsGone() throws Exception {
		signIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		click(main, R.id.activity_fourth);
		waitFor("the name", () -> text(main, R.id.mine_name).equals("王先生"));
		click(main, R.id.mine_circle);
		// back from the avatar screen the tab asks for my data again, and the screen is gone before the answer
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		controller.pause().stop().destroy();
		// There is no assertion: the test passes as long as the answer that arrives after destroy
		// throws nothing while settle runs.
		settle();
	}

	/** Taps an item (0 album, 1 camera) of the open picture popup; the picker it starts. */
	static Intent popupItem(Activity host, int item) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.getChildAt(item).performClick();
		return shadowOf(host).getNextStartedActivityForResult().intent;
	}

	/** Picks a real picture in the album popup, as the album hands it back. */
	static void pickPicture(Activity host) throws Exception {
		Intent album = popupItem(host, 0);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The PNG goes in the activity's cache dir and comes back as a file Uri in the result's
		// data, the way an album pick answers.
		File png = picture(new File(host.getCacheDir(), "album.png"));
		shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private static File picture(File png) throws Exception {
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(PICTURE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** Whether the view shows the handed back picture (its colour, give or take the JPEG's loss). */
	private static boolean shows(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The channel differences are summed and must stay under 24; for example, a pixel of
		// (0xdc, 0x72, 0x1e) against (0xe0, 0x70, 0x20) gives 4 + 2 + 2 = 8 and passes.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(p) - Color.red(PICTURE)) + Math.abs(Color.green(p) - Color.green(PICTURE))
				+ Math.abs(Color.blue(p) - Color.blue(PICTURE)) < 24;
	}

	/** Waits until the server's picture under key is no longer the old one, then checks it is the one sent. */
	static void savedPicture(String path, String key, String old) throws Exception {
		// The server is asked again on each check, so the wait ends once it holds a URL other than
		// the old one.
		waitFor(key + " saved", () -> !ask(path).optString(key).endsWith(old));
		try (InputStream in = new URL(ask(path).getString(key)).openStream()) {
			assertArrayEquals(Files.readAllBytes(SelectPicUtil.file.toPath()), in.readAllBytes());
		}
	}

	/** The server's data for a path, asked with the app's session. */
	static JSONObject ask(String path) {
		try {
			// POST with an empty body: the output stream is opened and closed at once, so the
			// request goes out with no content.
			HttpURLConnection c = (HttpURLConnection) new URL(RequestAddress.URL + path).openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("sessionId", GlobalVariable.sessionId);
			c.setDoOutput(true);
			c.getOutputStream().close();
			try (InputStream in = c.getInputStream()) {
				// Only the data object of the JSON answer is returned; any failure, a missing data
				// key included, becomes an AssertionError.
				return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONObject("data");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
