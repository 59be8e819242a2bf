package com.prilezo.marathi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider (named in R.menu.audio_list_options_menu). Its sub-menu lists the
 * activities that handle the share intent, most used first, as ranked by the
 * {@link ActivityChooserModel} of the history file. Choosing one records it in that history and
 * starts it.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	private String shareHistoryFileName;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String shareHistoryFileName) {
		this.shareHistoryFileName = shareHistoryFileName;
	}

	public void setShareIntent(Intent shareIntent) {
		ActivityChooserModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
	}

	/**
	 * No action view: the item shows its icon and opens the sub-menu.
	 */
	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ActivityChooserModel model = ActivityChooserModel.getInstance(context, shareHistoryFileName);
		PackageManager packageManager = context.getPackageManager();
		int count = model.getActivityCount();
		for (int index = 0; index < count; index++) {
			ResolveInfo activity = model.getActivity(index);
			subMenu.add(0, index, index, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	/**
	 * The item id is the target's index in the model.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// No ChooserPolicy is set, so the model always returns the intent to start.
		context.startActivity(ActivityChooserModel.getInstance(context, shareHistoryFileName).chooseActivity(item.getItemId()));
		return true;
	}
}
