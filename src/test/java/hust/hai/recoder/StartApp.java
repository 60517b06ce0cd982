package hust.hai.recoder;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would, with Robolectric as the Android host, and prints what the
 * main screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - "
                + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        int[] lists = {R.id.lvRecentRecord, R.id.lvhistory};
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            ListView list = (ListView) activity.findViewById(lists[tab]);
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(tab) + " ("
                    + list.getAdapter().getCount() + " recordings)");
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                TextView name = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvName);
                System.out.println("  " + name.getText());
            }
        }
    }
}
