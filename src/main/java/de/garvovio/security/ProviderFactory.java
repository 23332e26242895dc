/*
 * Registers Bouncy Castle and the bcs provider with the JCA once, when the class is initialised,
 * and logs the resulting provider list. getProvider returns the fixed name "BC", and calling it is
 * enough to trigger that registration.
 */
package de.garvovio.security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.Security;
import java.util.logging.Logger;

public class ProviderFactory {

	private final static String CLASSNAME = ProviderFactory.class.getName();	
	private final static Logger LOGGER = Logger.getLogger( CLASSNAME );
	private final static String providerName = "BC";

	static {
		Provider p = new BouncyCastleProvider();
		// Removing first replaces any provider already registered under the same name, since
		// addProvider ignores a duplicate name.
		Security.removeProvider( p.getName() );
		Security.addProvider( p );
		LOGGER.config( "Security provider " + p.getName() + " added" );

		p = new de.garvovio.security.jce.Provider();
		Security.removeProvider( p.getName() );
		Security.addProvider( p );
		LOGGER.config( "Security provider " + p.getName() + " added" );

		Provider providers[] = Security.getProviders();
		LOGGER.fine("Security providers:");
		for( Provider pr : providers ) {
			StringBuffer message = new StringBuffer();
			message.append( pr.getName() ).append( " v" ).append( pr.getVersion() );
			LOGGER.fine( message.toString() );
		}
	}
	
	public static String getProvider() {
		return providerName;
	}

}
