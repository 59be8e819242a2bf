/*
 * Holds the weight by which a resolved activity is ranked. Sorting puts heavier entries first, and
 * equality and hashing look only at the weight, so entries for different activities with the same
 * weight are equal.
 */
package com.prilezo.marathi;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Represents a resolved activity with a weight. By default weight is zero.
 * 
 * @see ActivityChooserModel
 */
public final class WeightedResolveInfo implements Comparable
{
    public final ResolveInfo resolveInfo;

    public float weight;

    final ActivityChooserModel owner;

    /**
     * Creates a new instance.
     * 
     * @param model
     *            Owning model.
     * @param resolveInfo
     *            Resolved activity info.
     */
    public WeightedResolveInfo(final ActivityChooserModel model, final ResolveInfo resolveInfo)
    {
    	this.owner = model;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(final Object other)
    {
        // Compares raw float bits, which follow numeric order for non-negative weights: this at
        // 1.0 against other at 2.0 gives a positive result, so higher weights sort first.
        return Float.floatToIntBits(((WeightedResolveInfo)other).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(final Object other)
    {
    	boolean res = true;
        if (this == other)
        {
            res = true;
        } else if (other == null)
        {
            res = false;
        } else if (this.getClass() != other.getClass())
        {
            res = false;
        } else {
        	WeightedResolveInfo otherObj = (WeightedResolveInfo)other;            
	        // floatToIntBits makes NaN equal to NaN and tells 0.0 apart from -0.0.
	        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(otherObj.weight))
	        {
	            res = false;
	        }
        }
        return res;
    }

    @Override
    public final int hashCode()
    {
        // Uses the same bits as equals, so equal objects hash alike.
        return 31 + Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float, so 0.1f appears with its full
        // expansion.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }

}
