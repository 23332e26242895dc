/*
 * Parses and compares the BTD form of the BTF order parameters. It keeps the fields of
 * BTFParamsTyp, but its createChild accepts only Service, DateRange and repeated Parameter
 * children, storing each new child straight into the inherited protected field. Printing and the
 * fileName attribute are inherited unchanged. equals and hashCode cover fileName, service,
 * signature flag, date range and the parameter list, and they compare parameters by name and value
 * in list order.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.orders.DateRange;
import de.garvovio.util.Objects;

import org.xml.sax.SAXException;

public class BTDParamsType extends BTFParamsTyp {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public BTDParamsType(RestrictedServiceType service) {
		super(service);
	}

	@Deprecated
	public BTDParamsType() {
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		// Children from another namespace, and names with no branch here such as SignatureFlag,
		// fall through to the null return.
		if (parser.isParentUri(uri)) {
			if ("Service".equals(localName) && parser.allowChild(0)) {
				return service = new RestrictedServiceType();
			} else if ("DateRange".equals(localName) && parser.allowChild(1)) {
				return dateRange = new DateRange();
			} else if ("Parameter".equals(localName) && parser.allowOrIsChild(0, 2)) {
				Parameter toReturn = new Parameter();
				// Each Parameter is appended as it opens, so the list keeps document order, which
				// both equals and hashCode depend on.
				parameters.add(toReturn);
				return toReturn;
			}
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 0 is the slot createChild uses for Service.
		parser.checkLastMandatory(0);
	}
	
	@Override
	public int hashCode() {
		int toReturn = getFileName() != null ? getFileName().hashCode() : 0;
		toReturn = 31 * toReturn + (getService() != null ? getService().hashCode() : 0);
		toReturn = 31 * toReturn + (getSignatureFlag() != null ? getSignatureFlag().hashCode() : 0);
		toReturn = 31 * toReturn + (getDateRange() != null ? getDateRange().hashCode() : 0);
		
		// Parameters fold in order, starting from 1; for example, one parameter with null name and
		// value gives paramHashCode 31*1+0=31, then 31*31+0=961, and paramsHashCode 31*1+961=992.
		int paramsHashCode = 1;
		for (Parameter parameter : getParameters()) {
			int paramHashCode = 1;
			paramHashCode = 31*paramHashCode + (parameter.getName() == null ? 0 : parameter.getName().hashCode());
			paramHashCode = 31*paramHashCode + (parameter.getValue() == null ? 0 : parameter.getValue().hashCode());
			paramsHashCode = 31*paramsHashCode + paramHashCode;
		}
		toReturn = 31*toReturn + paramsHashCode;
		
		return toReturn;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any BTDParamsType is accepted, including BTDOrderParams, so the two classes compare
		// equal when their contents match.
		if (!(obj instanceof BTDParamsType)) {
			return false;
		}
		
		BTDParamsType other = (BTDParamsType) obj;
		// Parameters are compared pairwise by name and value instead of as whole elements;
		// checking the sizes first keeps the index loop inside both lists.
		if(getParameters().size() != other.getParameters().size()) {
			return false;
		}
		for (int i = 0; i < getParameters().size(); i++) {
			Parameter p1 = getParameters().get(i);
			Parameter p2 = other.getParameters().get(i);
			if(!Objects.equals(p1.getName(), p2.getName()) || !Objects.equals(p1.getValue(), p2.getValue())) {
				return false;
			}
		}
		
		return Objects.equals(getFileName(), other.getFileName()) &&
			   Objects.equals(getService(), other.getService()) &&
			   Objects.equals(getSignatureFlag(), other.getSignatureFlag()) &&
			   Objects.equals(getDateRange(), other.getDateRange());
	}

}
