/*
 * Kinds of text a parser can report through OutputSAXListener.mode.
 */
package de.garvovio.util.xml;

public enum CharMode {
	Plain,
	AttributeName,
	AttributeValue,
	Comment,
	ElementName
}
