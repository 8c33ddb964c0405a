/*
 * Maps an XML coverimage element onto three public string fields, one per image variant; because
 * each element is optional, a variant missing from the XML leaves its field null.
 */
package com.renbevex.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "coverimage")
public class CoverImage {
	@Element(name = "original", required = false)
	public String original;
	
	@Element(name = "size500x800", required = false)
	public String size500x800;
	
	@Element(name = "size600x800", required = false)
	public String size600x800;
}
