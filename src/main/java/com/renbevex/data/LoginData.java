/*
 * Holds an authorizationresult XML reply; every element is optional and unknown ones are skipped
 * (strict = false).
 */
package com.renbevex.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "authorizationresult", strict = false)
public class LoginData {

	@Element(required=false)
	public String userid;
	
	@Element(required=false)
	public String email;
		
	@Element(required=false)
	public String token;
	
	@Element(required=false)
	public boolean succes;
	
	@Element(required=false)
	public String alias;
	
}
