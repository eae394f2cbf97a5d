/*
 * Walks the Forums tab of forum.example: down the tree to Design Showcase, its three display modes
 * and paging, marking a forum read, and Back up through the levels. It also covers a guest's
 * register, browser and login buttons, and opening a forum directly by sub_forum_id. waitRows()
 * and menu() are shared with ForumRulesTest.
 */
package com.syledor.tapatalktshirtforums.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.syledor.tapatalktshirtforums.activity.ForumNavigationActivity;
import com.syledor.tapatalktshirtforums.activity.R;
import com.syledor.tapatalktshirtforums.activity.Tapatalkpro;
import com.syledor.tapatalktshirtforums.activity.forum.TabForumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The Forums tab: the tree, a forum's topic lists and pages, Back, mark read, guests, sub_forum_id. */
public class ForumTreeTest extends ForumTestBase {
	static void waitRows(final TabForumActivity tab, final int rows) throws Exception {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The paging footer is left out of the count, so only loaded rows are compared.
				return list(tab).getAdapter().getCount() - list(tab).getFooterViewsCount() == rows;
			}
		});
	}

	public static void menu(TabForumActivity tab, int item) {
		RoboMenu menu = new RoboMenu(tab);
		// The menu is prepared as the activity would show it; findItem returns null for an item
		// not offered, and that null is then passed on.
		tab.onPrepareOptionsMenu(menu);
		tab.onOptionsItemSelected(menu.findItem(item));
	}

	@Test
	public void browsesTreeTopicListsPagesBackAndMarksRead() throws Exception {
		open("forum.example", "morgan", "tee-time");
		TabForumActivity tab = tab(TabForumActivity.class, "Forums");
		waitText(tab, "T-Shirt Design");
		assertTrue(screenText(tab).contains("Tee Talk\nGeneral"));
		clickRow(tab, "T-Shirt Design");
		waitText(tab, "Printing Techniques");
		clickRow(tab, "Design Showcase");
		waitText(tab, "Total in Design Showcase: 25\n");
		waitText(tab, "Vintage Prints\nOld-school designs\nMaroon Dragon design\nmorgan");
		// One sub-forum row plus 10 topics per page: 11, then 21, then 26 once all 25 topics are
		// in.
		waitRows(tab, 11);
		list(tab).setSelection(10);
		waitRows(tab, 21);
		list(tab).setSelection(20);
		waitRows(tab, 26);

		RadioGroup modes = (RadioGroup) tab.findViewById(R.id.forum_display_type);
		// Each radio button reloads the list in another display mode, with its own total.
		modes.getChildAt(1).performClick();
		waitText(tab, "Total in Design Showcase: 2\n");
		waitText(tab, "How to photograph your shirts");
		modes.getChildAt(2).performClick();
		waitText(tab, "Welcome to the showcase");

		clickRow(tab, "Vintage Prints");
		waitText(tab, "Total in Vintage Prints: 2\n");
		// Item 17 marks the forum read: a toast is shown, and the entry reaches the server's read
		// set later, so it is polled.
		menu(tab, 17);
		assertEquals("All topics in Vintage Prints marked as read.", ShadowToast.getTextOfLatestToast());
		waitFor("the forum's read marks", new Callable<Boolean>() {
			public Boolean call() {
				return server.getForum("forum.example").read.contains("1|37");
			}
		});
		// Each Back climbs one level: Design Showcase, then T-Shirt Design, then the root with
		// Shirt Shop.
		back(tab);
		waitText(tab, "Total in Design Showcase: 1\n");
		back(tab);
		waitText(tab, "Printing Techniques");
		back(tab);
		waitText(tab, "Shirt Shop");
	}

	@Test
	public void guestSeesLoginRegisterAndBrowser() throws Exception {
		open("forum.example", null, null);
		TabForumActivity tab = tab(TabForumActivity.class, "Forums");
		waitText(tab, "Shirt Shop");
		tab.findViewById(R.id.register).performClick();
		// Register opens the configured registration page joined to the forum url; view-in-browser
		// opens the forum url itself.
		assertEquals("http://forum.example/register.php", shadowOf(tab).getNextStartedActivity().getDataString());
		tab.findViewById(R.id.viewinbroswer).performClick();
		assertEquals("http://forum.example/", shadowOf(tab).getNextStartedActivity().getDataString());

		tab.findViewById(R.id.login).performClick();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_edit)).setText("sam");
		((EditText) login.findViewById(R.id.password_edit)).setText("cotton42");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Signing in restarts the navigation activity with a new intent and finishes the tab.
		Intent again = shadowOf(tab).getNextStartedActivity();
		nav = Robolectric.buildActivity(ForumNavigationActivity.class, again).setup().get();
		waitFor("the sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return ((Tapatalkpro) nav.getApplication()).getForumStatus().isLogin();
			}
		});
		assertTrue(tab.isFinishing());
	}

	@Test
	public void subForumIdOpensThatForum() throws Exception {
		open("forum.example", "sam", "cotton42");
		// The extra opens forum 6 directly, and Back from it goes to the root list.
		Intent link = new Intent(nav, TabForumActivity.class).putExtra("sub_forum_id", "6");
		TabForumActivity tab = Robolectric.buildActivity(TabForumActivity.class, link).setup().get();
		waitText(tab, "Total in Printing Techniques: 3\n");
		waitText(tab, "Curing times");
		back(tab);
		waitText(tab, "Shirt Shop");
	}
}
