/*
 * Builds every row View of a project's detail list in advance, then hands them to a ListView by
 * position. update() stores the project and calls loadViewList. That method fills viewList with
 * sections: optional project information, services, reports, invoices and chain of custody. A
 * second pass then fills reportHandles with one action string or null per row, in the same order.
 * getView returns the prebuilt row and getItem returns the handle at the same index, so the two
 * lists must stay aligned entry for entry. The three icons are loaded once per adapter and reused
 * by every file row.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the list/table on our Projects screen
 *
 */
public class ProjectDetailsAdapter extends BaseAdapter {
    /**
     * Every row is inflated through this inflater with no parent view.
     */
    private LayoutInflater mInflater;  
    private Drawable pdfIcon;
    private Drawable docIcon;
    private Drawable xlsIcon;
    /**
     * Set by update() and read by every section of loadViewList and by makeSummary, so it must be
     * non-null before rows are built.
     */
    Project project;
    /**
     * Applies only in compact mode. For example, a 50-character service name becomes its first 37
     * characters plus "...", exactly 40.
     */
    private static final int MAX_SERVICE_LENGTH = 40;

    /**
     * Prebuilt rows in display order; its size is the adapter's count.
     */
    List<View> viewList;
    /**
     * Action per row: "createReport", "r" or "i" plus a report or invoice handle, "c" plus the
     * project's Sample Lab id, or null when the row has no action.
     */
    List<String> reportHandles;
    /**
     * Pass in the data we're going to display in the list and a context
     */
    public ProjectDetailsAdapter(Context context, Project project, List<Report> reports, List<Summary> summaryData, List<Invoice> invoices) {
        mInflater = LayoutInflater.from(context);
        loadImages(context);

        update(project, reports, summaryData, invoices);
    }
    /**
     * Create an empty adapter; the data is supplied later through update()
     */
    public ProjectDetailsAdapter(Context context) {
        // Leaves viewList and reportHandles null, so update() must run before the adapter is
        // attached, or getCount would read a null list.
        mInflater = LayoutInflater.from(context);
        loadImages(context);
    }
    
    /**
     * Rebuilds all rows and handles from scratch and returns this so calls can be chained. An
     * attached list redraws only after notifyDataSetChanged.
     */
    public ProjectDetailsAdapter update(Project p, List<Report> reports, List<Summary> summaryData, List<Invoice> invoices) {
    	project = p;
    	loadViewList(reports, summaryData, invoices);
    	return this;
    }
    
    /**
     * Icons are looked up by resource name at run time. The rtf icon serves any content type other
     * than PDF and XLS.
     */
    private void loadImages(Context context) {
        int pdf = context.getResources().getIdentifier("drawable/pdf", null, context.getPackageName());
        pdfIcon = context.getResources().getDrawable(pdf);
        int doc = context.getResources().getIdentifier("drawable/rtf", null, context.getPackageName());
        docIcon = context.getResources().getDrawable(doc);
        int xls = context.getResources().getIdentifier("drawable/xls", null, context.getPackageName());
        xlsIcon = context.getResources().getDrawable(xls);
    }

