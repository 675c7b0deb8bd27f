/*
 * Adapter for the project list that builds every row view up front and keeps it in viewList
 * alongside the Project at the same index in projects. The list constructor and loadProjects
 * rebuild all rows, while addProjects appends a page. getView then returns the stored view for a
 * position and ignores the recycled one. Two drawables are looked up once by name and shared by
 * all rows.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter
{

  /**
   * Holds the Project behind each row, with a null entry where addProjects puts the "No projects
   * found" header.
   */
  private List<Project> projects;
  private List<View> viewList;
  private LayoutInflater mInflater;
  private Drawable pdfIcon;
  private Drawable badgeIcon;

  /**
   * Make array of projects from list
   *
   * @param context
   * @param jProjects
   */
  public ProjectListAdapter(Context context, List<Project> jProjects)
  {
    super();
    this.projects = jProjects;
    mInflater = LayoutInflater.from(context);
    loadImages(context);
    load();
  }

  public ProjectListAdapter(Context context)
  {
    super();
    mInflater = LayoutInflater.from(context);
    loadImages(context);
  }

  private void loadImages(Context context)
  {
    // Icons are found by resource name at run time; a name with no match gives id 0, which
    // getDrawable rejects with an exception.
    int iconId = context.getResources().getIdentifier("drawable/documents", null, context.getPackageName());
    pdfIcon = context.getResources().getDrawable(iconId);

    iconId = context.getResources().getIdentifier("drawable/badge", null, context.getPackageName());
    badgeIcon = context.getResources().getDrawable(iconId);

  }

  public void loadProjects(List<Project> jProjects)
  {
    this.projects = jProjects;
    load();
  }

  public void addProjects(List<Project> jProjects)
  {
    // Both lists are created on the first page and otherwise grown to fit the new page before the
    // rows are appended.
    if (viewList == null)
    {
      viewList = new ArrayList<View>(jProjects.size());
    }
    else
    {
      ((ArrayList<View>) viewList).ensureCapacity(viewList.size() + jProjects.size());
    }

    if (projects == null)
    {
      projects = new ArrayList<Project>(jProjects.size());
    }
    else
    {
      ((ArrayList<Project>) projects).ensureCapacity(projects.size() + jProjects.size());
    }

    projects.addAll(jProjects);

    for (Project p : jProjects)
    {
	  viewList.add(makeRow( p ));
    }

    // Reached only when no projects exist at all: a header row and a null project are added
    // together so that row and project indexes stay aligned, and a tap on the message finds no
    // Project.
    if (projects.size() == 0)
    {
      viewList.add( makeHeader( "No projects found" ) );
      projects.add( null );
    }

  }

  private void load()
  {
    viewList = new ArrayList<View>(projects.size());

    for (Project p : projects)
    {
 	  viewList.add(makeRow( p ));
    }

    // Unlike addProjects, this path adds the message row with no matching project, so getItem for
    // that row falls outside projects and returns null.
    if (projects.size() == 0)
    {
      viewList.add(makeGenericRow("No projects were found"));
    }
  }

    protected View makeHeader( String header ) {

    	View row = mInflater.inflate(R.layout.project_list_header, null);
    	((TextView) row.findViewById(R.id.header)).setText(header);

    	return row;
    }

  private View makeGenericRow(String text)
  {

    View row = mInflater.inflate(R.layout.generic_row, null);
    ((TextView) row.findViewById(R.id.data)).setText(text);

    return row;
  }

  private View makeRow(Project p )
  {
    View row = mInflater.inflate(R.layout.custom_row_view, null);
    ((TextView) row.findViewById(R.id.lordarenId)).setText("LordaRen ID " + p.getLordarenId());
    ((TextView) row.findViewById(R.id.projectId)).setText(p.getProjectId());
    { String received = p.getReceived();
 	  // An empty received date leaves the field blank rather than showing the prefix alone.
 	  if( received.length() > 0 ) received = "Received on " + received;
      ((TextView) row.findViewById(R.id.received)).setText(received);
    }

    ImageView status   = (ImageView) row.findViewById(R.id.status_image);
    TextView badgeView = (TextView) row.findViewById(R.id.badge);
    TextView avail     = (TextView) row.findViewById(R.id.available);

    String available = p.getAvailable();
    int count = 0;
    // A missing or non-numeric value leaves count at 0; e.g. "3" gives the badge "3" with the PDF
    // icon, while a non-numeric text shows no icon and puts that text in the available field.
    if( available != null ) {
    	try {
    		count = Integer.parseInt(available);
    	} catch( Exception e ) {
    		;   //  keep count == 0
    	}
    }

    if( count > 0 ) {
    	badgeView.setBackgroundDrawable( badgeIcon );
        badgeView.setText( available );
    }
    else {
    	badgeView.setBackgroundResource( android.R.color.transparent );
    	badgeView.setText( "" );
    }

    if( count > 0 ) {
    	status.setImageDrawable( pdfIcon );
        avail.setText( "" );
    }
    else if( available != null && available.length() > 0 ) {
    	status.setImageResource( android.R.color.transparent );
    	avail.setText( available );
    }
    else {
    	status.setImageResource( android.R.color.transparent );
    	avail.setText( "" );
    }

    return row;
  }


  public int getProjectCount() {
	  // Counts projects, not rows, so it can differ from getCount when a message row is present.
	  return (projects == null?0:projects.size());
  }

  public int getCount()
  {
    return (viewList == null ? 0 : viewList.size());
  }

  /**
   * Positions outside projects give null rather than an exception.
   */
  public Object getItem(int position)
  {
    return (position >= 0 && position < projects.size() ? projects.get(position) : null);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View view, ViewGroup viewGroup)
  {
    return viewList.get(position);
  }

  public void clearAll()
  {
    // Both lists must already exist, so rows must have been added before this is called.
    viewList.clear();
    projects.clear();
  }
}
