// Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: support-v4's
// FragmentActivity with only the member the app calls, forwarding to the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        // Never null here: appcompat's returns null when there is no action bar, while this wraps
        // whatever getActionBar gives, null included.
        return new ActionBar(getActionBar());
    }
}