    /**
     * Null lists are treated as empty. The capacity is only a starting size, and the list grows
     * past it as needed.
     */
    private void loadViewList(List<Report> reports, List<Summary> summaries, List<Invoice> invoices) {
    	if(reports == null)
    		reports = new ArrayList<Report>(0);
    	if(summaries == null)
    		summaries = new ArrayList<Summary>(0);
    	if(invoices == null)
    		invoices = new ArrayList<Invoice>(0);
    	viewList = new ArrayList<View>(reports.size() + summaries.size() + invoices.size() + 2);

    	// Ugly extra stuff to accommodate Description and extended view
    	if(project.hasExtendedDetails()) {
    		// The extended section is a header plus three rows, or four when a PO exists; the
    		// handle pass below must add exactly as many nulls.
    		viewList.add(makeHeader("PROJECT INFORMATION"));
  			String desc = project.getProjectDescription();
			// With a description the row reads, for example, "Project ID; Description: P-12; soil
			// survey"; otherwise it shows only the id. The text is parsed as HTML so the bold tags
			// render.
			if(desc != null && desc.length() > 0)
				viewList.add(makeGenericRowWithHTML("<b>Project ID; Description: </b>" +
						project.getClientProjectId() + "; " + desc));
			else
				viewList.add(makeGenericRowWithHTML("<b>Project ID:</b>" +
						project.getClientProjectId()));

			String poNumber = project.getPoNumber();
			// hasPO() decides the row here and is checked again in the handle pass, keeping both
			// lists the same length.
			if(project.hasPO())
				viewList.add(makeGenericRowWithHTML("<b>PO Number: </b>" + poNumber));

			String sampleCount = String.valueOf(project.getSampleCount());
			viewList.add(makeGenericRowWithHTML("<b>Total Samples Received: </b>" + sampleCount));
    	}
    	viewList.add(makeHeader("SERVICES"));
    	for(Summary summary : summaries) {
    		viewList.add(makeSummary(summary));
    	}
    	// An empty service list still gets one placeholder row, and the handle pass mirrors it
    	// with one null.
    	if(summaries.size() == 0)
    		viewList.add(makeGenericRow("There are no samples on this project"));

    	viewList.add(makeHeader("REPORTS"));
    	// Exactly one row follows the REPORTS header. A positive released count with non-external
    	// services gives the clickable create-report row. A nonzero count with only external
    	// services gives a contact message. Any other case gives a no-reports message.
    	if(project.getReleasedCount() > 0 && project.hasNonExternalServices())
    		viewList.add(makeCreateReportRow());
    	else if(project.getReleasedCount() != 0 && ! project.hasNonExternalServices())
    		viewList.add(makeGenericRow("Contact your project manager for reports."));
    	else
    		viewList.add(makeGenericRow("There are no reports available at this time."));

    	for(Report r : reports) {
    		viewList.add(makeReport(r));
    	}
    	
    	viewList.add(makeHeader("INVOICES"));
    	for(Invoice i : invoices) {
    		viewList.add(makeInvoice(i));
    	}
    	if(invoices.size() == 0)
    		viewList.add(makeGenericRow("There are no invoices available at this time"));

    	viewList.add(makeHeader("CHAIN OF CUSTODY"));
    	if(project.hasCoc()) {
    		viewList.add(makeCOC());
    	} else {
    		viewList.add(makeGenericRow("There is no chain of custody available at this time"));
    	}

    	// One handle per row of viewList, null where the row has no action
    	reportHandles = new ArrayList<String>(viewList.size());
    	// Ugly extra stuff to accommodate Description and extended view
    	if(project.hasExtendedDetails()) {
    		reportHandles.add(null); // no actions here
    		reportHandles.add(null); // no actions here
    		if(project.hasPO())
    			reportHandles.add(null); // no actions here
    		reportHandles.add(null); // no actions here
    	}
		// Null for the SERVICES header row.
		reportHandles.add(null); // no actions on the header row

		if(summaries.size() > 0) {
			for(Summary s : summaries)
				reportHandles.add(null); // no actions here
		} else {
			reportHandles.add(null); // no actions on the generic row
		}
		// Null for the REPORTS header row.
		reportHandles.add(null); // no actions here either
    	// Same three-way test as the row pass; only the create-report row gets an action.
    	if(project.getReleasedCount() > 0 && project.hasNonExternalServices())
    		reportHandles.add("createReport");
    	else if(project.getReleasedCount() != 0 && ! project.hasNonExternalServices())
    		reportHandles.add(null); // contact PM
    	else
    		reportHandles.add(null);
    	
    	// A report with handle 42 gets "r42". Reports have no placeholder row when empty, so no
    	// handle is added either.
    	if(reports.size() > 0) {
	    	for(Report r : reports)
	    		reportHandles.add(String.format("r%s", r.getHandle()));
    	}
    	// Null for the INVOICES header row.
    	reportHandles.add(null);
    	if(invoices.size() > 0) {
	    	for(Invoice i : invoices)
	    		reportHandles.add(String.format("i%s", i.getHandle()));
    	} else {
    		reportHandles.add(null);
    	}
    	// Null for the CHAIN OF CUSTODY header row.
    	reportHandles.add(null);

    	// The chain-of-custody handle uses the project's Sample Lab id rather than a document
    	// handle.
    	if(project.hasCoc())
    		reportHandles.add(String.format("c%s", project.getLordarenId()));
    	else
    		reportHandles.add(null);
    }
    
    private View makeHeader(String text) {
    	View convertView = mInflater.inflate(R.layout.project_list_header, null);
        TextView textView = ((TextView) convertView.findViewById(R.id.header));
        textView.setText(text);
        return convertView;
    }

