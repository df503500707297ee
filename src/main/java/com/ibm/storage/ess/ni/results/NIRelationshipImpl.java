package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

import java.io.Serializable;

/**
 * This is the implementation class for NIRelationship.
 */
public class NIRelationshipImpl
    implements NIRelationship, Serializable
{

    private static final long serialVersionUID = 1L;

    private NIResourceIDPair pair = null;

    private NIAttribute attributes = null;

    /**
     * @param newresourceIDPair
     * @param newNIAttributes
     */
    public NIRelationshipImpl(
        NIResourceIDPair newresourceIDPair, NIAttribute newNIAttributes)
    {
        pair = newresourceIDPair;
        attributes = newNIAttributes;

    }

    /**
     * @return the NIResourceIDPair of the instance.
     */
    public NIResourceIDPair getResourcePair()
    {
        return pair;
    }

    /**
     * @return the NIAttribute of the instance.
     */
    public NIAttribute getAttributes()
    {
        return attributes;
    }

    /**
     * Returns a string representation of the relationship object.
     * @return a string representation of the object.
     */
    public String toString()
    {
        // Throws NullPointerException if the pair is null, even though equals accepts a null pair.
        // Null attributes are printed as "null".
        StringBuffer toReturn = new StringBuffer("NIRelationshipImpl[");
        toReturn.append("Source=" + pair.getSource() + ", ");
        toReturn.append("Target=" + pair.getTarget() + ", ");
        toReturn.append("Attr = " + attributes + "]");
        return toReturn.toString();
    }

    /**
     * Returns whether two relationships are equal.
     * @param o - other relationship
     * @return whether the objects are equal.
     */
    public boolean equals(Object o)
    {
        boolean isEqual = false;

        // Any object that is not an NIRelationshipImpl, including null, is not equal.
        if(!(o instanceof NIRelationshipImpl)){
            isEqual = false;
        } else if (pair == null) {
            // With no pair on either side, two relationships count as equal whatever their
            // attributes.
            isEqual = ((NIRelationshipImpl) o).pair == null;
        } else {
            NIRelationshipImpl other = (NIRelationshipImpl) o;
            isEqual = pair.equals(other.pair);
            if (isEqual) {
                // Attributes only take part in the comparison when this side is a PPRC attribute,
                // and then only the primary-volume-addressed flag is compared. If the other side
                // holds a different attribute type or none, the relationships are not equal.
                // hashCode uses the pair only, to match this equality.
                if (attributes instanceof NIPPRCAttribute) {
                    isEqual &= other.getAttributes() instanceof NIPPRCAttribute
                        && ((NIPPRCAttribute) attributes).isPrimaryVolAddressed() == ((NIPPRCAttribute) other
                        .getAttributes()).isPrimaryVolAddressed();
                }
            }
        }
        return isEqual;
    }

    /**
     * Returns a hash code consistent with equals.
     * @return the hash code of the relationship.
     */
    public int hashCode()
    {
        return pair == null ? 0 : pair.hashCode();
    }
}
