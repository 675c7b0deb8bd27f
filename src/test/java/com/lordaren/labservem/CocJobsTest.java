/*
 * Exercises the chain of custody screens end to end under Robolectric against account 10001's
 * records in the service object. It covers the list tab, new and template-based chains, contacts,
 * sample types, services, signature, courier, PDF preview and submission. Helpers read the
 * account's provisionals, templates and submitted lists directly, so a test can check what a
 * screen sent. Other helpers open screens with the extras they read, such as cocProvisionalId,
 * cocTemplateId and the sample type arrays. Where a test needs the screens' reads to fail, it
 * signs in with a wrong password.
 */
package com.lordaren.labservem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CocJobsTest extends StandInTest {

	/**
	 * Returns the list stored under key for account 10001. Changes made through it are seen by the
	 * screens, as the weather test shows.
	 */
	private List<?> records(String key) {
		return (List<?>) service.getAccount("10001").get(key);
	}

	/**
	 * Linear search comparing cocProvisionalId as a string. It returns null when nothing matches,
	 * which the tests use to check deletion and submission.
	 */
	private JSONObject provisional(String id) {
		for (Object each : records("provisionals")) {
			if (id.equals(((JSONObject) each).get("cocProvisionalId"))) {
				return (JSONObject) each;
			}
		}
		return null;
	}

	private static String message(AlertDialog dialog) {
		return Shadows.shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Idles after the click, so the work the button starts is done before asserting.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Returns the nth match, counting from zero, of the given class. nth drops only on a match,
	 * since && skips the decrement otherwise. Example: for items [A, P, B, P] with nth=1, the
	 * first P tests 1==0 and nth becomes 0, then the second P tests 0==0, so index 3 is returned.
	 */
	private static Object itemOfType(ListView list, Class<?> type, int nth) {
		for (int i = 0; i < list.getCount(); i++) {
			if (type.isInstance(list.getItemAtPosition(i)) && nth-- == 0) {
				return list.getItemAtPosition(i);
			}
		}
		return null;
	}

	@Test
	public void cocTabListsNewRemindersStartedAndTemplatesAndFilters() {
		signIn("jdoe", "secret");
		CocFragmentActivity tab = start(CocFragmentActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.pListView);
		// The test expects the start-new row (id 0) at position 1, template 78 at 3, provisional
		// 7001 at 5 and template 77 at 7.
		assertEquals(Integer.valueOf(0), ((CocProvisional) list.getItemAtPosition(1)).getCocProvisionalId());
		assertEquals(Integer.valueOf(78), ((ProjectTemplate) list.getItemAtPosition(3)).getProjectId());
		assertEquals(Integer.valueOf(7001), ((CocProvisional) list.getItemAtPosition(5)).getCocProvisionalId());
		assertEquals(Integer.valueOf(77), ((ProjectTemplate) list.getItemAtPosition(7)).getProjectId());

		((EditText) tab.findViewById(R.id.searchField)).setText("basement");
		tab.onSearchButton(list);
		// "basement" should leave at least two provisional rows, since index 1 is the second
		// match, and no template rows.
		assertNotNull(itemOfType(list, CocProvisional.class, 1));
		assertNull(itemOfType(list, ProjectTemplate.class, 0));
	}

	@Test
	public void searchExtraFiltersTheList() {
		signIn("jdoe", "secret");
		CocFragmentActivity found = start(CocFragmentActivity.class,
				new Intent(app(), CocFragmentActivity.class).putExtra("search", "basement"));
		ListView list = (ListView) found.findViewById(R.id.pListView);
		// Passing the search as a start extra gives the same filtering as the search button.
		assertNotNull(itemOfType(list, CocProvisional.class, 1));
		assertNull(itemOfType(list, ProjectTemplate.class, 0));
	}

	@Test
	public void afterAFailedReadSearchAndResumeKeepOneFooter() {
		signIn("jdoe", "wrong");
		ActivityController<CocFragmentActivity> tab = Robolectric.buildActivity(CocFragmentActivity.class).setup();
		idle();
		ListView list = (ListView) tab.get().findViewById(R.id.pListView);
		tab.get().onSearchButton(list);
		// After a failed read, neither a search nor a pause and resume cycle may add a second
		// footer.
		tab.pause().resume();
		idle();
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void deletedChainAndTemplateLeaveTheReloadedList() {
		signIn("jdoe", "secret");
		CocFragmentActivity tab = start(CocFragmentActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.pListView);
		// Deleting position 7 before 5 means the first delete cannot shift the row still waiting
		// at 5.
		for (int position : new int[] { 7, 5 }) {
			list.getAdapter().getView(position, null, list).findViewById(R.id.delete).performClick();
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals("Deleted", toastAfterDelay());
		}
		assertTrue(records("provisionals").isEmpty());
		assertTrue(records("templates").isEmpty());
		// Left: the "start new" row and the reminder.
		assertNull(itemOfType(list, CocProvisional.class, 1));
		assertNull(itemOfType(list, ProjectTemplate.class, 1));
	}

	private CocProjectInfoActivity openCoc(String id, String templateId) {
		return start(CocProjectInfoActivity.class, new Intent(app(), CocProjectInfoActivity.class)
				.putExtra("cocProvisionalId", id).putExtra("cocTemplateId", templateId));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void newChainNeedsProjectIdAndDateThenSavesAndShowsAllSections() {
		signIn("jdoe", "secret");
		CocProjectInfoActivity coc = openCoc("0", null);
		// A new chain keeps the review section hidden until its first save.
		assertEquals(android.view.View.GONE, coc.findViewById(R.id.reviewLayout).getVisibility());
		coc.save(null);
		idle();
		// Without a project ID and sampling date, the save is refused and no record is added, so
		// the count stays 1.
		assertEquals("Unable to save project\nA Project ID and Sampling Date are required", toastAfterDelay());
		assertEquals(1, records("provisionals").size());

		type(coc, R.id.projectId, "ACME-20");
		type(coc, R.id.samplingDate, "06/01/2024");
		coc.save(null);
		idle();
		assertEquals("Project Saved", toastAfterDelay());
		// The save appends a second record whose clientsId comes from the project ID field.
		assertEquals(2, records("provisionals").size());
		assertEquals("ACME-20", ((JSONObject) records("provisionals").get(1)).get("clientsId"));
		assertEquals(android.view.View.VISIBLE, coc.findViewById(R.id.reviewLayout).getVisibility());
		assertEquals("Acme Environmental", ((TextView) coc.findViewById(R.id.account)).getText().toString());
	}

	@Test
	public void templateRowStartsACopyOfTheTemplate() {
		signIn("jdoe", "secret");
		CocFragmentActivity tab = start(CocFragmentActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.pListView);
		// Tapping template 77 asks for confirmation. Accepting opens the project screen with
		// provisional id "0" and template id "77".
		tap(list, list.getItemAtPosition(7));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This will create a new Chain of Custody from the template", message(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		Intent open = nextStarted(tab);
		assertEquals("0", open.getStringExtra("cocProvisionalId"));
		assertEquals("77", open.getStringExtra("cocTemplateId"));

		CocProjectInfoActivity coc = start(CocProjectInfoActivity.class, open);
		assertEquals("ACME-QTR", ((EditText) coc.findViewById(R.id.projectId)).getText().toString());
		assertEquals("Jane Doe", ((TextView) coc.findViewById(R.id.contact1)).getText().toString());
		assertEquals(1, ((TableLayout) coc.findViewById(R.id.sampleTable)).getChildCount());
		// The count going from 1 to 2 shows that opening from the template already stored a new
		// provisional.
		assertEquals(2, records("provisionals").size());
	}

	/**
	 * Opens the contacts of chain 7001 with the given contact ids marked as current.
	 */
	private CocContactsActivity contacts(String... current) {
		return start(CocContactsActivity.class, new Intent(app(), CocContactsActivity.class)
				.putExtra("cocProvisionalId", "7001").putExtra("cocContacts", current));
	}

	/**
	 * Every call builds a new row with a null convertView, so checks set on one returned box are
	 * read back through the adapter.
	 */
	private static CheckBox contactBox(ListView list, int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.selected);
	}

	@Test
	public void contactsAreTickedAndOneToThreeSaved() {
		signIn("jdoe", "secret");
		CocContactsActivity screen = contacts("501");
		ListView list = (ListView) screen.findViewById(R.id.cListView);
		assertEquals(4, list.getCount());
		// Contact "501", passed as current, comes first and is ticked.
		assertTrue(contactBox(list, 0).isChecked());
		assertFalse(contactBox(list, 1).isChecked());
		contactBox(list, 2).setChecked(true);
		screen.save(null);
		idle();
		assertEquals("Contacts Updated", toastAfterDelay());
		// Saving stores 501 plus the one ticked at position 2.
		assertEquals(2, ((List<?>) provisional("7001").get("cocContacts")).size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noneOrFourContactsAreRefusedByTheApp() {
		signIn("jdoe", "secret");
		CocContactsActivity screen = contacts();
		ListView list = (ListView) screen.findViewById(R.id.cListView);
		screen.save(null);
		assertEquals("Please add at least one contact", message(ShadowAlertDialog.getLatestAlertDialog()));
		for (int i = 0; i < 4; i++) {
			contactBox(list, i).setChecked(true);
		}
		screen.save(null);
		assertEquals("Please add no more than three contacts", message(ShadowAlertDialog.getLatestAlertDialog()));
		// Neither refused save reaches the service, so chain 7001 still holds its one contact.
		assertEquals(1, ((List<?>) provisional("7001").get("cocContacts")).size());
	}

	@Test
	public void savingBeforeContactsOrSampleTypesArriveDoesNothing() {
		signIn("jdoe", "wrong");
		CocContactsActivity screen = contacts("501");
		screen.save(null);
		screen.search(null);
		SampleTypesActivity types = start(SampleTypesActivity.class,
				new Intent(app(), SampleTypesActivity.class).putExtra("cocProvisionalId", "7001"));
		types.save(null);
		// With the reads failed, save and search on contacts and save on sample types leave both
		// screens open.
		assertFalse(screen.isFinishing() || types.isFinishing());
	}

	@Test
	public void sampleTypeCountsChangeTheChainsSamples() {
		signIn("jdoe", "secret");
		SampleTypesActivity types = start(SampleTypesActivity.class,
				new Intent(app(), SampleTypesActivity.class).putExtra("cocProvisionalId", "7001"));
		ListView list = (ListView) types.findViewById(R.id.pListView);
		int airOCell = -1;
		// Rows without a name view are skipped, and the last match wins. If nothing matches,
		// airOCell stays -1.
		for (int i = 0; i < list.getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if (name != null && "Air-O-Cell".equals(name.getText().toString())) {
				airOCell = i;
			}
		}
		android.view.View row = list.getAdapter().getView(airOCell, null, list);
		// The count starts at 2, and one increment followed by a save gives 3 samples.
		assertEquals("2", ((EditText) row.findViewById(R.id.count)).getText().toString());
		row.findViewById(R.id.increment).performClick();
		types.save(null);
		idle();
		assertEquals(3, ((List<?>) provisional("7001").get("cocProvisionalSamples")).size());
		assertTrue(types.isFinishing());
	}

	private CocServicesActivity services() {
		return services("Air-O-Cell", "35");
	}

	/**
	 * sampleTypes and sampleTypeIds are index-aligned, so Air-O-Cell goes with "35" and Andersen
	 * with "2".
	 */
	private CocServicesActivity services(String type, String typeId) {
		return start(CocServicesActivity.class, new Intent(app(), CocServicesActivity.class)
				.putExtra("cocProvisionalId", "7001").putExtra("sampleType", type)
				.putExtra("sampleTypeId", typeId).putExtra("sampleTypes", new String[] { "Air-O-Cell", "Andersen" })
				.putExtra("sampleTypeIds", new String[] { "35", "2" }));
	}

	@Test
	public void servicesAreChosenSamplesAddedAndTheTableShowsThem() {
		signIn("jdoe", "secret");
		CocServicesActivity screen = services();
		TableLayout table = (TableLayout) screen.findViewById(R.id.sampleTable);
		// one row and one separator a sample
		assertEquals(4, table.getChildCount());
		// The first service spinner starts on Spore Trap Analysis.
		assertEquals("Spore Trap Analysis", ((Spinner) screen.findViewById(R.id.analysis1)).getSelectedItem());

		screen.addSamples(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(ask).getView()).setText("2");
		press(ask, DialogInterface.BUTTON_POSITIVE);
		// Adding 2 samples adds four children, a row and a separator for each sample.
		assertEquals(8, table.getChildCount());

		screen.findViewById(R.id.fillSampleId).performClick();
		AlertDialog fill = ShadowAlertDialog.getLatestAlertDialog();
		android.view.ViewGroup fields = (android.view.ViewGroup) Shadows.shadowOf(fill).getView();
		((EditText) fields.getChildAt(0)).setText("S-");
		press(fill, DialogInterface.BUTTON_POSITIVE);
		// Stepping by 2 skips the separators and ticks analysis1 on every sample row.
		for (int i = 0; i < table.getChildCount(); i += 2) {
			((CheckBox) table.getChildAt(i).findViewById(R.id.analysis1)).setChecked(true);
		}
		screen.save(null);
		idle();
		assertTrue(screen.isFinishing());
		List<?> samples = (List<?>) provisional("7001").get("cocProvisionalSamples");
		assertEquals(4, samples.size());
		assertEquals("S-4", ((JSONObject) samples.get(3)).get("clientsId"));
		// The test picks no turnaround, yet the saved sample carries tat1 Standard.
		assertEquals("Standard", ((JSONObject) samples.get(3)).get("tat1"));

		CocProjectInfoActivity coc = openCoc("7001", null);
		TableLayout summary = (TableLayout) coc.findViewById(R.id.sampleTable);
		// The summary groups samples as count and type, here "4 Air-O-Cell", with the chosen
		// service alongside.
		assertEquals("4 Air-O-Cell", ((TextView) summary.getChildAt(0).findViewById(R.id.sampleType)).getText().toString());
		assertEquals("Spore Trap Analysis", ((TextView) summary.getChildAt(0).findViewById(R.id.service1)).getText().toString());
	}

	@Test
	public void secondServiceBackToNoneIsNoDuplicate() {
		signIn("jdoe", "secret");
		Spinner second = (Spinner) services("Andersen", "2").findViewById(R.id.analysis2);
		second.setSelection(1);
		idle();
		second.setSelection(0);
		idle();
		// The last dialog is the read's progress, not a duplicate-service warning.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
	}

	@Test
	public void changingSampleTypeSavesAndOpensTheOtherType() {
		signIn("jdoe", "secret");
		CocServicesActivity screen = services();
		((EditText) ((TableLayout) screen.findViewById(R.id.sampleTable)).getChildAt(0)
				.findViewById(R.id.clientsId)).setText("B-9");
		screen.changeSampleType(null);
		// Item 0 leads to Andersen, not to sampleTypes[0], so the current type is not first in
		// that list.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Intent other = nextStarted(screen);
		assertEquals("2", other.getStringExtra("sampleTypeId"));
		assertEquals("Andersen", other.getStringExtra("sampleType"));
		assertTrue(screen.isFinishing());
		JSONObject first = (JSONObject) ((List<?>) provisional("7001").get("cocProvisionalSamples")).get(0);
		// The clientsId typed before switching is saved before the other type opens.
		assertEquals("B-9", first.get("clientsId"));
	}

	/**
	 * Fills the three relinquished fields that the submit tests complete.
	 */
	private void fillRelinquished(CocProjectInfoActivity coc) {
		type(coc, R.id.relinquishedBy, "Jane Doe");
		type(coc, R.id.relinquishedDate, "05/02/2024");
		type(coc, R.id.relinquishedTime, "10:00 AM");
	}

	@Test
	public void signatureComesBackAndIsSubmitted() {
		signIn("jdoe", "secret");
		CocProjectInfoActivity coc = openCoc("7001", null);
		coc.findViewById(R.id.addSignature).performClick();
		idle();
		Intent toSign = nextStarted(coc);
		assertEquals(CocSignatureActivity.class.getName(), toSign.getComponent().getClassName());

		CocSignatureActivity pad = Robolectric.buildActivity(CocSignatureActivity.class, toSign).setup().get();
		pad.save(null);
		// The pad's result intent is fed back to the project screen as an OK result.
		Shadows.shadowOf(coc).receiveResult(toSign, Activity.RESULT_OK, Shadows.shadowOf(pad).getResultIntent());
		assertNotNull(((ImageView) coc.findViewById(R.id.signatureView)).getDrawable());

		fillRelinquished(coc);
		((CheckBox) coc.findViewById(R.id.acceptTerms)).setChecked(true);
		coc.findViewById(R.id.submitButton).performClick();
		idle();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		JSONObject submitted = (JSONObject) records("submitted").get(0);
		assertEquals("ACME-19", submitted.get("clientsId"));
		// The submitted image equals the text held in SignatureHolder, which carries the signature
		// between the two screens.
		assertEquals(SignatureHolder.getSignature(), submitted.get("signatureImage"));
		assertTrue(SignatureHolder.getSignature().length() > 0);
	}

	@Test
	public void courierNameAndCompanyComeBackAndAreSaved() {
		signIn("jdoe", "secret");
		CocProjectInfoActivity coc = openCoc("7001", null);
		coc.findViewById(R.id.addCourierSignature).performClick();
		idle();
		Intent toCourier = nextStarted(coc);
		CocCourierActivity courier = Robolectric.buildActivity(CocCourierActivity.class, toCourier).setup().get();
		((EditText) courier.findViewById(R.id.courierName)).setText("Sam Swift");
		((EditText) courier.findViewById(R.id.companyName)).setText("Swift Couriers");
		courier.save(null);
		Shadows.shadowOf(coc).receiveResult(toCourier, Activity.RESULT_OK, Shadows.shadowOf(courier).getResultIntent());
		// The courier result triggers a save, which shows "Project Saved" and fills the screen's
		// courierName and courierCompany.
		idle();
		assertEquals("Project Saved", toastAfterDelay());
		assertEquals("Sam Swift", coc.courierName);
		assertEquals("Swift Couriers", coc.courierCompany);
	}

	@Test
	public void previewIsMadeFromTheChainAndOpened() throws Exception {
		signIn("jdoe", "secret");
		CocProjectInfoActivity coc = openCoc("7001", null);
		coc.findViewById(R.id.previewButton).performClick();
		idle();
		Intent view = nextStarted(coc);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The preview writes Chain_Of_Custody.pdf to external storage. It is read as ASCII to find
		// the chain's clientsId.
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Chain_Of_Custody.pdf");
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII").contains("(clientsId: ACME-19)"));
	}

	@Test
	public void submitChecksTermsThenMakesAProjectAndATemplate() {
		signIn("jdoe", "secret");
		CocProjectInfoActivity coc = openCoc("7001", null);
		fillRelinquished(coc);
		coc.findViewById(R.id.submitButton).performClick();
		idle();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// With terms unticked, a warning follows the confirmation and the provisional is kept.
		assertEquals("Must must agree to the Terms of Service", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNotNull(provisional("7001"));

		((CheckBox) coc.findViewById(R.id.acceptTerms)).setChecked(true);
		((CheckBox) coc.findViewById(R.id.saveAsTemplate)).setChecked(true);
		coc.findViewById(R.id.submitButton).performClick();
		idle();
		// With saveAsTemplate ticked, a name prompt comes before the final confirmation.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(name).getView()).setText("Basement survey");
		press(name, DialogInterface.BUTTON_POSITIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		Intent confirmation = nextStarted(coc);
		assertEquals(CocConfirmation.class.getName(), confirmation.getComponent().getClassName());
		assertTrue(coc.isFinishing());
		CocConfirmation shown = start(CocConfirmation.class, confirmation);
		String handle = confirmation.getStringExtra("lordaren_id");
		// The confirmation shows a fixed label followed by the new project's handle from the
		// lordaren_id extra.
		assertEquals("Contoso " + handle, ((TextView) shown.findViewById(R.id.lordarenId)).getText().toString());
		// Submitting removes the provisional and appends the named template after the existing
		// one.
		assertNull(provisional("7001"));
		assertEquals("Basement survey", ((JSONObject) records("templates").get(1)).get("templateName"));

		ProjectListActivity projects = start(ProjectListActivity.class,
				new Intent(app(), ProjectListActivity.class).putExtra("search", "ACME-19"));
		// Searching projects for ACME-19 finds the new project first.
		assertEquals(handle, ((Project) ((ListView) projects.findViewById(R.id.pListView)).getItemAtPosition(0)).getLordarenId());
	}

	@Test
	public void clearWeatherSentAsJsonTrueIsRead() {
		signIn("jdoe", "secret");
		// A JSON true, rather than a string, has to tick the clear weather box.
		provisional("7001").put("weatherClear", true);
		CocProjectInfoActivity coc = openCoc("7001", null);
		assertTrue(((CheckBox) coc.findViewById(R.id.clear)).isChecked());
	}

	@Test
	public void anotherAccountsChainIsNotFound() {
		signIn("rlee", "secret2");
		openCoc("7001", null);
		// Chain 7001 belongs to account 10001, so rlee's read fails with this toast.
		assertEquals("Unable to read project\nChain of custody 7001 not found", toastAfterDelay());
	}
}
