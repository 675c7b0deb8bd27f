/*
 * Builds every list row up front from a list of report types, with a parallel list of their ids so
 * that position n's view and id match. addReportTypes must run before the adapter is attached,
 * because getCount reads its lists. A "Cancel and return to project" row with id "-1" is appended
 * after the types. getView ignores convertView and returns the prebuilt view.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CreateReportListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * viewList and typeIds are null until addReportTypes runs; after that they have equal length.
     */
    List<View> viewList;
    List<String> typeIds;

    private Drawable pdfIcon;
    private Drawable docIcon;
    private Drawable xlsIcon;

    public CreateReportListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        loadImages(context);
    }

    /**
     * Resolves the pdf, rtf and xls drawables by name once in the constructor, so all rows share
     * these three Drawable objects.
     */
    private void loadImages(Context context) {
        int pdfId = context.getResources().getIdentifier("drawable/pdf", null, context.getPackageName());
        pdfIcon = context.getResources().getDrawable(pdfId);

        int docId = context.getResources().getIdentifier("drawable/rtf", null, context.getPackageName());
        docIcon = context.getResources().getDrawable(docId);

        int xlsId = context.getResources().getIdentifier("drawable/xls", null, context.getPackageName());
        xlsIcon = context.getResources().getDrawable(xlsId);
    }


    public void addReportTypes(List<ReportType> reportTypes) {
        // Capacity is one more than the type count, to hold the cancel row. Each call replaces
        // both lists, and an empty input leaves only the cancel row.
        viewList = new ArrayList<View>(reportTypes.size() + 1);
        typeIds = new ArrayList<String>(reportTypes.size() + 1);
        for (ReportType r : reportTypes) {
            viewList.add(makeReportTypeRow(r));
            typeIds.add(r.getReportId());
        }
        viewList.add(makeGenericRow("Cancel and return to project"));
        typeIds.add("-1");
    }

    /**
     * Chooses the icon by exact content type: application/pdf and application/xls get their own
     * icons, and anything else, null included, gets the rtf icon.
     */
    private View makeReportTypeRow(ReportType report) {
        View listItem = mInflater.inflate(R.layout.report_row_view, null);
        String contentType = report.getContentType();
        if ("application/pdf".equals(contentType)) {
            ((ImageView) listItem.findViewById(R.id.pdf_icon)).setImageDrawable(pdfIcon);
        } else if ("application/xls".equals(contentType)) {
            ((ImageView) listItem.findViewById(R.id.pdf_icon)).setImageDrawable(xlsIcon);
        } else {
            /* else assume it's RTF */
            ((ImageView) listItem.findViewById(R.id.pdf_icon)).setImageDrawable(docIcon);
        }
        ((TextView) listItem.findViewById(R.id.reportName)).setText(report.getName());
        ((TextView) listItem.findViewById(R.id.reportDate)).setText("");

        ((TextView) listItem.findViewById(R.id.reportName))
                .setGravity(Gravity.CENTER_VERTICAL);
        return listItem;
    }

    private View makeGenericRow(String str) {
        View listItem = mInflater.inflate(R.layout.generic_row, null);
        ((TextView) listItem.findViewById(R.id.data)).setText(str);
        return listItem;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the id list give null, which the activity's click listener ignores.
        if (position >= typeIds.size()) return null;
        return typeIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the prebuilt view for that position, so rows are never recycled.
        return viewList.get(position);
    }

}
