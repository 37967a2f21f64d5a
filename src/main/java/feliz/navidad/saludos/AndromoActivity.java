/*
 * Base activity for every screen. onCreate calls super, then the subclass's setContentView hook,
 * then installs the layout's toolbar as the action bar, with the Up arrow shown when
 * isParentReachable is true. An Up press finishes a detail screen. On any other screen, Up asks
 * ParentHelper to pick the first listed parent class other than the screen's own and starts it
 * with CLEAR_TOP. The layout must be set before the toolbar is looked up, which is why the hook
 * runs first.
 */
package feliz.navidad.saludos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's layout, makes its toolbar the action bar and handles Up.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
    /**
     * Called by onCreate before the toolbar lookup, so the layout it sets must hold R.id.toolbar
     * whenever isToolbarEnabled is true.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    /**
     * Read once in onCreate, only to show or hide the Up arrow.
     */
    protected abstract boolean isParentReachable();

    /**
     * Class names of the screens Up may lead to, in order of preference.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public void onDelayedAdLoad()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView();

        if (isToolbarEnabled())
        {
            setSupportActionBar(findViewById(R.id.toolbar));
            // getSupportActionBar is non-null at this point because the toolbar was installed on
            // the line before.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Works only after onCreate has installed a toolbar, so subclasses call it after
     * super.onCreate and with isToolbarEnabled true.
     */
    protected void setToolbarTitle(int titleId)
    {
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
        {
            return super.onOptionsItemSelected(item);
        }

        // Detail screens go back to whatever opened them by finishing, so their parent list is
        // never consulted.
        if (isDetailActivity())
        {
            finish();
        }
        else
        {
            Class parentClass = ParentHelper.parentClass(this);

            if (parentClass != null)
            {
                // CLEAR_TOP brings an existing parent instance in the task to the front and
                // finishes the screens above it, instead of stacking a new copy.
                startActivity(new Intent(this, parentClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }

        // Home counts as handled even when no parent class was found, and in that case nothing
        // happens.
        return true;
    }

    /**
     * Finds the screen that Up leads to. The app has one navigation style, so the style passed to
     * isReachable changes nothing.
     */
    public static class ParentHelper
    {
        public boolean isReachable(AndromoActivity activity, String navigationStyle)
        {
            return parentClass(activity) != null;
        }

        static Class parentClass(AndromoActivity activity)
        {
            // The first name that loads as a class other than the caller's own wins. For example,
            // [own class, Gallery179444] gives Gallery179444, while [own class] alone gives null.
            for (String className : activity.getParentClassNamesArray())
            {
                try
                {
                    Class parentClass = Class.forName(className);

                    // Skipping the caller's own class keeps a screen from relaunching itself as
                    // its own parent.
                    if (parentClass != activity.getClass())
                    {
                        return parentClass;
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // Not part of this app: try the next one.
                }
            }

            return null;
        }
    }
}
