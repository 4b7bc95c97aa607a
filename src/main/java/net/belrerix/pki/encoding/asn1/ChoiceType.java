/*
 * Groups named alternative types and answers for whichever member fits, acting as a CHOICE during
 * encoding and matching. Members are kept in insertion order and each query scans them first to
 * last, so an earlier member wins when several would accept the same tag or object. Encoding is
 * handed to the first member whose type accepts the object. The choice does no decoding or content
 * matching itself; callers use getMatchItem to resolve the concrete member type from a tag and
 * then work with that type.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

final public class ChoiceType extends ASN1Type {
	
	private ArrayList<ChoiceItem> list = new ArrayList<ChoiceItem>();
	
	/**
	 * Names must be unique within one choice; a repeated name throws and leaves the list
	 * unchanged.
	 */
	public void add(String name, ASN1Type asn) throws ASN1Exception {
		if (nameIsExist(name)) {
			throw new ASN1Exception("name " + name + " exist");
		}
		ChoiceItem ci = new ChoiceItem(name, asn);
		list.add(ci);
	}
	
    private boolean nameIsExist(String name) {
    	for (int i=0; i<list.size(); ++i) {
    		if (list.get(i).name.equals(name)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Returns null when no member has the name.
     */
    ChoiceItem get(String name) {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		if (ci.name.equals(name)) {
    			return ci;
    		}
    	}
    	return null;
    }

    protected void encodeContent(OutputStream output, ASN1Object object)
        throws IOException, ASN1Exception {
    	throw new ASN1Exception("choice's encodeContent does not implement");
    }
    
    public boolean match(ASN1Object object) {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		if (ci.type.match(object)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Checks type classes rather than values: a member matches when its class is the given type's
     * class or a superclass of it, and nested choices are searched recursively.
     */
    boolean match(ASN1Type type) {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		ASN1Type t = ci.type;
    		if (t.getClass().isAssignableFrom(type.getClass())) {
    			return true;
    		} else if (t instanceof ChoiceType) {
    			if (((ChoiceType)t).match(type)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    public void encode(OutputStream output, ASN1Object object)
	        throws IOException, ASN1Exception {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		// Only the first accepting member encodes, so member order decides the encoding when
    		// alternatives overlap.
    		if (ci.type.match(object)) {
    			ci.type.encode(output, object);
    			return;
    		}
    	}
    	throw new ASN1Exception("value mismatch");
    }
    
    /**
     * Resolves a tag to a concrete member type, descending into nested choices; returns null when
     * no member claims the tag.
     */
    ASN1Type getMatchItem(int tagClass, boolean constructed, int tagNumber) {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		if (ci.type.matchTag(tagClass, constructed, tagNumber)) {
    			if (ci.type instanceof ChoiceType) {
    				return ((ChoiceType)ci.type).getMatchItem(tagClass, constructed, tagNumber);
    			} else {
    				return ci.type;
    			}
    		}
    	}
    	return null;
    }

    protected boolean matchTag(int tagClass, boolean constructed, int tagNumber) {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		if (ci.type.matchTag(tagClass, constructed, tagNumber)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * The choice accepts a length form if any member does, even a member that would not match the
     * tag.
     */
    protected boolean matchLengthForm(boolean indefinite) {
    	for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		if (ci.type.matchLengthForm(indefinite)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    protected ASN1Object decodeContent(boolean constructed, byte[] octets)
	    throws ASN1Exception {
    	throw new ASN1Exception("choice unsupport decode content");
	}
    
    protected ASN1Object decodeIndefiniteFormContent(InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException, ASN1Exception {
	    throw new ASN1Exception("choice's encodeContent does not implement");
	}

	/**
	 * Same any-member rule as the length form: one member that accepts the construction flag is
	 * enough.
	 */
	protected boolean matchConstructed(boolean constructed) {
		for (int i=0; i<list.size(); ++i) {
    		ChoiceItem ci = list.get(i);
    		if (ci.type.matchConstructed(constructed)) {
    			return true;
    		}
    	}
		return false;
	}
	
	/**
	 * Equality needs the same names and equal types in the same order, so reordered members
	 * compare unequal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ChoiceType)) {
			return false;
		}
		
		ChoiceType choice = (ChoiceType)obj;
		if (this.list.size() != choice.list.size()) {
			return false;
		}
		
		for (int i=0; i<this.list.size(); ++i) {
			ChoiceItem thisItem = list.get(i);
			ChoiceItem item = choice.list.get(i);
			if (!thisItem.name.equals(item.name)) {
				return false;
			}
			if (!thisItem.type.equals(item.type)) {
				return false;
			}
		}
		return true;
	}
	
	protected boolean matchContent(boolean constructed, boolean indefinite,
			InputStream input, long contentLength) throws IOException {
		return false;
	}

	protected boolean matchIndefiniteFormContent(boolean constructed, InputStream input
			,ASN1Object.LongOutputParam consume) throws IOException {
		return false;
	}
}