    /**
     * Only the exact strings "application/pdf" and "application/xls" get their own icons. Any
     * other type, including null, gets docIcon, since equals is called on the constant.
     */
    private View makeReport(Report report) {  	
    	View convertView = mInflater.inflate(R.layout.report_row_view, null);
        
        String contentType = report.getContentType();
        if("application/pdf".equals(contentType))
            ((ImageView) convertView.findViewById(R.id.pdf_icon)).setImageDrawable(pdfIcon);
        else if("application/xls".equals(contentType))
        	((ImageView) convertView.findViewById(R.id.pdf_icon)).setImageDrawable(xlsIcon);
        else
            ((ImageView) convertView.findViewById(R.id.pdf_icon)).setImageDrawable(docIcon);
        
        ((TextView) convertView.findViewById(R.id.reportName)).setText(report.getReportType());
        ((TextView) convertView.findViewById(R.id.reportDate)).setText(report.getDate());
        
        return convertView;
    }

    /**
     * Invoices reuse the report row layout, always with the PDF icon.
     */
    private View makeInvoice(Invoice invoice) {
    	View convertView = mInflater.inflate(R.layout.report_row_view, null);
        ((ImageView) convertView.findViewById(R.id.pdf_icon)).setImageDrawable(pdfIcon);
        ((TextView) convertView.findViewById(R.id.reportName)).setText("Invoice");
        ((TextView) convertView.findViewById(R.id.reportDate)).setText(invoice.getDate());
        return convertView;
    }

    /**
     * Uses the report row layout with an empty date field.
     */
    private View makeCOC() {
    	View convertView = mInflater.inflate(R.layout.report_row_view, null);
        ((ImageView) convertView.findViewById(R.id.pdf_icon)).setImageDrawable(pdfIcon);
        ((TextView) convertView.findViewById(R.id.reportName)).setText("Chain of Custody");
        ((TextView) convertView.findViewById(R.id.reportDate)).setText("");
        return convertView;
    }

    private View makeSample(Sample sample) {  	
    	View convertView = mInflater.inflate(R.layout.sample_row_view, null);
        
        ((TextView) convertView.findViewById(R.id.sampleType)).setText(sample.getClientsId());
        ((TextView) convertView.findViewById(R.id.sampleInfo)).setText(sample.getInfo());
        
        return convertView;
    }

    private View makeSummary(Summary summary) {
    	View convertView = mInflater.inflate(R.layout.summary_row_view, null);
    	
    	((TextView) convertView.findViewById(R.id.summary)).setText(summary.getSummary());
    	((TextView) convertView.findViewById(R.id.turnaround)).setText(summary.getTurnaround());
    	String service = summary.getService();
    	// Names are cut only when the project lacks extended details; extended projects show the
    	// full name.
    	if(! project.hasExtendedDetails() && service != null && service.length() > MAX_SERVICE_LENGTH) {
    		service = service.substring(0, MAX_SERVICE_LENGTH - 3) + "...";
    	}
    	TextView serviceView = (TextView) convertView.findViewById(R.id.service);
    	serviceView.setText(service);
    	((TextView) convertView.findViewById(R.id.summary_available)).setText("Due: " + summary.getAvailable());
    	
    	return convertView;
    }

	/**
	 * The row carries no data; clicks on it are recognised through its "createReport" handle.
	 */
	private View makeCreateReportRow() {
    	View convertView = mInflater.inflate(R.layout.project_create_report, null);
    	return convertView;
	}
	private View makeGenericRow(String msg) {
    	View convertView = mInflater.inflate(R.layout.generic_row, null);
    	((TextView) convertView.findViewById(R.id.data)).setText(msg);
    	return convertView;
	}
	private View makeGenericRowWithHTML(String msg) {
    	View convertView = mInflater.inflate(R.layout.generic_row, null);
    	((TextView) convertView.findViewById(R.id.data)).setText(Html.fromHtml(msg));
    	return convertView;
	}

    
    /**
     * The number of items in the list is the number of prepared row views.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return viewList.size();
    }

    /**
     * Returns the action handle for the row, or null when the row has no action.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
    	// Positions past the last handle return null instead of throwing.
    	if(position >= reportHandles.size())
    		return null;
        return reportHandles.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows are rebuilt.
        return position;
    }

    /**
     * Return the prepared view for each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is ignored. Each position always returns its own prebuilt View, so rows are
    	// never recycled.
    	return viewList.get(position);
    }

}
