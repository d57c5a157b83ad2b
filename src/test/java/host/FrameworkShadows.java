package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part for the tab shell. Robolectric's own shadows of TabActivity, ActivityGroup and
 * TabHost keep tabs of their own, apart from the layout's tab host; these, named in
 * robolectric.properties, let the framework's classes run as on a device, and LocalActivityManager
 * runs each tab's activity through Robolectric's activity lifecycle (the device's ActivityThread
 * path is not there): started once, paused when another tab shows, resumed when shown again, and
 * the current one paused and resumed with the group, as the device's LocalActivityManager does.
 */
public class FrameworkShadows {

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivities {
        private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
        private String currentId;
        /** Whether the group is resumed, and the tab that is resumed with it. */
        private boolean groupResumed;
        private ActivityController<? extends Activity> resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = activities.get(id);
            if (controller == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
                activities.put(id, controller);
            }
            currentId = id;
            if (groupResumed) {
                dispatchResume();
            }
            return controller.get().getWindow();
        }

        @Implementation
        protected void dispatchResume() {
            groupResumed = true;
            ActivityController<? extends Activity> current = activities.get(currentId);
            if (resumed != current) {
                if (resumed != null) {
                    resumed.pause();
                }
                resumed = current == null ? null : current.resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            groupResumed = false;
            if (resumed != null) {
                resumed.pause();
                resumed = null;
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = activities.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected void removeAllActivities() {
            for (ActivityController<? extends Activity> controller : activities.values()) {
                (controller == resumed ? controller.pause() : controller).stop().destroy();
            }
            activities.clear();
            currentId = null;
            resumed = null;
        }
    }
}
