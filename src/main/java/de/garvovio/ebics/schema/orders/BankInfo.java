/*
 * Holds a host ID and a list of parameters as an EBICS element. Parsing fills the host ID at index
 * 0 and appends each Parameter child to the list, and printing writes them back in that order.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

public class BankInfo extends EbicsElement {
  
	private static final long serialVersionUID = 1L;
	HostID hostID;
    /**
     * The default constructor gives a growable list that createChild appends to. The second
     * constructor wraps the caller's list in an unmodifiable view, so parsing cannot add to it,
     * and later changes to the caller's list show through.
     */
    final List<Parameter> parameters;
  
    public BankInfo(){
    	parameters = new ArrayList<>();
    }
    
    public BankInfo(HostID hostID, List<Parameter> parameters){
    	this.hostID= hostID;
    	this.parameters = Collections.unmodifiableList(parameters);
    }
    
    public HostID getHostID() {
        return hostID;
    }  
    
    public List<Parameter> getParameters() {
        return parameters;
    }
    
    public void printValue(EbicsPrintStream ps) {
    	this.hostID.printOut("HostID", ps);
    	for(Parameter p: this.parameters)
        	p.printOut("Parameter", ps);
    }
    
    protected EbicsElement createChild(ElementParser parser, String uri,
            String localName, String qName) throws SAXException {   
    	if(parser.isParentUri(uri)){
	        if (localName.equals("HostID") && parser.allowChild(0)) {
	            return hostID= new HostID();
	        }
	        if (localName.equals("Parameter") && parser.allowOrIsChild(1)) {
	            Parameter toReturn = new Parameter();
	            // Added to the list before it is returned, so the list keeps document order.
	            this.parameters.add(toReturn);
	            return toReturn;
	        }
    	}
    	return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
    	// Index 0 is HostID; printValue likewise dereferences hostID without a check.
    	parser.checkLastMandatory(0);
    }
}
