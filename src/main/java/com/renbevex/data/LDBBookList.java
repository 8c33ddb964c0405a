package com.renbevex.data;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class LDBBookList {
//serializer is sensitive to camel and lower case !!! 	
	@Attribute(required=false)
	public long downloadedAt;

	@ElementList(name="DATA", inline=true)
	public List<LDBBook> list;
	
}
