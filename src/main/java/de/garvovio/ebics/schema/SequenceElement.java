package de.garvovio.ebics.schema;

/**
 * An Ebics element corresponding to an XML sequence.
 */
public abstract class SequenceElement extends EbicsElement {
	private static final long serialVersionUID = 1L;

	/**
	 * For use by subclasses only
	 */
	protected SequenceElement() {
	}

	@Override
	protected boolean isSubSequence() {
		// Marks sequence elements as sub-sequences for the shared parsing logic.
		return true;
	}
}
