package com.lordaren.labservem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class MoreJobsTest extends StandInTest {

	/**
	 * Builds every position afresh and keeps the text only where that row's layout has the id.
	 * Asking for the header id therefore gives just the headers, in list order, and the data id
	 * gives just the data rows.
	 */
	private static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void moreMenuOpensGlossaryPocketGuideAndLocations() {
		signIn("jdoe", "secret");
		MoreMenuActivity more = start(MoreMenuActivity.class);
		press(more, "Fungal Glossary");
		assertEquals(GlossaryActivity.class.getName(), nextStarted(more).getComponent().getClassName());
		press(more, "Pocket Guide");
		assertEquals(PocketGuideActivity.class.getName(), nextStarted(more).getComponent().getClassName());
		press(more, "Lab Locations");
		assertEquals(LabLocationListActivity.class.getName(), nextStarted(more).getComponent().getClassName());
	}

	@Test
	public void glossaryIsGroupedByLetterAndOpensAFungus() {
		signIn("jdoe", "secret");
		GlossaryActivity glossary = start(GlossaryActivity.class);
		ListView list = (ListView) glossary.findViewById(R.id.gListView);
		assertEquals(java.util.Arrays.asList("A", "B", "C", "P", "S"), rowTexts(list, R.id.header));
		// Index 1 counts data rows only, because rowTexts skipped the header rows.
		assertEquals("Aspergillus", rowTexts(list, R.id.data).get(1));

		tap(list, "Alternaria");
		Intent fungus = nextStarted(glossary);
		assertEquals("Alternaria", fungus.getStringExtra("fungi"));

		FungiActivity detail = start(FungiActivity.class, fungus);
		assertEquals(Collections.singletonList("jdoe FungiView:Alternaria"), service.getValidations());
		ListView sections = (ListView) detail.findViewById(R.id.fungiListView);
		List<String> headers = rowTexts(sections, R.id.header);
		assertEquals("Distribution", headers.get(0));
		assertEquals("Photographs", headers.get(headers.size() - 1));
		assertTrue(rowTexts(sections, R.id.data).contains("Club-shaped spores with cross walls"));

		// The thumbnail is the first name of the photograph cell; tapping it opens the full image.
		tap(sections, "alternaria.png");
		Intent image = nextStarted(detail);
		assertEquals("alternaria.png", image.getStringExtra("imageName"));
		// Starting the image screen from the captured Intent only checks that it opens without
		// finishing.
		assertTrue(!start(FungiImageActivity.class, image).isFinishing());
	}

	@Test
	public void recordsWithoutPhotographAndSecondaryRecordsParse() {
		signIn("jdoe", "secret");
		FungiActivity noPhoto = start(FungiActivity.class, new Intent(app(), FungiActivity.class).putExtra("fungi", "Cladosporium"));
		List<String> headers = rowTexts((ListView) noPhoto.findViewById(R.id.fungiListView), R.id.header);
		// A record without a photograph yields twelve section headers, none of them Photographs.
		assertEquals(12, headers.size());
		assertTrue(!headers.contains("Photographs"));

		FungiActivity secondary = start(FungiActivity.class, new Intent(app(), FungiActivity.class).putExtra("fungi", "Penicillium"));
		ListView rows = (ListView) secondary.findViewById(R.id.fungiListView);
		// title, the HTML notes and the photograph
		assertEquals(3, rows.getCount());
		assertEquals("penicillium.png", rows.getItemAtPosition(2));
		// Only the notes row is checked for a webView, so its layout differs from the plain data
		// rows.
		assertTrue(rows.getAdapter().getView(1, null, rows).findViewById(R.id.webView) != null);
	}

	@Test
	public void glossarySearchMatchesNamesAndNotesAndIgnoresBlank() {
		signIn("jdoe", "secret");
		GlossaryActivity glossary = start(GlossaryActivity.class);
		((EditText) glossary.findViewById(R.id.searchField)).setText("   ");
		// onSearchButton is called directly, with the field as the clicked view. A search made
		// only of spaces must start no activity.
		glossary.onSearchButton(glossary.findViewById(R.id.searchField));
		assertNull(nextStarted(glossary));

		((EditText) glossary.findViewById(R.id.searchField)).setText("BLACK MOLD");
		// Upper-case words that are not a fungus name still find Stachybotrys, so the match
		// ignores case and covers text other than the name.
		glossary.onSearchButton(glossary.findViewById(R.id.searchField));
		SearchActivity results = start(SearchActivity.class, nextStarted(glossary));
		ListView list = (ListView) results.findViewById(R.id.searchResultsListView);
		assertEquals(Collections.singletonList("Stachybotrys"), rowTexts(list, R.id.data));
	}

	@Test
	public void glossaryFragmentHostOpensTheSameList() {
		signIn("jdoe", "secret");
		GlossaryFragmentActivity host = start(GlossaryFragmentActivity.class);
		assertTrue(rowTexts((ListView) host.findViewById(R.id.gListView), R.id.data).contains("Stachybotrys"));
	}

	@Test
	public void pocketGuideChaptersExistAndOpenInTheWebView() throws Exception {
		signIn("jdoe", "secret");
		PocketGuideActivity guide = start(PocketGuideActivity.class);
		ListView list = (ListView) guide.findViewById(R.id.gListView);
		// Each chapter item that is not an https link has the form file|title. The part before '|'
		// names an HTML asset that must exist and contain an h1. Null items are skipped, and an
		// item with no '|' would make substring throw.
		for (int i = 0; i < list.getCount(); i++) {
			Object chapter = list.getItemAtPosition(i);
			if (chapter != null && !chapter.toString().startsWith("https://")) {
				String file = chapter.toString().substring(0, chapter.toString().indexOf('|'));
				try (InputStream page = app().getAssets().open(file + ".html")) {
					String text = new String(page.readAllBytes(), "UTF-8");
					// The file name is the failure message, so a failure names the chapter that
					// lacks a heading.
					assertTrue(file, text.contains("<h1>"));
				}
			}
		}
		tap(list, "043Dust|Dust Sampling");
		Intent open = nextStarted(guide);
		PocketGuideChapterActivity chapter = start(PocketGuideChapterActivity.class, open);
		assertEquals("file:///android_asset/043Dust.html",
				Shadows.shadowOf((android.webkit.WebView) chapter.findViewById(R.id.chapterView)).getLastLoadedUrl());
		// The validate action uses the title, the part after '|'.
		assertEquals(Collections.singletonList("jdoe PocketGuide:Dust Sampling"), service.getValidations());
		assertTrue(!start(PocketGuideFragmentActivity.class).isFinishing());
	}

	@Test
	public void loginHelpCallsTheLaboratoryAndCloses() {
		// Built without start or signIn, so this shows the help screen works with no session.
		ForgotActivity help = Robolectric.buildActivity(ForgotActivity.class).setup().get();
		// press clicks the first view whose text contains the string, ignoring case, as
		// findViewsWithText matches.
		press(help, "800.555.0100");
		Intent dial = nextStarted(help);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:800.555.0100", dial.getDataString());
		press(help, "Close");
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutOpens() {
		signIn("jdoe", "secret");
		assertTrue(!start(AboutActivity.class).isFinishing());
	}

	@Test
	public void pushMessageShowsItsBodyAndDataOnlyShowsNothing() {
		MessagingService messaging = Robolectric.buildService(MessagingService.class).create().get();
		// The first bundle carries notification keys and the second only a data entry. The service
		// is expected to toast the notification body and nothing for data alone.
		Bundle notification = new Bundle();
		notification.putString("gcm.n.e", "1");
		notification.putString("gcm.n.body", "Your report is ready");
		messaging.onMessageReceived(new RemoteMessage(notification));
		// Idling lets a toast posted to the main looper appear before it is read.
		idle();
		assertEquals("Your report is ready", ShadowToast.getTextOfLatestToast());

		// Resetting makes the count below reflect only the data-only message.
		ShadowToast.reset();
		Bundle dataOnly = new Bundle();
		dataOnly.putString("handle", "1792106");
		messaging.onMessageReceived(new RemoteMessage(dataOnly));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
