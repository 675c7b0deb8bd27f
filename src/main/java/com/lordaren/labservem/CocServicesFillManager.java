/*
 * Wires four bulk-fill buttons in a sample form to dialogs that push one value into every sample
 * row through a CocServicesFieldsInterface. Each dialog's OK button, or a tap in the unit list,
 * calls manager.updateAll with a CocServicesFieldValue whose value() is evaluated once per row.
 * This lets the sample ID fill give each row a rising number while the other fills return the same
 * text to all. The unit list shows the units array supplied by setUnits.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

public class CocServicesFillManager {
	Activity activity;
	View view;
	CocServicesFieldsInterface manager;
	Button fillSampleIdButton;
	Button fillMeasurementButton;
	Button fillDescriptionButton;
	Button fillUnitButton;
	/**
	 * Labels for the unit fill list; their positions are sent as spinner indexes, so their order
	 * must match the rows' unit list.
	 */
	String units[];
	/**
	 * Next number for the sample ID fill; set from the dialog on each OK and advanced once per
	 * row.
	 */
	private int start_at = 0;
	View.OnClickListener fillSampleIdClickListener;
	View.OnClickListener fillMeasurementClickListener;
	View.OnClickListener fillDescriptionClickListener;
	View.OnClickListener fillUnitClickListener;

	/**
	 * Looks up the four buttons in view and attaches a new listener to each; every fill goes
	 * through manager.
	 */
	public CocServicesFillManager(Activity activity, View view, CocServicesFieldsInterface manager) {
		this.activity = activity;
		this.view= view;
		this.manager = manager;
		fillSampleIdButton = (Button)view.findViewById(R.id.fillSampleId);
		fillMeasurementButton = (Button)view.findViewById(R.id.fillMeasurement);
		fillDescriptionButton = (Button)view.findViewById(R.id.fillDescription);
		fillUnitButton = (Button)view.findViewById(R.id.fillUnit);
		fillSampleIdButton.setOnClickListener(getFillSampleIdClickListener());
		fillMeasurementButton.setOnClickListener(getFillMeasurementClickListener());
		fillDescriptionButton.setOnClickListener(getFillDescriptionClickListener());
		fillUnitButton.setOnClickListener(getFillUnitClickListener());
	}

	/**
	 * toArray copies the list into a new array, so later changes to the list are not seen.
	 */
	public void setUnits(List<String> units) {
		this.units = units.toArray(new String[units.size()]);
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to it show in the unit dialog.
	 */
	public void setUnits(String[] units) {
		this.units = units;
	}
	View.OnClickListener getFillSampleIdClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText prefix = new EditText(activity);
				prefix.setLayoutParams(params);
				prefix.setHint("Prefix");
				prefix.setImeOptions(EditorInfo.IME_ACTION_DONE);
				prefix.setSingleLine();
				layout.addView(prefix);
				final EditText startAt = new EditText(activity);
				startAt.setLayoutParams(params);
				startAt.setHint("Start number, default '1'");
				startAt.setInputType(InputType.TYPE_CLASS_NUMBER);
				layout.addView(startAt);
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Auto fill Sample ID")
				.setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final String prefixString = prefix.getText().toString();
						String startAtString = startAt.getText().toString();
						// An empty start number means 1; a number too large for int fills nothing.
						if (startAtString.length() == 0) {
							startAtString = "1";
						}
						try {
							start_at = Integer.parseInt(startAtString);
						} catch (NumberFormatException e) {
							return;
						}
						// each sample gets the prefix followed by the next number in sequence
						manager.updateAll(CocServicesField.SampleID, new CocServicesFieldValue(){
							@Override
							public String value() {
								// Post-increment returns the current number, then advances it. For
								// example, prefix "S-" and start 3 over three rows give S-3, S-4,
								// S-5, leaving start_at at 6.
								return (String.format("%s%d", prefixString, start_at++));
							}							
						});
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

	/**
	 * The field accepts number input; the same text is read from it on every value() call and goes
	 * to each row.
	 */
	View.OnClickListener getFillMeasurementClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				final EditText measurement = new EditText(activity);
				measurement.setLayoutParams(params);
				measurement.setHint("Measurement");
				measurement.setInputType(InputType.TYPE_CLASS_NUMBER);
				measurement.setImeOptions(EditorInfo.IME_ACTION_DONE);
				measurement.setSingleLine();
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Auto fill Measurement")
				.setView(measurement)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// An empty field still fills every row, with an empty measurement.
						manager.updateAll(CocServicesField.Measurement, new CocServicesFieldValue(){
							@Override
							public String value() {
								return (measurement.getText().toString());
							}							
						});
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

	/**
	 * Free-text field; OK writes the same text into every row's description, even when empty.
	 */
	View.OnClickListener getFillDescriptionClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				final EditText description = new EditText(activity);
				description.setLayoutParams(params);
				description.setHint("Description");
				description.setImeOptions(EditorInfo.IME_ACTION_DONE);
				description.setSingleLine();
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Auto fill Description")
				.setView(description)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						manager.updateAll(CocServicesField.Description, new CocServicesFieldValue(){
							@Override
							public String value() {
								return (description.getText().toString());
							}							
						});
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

	/**
	 * Shows units as a tappable list; tapping an item closes the dialog and fills every row at
	 * once, with no OK step.
	 */
	View.OnClickListener getFillUnitClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Auto fill Unit")
				.setItems(units, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						// the chosen list position is passed on as the unit spinner index
						manager.updateAll(CocServicesField.Unit, new CocServicesFieldValue(){
							@Override
							public String value() {
								// For example, tapping the third unit sends "2", which setField
								// parses as spinner position 2.
								return (String.valueOf(which));
							}							
						});
					}
				})
				.show();
			}
	   };
	}
}
