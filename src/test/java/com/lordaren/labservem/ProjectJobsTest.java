package com.lordaren.labservem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProjectJobsTest extends StandInTest {

	private ListView projectList(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.pListView);
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
	 * present. The count comes from the wrapped adapter, so it excludes those views, and this cast
	 * fails on a list that had none when its adapter was set.
	 */
	private int projectCount(ListView list) {
		return ((ProjectListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getProjectCount();
	}

	@Test
	public void projectTabPagesFiftyAtATimeAndRefreshes() {
		signIn("jdoe", "secret");
		ProjectFragmentActivity tab = start(ProjectFragmentActivity.class);
		ListView list = projectList(tab);
		assertEquals("Welcome Jane", ((TextView) tab.findViewById(R.id.listTitle)).getText().toString());
		assertEquals(50, projectCount(list));
		assertEquals(1, list.getFooterViewsCount());

		tab.onFetchMore(list);
		idle();
		assertEquals(53, projectCount(list));
		// The last page was short: the fetch-more footer is gone.
		assertEquals(0, list.getFooterViewsCount());

		// The count is still 53 after a refresh, so refreshed rows replace the listed ones and are
		// not added to them.
		tab.onRefresh(list);
		idle();
		assertEquals(53, projectCount(list));
	}

	@Test
	public void failedRefreshKeepsTheListedProjects() {
		signIn("jdoe", "secret");
		ProjectFragmentActivity tab = start(ProjectFragmentActivity.class);
		ListView list = projectList(tab);
		service.getUser("jdoe").put("password", "changed");
		tab.onRefresh(list);
		idle();
		assertEquals(50, projectCount(list));
	}

	@Test
	public void projectRowShowsHandleReceivedDateAndBadge() {
		signIn("jdoe", "secret");
		ProjectFragmentActivity tab = start(ProjectFragmentActivity.class);
		ListView list = projectList(tab);
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.lordarenId)).getText().toString().contains("1792106"));
		assertEquals("ACME-17", ((TextView) row.findViewById(R.id.projectId)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.received)).getText().toString().contains("03/14/2024"));
		assertEquals("2", ((TextView) row.findViewById(R.id.badge)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent details = nextStarted(tab);
		assertEquals(ProjectDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1792106", details.getStringExtra("lordarenId"));
	}

	@Test
	public void searchListsOnlyMatchingProjectsOrNone() {
		signIn("jdoe", "secret");
		ProjectListActivity found = start(ProjectListActivity.class,
				new Intent(app(), ProjectListActivity.class).putExtra("search", "warehouse"));
		assertEquals(1, projectCount(projectList(found)));

		ProjectListActivity none = start(ProjectListActivity.class,
				new Intent(app(), ProjectListActivity.class).putExtra("search", "no such site"));
		ListView empty = projectList(none);
		// An empty result still has a row at position 0: its item is null and its header shows the
		// message.
		assertNull(empty.getItemAtPosition(0));
		assertEquals("No projects found", ((TextView) empty.getAdapter().getView(0, null, empty)
				.findViewById(R.id.header)).getText().toString());
	}

	@Test
	public void searchResultsFetchMoreOfTheSameSearch() {
		signIn("jdoe", "secret");
		ProjectListActivity found = start(ProjectListActivity.class,
				new Intent(app(), ProjectListActivity.class).putExtra("search", "site"));
		ListView list = projectList(found);
		assertEquals(50, projectCount(list));
		// A fetch-more on a search list must resend the search. "site" matches 51 projects, so the
		// second page adds one; an unfiltered page would have added the remaining 3 of all 53.
		found.onFetchMore(list);
		idle();
		assertEquals(51, projectCount(list));
	}

	@Test
	public void searchHeaderAndFetchFooterOpenNothing() {
		signIn("jdoe", "secret");
		ProjectListActivity all = start(ProjectListActivity.class);
		ListView list = projectList(all);
		// Clicks the first and last positions, which hold the search header and the fetch-more
		// footer, and expects neither to start an activity.
		for (int position : new int[] { 0, list.getCount() - 1 }) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		assertNull(nextStarted(all));
	}

	@Test
	public void refusedProxyAlertsAndDropsTheProxy() {
		signIn("jdoe", "secret");
		app().setProxyPrincipal("someone-else");
		start(ProjectFragmentActivity.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are not authorized for account someone-else",
				Shadows.shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(app().getProxyPrincipal());
	}

	/**
	 * Starts the details screen the way a project row does, with the handle in the lordarenId
	 * extra.
	 */
	private ProjectDetailsActivity details(String handle) {
		return start(ProjectDetailsActivity.class,
				new Intent(app(), ProjectDetailsActivity.class).putExtra("lordarenId", handle));
	}

	@Test
	public void detailsListServicesReportsInvoicesAndCoc() {
		signIn("jdoe", "secret");
		ProjectDetailsActivity details = details("1792106");
		ListView list = (ListView) details.findViewById(R.id.pdListView);
		assertEquals("LordaRen ID 1792106", ((TextView) details.findViewById(R.id.lordarenId)).getText().toString());
		// Details items are strings: the create-report action, then reports, invoices and the
		// chain of custody, prefixed r, i and c.
		for (String handle : new String[] { "createReport", "r57", "r58", "i900", "c1792106" }) {
			assertTrue(handle, positionOf(list, handle) >= 0);
		}
	}

	@Test
	public void unknownHandleShowsTheErrorToast() {
		signIn("jdoe", "secret");
		details("404404");
		assertEquals("Unable to read project\nProject 404404 not found", toastAfterDelay());
	}

	@Test
	public void reportDownloadIsWrittenAndOpenedThroughFileProvider() throws Exception {
		signIn("jdoe", "secret");
		ProjectDetailsActivity details = details("1792106");
		tap((ListView) details.findViewById(R.id.pdListView), "r57");
		Intent view = nextStarted(details);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://com.lordaren.labservem.provider/external_files/LordaRenReport.pdf",
				view.getDataString());
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "LordaRenReport.pdf");
		String text = new String(Files.readAllBytes(file.toPath()), "US-ASCII");
		assertTrue(text.startsWith("%PDF-") && text.contains("(reportType: Mold Analysis)"));
	}

	@Test
	public void downloadOfAnUnknownHandleShowsTheError() {
		signIn("jdoe", "secret");
		ProjectDetailsActivity details = details("1792106");
		ListView list = (ListView) details.findViewById(R.id.pdListView);
		// The project is deleted on the server while its screen is open.
		((List<?>) service.getAccount("10001").get("projects")).clear();
		tap(list, "i900");
		assertNull(nextStarted(details));
		assertTrue(toastAfterDelay().startsWith("The app has experienced an error."));
	}

	@Test
	public void createdReportIsListedWhenDetailsResume() {
		signIn("jdoe", "secret");
		CreateReportActivity create = start(CreateReportActivity.class,
				new Intent(app(), CreateReportActivity.class).putExtra("lordarenId", "1792106"));
		ListView types = (ListView) create.findViewById(R.id.gListView);
		assertTrue(positionOf(types, "1") >= 0 && positionOf(types, "-1") >= 0);
		tap(types, "2");
		assertTrue(create.isFinishing());

		ProjectDetailsActivity details = details("1792106");
		ListView list = (ListView) details.findViewById(R.id.pdListView);
		assertEquals(3, countReports(list));
	}

	/**
	 * Counts items that start with "r", which on the details list are the report rows, skipping
	 * null items.
	 */
	private int countReports(ListView list) {
		int reports = 0;
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item != null && item.toString().startsWith("r")) {
				reports++;
			}
		}
		return reports;
	}

	@Test
	public void unusedProjectScreensOpen() {
		signIn("jdoe", "secret");
		ProjectActivityGroup group = start(ProjectActivityGroup.class);
		assertTrue(!group.isFinishing());
		ProjectHTMLActivity html = start(ProjectHTMLActivity.class);
		assertTrue(!html.isFinishing());
		// This list screen is built directly with Robolectric, with no search extra, and only its
		// list view is checked.
		assertNotNull(Robolectric.buildActivity(ProjectListActivity.class).setup().get()
				.findViewById(R.id.pListView));
	}
}
