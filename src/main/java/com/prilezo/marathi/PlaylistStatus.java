package com.prilezo.marathi;

/**
 * Status of a playlist manager's last job. It is stored by name() in the manager's preferences and
 * read back with valueOf, so a constant must never be renamed or removed.
 */
public enum PlaylistStatus {
	UNKNOWN,
	FRESH,
	STALE,
	NOT_FOUND,
	LOADING,
	CANCELLED_LOADING,
	ERROR_LOADING,
	EXPANDING,
	EXPANDED,
	CANCELLED_EXPANDING,
	ERROR_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
