/*
 * Binds the widgets of a project form view to a CocProvisional record. The constructor looks up
 * every widget, links the clear checkbox to the weather spinners and installs date and time
 * pickers. setCocProvisional copies a record into the widgets, rebuilds the sample table and shows
 * or hides the form sections. getCocProvisional writes the widget values back into that same
 * object and returns it, so setCocProvisional has to run first. Click handling for buttons and
 * sample rows comes from outside through the set...ClickListener methods, which only store and
 * attach the handlers.
 */
package com.lordaren.labservem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CocProjectInfoFieldsManager {

    /**
     * weatherSelection turns a stored weather string into a spinner position by its index here, so
     * this order has to match the order of the items the weather spinners show; position 0,
     * "None", is what the clear checkbox resets to.
     */
    private static final List<String> WEATHER = Arrays.asList("None", "Light",
            "Moderate", "Heavy");

    /**
     * Sections that hideAll and showAll toggle together; each id must exist inside v, because
     * findViewById returns null for a missing id and the following setVisibility call would then
     * throw.
     */
    private final int LAYOUTS[] = { R.id.contactInfoLayout,
            R.id.weatherInfoLayout, R.id.weatherInfo2Layout,
            R.id.weatherInfo3Layout, R.id.editSampelsLayout, R.id.sampleTable,
            R.id.specialInstructionsLayout, R.id.reviewLayout };

    EditText projectIdEditText;
    EditText descriptionEditText;
    EditText poNumberEditText;
    EditText zipCodeEditText;
    EditText samplingDateEditText;
    EditText samplingTimeEditText;

    EditText sampledByEditText;

    CheckBox clearCheckbox;

    Spinner fogSpinner;
    Spinner rainSpinner;
    Spinner snowSpinner;
    Spinner windSpinner;

    EditText instructionsEditText;

    ImageView signatureView;
    EditText relinquishedByEditText;
    EditText relinquishedDateEditText;
    EditText relinquishedTimeEditText;

    Button editContactsButton;
    Button editSamplesButton;
    Button addSignatureButton;
    Button addCourierSignatureButton;
    Button previewButton;
    Button submitButton;

    Spinner resamplingReminderSpinner;

    TextView termsOfService;

    CheckBox acceptTerms;

    CheckBox saveAsTemplate;

    View.OnClickListener editContactClickListener;
    View.OnClickListener editSamplesClickListener;
    View.OnClickListener termsOfServiceClickListener;
    View.OnClickListener previewClickListener;
    View.OnClickListener submitClickListener;
    View.OnClickListener addSignatureClickListener;
    View.OnClickListener addCourierSignatureClickListener;

    View.OnClickListener editServicesClickListener;

    private Activity context;
    private View v;
    private CocProvisional cocProvisional;
    private LayoutInflater mInflater;

    /**
     * Used by the relinquished date and time callbacks; joined with a space these patterns give
     * "MM/dd/yyyy hh:mm a", the pattern the setup methods parse, so text written here can be read
     * back. For example 14:07 is written as "02:07 PM".
     */
    final SimpleDateFormat dateFmt = new SimpleDateFormat("MM/dd/yyyy");
    final SimpleDateFormat timeFmt = new SimpleDateFormat("hh:mm a");

    /**
     * v must hold every id looked up below. The two setup calls at the end run while
     * cocProvisional is still null, so both pairs of pickers start from the current date and time
     * until a record is loaded.
     */
    public CocProjectInfoFieldsManager(Activity context, View v) {
        this.context = context;
        this.v = v;
        mInflater = LayoutInflater.from(this.context);

        projectIdEditText = (EditText) this.v.findViewById(R.id.projectId);
        descriptionEditText = (EditText) this.v
                .findViewById(R.id.description);
        poNumberEditText = (EditText) this.v.findViewById(R.id.poNumber);
        zipCodeEditText = (EditText) this.v.findViewById(R.id.zipCode);

        samplingDateEditText = (EditText) this.v
                .findViewById(R.id.samplingDate);
        samplingTimeEditText = (EditText) this.v
                .findViewById(R.id.samplingTime);
        zipCodeEditText = (EditText) this.v.findViewById(R.id.zipCode);
        sampledByEditText = ((EditText) this.v.findViewById(R.id.sampledBy));

        clearCheckbox = (CheckBox) this.v.findViewById(R.id.clear);
        fogSpinner = (Spinner) this.v.findViewById(R.id.fog);
        rainSpinner = (Spinner) this.v.findViewById(R.id.rain);
        snowSpinner = (Spinner) this.v.findViewById(R.id.snow);
        windSpinner = (Spinner) this.v.findViewById(R.id.wind);
        // Checking clear resets fog, rain and snow to position 0, and wind is left as it is.
        // Resetting does not undo the check, because the shared item listener only reacts to
        // positions above 0.
        clearCheckbox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            fogSpinner.setSelection(0, true);
                            rainSpinner.setSelection(0, true);
                            snowSpinner.setSelection(0, true);
                        }
                    }
                });
        // Shared by fog, rain and snow only: choosing any level above "None" (position 1 to 3)
        // unchecks clear, while choosing position 0 leaves it alone. Together with the checkbox
        // listener above, this keeps clear and a nonzero level of these three from being shown
        // together.
        OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position > 0)
                    clearCheckbox.setChecked(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        fogSpinner.setOnItemSelectedListener(itemSelectedListener);
        rainSpinner.setOnItemSelectedListener(itemSelectedListener);
        snowSpinner.setOnItemSelectedListener(itemSelectedListener);

        instructionsEditText = (EditText) this.v
                .findViewById(R.id.specialInstructions);
        // The raw input type sets the text class without the multi-line flag, so the keyboard
        // offers a Done action instead of a newline key, while the view keeps the line wrapping
        // its layout gives it.
        instructionsEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        instructionsEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        signatureView = (ImageView) this.v.findViewById(R.id.signatureView);
        relinquishedByEditText = (EditText) this.v
                .findViewById(R.id.relinquishedBy);
        relinquishedDateEditText = (EditText) this.v
                .findViewById(R.id.relinquishedDate);
        relinquishedTimeEditText = (EditText) this.v
                .findViewById(R.id.relinquishedTime);

        relinquishedByEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        relinquishedDateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        relinquishedTimeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editContactsButton = (Button) this.v.findViewById(R.id.editContacts);
        editSamplesButton = (Button) this.v.findViewById(R.id.editSamples);
        addSignatureButton = (Button) this.v.findViewById(R.id.addSignature);
        addCourierSignatureButton = (Button) this.v.findViewById(R.id.addCourierSignature);
        previewButton = (Button) this.v.findViewById(R.id.previewButton);
        submitButton = (Button) this.v.findViewById(R.id.submitButton);

        resamplingReminderSpinner = (Spinner) this.v.findViewById(R.id.resamplingReminder);

        termsOfService = (TextView) this.v.findViewById(R.id.termsOfService);
        acceptTerms = (CheckBox) this.v.findViewById(R.id.acceptTerms);
        saveAsTemplate = (CheckBox) this.v.findViewById(R.id.saveAsTemplate);

        setupSamplingDateTime();
        setupRelinquishedDateTime();
    }

    public void setSaveAsTemplate(boolean clicked) {
        saveAsTemplate.setChecked(clicked);
    }

    /**
     * Base64.DEFAULT decoding throws IllegalArgumentException on malformed input, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
     * callers of this method can get either outcome.
     */
    public static Bitmap decode(String str) {
        byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public void setSignatureImage(String img) {
        signatureView.setImageBitmap(decode(img));
    }

    /**
     * Trimming makes a name made only of spaces count as missing.
     */
    public boolean hasRelinquishedBy() {
        return !relinquishedByEditText.getText().toString().trim().isEmpty();
    }

    /**
     * True only when both the date and the time have non-blank text; a date with a time of "  "
     * gives false.
     */
    public boolean hasRelinquishedDate() {
        return !relinquishedDateEditText.getText().toString().trim().isEmpty() &&
                !relinquishedTimeEditText.getText().toString().trim().isEmpty();
    }

    /**
     * getSelectedItem returns null when the spinner has no selected item, so this needs the
     * spinner to have items before it is called.
     */
    public String getResamplingReminder() {
        return resamplingReminderSpinner.getSelectedItem().toString();
    }

    /**
     * Any id of 0 hides every section in LAYOUTS and any other id shows them. The record is kept
     * as the object that getCocProvisional later fills in and returns.
     */
    public void setCocProvisional(CocProvisional cocProvisional) {
        this.cocProvisional = cocProvisional;

        if (cocProvisional.getCocProvisionalId() == 0)
            hideAll();
        else
            showAll();

        projectIdEditText.setText(cocProvisional.getClientsId());

        descriptionEditText.setText(cocProvisional.getProjectDescription());
        poNumberEditText.setText(cocProvisional.getPoNumber());

        zipCodeEditText.setText(cocProvisional.getZipCode());
        samplingDateEditText.setText(cocProvisional.getSamplingDate());
        samplingTimeEditText.setText(cocProvisional.getSamplingTime());

        zipCodeEditText.setText(cocProvisional.getZipCode());
        ((TextView) v.findViewById(R.id.account)).setText(cocProvisional
                .getAccountName());

        // Three fixed slots filled in order: with two contacts, contact3 is blanked, and contacts
        // past the third are not shown. getCocContacts must not return null, since size() is
        // called on it.
        int[] contactIds = { R.id.contact1, R.id.contact2, R.id.contact3 };
        List<CocContact> cocContacts = cocProvisional.getCocContacts();
        for (int i = 0; i < contactIds.length; ++i)
            ((TextView) v.findViewById(contactIds[i])).setText(
                    i < cocContacts.size() ? cocContacts.get(i)
                            .getFirstLastName() : "");

        ((TextView) v.findViewById(R.id.address1)).setText(cocProvisional
                .getBillingAddress());

        sampledByEditText.setText(cocProvisional.getSampledBy());

        // Set before the spinners below; if a spinner then reports a position above 0, the shared
        // item listener unchecks clear again.
        clearCheckbox.setChecked(cocProvisional.getWeatherClear());

        // A stored value that is not in WEATHER, including null or a different case such as
        // "heavy", falls back to position 0.
        fogSpinner.setSelection(weatherSelection(cocProvisional.getWeatherFog()));
        rainSpinner
                .setSelection(weatherSelection(cocProvisional.getWeatherRain()));
        snowSpinner
                .setSelection(weatherSelection(cocProvisional.getWeatherSnow()));
        windSpinner
                .setSelection(weatherSelection(cocProvisional.getWeatherWind()));

        // Emptying the table first means calling setCocProvisional again replaces the rows instead
        // of adding a second set.
        TableLayout sampleTable = ((TableLayout) v.findViewById(R.id.sampleTable));
        sampleTable.removeAllViews();

        List<CocSampleSummary> cocSampleSummaries = cocProvisional
                .getSampleSummaryList();
        // A null summary list leaves the table empty.
        if (cocSampleSummaries != null) {
            for (CocSampleSummary cocSampleSummary : cocSampleSummaries) {
                // Builds the first column from count and type, for example count 3 and type "Soil"
                // give "3 Soil".
                String sampleType = String.format("%d %s",
                        cocSampleSummary.getCount(),
                        cocSampleSummary.getSampleType());
                String service1 = cocSampleSummary.getService1();
                String turnaround1 = cocSampleSummary.getTurnaround1();
                String service2 = cocSampleSummary.getService2();
                String turnaround2 = cocSampleSummary.getTurnaround2();
                // Compacts the two service slots: with no services the row shows "(no services)"
                // and blanks. With service1 empty but a second service present, for example
                // service2 "X" with turnaround "5 day", X and 5 day move into the first columns
                // and the second pair is blanked. service1 must not be null when hasServices is
                // true, since length() is called on it.
                if (!cocSampleSummary.hasServices()) {
                    service1 = "(no services)";
                    turnaround1 = "";
                    service2 = "";
                    turnaround2 = "";
                } else if (service1.length() == 0) {
                    service1 = new String(service2);
                    turnaround1 = new String(turnaround2);
                    service2 = "";
                    turnaround2 = "";
                }
                // Inflating with a null parent means the layout_* attributes on the row's root
                // element are not applied when it is inflated; the row is added to the table
                // below.
                View row = mInflater.inflate(R.layout.coc_sample_row, null);
                ((TextView) row.findViewById(R.id.sampleType))
                        .setText(sampleType);
                ((TextView) row.findViewById(R.id.service1)).setText(service1);
                ((TextView) row.findViewById(R.id.turnaround1))
                        .setText(turnaround1);
                ((TextView) row.findViewById(R.id.service2)).setText(service2);
                ((TextView) row.findViewById(R.id.turnaround2))
                        .setText(turnaround2);
                // Both tags use string resource ids as keys, as setTag(int, Object) requires
                // resource ids. They let the row click handler read the sample type and its id
                // from the clicked view. getSampleTypeId must not be null, since toString() is
                // called on it.
                row.setTag(R.string.sampleType, cocSampleSummary.getSampleType());
                row.setTag(R.string.sampleTypeId, cocSampleSummary.getSampleTypeId().toString());

                sampleTable.addView(row);
                // Rows only get the handler if setEditServicesClickListener ran before this call;
                // setting it later affects rows only after the next setCocProvisional.
                if (editServicesClickListener != null)
                    row.setOnClickListener(editServicesClickListener);
            }
        }
        instructionsEditText.setText(cocProvisional.getInstructions());
        // Running the setup again seeds the pickers from the loaded record. Each run installs new
        // click listeners on the date and time fields, replacing the ones from the previous run.
        setupSamplingDateTime();
        setupRelinquishedDateTime();
    }

    /**
     * Writes every widget value into the object passed to setCocProvisional, changing it in place,
     * and returns that same object; before any setCocProvisional call, cocProvisional is null and
     * the first setter call throws.
     */
    public CocProvisional getCocProvisional() {
        cocProvisional.setClientsId(projectIdEditText.getText().toString());
        cocProvisional.setProjectDescription(descriptionEditText.getText()
                .toString());
        cocProvisional.setPoNumber(poNumberEditText.getText().toString());
        cocProvisional.setZipCode(zipCodeEditText.getText().toString());

        cocProvisional.setSamplingDate(samplingDateEditText.getText()
                .toString());
        cocProvisional.setSamplingTime(samplingTimeEditText.getText()
                .toString());

        if (sampledByEditText != null)
            cocProvisional.setSampledBy(sampledByEditText.getText().toString());

        if (clearCheckbox != null) {
            cocProvisional.setWeatherClear(clearCheckbox.isChecked());
            // Weather is stored as the spinner's item text, which setCocProvisional maps back to a
            // position through WEATHER, so the item text has to match those strings for the value
            // to survive a save and reload.
            cocProvisional.setWeatherFog(fogSpinner.getSelectedItem()
                    .toString());
            cocProvisional.setWeatherRain(rainSpinner.getSelectedItem()
                    .toString());
            cocProvisional.setWeatherSnow(snowSpinner.getSelectedItem()
                    .toString());
            cocProvisional.setWeatherWind(windSpinner.getSelectedItem()
                    .toString());
        }

        if (instructionsEditText != null)
            cocProvisional.setInstructions(instructionsEditText.getText()
                    .toString());

        if (relinquishedByEditText != null) {
            cocProvisional.setRelinquishedBy(relinquishedByEditText.getText()
                    .toString());
            cocProvisional.setRelinquishedDate(relinquishedDateEditText
                    .getText().toString());
            cocProvisional.setRelinquishedTime(relinquishedTimeEditText
                    .getText().toString());
        }

        return cocProvisional;
    }

    /**
     * GONE also removes the sections from layout, so the remaining content closes up instead of
     * leaving blank space.
     */
    private void hideAll() {
        for (int id : LAYOUTS)
            v.findViewById(id).setVisibility(View.GONE);
    }

    private void showAll() {
        for (int id : LAYOUTS)
            v.findViewById(id).setVisibility(View.VISIBLE);
    }

    /**
     * One Calendar is shared by the date and time callbacks below, so picking a date keeps the
     * time already chosen and picking a time keeps the date. Each open of a dialog also starts
     * from the last value picked.
     */
    private void setupSamplingDateTime() {
        if (samplingDateEditText == null)
            return;

        final Calendar calendar = Calendar.getInstance();

        // Captured before any parsing so the date-only branch below can keep the current time of
        // day.
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = calendar.get(Calendar.MINUTE);

        final SimpleDateFormat dateFmt = new SimpleDateFormat("MM/dd/yyyy");
        final SimpleDateFormat timeFmt = new SimpleDateFormat("hh:mm a");

        try {
            // cocProvisional is only set by setCocProvisional, which runs this again, so from the
            // constructor both branches are skipped and the pickers start from the current date
            // and time.
            if (cocProvisional != null
                    && cocProvisional.getSamplingTime() != null
                    && cocProvisional.getSamplingTime().length() > 0) {
                // Joins the stored date and time with a space and parses them with the combined
                // pattern. A null date becomes the text "null" and fails to parse; the exception
                // is logged and the calendar stays at the current moment.
                SimpleDateFormat d = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                calendar.setTime(d.parse(String.format("%s %s",
                        cocProvisional.getSamplingDate(),
                        cocProvisional.getSamplingTime())));
            } else if (cocProvisional != null
                    && cocProvisional.getSamplingDate() != null) {
                SimpleDateFormat d = new SimpleDateFormat("MM/dd/yyyy");
                calendar.setTime(d
                        .parse(cocProvisional.getSamplingDate()));
                // With a date but no time, the picker opens on the stored date at the current
                // time, for example 14:07 if that is the time now. An empty date string fails to
                // parse and is logged, leaving the current date and time.
                calendar.set(Calendar.HOUR_OF_DAY, currentHour);
                calendar.set(Calendar.MINUTE, currentMinute);
            }
        } catch (Exception e) {
            Log.e("date", "Exception", e);
        }

        // Writes the chosen date into the shared calendar so the next open of either dialog
        // reflects it, then formats the field with this method's local MM/dd/yyyy pattern.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                samplingDateEditText
                        .setText(dateFmt.format(calendar.getTime()));
            }

        };

        samplingDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // DatePickerDialog takes a zero-based month, as Calendar.MONTH is, so the value
                // passes through unchanged.
                new DatePickerDialog(context, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Updates only the hour and minute of the shared calendar and shows them as hh:mm a, for
        // example 9:05 gives "09:05 AM".
        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                samplingTimeEditText
                        .setText(timeFmt.format(calendar.getTime()));
            }
        };

        samplingTimeEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The false argument asks for a 12-hour picker, matching the hh:mm a text written
                // to the field.
                new TimePickerDialog(context, time, calendar
                        .get(Calendar.HOUR_OF_DAY), calendar
                        .get(Calendar.MINUTE), false).show();
            }
        });

    }

    /**
     * Same pattern as the sampling pickers, but with no date-only case. Any exception here,
     * including the one raised when cocProvisional is still null during construction or when the
     * stored text does not parse, is caught silently and leaves the calendar at the current
     * moment. The callbacks format through the dateFmt and timeFmt fields.
     */
    private void setupRelinquishedDateTime() {
        if (relinquishedDateEditText == null)
            return;

        final Calendar calendar = Calendar.getInstance();

        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = calendar.get(Calendar.MINUTE);

        try {
            SimpleDateFormat d = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            calendar.setTime(d.parse(String.format("%s %s",
                    cocProvisional.getRelinquishedDate(),
                    cocProvisional.getRelinquishedTime())));
        } catch (Exception e) {
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // The shared calendar keeps any time already picked, so choosing a date after a
                // time keeps both.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                relinquishedDateEditText.setText(dateFmt.format(calendar
                        .getTime()));
            }

        };

        relinquishedDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DatePickerDialog(context, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute change here, so a date chosen earlier in the date
                // dialog is kept.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                relinquishedTimeEditText
                        .setText(timeFmt.format(calendar.getTime()));
            }
        };

        relinquishedTimeEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new TimePickerDialog(context, time, calendar
                        .get(Calendar.HOUR_OF_DAY), calendar
                        .get(Calendar.MINUTE), false).show();
            }
        });

    }

    /**
     * indexOf compares with equals, so "Heavy" gives 3, while an unknown or null value gives -1
     * and is mapped to 0, "None".
     */
    private int weatherSelection(String value) {
        int index = WEATHER.indexOf(value);
        return index < 0 ? 0 : index;
    }

    /**
     * Fills the spinner from R.array.weather_array using the platform's simple spinner item and
     * dropdown layouts.
     */
    private void populateSpinner(Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.weather_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Each of these setters keeps the handler in a field and attaches it right away. A view holds
     * one click listener, so calling a setter again replaces the previous handler.
     */
    public void setEditSamplesClickListener(
            OnClickListener editSamplesClickListener) {
        this.editSamplesClickListener = editSamplesClickListener;
        if (editSamplesButton != null)
            editSamplesButton.setOnClickListener(editSamplesClickListener);
    }

    /**
     * Unlike the button setters, this attaches without a null check, so termsOfService must exist
     * in v.
     */
    public void setTermsOfServiceClickListener(
            OnClickListener termsOfServiceClickListener) {
        this.termsOfServiceClickListener = termsOfServiceClickListener;
        termsOfService.setOnClickListener(termsOfServiceClickListener);
    }

    public void setPreviewClickListener(OnClickListener previewClickListener) {
        this.previewClickListener = previewClickListener;
        if (previewButton != null)
            previewButton.setOnClickListener(previewClickListener);
    }

    public void setSubmitClickListener(OnClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
        if (submitButton != null)
            submitButton.setOnClickListener(submitClickListener);
    }

    public void setEditContactClickListener(
            OnClickListener editContactClickListener) {
        this.editContactClickListener = editContactClickListener;
        if (editContactsButton != null)
            editContactsButton.setOnClickListener(editContactClickListener);
    }

    public void setAddSignatureClickListener(
            OnClickListener addSignatureClickListener) {
        this.addSignatureClickListener = addSignatureClickListener;
        if (addSignatureButton != null)
            addSignatureButton.setOnClickListener(addSignatureClickListener);
    }

    public void setAddCourierSignatureClickListener(
            OnClickListener addCourierSignatureClickListener) {
        this.addCourierSignatureClickListener = addCourierSignatureClickListener;
        if (addCourierSignatureButton != null)
            addCourierSignatureButton.setOnClickListener(addCourierSignatureClickListener);
    }

    /**
     * Only stored; setCocProvisional attaches it to each sample row it builds, so it has to be set
     * before records are loaded.
     */
    public void setEditServicesClickListener(
            OnClickListener editServicesClickListener) {
        this.editServicesClickListener = editServicesClickListener;
    }
}
