/*
 * The private constructor blocks instantiation elsewhere; callers use inherited static members
 * such as getFungiMap.
 */
package com.lordaren.labservem;

public class Glossary extends AbstractFungiGlossaryActivity  
{
	private Glossary(){	}
}
