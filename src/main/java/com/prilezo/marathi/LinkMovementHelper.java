package com.prilezo.marathi;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Opens the links of a text view like LinkMovementMethod (whose shared getInstance() it inherits);
 * a link that no activity can open toasts the message given instead.
 */
final class LinkMovementHelper extends LinkMovementMethod
{
	private final String failedToOpenUrlMessage;

	private LinkMovementHelper(String failedToOpenUrlMessage)
	{
		this.failedToOpenUrlMessage = failedToOpenUrlMessage;
	}

	static MovementMethod createMovementMethod(String failedToOpenUrlMessage)
	{
		return new LinkMovementHelper(failedToOpenUrlMessage);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		try
		{
			return super.onTouchEvent(widget, buffer, event);
		}
		catch(ActivityNotFoundException exception)
		{
			Toast.makeText(widget.getContext(), failedToOpenUrlMessage, Toast.LENGTH_LONG).show();
			return true;
		}
	}
}
