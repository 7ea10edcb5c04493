/*
 * Drives adding a recipe through the real activities under Robolectric, against the shared stub
 * server and with a stored signed-in user. The main test takes a camera photo from the feed and
 * fills both form pages. It makes one upload fail by pointing the server property at an
 * unreachable URL, retries, and then checks the stored recipe in the server's state. The other
 * tests cover an image from a provider with no file path, which is copied to a file for the form,
 * and an empty form that must show every field error and send nothing.
 */
package com.fenvinor.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.StubState;

/** ADD RECIPE on the feed, a photo from the camera, the two-page form, the upload. */
@RunWith(RobolectricTestRunner.class)
public class AddRecipeTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void signedInAsAnna() {
		server = TestServer.get();
		// External storage is reported as mounted before any activity runs, since the camera flow
		// hands out a file path for the photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeedAndRecipesTest.storeAnna();
	}

	/** Taps the button that the current page put in the action bar: next, then finish. */
	private static void actionBarButton(AddRecipeActivity add) {
		add.getSupportActionBar().getCustomView().performClick();
		// Idling runs the page change or upload start that the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void photoFromFeedThenFormUploadsTheRecipeAndReturnsToFeed() throws Exception {
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new FeedActivity.FeedIntent(context))
				.setup().get();
		feed.getSupportActionBar().getCustomView().performClick();
		// Item 0 leads to the camera capture checked below; item 1, used in the next test, picks
		// an existing image.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(feed).getNextStartedActivityForResult();
		// The capture intent sits inside the started intent as its EXTRA_INTENT extra.
		Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test acts as the camera, writing a 320x240 JPEG to the output path the app asked
		// for. That width is later checked on the server's stored photo.
		assertTrue(ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo));
		// RESULT_OK with no data intent is enough: the feed already knows the photo path and
		// starts the form.
		shadowOf(feed).receiveResult(camera.intent, Activity.RESULT_OK, null);

		AddRecipeActivity add = Robolectric.buildActivity(AddRecipeActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		// nanoTime makes the name unique, since the shared server keeps recipes from other tests.
		String name = "Omelette " + System.nanoTime();
		type(add, R.id.recipeNameEt, name);
		type(add, R.id.recipeDescriptionEt, "Eggs beaten and fried.");
		for (String ingredient : new String[] { "eggs", "ham" }) {
			type(add, R.id.recipeIngredientsEt, ingredient);
			add.onAddIngredientBtnClicked(null);
		}
		// Rows are tagged with their ingredient, so deleting the "ham" row leaves only "eggs" in
		// the list.
		add.findViewById(R.id.ingredientsLL).findViewWithTag("ham").findViewById(R.id.ingredientsDelBtnRow)
				.performClick();
		// This text stays in the field without being added, yet it must still be sent as an
		// ingredient.
		type(add, R.id.recipeIngredientsEt, "chives");

		actionBarButton(add);
		// The first tap turns from page 0 to page 1.
		assertEquals(1, ((ViewPager) add.findViewById(R.id.addRecipeVP)).getCurrentItem());
		((Spinner) add.findViewById(R.id.recipeCategorySpn)).setSelection(2); // Gain Weight
		type(add, R.id.recipeTagEt, "eggs, protein");
		// Marks the recipe as liked; findLike checks for the like at the end.
		add.onAddLikeBtnClicked(add.findViewById(R.id.addLikeBtn));
		// An upload that cannot reach the server fails, then FINISH again: "chives" typed in the
		// field goes up once.
		System.setProperty("fenvinor.server.url", TestServer.unreachableUrl());
		try {
			actionBarButton(add);
			TestServer.await(() -> "houston! we have a problem :( try again ".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The property is restored in finally, so a failed wait cannot leave later tests
			// pointed at the dead URL.
			System.setProperty("fenvinor.server.url", server.url());
		}
		actionBarButton(add);
		TestServer.await(() -> "Great, you added a recipe.".equals(ShadowToast.getTextOfLatestToast()));

		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(FeedActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP returns to the feed already on the stack instead of stacking another one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		synchronized (server.state) {
			StubState.Recipe recipe = null;
			for (StubState.Recipe r : server.state.recipes) {
				// The last recipe with this name wins; because the name is unique, there is only
				// one.
				recipe = name.equals(r.name) ? r : recipe;
			}
			assertEquals("Eggs beaten and fried.", recipe.description);
			assertEquals(Arrays.asList("eggs", "chives"), recipe.ingredients);
			assertEquals("eggs, protein", recipe.tags);
			assertEquals(1, recipe.user_id);
			// Spinner position 2 is expected to arrive as target_id 1.
			assertEquals(1, recipe.target_id);
			assertEquals(320, recipe.photo.getWidth());
			assertTrue(server.state.findLike(1, recipe.id) != null);
		}
	}

	@Test
	public void photoChosenFromProviderWithoutPathOpensTheForm() throws Exception {
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new FeedActivity.FeedIntent(context))
				.setup().get();
		feed.getSupportActionBar().getCustomView().performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult chooser = shadowOf(feed).getNextStartedActivityForResult();
		// This content URI has no file behind it, and the resolver shadow serves five bytes for
		// it. The form can therefore get the image only through a copy made from the stream.
		Uri picked = Uri.parse("content://com.example.documents/document/image7");
		byte[] image = { 1, 2, 3, 4, 5 };
		shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
		shadowOf(feed).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

		Intent form = shadowOf(feed).getNextStartedActivity();
		assertEquals(AddRecipeActivity.class.getName(), form.getComponent().getClassName());
		// Byte-for-byte equality shows the copy is whole. The bytes need not be a valid image,
		// because this test goes no further than starting the form.
		assertArrayEquals(image, Files.readAllBytes(new File(form.getStringExtra(AddRecipeActivity.PHOTO_PATH_TAG)).toPath()));
	}

	@Test
	public void finishWithEmptyFormShowsTheFieldErrors() {
		// The recipe count is taken first, so the end can show that nothing new was stored.
		int recipes;
		synchronized (server.state) {
			recipes = server.state.recipes.size();
		}
		AddRecipeActivity add = Robolectric.buildActivity(AddRecipeActivity.class,
				new AddRecipeActivity.AddRecipeActivityIntent(context, "/nonexistent/photo.jpg")).setup().get();
		// The first tap turns to page 1, and the second is FINISH, which checks the fields of both
		// pages.
		actionBarButton(add);
		actionBarButton(add);

		assertEquals("Please check all fields", ShadowToast.getTextOfLatestToast());
		assertEquals("name is required", error(add, R.id.recipeNameEt));
		assertEquals("description is required", error(add, R.id.recipeDescriptionEt));
		assertEquals("ingredient is required", error(add, R.id.recipeIngredientsEt));
		assertEquals("tag is required", error(add, R.id.recipeTagEt));
		// After the failed finish the pager is back on page 0.
		assertEquals(0, ((ViewPager) add.findViewById(R.id.addRecipeVP)).getCurrentItem());
		synchronized (server.state) {
			assertEquals(recipes, server.state.recipes.size());
		}
	}
}
