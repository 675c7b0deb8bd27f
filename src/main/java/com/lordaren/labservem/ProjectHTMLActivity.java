/*
 * Fetches one project and its reports on a worker thread and shows them as a small HTML page in a
 * WebView. onCreate starts the task. The task shows a progress dialog and calls the project
 * service with the stored credentials. Back on the UI thread it builds the page and loads it.
 * Failures come back inside the client object as error text rather than as exceptions, and are
 * shown as a toast over an empty page.
 */
package com.lordaren.labservem;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class ProjectHTMLActivity extends LabServeMobileActivity {

	/**
	 * Inline stylesheet placed in the head of every page built here.
	 */
	private String HTML_STYLE =
	    "<style type=\"text/css\">" +
	    "h1 {font-size: 16px; font-weight: bold;} " +
	    "i {font-size: 10px;} " +
	    "li {font-size: 12px;} " +
	    "</style>";

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.project);

		webView =  (WebView) findViewById(R.id.project_html);

		new ProjectTask().execute((Object[]) null);
	}

	private class ProjectTask extends AsyncTask<Object, Object, ProjectClient> {

		private final ProgressDialog dialog = new ProgressDialog(ProjectHTMLActivity.this);

		@Override
		// can use UI thread here
		protected void onPreExecute() {
			this.dialog.setMessage("Reading project");
			this.dialog.show();
		}

		@Override
		// automatically done on worker thread (separate from UI thread)
		protected ProjectClient doInBackground(final Object... args) {

			ProjectClient pc = new ProjectClient();

			try {

				pc.setUsername(((LabServeMobile) getApplication())
				               .getUsername());

				pc.setPassword(((LabServeMobile) getApplication())
				               .getPassword());

				// The handle is a fixed value here rather than one taken from a selection.
				pc.setHandle( "000000" );

				pc.invoke();

			} catch (IOException e) {
				// Network failures get a fixed retry message, and any other exception is turned
				// into text by LabServeUtility, so doInBackground always returns the client.
				pc.setError("Unable to establish network connection.\nPlease try again.");
			} catch (Exception e) {
				pc.setError( LabServeUtility.parseException(e) );
			}

			return pc;
		}

		@Override
		protected void onPostExecute(final ProjectClient p ) {

			// Checking isShowing first means a dialog that is already gone is not dismissed again.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			StringBuffer html = buildProjectHtml( p );
			webView.loadData( html.toString(), "text/html", "UTF-8" );
		}

	}

	private StringBuffer buildProjectHtml( ProjectClient p ) {

		List<Report> reportList;

		StringBuffer html = new StringBuffer(1024);
		startHtml(html);

		// Both failure branches still close the body and html tags, so the WebView gets a complete
		// empty page.
		if( p == null ) {
			Toast.makeText(ProjectHTMLActivity.this, "No project selected", Toast.LENGTH_LONG).show();
			return finishHtml( html );
		}
		else if( p.getError() != null ) {
			Toast.makeText(ProjectHTMLActivity.this, p.getError(), Toast.LENGTH_LONG).show();
			return finishHtml( html );
		}
		else {

			html.append("<h1>");
			html.append( p.getProject().getClientProjectId() );
			html.append("</h1>");

			html.append("<i>");
			html.append( "LordaRen ID: ");
			html.append( p.getProject().getLordarenId() );
			html.append("</i>");

			html.append("<br>");

			reportList = p.getReports();

			html.append("<ul>");
			// Each report becomes one list item linking to the same fixed document, with the
			// report type as the link text.
			for( Report report : reportList ) {

				html.append("<li>");
				html.append( String.format("<a href=\"%s\">%s</a>",
				      "https://www.lab-service.example/media/resources/submit.pdf",
				      report.getReportType()) );

			}

			html.append("</ul>");

		}

		html = finishHtml( html );

		return html;

	}

	private void startHtml(StringBuffer html) {
		html.append("<html><head>");
		html.append( HTML_STYLE );
		html.append("</head><body>");
	}

	private StringBuffer finishHtml( StringBuffer html ) {
		html.append("</body></html>");
		return html;
	}

}
