/*
 * Builds every row of a list of started CoC projects, resampling reminders and project templates
 * up front, and hands those prebuilt views back by position. addProjects copies the three input
 * lists, then fills viewList and combined in lockstep, so each view index has a matching item.
 * That item is a blank CocProvisional for the start row, null for a section header, and the
 * project or template behind a data row. Call setDeleteListener before addProjects, because rows
 * wire their delete control only when a listener is already set.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProjectsStartedListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Views for every position, built once in addProjects and returned as-is by getView.
	 */
	private List<View> viewList;
	private List<CocProvisional> projects;
	private List<ProjectTemplate> templates;
	private List<ProjectTemplate> reminders;
	/**
	 * Item for each position, index-aligned with viewList; null marks a header row.
	 */
	private List<Object> combined;
	private View.OnClickListener deleteListener;
	private Context context;

	public ProjectsStartedListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDeleteListener(View.OnClickListener listener) {
		deleteListener = listener;
	}

	/**
	 * Rebuilds all rows from scratch, clearing earlier contents rather than appending to them.
	 * Sections come in a fixed order: the start row, a red reminders section only when reminders
	 * is non-empty, the started-projects header, then the templates header; those last two headers
	 * appear even when their section is empty. Example: one reminder, two projects and one
	 * template give eight rows: start, header, reminder, header, two projects, header, template.
	 */
	public void addProjects(List<CocProvisional> provisionalProjects, List<ProjectTemplate> templates,
			List<ProjectTemplate> reminders) {

		if (viewList == null) {
			viewList = new ArrayList<View>(provisionalProjects.size());
		} else {
			viewList.clear();
		}

		if (projects == null) {
			projects = new ArrayList<CocProvisional>(provisionalProjects.size());
		} else {
			projects.clear();
			((ArrayList<CocProvisional>) projects).ensureCapacity(projects.size() + provisionalProjects.size());
		}
		projects.addAll(provisionalProjects);

		if (this.templates == null) {
			this.templates = new ArrayList<ProjectTemplate>(templates.size());
		} else {
			this.templates.clear();
			((ArrayList<ProjectTemplate>) this.templates).ensureCapacity(templates.size());
		}
		this.templates.addAll(templates);

		if (this.reminders == null) {
			this.reminders = new ArrayList<ProjectTemplate>(templates.size());
		} else {
			this.reminders.clear();
			((ArrayList<ProjectTemplate>) this.reminders).ensureCapacity(templates.size());
		}
		this.reminders.addAll(reminders);

		if (this.combined == null) {
			this.combined = new ArrayList<Object>(provisionalProjects.size() + templates.size() + reminders.size());
		} else {
			this.combined.clear();
			((ArrayList<Object>) this.combined).ensureCapacity(provisionalProjects.size() + templates.size() + reminders.size());
		}

		// The start row is paired with a new, empty CocProvisional so getItem at position 0
		// returns a non-null item.
		viewList.add(makeStartProjectRow());
		CocProvisional cocProvisional = new CocProvisional();
		combined.add(cocProvisional);

		if (this.reminders.size() > 0) {
			viewList.add(makeHeader("Resampling Reminders", Color.RED));
			combined.add(null);
			for (ProjectTemplate template : this.reminders) {
				viewList.add(makeRow(template, CocRecordType.COC_RESAMPLING_TYPE));
				combined.add(template);
			}
		}

		viewList.add(makeHeader("Projects CoC's started / not submitted", context.getResources().getColor(R.color.navy)));
		combined.add(null);

		for (CocProvisional project : projects) {
			viewList.add(makeRow(project));
			combined.add(project);
		}

		viewList.add(makeHeader("Project templates", Color.BLUE));
		combined.add(null);
		for (ProjectTemplate template : this.templates) {
			viewList.add(makeRow(template, CocRecordType.COC_TEMPLATE_TYPE));
			combined.add(template);
		}

	}

	/**
	 * Builds rows for the stored projects only, with a single placeholder row when there are none;
	 * it does not touch combined.
	 */
	private void load() {
		viewList = new ArrayList<View>(projects.size());

		for (CocProvisional project : projects) {
			viewList.add(makeRow(project));
		}
		if (projects.size() == 0) {
			viewList.add(makeGenericRow("No projects were found"));
		}
	}

	/**
	 * The header text view must sit directly inside a LinearLayout, because the background colour
	 * is applied to that parent through a cast.
	 */
	protected View makeHeader(String title, int color) {
		View view = mInflater.inflate(R.layout.project_list_header, null);
		((TextView) view.findViewById(R.id.header)).setText(title);
		((LinearLayout) view.findViewById(R.id.header).getParent()).setBackgroundColor(color);

		return view;
	}

	private View makeGenericRow(String data) {
		View view = mInflater.inflate(R.layout.generic_row, null);
		((TextView) view.findViewById(R.id.data)).setText(data);
		((TextView) view.findViewById(R.id.data)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		((LinearLayout) view.findViewById(R.id.data).getParent()).setMinimumHeight(100);
		((LinearLayout) view.findViewById(R.id.data).getParent()).setGravity(Gravity.CENTER_VERTICAL);
		return view;
	}

	private View makeStartProjectRow() {
		return mInflater.inflate(R.layout.projects_started_new, null);
	}

	private View makeRow(CocProvisional provisionalCoc) {
		View view = mInflater.inflate(R.layout.projects_started_row_view, null);

		((TextView) view.findViewById(R.id.projectId)).setText(provisionalCoc.getClientsId());
		((TextView) view.findViewById(R.id.description)).setText(provisionalCoc.getProjectDescription());
		((TextView) view.findViewById(R.id.samplingDate)).setText(provisionalCoc.getSamplingDate());

		// The PO label is shown only for a non-empty PO number, e.g. "4711" becomes "PO 4711";
		// otherwise the field is left blank.
		String po = "";
		if (provisionalCoc.getPoNumber() != null && provisionalCoc.getPoNumber().length() > 0) {
			po = "PO " + provisionalCoc.getPoNumber();
		}
		((TextView) view.findViewById(R.id.poNumber)).setText(po);

		// The delete control carries the record's id, client project id and record type as tags,
		// so one shared listener can tell rows apart from the clicked view alone.
		TextView deleteCocInfo = (TextView) view.findViewById(R.id.delete);
		if (deleteListener != null) {
			deleteCocInfo.setTag(R.string.cocId, provisionalCoc.getCocProvisionalId());
			deleteCocInfo.setTag(R.string.clientsProjectId, provisionalCoc.getClientsId());
			deleteCocInfo.setTag(R.string.type, CocRecordType.COC_RECORD_TYPE);
			deleteCocInfo.setOnClickListener(deleteListener);
		} else {
			// Without a listener the control is made non-clickable and its text is set to white.
			deleteCocInfo.setClickable(false);
			deleteCocInfo.setTextColor(Color.WHITE);
		}

		return view;
	}

	/**
	 * Template and reminder rows reuse the project row layout, with the template name in the id
	 * field, the entry date in the date field, and description and PO left blank. The type
	 * argument separates a resampling reminder from a template in the delete tags.
	 */
	private View makeRow(ProjectTemplate projectTemplate, CocRecordType type) {
		View view = mInflater.inflate(R.layout.projects_started_row_view, null);
		String description = "";

		((TextView) view.findViewById(R.id.projectId)).setText(projectTemplate.getTemplateName());
		((TextView) view.findViewById(R.id.description)).setText(description);
		((TextView) view.findViewById(R.id.samplingDate)).setText(projectTemplate.getDateEntered());
		((TextView) view.findViewById(R.id.poNumber)).setText("");

		TextView deleteCocInfo = (TextView) view.findViewById(R.id.delete);
		if (deleteListener != null) {
			deleteCocInfo.setTag(R.string.cocId, projectTemplate.getProjectId());
			deleteCocInfo.setTag(R.string.clientsProjectId, projectTemplate.getTemplateName());
			deleteCocInfo.setTag(R.string.type, type);
			deleteCocInfo.setOnClickListener(deleteListener);
		} else {
			deleteCocInfo.setClickable(false);
			deleteCocInfo.setTextColor(Color.WHITE);
		}

		return view;
	}

	public int getCount() {
		if (viewList == null) {
			return 0;
		}
		return viewList.size();
	}

	/**
	 * Returns null for header positions, so callers must check before casting.
	 */
	public Object getItem(int position) {
		return combined.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return viewList.get(position);
	}

	/**
	 * Clears the view, project and reminder lists; getCount reads viewList, so the list shows no
	 * rows afterwards.
	 */
	public void clearAll() {
		if (viewList != null) {
			viewList.clear();
		}
		if (projects != null) {
			projects.clear();
		}
		if (reminders != null) {
			reminders.clear();
		}
	}
}
