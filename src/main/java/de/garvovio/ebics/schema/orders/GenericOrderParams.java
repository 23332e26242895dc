/*
 * Root element holding a list of named parameters, written with the protocol version's namespace
 * as the default namespace. Parsing appends each Parameter child to the list, getParameter looks
 * up a value by name, and printValue writes the whole list back. Equality looks only at the
 * parameters, so two instances with different versions but equal lists are equal.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.Token;
import de.garvovio.ebics.schema.types.Parameter;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xml.sax.SAXException;

public class GenericOrderParams extends EbicsRootElement{	
	
	private static final long serialVersionUID = 1L;
	public static final String NAME = "GenericOrderParams";
	
	public static final Token FILENAME = new Token("FILENAME"); 
   
    private List<Parameter> parameters;
    
    private final ProtocolVersion version;
    
    public GenericOrderParams(){
    	parameters = new ArrayList<>();
    	// Without an explicit version, H002 supplies the namespace declaration.
    	this.version=ProtocolVersion.H002;
    }
    
    public GenericOrderParams(ProtocolVersion version) {
    	parameters = new ArrayList<>();
    	this.version=version;
    }
          
    public List<Parameter> getParameters() {
        return parameters;
    }    
    
    public Parameter.Value getParameter(String name) {
    	// Linear scan returning the value of the first parameter whose name matches, so later
    	// duplicates are never reached; null means no match. A null name throws
    	// NullPointerException from name.equals.
    	for (Parameter p : this.parameters) {
    		if (name.equals(p.getName().getValue()))
    			return p.getValue();
    	}
    	return null;
    }    

    public void setParameters(List<Parameter> parameters) {
        // The given list is stored as it is, and later parsing appends to it, so it must be
        // modifiable if createChild is to run on this instance.
        this.parameters = parameters;
    }
    
    @Override
    protected EbicsElement createChild(ElementParser parser, String uri,
            String localName, String name) throws SAXException {
    	if(parser.isParentUri(uri)){
	        if ("Parameter".equals(localName)) {
	            if (parser.allowOrIsChild(0)) {
		            Parameter toReturn = new Parameter(); 
		            this.parameters.add(toReturn);
		            return toReturn; 
	            }
	        }
    	}
        return null;
    }
    
    @Override
    protected void printValue(EbicsPrintStream ps) {
    	ps.printOut("Parameter", this.parameters);
    }   
    
    @Override
    public String name() {
    	return NAME;
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps) {        
        ps.addNamespaceDecl("", this.version.getNamespace());
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.parameters == null) ? 0 : this.parameters.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GenericOrderParams)) {
            return false;
        }
        GenericOrderParams other = (GenericOrderParams) obj;
        return Objects.equals(this.parameters, other.parameters);
    }
}
