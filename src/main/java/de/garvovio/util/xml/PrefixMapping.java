/*
 * Holds a prefix, an integer level and the prefix's previous mapping in final fields, set once at
 * construction.
 */
package de.garvovio.util.xml;

/**
 * <code>PrefixMapping</code>
 */
public class PrefixMapping { // $codepro.audit.disable listRelatedClasses
	final int level;
	final String prefix; 
	final String oldMapping;
	PrefixMapping(int level, String prefix, String oldMapping) {
		this.level = level;
		this.prefix = prefix;
		this.oldMapping = oldMapping;
	}
}
