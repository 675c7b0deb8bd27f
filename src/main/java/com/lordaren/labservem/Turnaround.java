/*
 * Holds a turnaround id and name, built from a string-keyed map and reducible to a list of names.
 */
package com.lordaren.labservem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Turnaround {

	private Integer turnaroundId;
	private String name;
	
	
	public void setTurnaroundId(Integer turnaroundId) {
		this.turnaroundId = turnaroundId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getTurnaroundId() {
		return turnaroundId;
	}
	public String getName() {
		return name;
	}
	/**
	 * Expects the id as a String; a missing id leaves it null, a non-numeric one throws
	 * NumberFormatException, and a non-String value throws ClassCastException.
	 */
	public static Turnaround initFromDictionary(Map<String, Object> dic) {
		Turnaround turnaround = new Turnaround();
		String turnaroundId = (String)dic.get("turnaroundId");
		if(turnaroundId != null){
			turnaround.turnaroundId = Integer.valueOf(turnaroundId);
		}
		turnaround.name = (String) dic.get("name");
		return turnaround;
	}
	
	/**
	 * Keeps input order, and null names are kept.
	 */
	public static List<String> turnaroundNames(List<Turnaround> turnarounds){
		List<String> list = new ArrayList<String>();
		for(Turnaround turnaround : turnarounds){
			list.add(turnaround.getName());
		}
		return list;
	}
}
