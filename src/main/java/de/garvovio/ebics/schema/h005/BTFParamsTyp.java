/*
 * Holds BTF order parameters, which are a fileName attribute plus Service, SignatureFlag,
 * DateRange and a list of Parameter children, and moves them to and from XML. While parsing,
 * setAttributes reads fileName, and createChild builds each child as its start tag is met and
 * stores it in the matching field. endElement then calls checkLastMandatory with Service's index
 * 0. printValue writes the children in the order of the createChild indices, and addAttributes
 * writes fileName. BTDParamsType and BTUParamsType reuse these fields and narrow which children
 * are accepted.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.orders.DateRange;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class BTFParamsTyp extends EbicsElement {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	private FileNameStringType fileName;
	public FileNameStringType getFileName() {
		return fileName;
	}
	public void setFileName(FileNameStringType fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * There is no setter: service comes from the constructor or from parsing, and the subclasses
	 * also assign it directly in their createChild.
	 */
	protected RestrictedServiceType service;
	public RestrictedServiceType getService() {
		return service;
	}
	
	protected SignatureFlagType signatureFlag;
	public SignatureFlagType getSignatureFlag() {
		return signatureFlag;
	}
	public void setSignatureFlag(SignatureFlagType signatureFlag) {
		this.signatureFlag = signatureFlag;
	}
	
	protected DateRange dateRange;
	public DateRange getDateRange() {
		return dateRange;
	}
	public void setDateRange(DateRange dateRange) {
		this.dateRange = dateRange;
	}
	
	/**
	 * The field is final and its getter returns the live list, so callers and createChild add
	 * entries to it directly.
	 */
	protected final List<Parameter> parameters = new ArrayList<Parameter>(0);
	public List<Parameter> getParameters() {
		return parameters;
	}
	/**
	 * Returns the value of the first parameter whose name text equals name, or the shared
	 * Parameter_L1.EMPTY when none matches. name must be non-null and every parameter must have a
	 * name, since both are dereferenced.
	 */
	public Parameter.Parameter_L1 getParameter(final String name)
	{
		for (Parameter p : parameters) {
			if (name.equals(p.getName().getValue()))
				return p.getValue();
		}
		return Parameter.Parameter_L1.EMPTY;
	}
	
	public BTFParamsTyp(RestrictedServiceType service) {
		this.service = service;
	}
		
	/**
	 * Leaves every field unset, so service stays null until createChild assigns it during parsing.
	 */
	@Deprecated
	public BTFParamsTyp() {
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		// Each branch creates the child and stores it in its field at once, so the element
		// returned to the parser is the same object the field holds.
		if (parser.isParentUri(uri)) {
			if ("Service".equals(localName) && parser.allowChild(0)) {
				return service = new RestrictedServiceType();
			} else if ("SignatureFlag".equals(localName) && parser.allowChild(1)) {
				return signatureFlag = new SignatureFlagType();
			} else if ("DateRange".equals(localName) && parser.allowChild(0, 2)) {
				return dateRange = new DateRange();
			} else if ("Parameter".equals(localName) && parser.allowOrIsChild(0, 3)) {
				Parameter toReturn = new Parameter();
				parameters.add(toReturn);
				return toReturn;
			}
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(0);
	}

	@Override
	protected void printValue(EbicsPrintStream ps) {
		// The order matches the child indices in createChild, from Service at 0 through Parameter
		// at 3.
		ps.printElement(null, "Service", service);
		ps.printElement(null, "SignatureFlag", signatureFlag);
		ps.printElement(null, "DateRange", dateRange);
		ps.printElements(null, "Parameter", parameters);
	}
	
	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		super.addAttributes(ps);
		// fileName is written as an attribute rather than a child element, which is why it goes
		// here and not in printValue.
		ps.addAttribute("fileName", fileName);
	}
	
	@Override
	protected void setAttributes(EbicsAttributes attributes)
			throws SAXException {
		super.setAttributes(attributes);
		// This is read with setValue, whereas ContainerFlagType reads its attribute with
		// setMandatoryValue.
		fileName = attributes.setValue("fileName", FileNameStringType.class);
	}
	
}
