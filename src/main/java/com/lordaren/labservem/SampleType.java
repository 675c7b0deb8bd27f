/*
 * Holds one sample type with a user-editable count, plus the drawable shown for it. Instances are
 * built from a JSON dictionary or copied without their count. The count is then adjusted through
 * increment and decrement, and toMap writes the type back out. A static table maps known type ids
 * to drawable resources once, at class load.
 */
package com.lordaren.labservem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class SampleType implements Serializable {
	private Integer typeId;
	private String name;
	private String category;
	private String code;
	/**
	 * Drawable resource id; 0 means the type has no image.
	 */
	private int imageFile;
	private String typeDescription;
	/**
	 * Null means no count has been set; countString and toMap both report it as 0.
	 */
	private Integer count;
	
	// sample type id -> drawable resource (0 = no image)
	private static final int[][] SAMPLE_TYPE_IMAGES = {
        {35, R.drawable.type_003_3050_00_sm},
        {47, R.drawable.type_003_3093_00_sm},
        {40, R.drawable.type_003_2024_00_sm},
        {41, 0},
        {49, R.drawable.type_spore_trap_cassettes},
        {33, R.drawable.type_003_2078_00_sm},
        {37, R.drawable.type_003_3185_00_sm},
        {4, 0},
        {6, 0},
        {48, 0},
        {10, 0},
        {45, 0},
        {46, 0},
        {13, 0},
        {11, R.drawable.type_012_3393_00_sm},
        {12, 0},
        {14, R.drawable.type_021_2191_00_sm},
        {2, R.drawable.type_andersen_sample},
        {25, R.drawable.type_012_3347_00_sm},
        {43, R.drawable.type_buck_bioculture},
        {5, R.drawable.type_mea_contact},
        {16, R.drawable.type_rcs_sample},
        {27, R.drawable.type_sas_sample}
    };
    
    /**
     * Filled once in the static block. Ids listed with 0 and ids absent from the table both end up
     * with no image.
     */
    private static final Map<Integer, Integer> SAMPLE_TYPE_IMAGE_MAP = new HashMap<Integer, Integer>();
    static {
        for (int[] i: SAMPLE_TYPE_IMAGES) {
            SAMPLE_TYPE_IMAGE_MAP.put(i[0], i[1]);
        }
    }
    
	/*
	 * setters
	 */
	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setCode(String code) {
	  this.code = code;
	}
	
	public void setImageFile(int imageFile) {
	  this.imageFile = imageFile;
	}
	
	public void setTypeDescription(String typeDescription) {
	  this.typeDescription = typeDescription;
	}
	
	public void setCount(Integer count) {
	  this.count = count;
	}
	
	/*
	 * getters
	 */
	public Integer getTypeId() {
		return this.typeId;
	}
	
	public String getName() {
	  return this.name;
	}
	
	public String getCategory() {
	  return this.category;
	}
	
	public String getCode() {
	  return this.code;
	}
	
	public int getImageFile() {
	  return this.imageFile;
	}
	
	public String getTypeDescription() {
	  return this.typeDescription;
	}
	
	public Integer getCount() {
	  return this.count;
	}
	
	/*
	 * Public Methods
	 */
	public SampleType() { }
	
	/**
	 * Copies every field except count, which is reset to null so hasCount is false on the copy;
	 * typeId must be non-null or the unboxing throws.
	 */
	public SampleType(SampleType sampleType) {
		this.typeId = new Integer(sampleType.typeId.intValue());
		this.name = (sampleType.name != null) ? new String(sampleType.name) : null;
		this.category = (sampleType.category != null) ? new String(sampleType.category) : null;
		this.code = (sampleType.code != null) ? new String(sampleType.code) : null;
		this.imageFile = sampleType.imageFile;
		this.typeDescription = (sampleType.typeDescription != null) ? new String(sampleType.typeDescription) : null;
		this.count = null;
	}
	
	public SampleType(int id, String cat, String n, int imgFile) {
		this.typeId = id;
		this.category = cat;
		this.name = n;
		this.imageFile = imgFile;
	}
	
	public String countString() {
		return (this.count != null) ? this.count.toString() : "0";
	}
	
	public boolean hasCount() {
		// Only a positive count qualifies, so null, 0 and negative values all give false.
		return (this.count != null && this.count > 0);
	}
	
	public int increment() {
		// A null count becomes 1; otherwise it grows by one, e.g. 2 becomes 3.
		this.count = (null == this.count) ? Integer.valueOf(1) : this.count + 1;
		return this.count;
	}
	
	public int decrement() {
		// Floors at 0: null or any value at or below 0 becomes 0, and 1 becomes 0.
		this.count = (null == this.count || 0 >= this.count) ? 0 : this.count - 1;
		return this.count;
	}
	
	public static SampleType initFromDictionary(JSONObject dict) {
		SampleType sampleType = new SampleType();
		// typeId and count arrive as strings; a missing or non-numeric value makes Integer.valueOf
		// throw, so the dictionary must carry both.
		sampleType.typeId = Integer.valueOf((String) dict.get("typeId"));
		sampleType.name = (String) dict.get("name");
		sampleType.category = (String) dict.get("category");
		sampleType.code = (String) dict.get("code");
		sampleType.typeDescription = (String) dict.get("typeDescription");
		sampleType.count = Integer.valueOf((String) dict.get("count"));
		Integer i = SAMPLE_TYPE_IMAGE_MAP.get(sampleType.typeId);
		if (null != i)
			sampleType.imageFile = i.intValue();
		else
			sampleType.imageFile = 0;
		
		return sampleType;
	}
	
	public Map<String, Object> toMap() {
		Map<String, Object> dict = new HashMap<String, Object>();
		// The id is written under "id", not the "typeId" key that initFromDictionary reads, and a
		// null count is written as "0".
		dict.put("id", (null != this.typeId) ? this.typeId.toString() : "0");
		dict.put("name", this.name);
		dict.put("category", this.category);
		dict.put("code", this.code);
		dict.put("typeDescription", this.typeDescription);
		dict.put("count", (null != this.count) ? this.count.toString() : "0");
		
		return dict;
	}
}
