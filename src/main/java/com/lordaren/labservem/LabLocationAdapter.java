package com.lordaren.labservem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabLocationAdapter extends BaseAdapter {

  private LayoutInflater mInflater;
  private Drawable pdfIcon;

  List<View> viewList;
  List<String> urls;

  public LabLocationAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
    int imageResourceId = context.getResources().getIdentifier("drawable/pdf",
      null, context.getPackageName());
    pdfIcon = context.getResources().getDrawable(imageResourceId);
  }

  public void setLabLocation(LabLocation lab) {
    // Three fixed rows (address header, address, accreditation header) plus one row per
    // certificate; e.g. two certificates give 5 rows.
    int nViews = 3 + lab.getAccreditationCertificateCount();

    // Construct the list of rows in the lab location view
    viewList = new ArrayList<View>(nViews);
    urls = new ArrayList<String>(nViews);
    
    viewList.add(makeHeader("Address"));
    viewList.add(makeLocationRow(lab));
    viewList.add(makeHeader("Accreditations"));
    // urls is kept parallel to viewList, one entry per row by position; headers get null so clicks
    // on them are ignored.
    urls.add(null);
    // getAddress already writes the query form ('+' for spaces, ",+" between city and state);
    // those stay, and other reserved characters such as '#' are encoded so they stay in the query.
    urls.add("http://maps.google.com/?q="+Uri.encode(lab.getAddress(), "+,"));
    urls.add(null);
    for (AccreditationCertificate certificate : lab.getAccreditationCertificates()) {
      viewList.add(makeAccreditationRow(certificate.getDescription()));
      // Certificate URIs are taken as paths relative to this host.
      urls.add("https://www.lordaren.com"+certificate.getUri());
    }
  }

  /**
   * Make a section header row.
   *
   * @param title
   *            the header text
   * @return the view displaying the title.
   */
  private View makeHeader(String title) {

    // Create the view and get the TextView that displays the header
    View convertView = mInflater.inflate(R.layout.project_list_header,
      null);
    TextView text = (TextView) convertView.findViewById(R.id.header);

    // Set the TextView text
    text.setText(title);

    return (convertView);
  }

  private View makeLocationRow(LabLocation lab) {
    View convertView = mInflater.inflate(R.layout.lab_location_row, null);
    TextView labName = (TextView) convertView.findViewById(R.id.labName);
    labName.setText(Html.fromHtml(lab.toHtml()));

    return convertView;
  }

  /**
   * Make a row that lists an accreditation certificate.
   *
   * @param accreditationDescr
   *            the description of the certificate
   * @return the row
   */
  protected View makeAccreditationRow(String accreditationDescr) {

    View convertView = mInflater.inflate(R.layout.certificate_row, null);
    ImageView pdfView = (ImageView) convertView.findViewById(R.id.pdf_icon);
    TextView certificateName = (TextView) convertView
      .findViewById(R.id.certificateName);

    pdfView.setImageDrawable(pdfIcon);
    certificateName.setText(accreditationDescr);

    return convertView;
  }

  /**
   * @return the number of rows in the Lab Location view
   */
  @Override
  public int getCount() {
    // Fails with NullPointerException if called before setLabLocation, since viewList is only
    // created there.
    return viewList.size();
  }

  @Override
  public Object getItem(int position) {
    return urls.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Return the view at a given position in the list. Note that convertView is
   * ignored -- each view is cached.
   *
   * @return the view
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Each row view is built once in setLabLocation and returned as it is, so the list never
    // recycles them.
    return viewList.get(position);
  }
}
