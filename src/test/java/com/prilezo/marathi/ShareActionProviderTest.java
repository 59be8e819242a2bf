/*
 * Checks the ShareActionProvider on the audio list menu's share item: it lists the package
 * manager's targets for a plain-text send intent in a submenu, starts the chosen target, and
 * records the choice in a history file. Two targets are registered on Robolectric's package
 * manager, the submenu is filled by performing the share item, and a second ActivityChooserModel
 * reads the saved history back and must rank the chosen target first.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    @Test
    public void listsTheShareTargetsAndMovesTheChosenOneFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Mail is registered before Chat, and with no history the submenu keeps that order.
        for (String name : new String[] {"Mail", "Chat"}) {
            ResolveInfo target = new ResolveInfo();
            target.nonLocalizedLabel = name;
            target.activityInfo = new ActivityInfo();
            target.activityInfo.packageName = "com.example." + name;
            target.activityInfo.name = "com.example." + name + ".Share";
            target.activityInfo.applicationInfo = new ApplicationInfo();
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, target);
        }
        // The platform MenuBuilder is wrapped so the ActionBarSherlock inflater and menu types can
        // work on it.
        Menu menu = new MenuWrapper(new MenuBuilder(activity));
        new MenuInflater(activity).inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.share);
        ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
        // The history file name is the key the second model uses below, minus ".xml".
        provider.setShareHistoryFileName("share_test_history.xml");
        provider.setShareIntent(share);

        // Performing the share item fills its submenu from the provider.
        menu.performIdentifierAction(R.id.share, 0);
        SubMenu targets = shareItem.getSubMenu();
        assertEquals(2, targets.size());
        assertEquals("Mail", targets.getItem(0).getTitle().toString());
        assertEquals("Chat", targets.getItem(1).getTitle().toString());

        // Id 1 picks the second target, Chat, as the started component confirms.
        targets.performIdentifierAction(1, 0);
        assertEquals(new ComponentName("com.example.Chat", "com.example.Chat.Share"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // Another key for the same file (the model adds ".xml"): a new model, loaded from the
        // file after the choice was saved to it (one executor runs both in turn).
        ActivityChooserModel reread = ActivityChooserModel.getInstance(activity, "share_test_history");
        // Polls up to 100 × 50 ms, about 5 s, until the background load has filled the history.
        for (int wait = 0; wait < 100 && reread.historicalRecords.isEmpty(); wait++) {
            Thread.sleep(50);
        }
        reread.setIntent(share);
        // Chat, registered second, now ranks first because of the saved choice.
        assertEquals("com.example.Chat", reread.getActivity(0).activityInfo.packageName);
    }
}
