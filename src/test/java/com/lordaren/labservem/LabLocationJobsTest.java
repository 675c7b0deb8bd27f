package com.lordaren.labservem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class LabLocationJobsTest extends StandInTest {

	/**
	 * Builds a fresh view for the position, with no view to recycle, and reads the TextView with
	 * the given id. This throws NullPointerException if that row's layout lacks the id, so a
	 * header id must be read from a header position.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void locationsAreGroupedUnderStateNames() {
		signIn("jdoe", "secret");
		LabLocationListActivity locations = start(LabLocationListActivity.class);
		ListView list = (ListView) locations.findViewById(R.id.gListView);
		assertEquals("California", rowText(list, 0, R.id.header));
		assertEquals("Oakland Laboratory", rowText(list, 1, R.id.labName));
		assertEquals("Illinois", rowText(list, 2, R.id.header));
		assertEquals(5, list.getCount());

		// tap matches "3" against getItemAtPosition, so a location row's item is its location id
		// as a string, and that string is what the detail Intent carries.
		tap(list, "3");
		Intent detail = nextStarted(locations);
		assertEquals(LabLocationActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("locationId"));
	}

	@Test
	public void locationShowsAddressCertificatesAndOpensTheMap() {
		signIn("jdoe", "secret");
		// The detail list puts the address at position 1 and a certificate at position 3, and the
		// certificate's item is its document URL.
		LabLocationActivity location = start(LabLocationActivity.class,
				new Intent(app(), LabLocationActivity.class).putExtra("locationId", "1"));
		ListView list = (ListView) location.findViewById(R.id.gListView);
		assertEquals("Springfield Laboratory", ((TextView) location.findViewById(R.id.pageTitle)).getText().toString());
		assertTrue(rowText(list, 1, R.id.labName).contains("100 Lab Way"));
		assertEquals("AIHA-LAP", rowText(list, 3, R.id.certificateName));
		assertEquals("https://www.lordaren.com/media/certs/aiha.pdf", list.getItemAtPosition(3));

		// Tapping by the row's own item keeps the test independent of that item's value, as long
		// as no earlier row holds an equal item.
		tap(list, list.getItemAtPosition(1));
		Intent map = nextStarted(location);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("http://maps.google.com/?q="));
		assertEquals("http://maps.google.com/?q=100+Lab+Way+Springfield,+IL+62702", map.getDataString());
	}

	@Test
	public void locationOpenedAgainFromTheCacheShowsItsTitle() {
		signIn("jdoe", "secret");
		Intent open = new Intent(app(), LabLocationActivity.class).putExtra("locationId", "2");
		start(LabLocationActivity.class, open);
		// The second start reuses the same Intent and checks that the title still appears when the
		// same location is opened again.
		LabLocationActivity again = start(LabLocationActivity.class, open);
		assertEquals("Oakland Laboratory", ((TextView) again.findViewById(R.id.pageTitle)).getText().toString());
	}

	@Test
	public void locationFragmentHostListsTheLocations() {
		signIn("jdoe", "secret");
		LabLocationFragmentActivity host = start(LabLocationFragmentActivity.class);
		// The host shows the same five rows as LabLocationListActivity, in a ListView with the
		// same id.
		assertEquals(5, ((ListView) host.findViewById(R.id.gListView)).getCount());
	}
}
