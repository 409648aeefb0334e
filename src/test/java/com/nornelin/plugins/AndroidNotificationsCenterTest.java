/*
 * Exercises AndroidNotificationsCenter's static API end to end under Robolectric: channel
 * creation, immediate simple and rich posts, scheduling with RTC_WAKEUP alarms, firing those
 * alarms, cancelling, and reading the id and payload of the notification that launched the
 * activity. setUp builds a fresh activity and publishes it as UnityPlayer.currentActivity, which
 * the center reads, and keeps shadow notification and alarm managers so tests can inspect what was
 * posted or scheduled. Results are checked against the system services and against
 * AndroidNotificationsStorage, so each test also covers the stored copy.
 */
package com.nornelin.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornelin.plugins.wrappers.NotificationChannelWrapper;
import com.nornelin.plugins.wrappers.NotificationWrapper;
import com.nornelin.plugins.wrappers.RichNotificationWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationsCenterTest {
    private static final String ICON = "android:drawable/sym_def_app_icon";

    private Activity activity;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;
    private long inOneMinute;

    @Before
    public void setUp() {
        // setup() drives the activity through its create, start and resume steps, giving a live
        // context for the system services below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // One minute ahead keeps every fire time built from this value in the future for the whole
        // test.
        inOneMinute = System.currentTimeMillis() + 60_000;
    }

    @Test
    public void createNotificationsChannelCreatesAndStoresTheChannel() {
        // The importance is checked twice: on the system channel and on the stored wrapper, which
        // must carry the same value.
        AndroidNotificationsCenter.createNotificationsChannel("news", "News", "Daily news", NotificationManager.IMPORTANCE_HIGH);

        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals("Daily news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        List<NotificationChannelWrapper> stored = AndroidNotificationsStorage.getNotificationChannels(activity);
        assertEquals(1, stored.size());
        assertEquals("news", stored.get(0).id);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, stored.get(0).importance);
    }

    @Test
    public void showSimpleNotificationPostsUnderItsIdUnlessAnIconIsMissing() {
        AndroidNotificationsCenter.showSimpleNotification("news", 7, "Title", "Text", "payload", ICON, ICON);
        // Id 8 uses an icon name that does not resolve, so createNotification returns null and
        // nothing is posted under 8.
        AndroidNotificationsCenter.showSimpleNotification("news", 8, "Title", "Text", "payload", "no_such_icon", ICON);

        Notification notification = notifications.getNotification(7);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("news", notification.getChannelId());
        // API 31+ refuses a PendingIntent without a mutability flag.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertNull(notifications.getNotification(8));
    }

    @Test
    public void showRichNotificationPostsTheCollapsedLayoutWithItsTextsAndColors() {
        // Null is the fill image. The last three colors go, in order, to the root background, the
        // title text and the description text, as the assertions below check.
        AndroidNotificationsCenter.showRichNotification("news", 9, "Rich", "Body", "payload", ICON, ICON, null, ICON, Color.BLUE, Color.WHITE, Color.YELLOW);

        Notification notification = notifications.getNotification(9);
        assertEquals(R.layout.rich_collapsed, notification.contentView.getLayoutId());
        // contentView is a RemoteViews. Applying it inflates real views, so the children can be
        // found and their texts and colors read.
        View view = notification.contentView.apply(activity, new FrameLayout(activity));
        TextView title = view.findViewById(R.id.title_text);
        TextView description = view.findViewById(R.id.description_text);
        assertEquals("Rich", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals("Body", description.getText().toString());
        assertEquals(Color.YELLOW, description.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) view.findViewById(R.id.layout_root).getBackground()).getColor());
        // A null fill image hides the fill view.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.background_fill).getVisibility());
    }

    @Test
    public void scheduleSetsAnAlarmAtFireTimeAndStoresTheEntryByType() {
        AndroidNotificationsCenter.scheduleSimpleNotification("news", 1, "Simple", "a", "p1", ICON, ICON, inOneMinute);
        // Fire times one second apart let each alarm be matched to its call by trigger time.
        AndroidNotificationsCenter.scheduleRichNotification("news", 2, "Rich", "b", "p2", ICON, ICON, ICON, ICON, Color.BLUE, Color.WHITE, Color.YELLOW, inOneMinute + 1000);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        assertEquals(inOneMinute, scheduled.get(0).getTriggerAtMs());
        assertEquals(inOneMinute + 1000, scheduled.get(1).getTriggerAtMs());
        assertTrue(shadowOf(scheduled.get(0).operation).isImmutable());
        // The simple entry must not come back as rich, which depends on the type field written
        // with it.
        assertFalse(storedNotification(1) instanceof RichNotificationWrapper);
        RichNotificationWrapper rich = (RichNotificationWrapper) storedNotification(2);
        assertEquals("p2", rich.getPayload());
        assertEquals(Color.BLUE, rich.backgroundColor);
    }

    @Test
    public void scheduleWithAPastFireTimeSetsAndStoresNothing() {
        // A fire time one second in the past must produce neither an alarm nor a stored entry.
        AndroidNotificationsCenter.scheduleSimpleNotification("news", 1, "Late", "a", "p", ICON, ICON, System.currentTimeMillis() - 1000);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(AndroidNotificationsStorage.getAllNotifications(activity).isEmpty());
    }

    @Test
    public void firedAlarmPostsOnlyWhenTheAppIsNotInTheForegroundAndLeavesStorage() {
        AndroidNotificationsCenter.scheduleSimpleNotification("news", 3, "Later", "a", "p", ICON, ICON, inOneMinute);
        // Two alarms are needed because the first fire happens while the app counts as foreground
        // and posts nothing.
        AndroidNotificationsCenter.scheduleSimpleNotification("news", 4, "Later", "b", "p", ICON, ICON, inOneMinute + 1000);

        // Robolectric's app process starts in the foreground.
        fireAlarm(0);
        assertNull(notifications.getNotification(3));
        // With an empty process list no process is in the foreground, so the next fired alarm
        // counts as background.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // Index 0 again, because id 3's alarm no longer appears in the list after firing, leaving
        // id 4's alarm first.
        fireAlarm(0);
        assertEquals("Later", notifications.getNotification(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Storage is empty, so id 3's entry was removed even though nothing was posted for it.
        assertTrue(AndroidNotificationsStorage.getAllNotifications(activity).isEmpty());
    }

    @Test
    public void clearNotificationsCancelsAlarmsAndEntriesButKeepsChannels() {
        AndroidNotificationsCenter.createNotificationsChannel("news", "News", "Daily news", NotificationManager.IMPORTANCE_DEFAULT);
        for(int id = 1; id <= 3; id++) {
            // Fire times inOneMinute plus 1, 2 and 3 ms keep the three alarms distinct.
            AndroidNotificationsCenter.scheduleSimpleNotification("news", id, "Later", "a", "p", ICON, ICON, inOneMinute + id);
        }

        // Cancelling id 2 must remove one alarm and one stored entry and leave the other two of
        // each.
        AndroidNotificationsCenter.clearNotification(2);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNull(storedNotification(2));
        assertEquals(2, AndroidNotificationsStorage.getAllNotifications(activity).size());

        AndroidNotificationsCenter.clearNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(AndroidNotificationsStorage.getAllNotifications(activity).isEmpty());
        // The channel created at the start survives clearNotifications.
        assertEquals(1, AndroidNotificationsStorage.getNotificationChannels(activity).size());
    }

    @Test
    public void startupIdAndPayloadComeFromTheNotificationThatOpenedTheActivity() {
        AndroidNotificationsCenter.showSimpleNotification("news", 5, "Title", "Text", "level=3", ICON, ICON);
        // The saved intent is what the content PendingIntent would start. Building an activity
        // from it below stands for the user tapping the notification.
        Intent opened = shadowOf(notifications.getNotification(5).contentIntent).getSavedIntent();

        // The activity from setUp was started without notification extras, so the id reads as -1
        // and the payload as null.
        assertEquals(-1, AndroidNotificationsCenter.getStartupNotificationId());
        assertNull(AndroidNotificationsCenter.getStartupNotificationPayload());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, opened).setup().get();
        assertEquals(5, AndroidNotificationsCenter.getStartupNotificationId());
        assertEquals("level=3", AndroidNotificationsCenter.getStartupNotificationPayload());
        // A null current activity must also give -1 and null rather than throw.
        UnityPlayer.currentActivity = null;
        assertEquals(-1, AndroidNotificationsCenter.getStartupNotificationId());
        assertNull(AndroidNotificationsCenter.getStartupNotificationPayload());
    }

    /**
     * Fires one scheduled alarm, then idles the main looper so the receiver that handles it runs
     * before the caller asserts.
     */
    private void fireAlarm(int index) {
        alarms.fireAlarm(alarms.getScheduledAlarms().get(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear scan of storage. It returns null when the id is absent, which the tests use to
     * assert removal.
     */
    private NotificationWrapper storedNotification(int id) {
        for(NotificationWrapper notification : AndroidNotificationsStorage.getAllNotifications(activity)) {
            if(notification.getId() == id) {
                return notification;
            }
        }
        return null;
    }
}
