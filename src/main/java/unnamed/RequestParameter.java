/*
 * A name/value pair that OAuthClient sorts and encodes. Ordering compares names first and values
 * only on a tie, so (a,2) sorts before (b,1) and (a,1) before (a,2).
 */
package unnamed;

import java.io.Serializable;

public class RequestParameter implements Serializable,Comparable<Object> {
	
	private static final long serialVersionUID = -9041723304674844461L;

	private String name;
	private String value;
	
	@Override
	public int compareTo(Object o) {
		// Because of this cast, comparing with anything other than a RequestParameter throws
		// ClassCastException.
		return this.compareWithParameter((RequestParameter)o);
	}
	
	public RequestParameter(String name,String value) {  
        this.name=name;  
        this.value=value;  
    }
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	/**
	 * Both names, and on equal names both values, must be non-null, or String.compareTo throws.
	 */
	public int compareWithParameter(RequestParameter param)
    {
        int compared = name.compareTo(param.getName());
        if (compared == 0)
        {
            compared = value.compareTo(param.getValue());
        }
        return compared;
    }
}
