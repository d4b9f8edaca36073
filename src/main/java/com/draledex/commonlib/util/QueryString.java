/*
 * Splits a URI into the part before the first '?' and a list of decoded name/value pairs. Callers
 * can then add or replace pairs, and toString rebuilds the URI with each name and value encoded
 * again.
 */
package com.draledex.commonlib.util;

import com.draledex.commonlib.util.collection.Attributes;
import com.draledex.commonlib.util.web.URLHelper;

/**
 * Query String 유틸
 *  
 */
public class QueryString
{
	String path = null;
	Attributes params = null;
	
	public QueryString(String p_uri)
	{
		String uri = new String(p_uri);
		
		params = new Attributes();
		
		// Only the first '?' separates path from query; for example "list?a=1&b" gives path
		// "list", a = "1" and b = "", since a pair without '=' gets an empty value.
		int pos = uri.indexOf('?');
		String query;
		if (pos == -1)
		{
			path = uri;
			query = "";
		}
		else
		{
			path = uri.substring(0, pos);
			query = uri.substring(pos + 1);
		}

		String[] l_pairs = StringUtil.split("&", query);
		for (int i = 0; i < l_pairs.length; i++)
		{
			String name;
			String value;

			String[] l_pair = StringUtil.split("=", l_pairs[i]);
			name = (l_pair.length > 0) ? l_pair[0] : null;
			value = (l_pair.length > 1) ? l_pair[1] : "";

			if(StringUtil.assigned(name))
				add(URLHelper.decode(name), URLHelper.decode(value)); 
		}
	}

	public QueryString add(String p_name, String p_val)
	{
		params.add(p_name, p_val);
		return this;
	}

	public void add(String p_name, int p_val) 
	{
		this.add(p_name, String.valueOf(p_val));
	}

	public boolean containsName(String p_name)
	{
		return params.containsName(p_name);
	}

	public void set(String p_name, int p_val) 
	{
		this.set(p_name, String.valueOf(p_val));
	}

	public void set(String p_name, String p_val)
	{
		params.set(p_name, p_val);
	}

	public String toString()
	{
		StringBuffer l_resutl = new StringBuffer();
		
		if(path != null)
			l_resutl.append(path);
		// The '?' is written only when at least one pair exists, so a URI with no parameters comes
		// back as just the path.
		if(params.size() > 0)
			l_resutl.append('?');
		for(int i=0; i<params.size(); ++i)
		{
			String name = params.getName(i);
			String value = params.getValue(i);
			
			l_resutl.append(URLHelper.encode(name));
			l_resutl.append('=');
			l_resutl.append(URLHelper.encode(value));
			
			// Puts the separator between pairs only, never after the last one.
			if(i + 1 != params.size())
				l_resutl.append('&');
		}
		
		return l_resutl.toString();
	}
}
