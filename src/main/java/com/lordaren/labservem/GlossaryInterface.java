/*
 * Lets fragments hand a chosen fungus to their host; true means the host displayed it itself.
 */
package com.lordaren.labservem;

public interface GlossaryInterface 
{
	public abstract boolean setSelectedFungi(String item);
}
