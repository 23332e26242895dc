/*
 * Holds a postal address as an EBICS element with name, street, post code, city, region and
 * country. createChild fills one field per recognised child, and printValue writes back only the
 * fields that are set, in the same order as the indices used when parsing.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.Token;
import de.garvovio.ebics.schema.types.Name;

import org.xml.sax.SAXException;

public class AddressInfo extends EbicsElement {

	private static final long serialVersionUID = 1L;
	Name name;
    Name street;
    Name city;
    Name region;
    Name country;
    Token postCode;

    public AddressInfo(){
    	//Empty
    }

    public Name getCity() {
        return city;
    }


    public void setCity(Name city) {
        this.city = city;
    }


    public Name getCountry() {
        return country;
    }


    public void setCountry(Name country) {
        this.country = country;
    }


    public Name getName() {
        return name;
    }


    public void setName(Name name) {
        this.name = name;
    }


    public Token getPostCode() {
        return postCode;
    }


    public void setPostCode(Token postCode) {
        this.postCode = postCode;
    }


    public Name getRegion() {
        return region;
    }


    public void setRegion(Name region) {
        this.region = region;
    }


    public Name getStreet() {
        return street;
    }


    public void setStreet(Name street) {
        this.street = street;
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
    	// The output order Name, Street, PostCode, City, Region, Country matches indices 0 to 5 in
    	// createChild, so a change to one order should be made in the other as well.
    	if(name != null)
            name.printOut("Name", ps);

    	if(street != null)
            street.printOut("Street", ps);

    	if(postCode != null)
            postCode.printOut("PostCode", ps);

    	if(city != null)
            city.printOut("City", ps);

    	if(region != null)
            region.printOut("Region", ps);

    	if(country != null)
            country.printOut("Country", ps);
    }

    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    	if(parser.isParentUri(uri)){
	    	// Name is checked with allowChild(0) alone, while the other five parts pass -1 as the
	    	// first argument together with their index 1 to 5; an element outside the parent
	    	// namespace or with an unknown name yields null.
	    	if (localName.equals("Name")) {
	            if (parser.allowChild(0))
	                return name = new Name();
	    	}
    		if (localName.equals("Street")) {
                if (parser.allowChild(-1,1))
                    return street = new Name();
            }
    		if (localName.equals("PostCode")) {
                if (parser.allowChild(-1,2))
                    return postCode = new Token();
            }
    		if (localName.equals("City")) {
                if (parser.allowChild(-1,3))
                    return city = new Name();
            }
    		if (localName.equals("Region")) {
                if (parser.allowChild(-1,4))
                    return region = new Name();
            }
    		if (localName.equals("Country")) {
                if (parser.allowChild(-1,5))
                    return country = new Name();
            }
    	}
    	return null;
    }
}
