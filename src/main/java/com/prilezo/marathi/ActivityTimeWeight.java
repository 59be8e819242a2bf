package com.prilezo.marathi;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * This simple class represents the time and weight information
 * associated with an activity's {@link ComponentName}.
 *
 */
public final class ActivityTimeWeight
{
	/**
	 * The Android {@link ComponentName} that the metric represents.
	 */
	public final ComponentName componentName;
	
	/**
	 * The time associated with the given weight.
	 */
	public final long time;
	
	/**
	 * The weight associated with the given time.
	 */
	public final float weight;
	
	/**
	 * Instantiates a new constructor for {@code ActivityTimeWeight}
	 * @param component The {@link ComponentName} to use
	 * @param time The time associated with the weight to use
	 * @param weight The weight to use
	 */
	public ActivityTimeWeight(final ComponentName component, final long time, final float weight)
	{
		this.componentName = component;
		this.time   = time;
		this.weight = weight;
	}
	
	/**
	 * Instantiates a new constructor for {@code ActivityTimeWeight}
	 * @param component A string for a {@link ComponentName} to use
	 * @param time The time associated with the weight to use
	 * @param weight The weight to use
	 */
	public ActivityTimeWeight(final String component, final long time, final float weight)
	{
		// unflattenFromString returns null for a string it can't parse, which leaves componentName
		// null. equals and hashCode both allow for that.
		this(ComponentName.unflattenFromString(component), time, weight);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		
		if (getClass() != obj.getClass())
			return false;
		
		final ActivityTimeWeight other = (ActivityTimeWeight) obj;
		if (this.componentName == null)
		{
			if (other.componentName != null)
				return false;
		}
		else if (!this.componentName.equals(other.componentName))
		{
			return false;
		}
		if (this.time != other.time)
			return false;
		// Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ. This
		// keeps equals consistent with hashCode.
		if (Float.floatToIntBits(this.weight) != Float
				.floatToIntBits(other.weight))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.componentName == null) ? 0 : this.componentName
						.hashCode());
		// Folds the 64-bit time into an int by XORing its high and low halves, as Long.hashCode
		// does.
		result = prime * result + (int) (this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(this.componentName);
		builder.append("; time:").append(this.time);
		// BigDecimal prints the float's exact binary value. For example, 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append((new BigDecimal(weight)).toString());
		builder.append("]");
		return builder.toString();
	}	
}
