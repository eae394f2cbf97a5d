/*
 * Exercises the favourites screen over a database seeded by save() and over the preferences file
 * that holds saved accounts and the last refresh time. Rows are grouped into forums with an
 * account and guest forums, with one title row per group. A refresh by forum id replaces stale
 * names and fetches icons, and settle() waits for those icons before a test touches the rows
 * again. Deleting a favourite also removes its account keys.
 */
package com.syledor.tapatalktshirtforums.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.directory.FavoriateForumActivity;
import com.syledor.tapatalktshirtforums.bean.TapatalkForum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Favourites: grouping, the refresh by id, deleting and opening, and the rules beneath them.
 */
public class FavoritesTest extends DirectoryTestBase {
	private Context app = RuntimeEnvironment.getApplication();
	/**
	 * Accounts live here as "id|username", "id|password" and "id|version" (or keyed by the forum
	 * url), beside the long "favUpdateTime".
	 */
	private SharedPreferences accounts = app.getSharedPreferences(
			"com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity", Context.MODE_PRIVATE);

	@Test
	public void favouritesAreGroupedRefreshedOpenedAndDeleted() throws Exception {
		save("1", "Tee Collectors");
		save("13", "Screen Printers Guild");
		accounts.edit().putString("1|username", "alice").putString("1|password", "secret").commit();
		// With the notification flag on, an account row shows "PM / Topic Notification".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_flag", true).commit();

		Activity favs = next(launcher());
		waitText(favs, "1 forums with your account\nalice\n@ Tee Collectors\nPM / Topic Notification\n"
				+ "1 guest forums\nGuest\n@ Screen Printers Guild");
		// No "favUpdateTime" is saved yet, so opening refreshes the list. Waiting for its icons
		// keeps a later rebuild from replacing the rows about to be clicked.
		settle(favs);

		// Positions: 1 is the refresh row, 2 and 4 the group titles, 3 forum 1 and 5 forum 13.
		click(list(favs), 3);
		assertOpened(favs, "http://forum1.example/");
		// The saved account's user name is carried into the forum status.
		assertEquals("alice", ((Tapatalkpro) favs.getApplication()).getForumStatus().getUser());

		ListView list = list(favs);
		// getChildAt counts only shown rows, so the list position is offset by the first visible
		// one; the delete button sits inside that row view.
		list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.del_fav).performClick();
		confirm();
		assertEquals("[1]", favouriteIds(app).toString());
		waitText(favs, "1 forums with your account\nalice\n@ Tee Collectors\nPM / Topic Notification\n");
		// With no guest forum left, the guest group and its title are gone.
		assertFalse(screenText(favs).contains("Guest"));

		list = list(favs);
		// A long click on forum 1 also asks to delete it. Confirming removes the last favourite
		// and its account keys, and the empty-list toast is shown.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		confirm();
		assertEquals("[]", favouriteIds(app).toString());
		assertFalse(accounts.contains("1|username") || accounts.contains("1|password"));
		assertEquals("You have no favorite forums yet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestsAloneOrAccountsAloneHaveOneTitle() throws Exception {
		save("13", "Screen Printers Guild");
		save("14", "Tee Meetups");
		// A fresh stamp skips the refresh, so rows keep the names they were saved with.
		accounts.edit().putLong("favUpdateTime", System.currentTimeMillis()).commit();
		Activity favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		waitText(favs, "Refresh favorites\n2 guest forums\nGuest\n@ Screen Printers Guild\nGuest\n@ Tee Meetups\n");
		assertFalse(screenText(favs).contains("account"));

		// An account saved under the forum's url counts too; a "bb" forum shows no notification.
		accounts.edit().putString("13|username", "bob").putString("http://forum14.example/|username", "carol")
				.putString("14|version", "bb3").commit();
		favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		// Forum 13 reads "Notification Off" because the notification flag is unset, and carol's
		// account is found through the url key.
		waitText(favs, "Refresh favorites\n2 forums with your account\nbob\n@ Screen Printers Guild\n"
				+ "Notification Off \ncarol\n@ Tee Meetups\n");
		assertFalse(screenText(favs).contains("guest"));
	}

	@Test
	public void favouritesAreRefreshedByIdEvery48HoursAndOnTheRefreshRow() throws Exception {
		// A stale name; the refresh by id fetches the server's name for forum 13.
		save("13", "Printers (old name)");
		Activity favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		// A progress dialog covers the refresh and is dismissed once the names are in.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitText(favs, "@ Screen Printers Guild");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		settle(favs);
		long stamp = accounts.getLong("favUpdateTime", 0);

		// Within 48 hours of the stamp nothing is refreshed: the stale name stays and the stamp is
		// unchanged.
		save("13", "Printers (old name)");
		favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		waitText(favs, "@ Printers (old name)");
		assertEquals(stamp, accounts.getLong("favUpdateTime", 0));

		// Backdating by 49 × 3600 × 1000 = 176,400,000 ms passes the 48-hour limit, so the next
		// open refreshes again; the L keeps the product a long.
		accounts.edit().putLong("favUpdateTime", stamp - 49 * 3600 * 1000L).commit();
		favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		waitText(favs, "@ Screen Printers Guild");
		settle(favs);

		save("13", "Printers (old name)");
		favs = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		waitText(favs, "@ Printers (old name)");
		// Row 1 is the refresh row: tapping it refreshes whatever the stamp says.
		click(list(favs), 1);
		waitText(favs, "@ Screen Printers Guild");
		settle(favs);
	}

	private void save(String id, String name) {
		TapatalkForum forum = new TapatalkForum();
		forum.setId(id);
		forum.setName(name);
		forum.setUrl("http://forum" + id + ".example/");
		forum.setIconUrl("http://forum" + id + ".example/icon.png");
		favourites(app).saveFavoriate(forum);
	}

	/** Waits until the refresh's icons are downloaded and shown, and the rows rebuilt from them. */
	private static void settle(final Activity favs) throws Exception {
		waitFor("the favourites' icons", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = list(favs);
				// Only forum rows need an icon; title and refresh rows are other types and are
				// skipped.
				for (int i = 0; i < list.getCount(); i++) {
					Object row = list.getItemAtPosition(i);
					if (row instanceof TapatalkForum && ((TapatalkForum) row).getIcon() == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so the confirmed deletion has happened before the
		// caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
