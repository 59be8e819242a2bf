/*
 * Builds the About dialog by inflating a layout under the AboutDialog theme, filling each text
 * view it finds with formatted strings, and setting the visibility of the other views. It sends an
 * analytics event and returns an AlertDialog that has not been shown yet and has a single OK
 * button. Every view lookup is null-checked, so a layout without one of the ids simply skips that
 * step. updateAnalyticsNotice re-applies the notice visibility on a dialog that already exists,
 * and getAppVersion supplies the version text.
 */
package com.prilezo.marathi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog
{
	/**
	 * Views are inflated from the themed context so they pick up the dialog style. The caller must
	 * still show the returned dialog.
	 */
	static AlertDialog createAboutDialog(Context context)
	{
		String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		View layout = View.inflate(themedContext, R.layout.about_dialog, null);
		
		TextView appVersionTextView = (TextView) layout.findViewById(R.id.app_version);
		// The formatted version string goes through Html.fromHtml, so any markup in the resource
		// format renders as styled text.
		if(appVersionTextView != null)
			appVersionTextView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, AboutDialog.getAppVersion(context))));
		
		TextView developedByTextView = (TextView) layout.findViewById(R.id.app_developer);
		if(developedByTextView != null)
		{
			developedByTextView.setText(Html.fromHtml
			(
					context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")
			));
			// Made visible explicitly after the text is set, whatever visibility the layout gives
			// it.
			developedByTextView.setVisibility(View.VISIBLE);
		}
		
		TextView buildVersionTextView = (TextView) layout.findViewById(R.id.build_version);
		if(buildVersionTextView != null)
			buildVersionTextView.setText(context.getString(R.string.about_dialog_build_version, "4.5.0" + '/' + "328"));
		
		TextView copyrightTextView = (TextView) layout.findViewById(R.id.copyright);
		if(copyrightTextView != null)
			copyrightTextView.setText(context.getString(R.string.about_dialog_copyright, "2015"));
		
		View separatorView = layout.findViewById(R.id.about_separator);
		if(separatorView != null)
			separatorView.setVisibility(View.VISIBLE);
		
		// These three views are hidden with GONE, so they take no space in the dialog.
		View andromoTextView = layout.findViewById(R.id.about_andromo);
		if(andromoTextView != null)
			andromoTextView.setVisibility(View.GONE);
		
		View andromoLogoImageView = layout.findViewById(R.id.andromo_logo);
		if(andromoLogoImageView != null)
			andromoLogoImageView.setVisibility(View.GONE);
		
		View andromoBannerTextView = layout.findViewById(R.id.andromo_banner);
		if(andromoBannerTextView != null)
			andromoBannerTextView.setVisibility(View.GONE);
		
		// The custom text is parsed as HTML and given a link movement method so its links respond
		// to taps. failedToOpenUrlMessage is passed in for when a link cannot be opened.
		TextView customTextView = (TextView) layout.findViewById(R.id.custom_text);
		if(customTextView != null)
		{
			customTextView.setText(Html.fromHtml(context.getString(R.string.about_dialog_custom_text)));
			
			String failedToOpenUrlMessage = context.getString(R.string.failed_to_open_url);
			LinkMovementHelper.getInstance();
			customTextView.setMovementMethod(LinkMovementHelper.createMovementMethod(failedToOpenUrlMessage));
			
			customTextView.setVisibility(View.VISIBLE);
		}
		
		AppHelper.getInstance();
		
		// Visibility is decided once here from Analytics.shouldShowNotice; updateAnalyticsNotice
		// recomputes it later.
		View analyticsNoticeTextView = layout.findViewById(R.id.analytics_notice);
		if(analyticsNoticeTextView != null)
			analyticsNoticeTextView.setVisibility(Analytics.shouldShowNotice(context) ? View.VISIBLE : View.GONE);
		
		// The event is sent when the dialog is built, before the caller shows it.
		Analytics.sendEvent("About Dialog", "Shown");
		
		// The OK button has a null listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(themedContext)
				.setTitle(dialogTitle)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon)
				.create();
	}
	
	/**
	 * Returns at once when analytics is disabled, leaving the notice as it was. Otherwise it looks
	 * the view up in the live dialog and uses the dialog's own context.
	 */
	static void updateAnalyticsNotice(Dialog dialog)
	{
		if(Analytics.isEnabled() == false)
			return;
		
		View analyticsNoticeTextView = dialog.findViewById(R.id.analytics_notice);
		if(analyticsNoticeTextView != null)
			analyticsNoticeTextView.setVisibility(Analytics.shouldShowNotice(dialog.getContext()) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns the package versionName, or the empty string when the lookup throws
	 * NameNotFoundException.
	 */
	private static String getAppVersion(Context context)
	{
		String version = "";
		
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException exception)
		{
		}
		
		return version;
	}
}
