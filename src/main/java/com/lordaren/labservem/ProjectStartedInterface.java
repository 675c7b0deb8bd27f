/*
 * Lets an implementer accept a selected CocProvisional, returning a boolean result.
 */
package com.lordaren.labservem;

public interface ProjectStartedInterface {
    public boolean setSelectedProject(CocProvisional p);
}
