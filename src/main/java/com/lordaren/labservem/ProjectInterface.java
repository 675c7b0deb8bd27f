/*
 * Single call that takes a chosen Project and returns a boolean.
 */
package com.lordaren.labservem;

public interface ProjectInterface {
	public abstract boolean setSelectedProject(Project p);
}
