/*
 * Loads a tab-separated glossary asset into one static name-to-notes map on first request, and
 * every subclass shares that map. If reading fails, a toast shows the error and the entries read
 * so far are kept. The map already exists by then, so it is not loaded again.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFungiGlossaryActivity extends LabServeMobileActivity
{
	private static Map<String, String> fungiMap;

	protected static Map<String, String> getFungiMap(Context context)
	{
		if (fungiMap == null)
			loadGlossary(context);

		return fungiMap;
	}

	private static void loadGlossary(Context context)
	{
		fungiMap = new HashMap<String, String>(140);

		try
		{
			InputStream is = context.getAssets().open("fungi.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while((line = reader.readLine()) != null)
			{
				// A line with no tab gives -1 here, so substring throws and loading stops at that
				// line.
				int separatorIndex = line.indexOf('\t');
				// Fungi key
				String fungiName = line.substring(0, separatorIndex);
				fungiName = fungiName.replaceAll("\"", "");

                // Fungi value
				String fungiNotes = line.substring(separatorIndex + 1);

				fungiMap.put(fungiName, fungiNotes);
			}

			is.close();
		}
		catch(Exception ex)
		{
			if(context != null)
				Toast.makeText(context, "Cannot read fungi glossary\n" + LabServeUtility.parseException(ex), Toast.LENGTH_LONG).show();
		}
	}
}
