package com.prilezo.marathi;

/** How a built playlist's feed tracks are expanded: AUTOMATIC fetches them while building. */
public enum ExpandPolicy {
	AUTOMATIC
}
