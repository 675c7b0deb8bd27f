/*
 * Builds a fixed table of contents for the pocket guide as a list of prebuilt row views: for each
 * section, a header row followed by one row per chapter entry. All views are inflated once, when
 * the adapter is created with a Context. Two lists share positions index for index: viewList holds
 * the row views, and chapterNames holds the raw "file|title" entry at the same index, or null for
 * a header. positionList records the index of each header. Rows can be selected only where a
 * chapter entry exists, and getItem hands that raw entry string to the click handler.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PocketGuideAdapter extends BaseAdapter implements SectionIndexer {
	
	List<Object> sectionList;
	/**
	 * Aligned with viewList; a null at an index marks a header row, which isEnabled and getItem
	 * rely on.
	 */
	List<String> chapterNames;
	/**
	 * Index in viewList of each section header; for example 0 for the first section and 8 for the
	 * second, because the seven chapters of the first section fill positions 1 to 7.
	 */
	List<Integer> positionList;
	List<View> viewList;

	/**
	 * Set only by the Context constructor, and both row builders need it, so it must be assigned
	 * before load runs.
	 */
	private LayoutInflater mInflater;
	
	public PocketGuideAdapter() {
		
	}

	public PocketGuideAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
		// load comes after mInflater is set because building every row inflates a layout.
		load();
	}

	/**
	 * Walks sections and sectionNames together by index, so both arrays must have the same length
	 * and order. Each pass appends a header view with a null entry, records the header's position,
	 * then appends each chapter's entry and row. The capacities passed to the lists are only
	 * starting sizes, and the lists grow if more entries are added.
	 */
	private void load() {
		chapterNames = new ArrayList<String>(58);
		viewList = new ArrayList<View>(58);
		positionList = new ArrayList<Integer>(7);
		for (int i = 0; i < sections.length; i++) {
			viewList.add(makeHeader(sectionNames[i]));
			// The null keeps chapterNames the same length as viewList, so a header position maps
			// to no chapter.
			chapterNames.add(null);
			positionList.add(viewList.size() - 1);
			for (String chapterTitle : sections[i]) {
				chapterNames.add(chapterTitle);
				viewList.add(makeChapterRow(chapterTitle));
			}
		}
	}
	
	protected View makeHeader(String sectionName) {
		// The header is inflated with no parent because the view is stored and later returned as
		// is from getView.
		View header =  mInflater.inflate(R.layout.project_list_header, null);
		((TextView) header.findViewById(R.id.header)).setText(sectionName);
		return header;
	}

	protected View makeChapterRow(String chapterTitle) {
		// Only the display title is shown. For "043Dust|Dust Sampling" the '|' is at index 7, so
		// the row reads "Dust Sampling". An entry with no '|', or with '|' at index 0, is shown
		// whole.
		int pos = chapterTitle.indexOf('|');
		if (pos > 0)
			chapterTitle = chapterTitle.substring(pos+1);
		View row = mInflater.inflate(R.layout.generic_row, null);
		((TextView) row.findViewById(R.id.data)).setText(chapterTitle);
		return row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position, so header rows stay
		// unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Position 0 is always the first header. Positions past the end, and those holding a null
		// entry, are headers or out of range, so they are disabled.
		return ((position > 0) && (position < chapterNames.size()) && (chapterNames.get(position) != null));
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null, which the click handler treats as nothing to open.
		if (position >= chapterNames.size()) {
			return null;
		}
		return chapterNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each position always gets its own stored row and no view is
		// rebound.
		return viewList.get(position);
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Each entry is "name|display title". The part before '|' names an HTML file under the app's
	 * assets, or is a full https URL that is loaded directly.
	 */
	String [] section1 = {
		"002CopyrightAndDisclaimer|Copyright and Disclaimer",
		"005About|Overview",
		"007QualityAssurance|Quality Assurance",
		"https://www.labservice.example/s/services/quality.html|Accreditations and State Licenses",
		"011DrMorgan|Meet Dr. Morgan",
		"012EnvironmentalReporter|The Environmental Reporter",
		"013Products|Eurofins LordaRen P&K Products Division"
	};

	String [] section2 = {
		"015TenThingsAboutMold|Ten Things Your Clients Should Know About Mold",
		"016MoldResources|Mold and IAQ Resources",
		"017EpaGuidelines|EPA Guidelines",
		"022TypicalOutdoorSporeLevels|Typical Outdoor Spore Levels (U.S. & Canada)",
		"035aOverviewOfSamplingMold|Overview of Sampling for Mold",
		"035bAnalysisVsSampleType|Analysis vs. Sample Type",
		"037SporeTrapAirSampling|Spore Trap (Non-culturable) Air Sampling",
		"039AndersonOrBioCassette|Anderson or BioCassette (Culturable) Air Sampling",
		"041Surface|Surface (Tape, Swab, Bulk, or Wipe) Sampling",
		"043Dust|Dust Sampling",
		"044DataInterpretation|Data Interpretation Overview",
		"045QuantitatveMethods|Quantitative Methods for Mold Data Intrepretation",
		"049EffectsOfDailyLiving|Effects of Daily Living Activities on Indoor Spore Aerosols  ",
		"051OtherCommonParticles|Other Common Particles Collected in the Air",
		"053Allergen|Allergen (Dust) Sampling - Dust Mites, Cockroach, Cat and Dog"
	};

	String [] section3 = {
		"055Legionella|Legionella (Water or Swab) Sampling",
		"056Coliform|Coliform Screen with E.coli Sampling",
		"057Sewage|Sewage Assessment / Clearance Sampling",
		"058Bacteriological|Standard Bacteriological Sampling Protocols"
	};

	String [] section4 = {
		"061PCR|PCR Analysis",
		"065Ermi|ERMI",
		"073Psa|PSA Analysis",
		"075Soot|Soot Analysis",
		"077Unknown|Unknown Material Identification",
		"079Usp|USP <797> Analysis"
	};

	String [] section5 = {
		"087aAsbestosGeneralInformation|Asbestos General Information",
		"087bAsbestosFacts|Facts",
		"088cAsbestosHealthEffects|Health Effects",
		"088dAsbestosRegulation|Regulation",
		"089aAsbestosRegulatoryLimits|Regulatory Limits",
		"089bAsbestosContaingMaterials|Suspect Asbestos Containing Material",
		"093AsbestosAirSampling|Air Sampling",
		"095AsbestosBulkSampling|Bulk Sampling",
		"099AsbestosInspectionChecklist|Inspection Report Compliance Checklist",
		"100AsbestosAcronyms|Common Acronyms",
		"101AsbestosContacts|Contacts and Resources",
	};

	String [] section6 = {
		"102HygieneAbout|About Eurofins TestAmerica Industrial Hygiene"
	};

	String [] section7 = {
		"118ResourcesEnvironmental|Environmental Resources",
		"125EPARegions|US EPA Regions",
		"126NationalOrgnizations|National Organizations",
		"128Glossary|Glossary",
	};
		
	/**
	 * The order must match sectionNames, because load pairs the two arrays by index.
	 */
	String [][] sections = {
		section1,
		section2,
		section3,
		section4,
		section5,
		section6,
		section7
	};

	/**
	 * One header label for each entry of sections, in the same order.
	 */
	String [] sectionNames = {
		"About Eurofins LordaRen P&K",
		"Mold and Allergens",
		"Bacteria",
		"Specialty Services",
		"Asbestos",
		"Eurofins TestAmerica Industrial Hygiene",
		"Resources"
	};
}
