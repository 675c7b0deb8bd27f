/*
 * Binds a table of per-sample editing rows and two shared analysis/turnaround spinner pairs to a
 * list of provisional samples, and reads the edited values back as new sample objects.
 * setCocProvisionalServicesAndSamples stores the services and units, rebuilds the rows through
 * addSamples, then selects spinner positions from the ids found in the samples. getSamples builds
 * one sample per row and copies the shared service and turnaround of pair 1 or 2 only into rows
 * whose matching checkbox is ticked. updateAll pushes one field value into every row. Units must
 * be stored before rows are built, because each row's unit adapter reads them.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CocServicesFieldsManager implements CocServicesFieldsInterface {
	private LayoutInflater mInflater;
	Activity activity;
	View view;
	Button notesButton;
	/**
	 * Template for the sample-ID field's normal background, copied from the first row ever built
	 * and shared by all later rows.
	 */
	Drawable background;
	Spinner analysisSpinner1;
	Spinner turnaroundSpinner1;
	Spinner analysisSpinner2;
	Spinner turnaroundSpinner2;
	/**
	 * One entry per table row, in sample order; null until addSamples runs, which getSamples
	 * checks for.
	 */
	List<SampleDetail> sampleDetails;
	/**
	 * Positions reported by the analysis spinners are used directly as indexes into this list.
	 */
	private List<LabService> services;
	/**
	 * Row unit spinners and getSamples both index this list, so its order must match the adapters
	 * built from it.
	 */
	private List<String> units;
	/**
	 * Property spinner positions index this list; Arrays.asList keeps the caller's array as its
	 * fixed-size backing.
	 */
	private List<String> properties;
	private int sampleTypeId;
	
	/**
	 * Looks up the four shared spinners once in the given view; the analysis spinners get their
	 * adapters only from setupServiceSpinner.
	 */
	public CocServicesFieldsManager(Activity activity, View view, int sampleTypeId, String[] properties) {
		this.activity = activity;
		this.view = view;
		mInflater = LayoutInflater.from(activity);
		this.sampleTypeId = sampleTypeId;
		this.properties = Arrays.asList(properties);
		analysisSpinner1 = (Spinner)view.findViewById(R.id.analysis1);
		turnaroundSpinner1 = (Spinner)view.findViewById(R.id.turnaround1);
		analysisSpinner2 = (Spinner)view.findViewById(R.id.analysis2);
		turnaroundSpinner2 = (Spinner)view.findViewById(R.id.turnaround2);
	}
	
	/**
	 * Returns with nothing changed if samples or services is null, while a null units keeps any
	 * earlier list. Each of the four ids is taken from the first sample that has a non-null value
	 * for it. For example, samples A (serviceId1 null) and B (serviceId1 5) give service1Id 5.
	 */
	public void setCocProvisionalServicesAndSamples(List<LabService> services, List<String> units, List<CocProvisionalSample> samples) throws IllegalArgumentException {
		if (samples == null || services == null) {
			return;
		}
		if (services != null) {
			this.services = services;
		}
		if (units != null) {
			this.units = units;
		}
		// Rows are rebuilt before the spinners are set, using the units just stored.
		addSamples(samples);
		
		// the first non-null ids found among the samples select the shared service/turnaround spinners
		Integer service1Id = null, tat1Id = null, service2Id = null, tat2Id = null;
		for (CocProvisionalSample sample : samples) {
			if (service1Id == null) {
				service1Id = sample.getServiceId1();
			}
			if (tat1Id == null) {
				tat1Id = sample.getTatId1();
			}
			if (service2Id == null) {
				service2Id = sample.getServiceId2();
			}
			if (tat2Id == null) {
				tat2Id = sample.getTatId2();
			}
		}

		// A null or unknown id maps to index 0, so services must not be empty or get throws.
		int idx = serviceIndexById(service1Id);
		LabService service1 = services.get(idx);
		analysisSpinner1.setSelection(idx, true);
		List<Turnaround> tats1 = service1.getTurnarounds();
		// The index is computed against tats1 and the adapter is then replaced with those same
		// turnarounds before selecting, so the position refers to the new list.
		idx = turnaroundIndexById(tat1Id, tats1);
		setupTatSpinner(tats1, 1);
		turnaroundSpinner1.setSelection(idx, true);

		idx = serviceIndexById(service2Id);
		LabService service2 = services.get(idx);
		analysisSpinner2.setSelection(idx, true);
		List<Turnaround> tats2 = service2.getTurnarounds();
		idx = turnaroundIndexById(tat2Id, tats2);
		setupTatSpinner(tats2, 2);
		turnaroundSpinner2.setSelection(idx, true);
	}
	/**
	 * Clears the table and adds one inflated row plus a 5-pixel black divider per sample,
	 * replacing sampleDetails with a new list in the same order. An empty list leaves an empty
	 * table and an empty sampleDetails.
	 */
	public void addSamples(List<CocProvisionalSample> samples) {
		View row;
		sampleDetails = new ArrayList<SampleDetail>(samples.size());
		TableLayout table = (TableLayout)view.findViewById(R.id.sampleTable);
		table.removeAllViews();
		for (CocProvisionalSample sample : samples) {
			row = mInflater.inflate(R.layout.coc_sample_detail, null);
			// The SampleDetail constructor reads units for its adapter, so units must already be
			// set.
			SampleDetail sampleDetail = new SampleDetail(row);
			sampleDetail.setCocProvisionalSample(sample);
			sampleDetails.add(sampleDetail);
			table.addView(row);
            // black separator line between samples
            View view = new View(activity);
            view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 5));
            view.setBackgroundColor(Color.BLACK);
			table.addView(view);		
		}
	}
		
	/**
	 * serviceNum 1 targets the first analysis spinner and any other value targets the second.
	 * Positions in this adapter are later used as indexes into the services field, so the list
	 * passed here should be that same list.
	 */
	public void setupServiceSpinner(List<LabService> services, int serviceNum) {
		List<String> list = LabService.serviceNames(services);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				activity, 
				android.R.layout.simple_spinner_item, 
				list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (serviceNum == 1) {
			analysisSpinner1.setAdapter(dataAdapter);
		} else {
			analysisSpinner2.setAdapter(dataAdapter);
		}
	}

	/**
	 * Same targeting rule as setupServiceSpinner; getSamples indexes the selected service's
	 * turnarounds with this spinner's position, so the list must be that service's turnarounds.
	 */
	public void setupTatSpinner(List<Turnaround> turnarounds, int serviceNum) {
		List<String> list = Turnaround.turnaroundNames(turnarounds);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				activity, 
				android.R.layout.simple_spinner_item, 
				list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (serviceNum == 1) {
			turnaroundSpinner1.setAdapter(dataAdapter);
		} else {
			turnaroundSpinner2.setAdapter(dataAdapter);
		}
	}

	/**
	 * Returns null before any rows exist; otherwise builds fresh samples from the current widget
	 * state. Each spinner position is used directly as a list index, so every adapter must match
	 * services, turnarounds, properties and units.
	 */
	public List<CocProvisionalSample> getSamples() {
		if (sampleDetails == null) {
			return null;
		}
		// The shared services and turnarounds are resolved once and copied into every checked row.
		LabService service1 = services.get(analysisSpinner1.getSelectedItemPosition());
		LabService service2 = services.get(analysisSpinner2.getSelectedItemPosition());
		Turnaround tat1 = service1.getTurnarounds().get(turnaroundSpinner1.getSelectedItemPosition());
		Turnaround tat2 = service2.getTurnarounds().get(turnaroundSpinner2.getSelectedItemPosition());
		
		List<CocProvisionalSample> samples = new ArrayList<CocProvisionalSample>(sampleDetails.size());		
		for (SampleDetail detail : sampleDetails) {
			CocProvisionalSample sample = new CocProvisionalSample();
			samples.add(sample);
			sample.setSampleTypeId(sampleTypeId);
			// sampleId is the id read in setCocProvisionalSample, so a load-and-read round trip
			// keeps each row's provisional id.
			sample.setCocProvisionalSampleId(detail.sampleId);
			sample.setClientsId(detail.clientsId.getText().toString());
			sample.setSampleDescription(detail.description.getText().toString());
			sample.setProperty(properties.get(detail.property.getSelectedItemPosition()));
			sample.setMeasurement(detail.measurement.getText().toString());
			sample.setUnit(units.get(detail.unit.getSelectedItemPosition()));
			// notes holds the text last confirmed in that row's Notes dialog, or the loaded value
			// if none was confirmed.
			sample.setNotes(detail.notes);
			if (detail.analysis1.isChecked()) {
				sample.setService1(service1.getServiceName());
				sample.setServiceId1(service1.getServiceId());
				sample.setTat1(tat1.getName());
				sample.setTatId1(tat1.getTurnaroundId());
			} else {
				sample.setService1(null);
				sample.setServiceId1(null);
				sample.setTat1(null);
				sample.setTatId1(null);
			}
			if (detail.analysis2.isChecked()) {
				sample.setService2(service2.getServiceName());
				sample.setServiceId2(service2.getServiceId());
				sample.setTat2(tat2.getName());
				sample.setTatId2(tat2.getTurnaroundId());
			} else {
				sample.setService2(null);
				sample.setServiceId2(null);
				sample.setTat2(null);
				sample.setTatId2(null);
			}
		}
		return samples;
	}

	/**
	 * Widget holder for one table row, plus the row's sample id and notes text, which have no
	 * widget of their own.
	 */
	class SampleDetail {
		Integer sampleId;
		EditText clientsId;
		EditText description;
		Spinner property;
		EditText measurement;
		Spinner unit;
		CheckBox analysis1;
		CheckBox analysis2;
		Button notesButton;
		String notes; 
		
		
		SampleDetail(View row) {
			clientsId = (EditText) row.findViewById(R.id.clientsId);
			description = (EditText) row.findViewById(R.id.description);
			property = (Spinner) row.findViewById(R.id.property);
			measurement  = (EditText) row.findViewById(R.id.measurement);
			unit = (Spinner) row.findViewById(R.id.unit);
			analysis1 = (CheckBox) row.findViewById(R.id.analysis1);
			analysis2 = (CheckBox) row.findViewById(R.id.analysis2);
			// The unit adapter is backed by the outer units list as it stands when the row is
			// built.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					activity, 
					android.R.layout.simple_spinner_item, 
					units);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			unit.setAdapter(dataAdapter);
			notesButton = (Button)row.findViewById(R.id.notes);
			notesButton.setOnClickListener(notesClickListener());
			if (background == null) {
				background = clientsId.getBackground().getConstantState().newDrawable().mutate();
			}
			// an empty sample ID is highlighted in yellow
			clientsId.setBackgroundColor(Color.YELLOW);
			// setCocProvisionalSample runs after this listener is attached, so loaded text fires
			// afterTextChanged and a non-empty id gets its normal background back.
			clientsId.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().isEmpty()) {
						clientsId.setBackgroundColor(Color.YELLOW);
					} else {
						// A fresh mutated copy is made each time so rows never share one
						// Drawable's state.
						clientsId.setBackground(background.getConstantState().newDrawable().mutate());
					}
				}
			});
		}
		
		/**
		 * Null texts become empty strings, and a property or unit not found in its list selects
		 * position 0. A service box is ticked only for an id above zero, so 0 and null both leave
		 * it unticked.
		 */
		public void setCocProvisionalSample(CocProvisionalSample sample) {
			sampleId = sample.getCocProvisionalSampleId();
			clientsId.setText(safeString(sample.getClientsId()));
			description.setText(safeString(sample.getSampleDescription()));
			measurement.setText(safeString(sample.getMeasurement()));
			int i = properties.indexOf(sample.getProperty());
			property.setSelection(i < 0 ? 0 : i);
			i = units.indexOf(sample.getUnit());
			unit.setSelection(i < 0 ? 0 : i);
			notes = sample.getNotes();
			analysis1.setChecked(sample.getServiceId1() != null && sample.getServiceId1() > 0);
			analysis2.setChecked(sample.getServiceId2() != null && sample.getServiceId2() > 0);
		}

		/**
		 * Boolean fields tick only for the exact string "true"; Property and Unit take a list
		 * position as a decimal string, and a non-numeric value makes parseInt throw
		 * NumberFormatException. val.value() is called once per row, so a value that changes per
		 * call gives each row its own value.
		 */
		public void setField(CocServicesField field, CocServicesFieldValue val) {
			switch(field) {
			case Analysis1:
				analysis1.setChecked("true".equals(val.value()));
				break;
			case Analysis2:
				analysis2.setChecked("true".equals(val.value()));
				break;
			case Description:
				description.setText(val.value());
				break;
			case Measurement:
				measurement.setText(val.value());
				break;
			case SampleID:
				clientsId.setText(val.value());
				break;
			case Property:
				property.setSelection(Integer.parseInt(val.value()));
				break;
			case Unit:
				unit.setSelection(Integer.parseInt(val.value()));
				break;
			default:
				break;
			}
		}
		
		/**
		 * Opens a five-line editor seeded with the current notes; only OK stores the text back, so
		 * Cancel leaves notes unchanged.
		 */
		private View.OnClickListener notesClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					final EditText editText = new EditText(activity);
					editText.setLayoutParams(params);
					editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					editText.setText(notes);
					editText.setSingleLine(false);
					editText.setLines(5);
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
					editText.setGravity(Gravity.TOP | Gravity.LEFT);
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Notes")
					.setView(editText)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							notes = editText.getText().toString();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();					
				}
			};
		}
	}

	/**
	 * Rows are visited in table order, which fixes the order of value() calls for sequence fills.
	 * Called before addSamples, sampleDetails is still null and the loop throws.
	 */
	@Override
	public void updateAll(CocServicesField field, CocServicesFieldValue val) {
		for (SampleDetail detail : sampleDetails) {
			detail.setField(field, val);
		}
	}

	/**
	 * Linear search comparing int values; a null or missing id returns 0, the first service. For
	 * example, ids [3, 7, 9] with id 7 give 1.
	 */
	private int serviceIndexById(Integer id) {
		if (id == null) {
			return 0;
		}
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).getServiceId().intValue() == id.intValue()) { 
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Same rule as serviceIndexById: a null or unmatched id gives 0, the first turnaround in the
	 * given list.
	 */
	private int turnaroundIndexById(Integer id, List<Turnaround> turnarounds) {
		if (id == null) {
			return 0;
		}
		for (int i = 0; i < turnarounds.size(); i++) {
			if (turnarounds.get(i).getTurnaroundId().intValue() == id.intValue()) { 
				return i;
			}
		}
		return 0;
	}

	/**
	 * Lets setText receive an empty string in place of null.
	 */
	private String safeString(String string) {
		return (string==null) ? "" : string;
	}
}
