/*
 * Opens three standalone screens through the Screens helper after signing in, and closes them
 * after each test. The screens are the drawer example, the dialog example and the add-condition
 * page. Each test taps one control and checks its immediate effect: a drawer state change, a
 * dialog fragment added under a tag, or the page finishing.
 */
package com.ds.dsll.module.base.ui.example;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.activity.AddConditionActivity;
import com.ds.dsll.module.base.dialog.ExampleActivity;
import com.ds.dsll.testing.Screens;
import com.ds.dsll.testing.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The example screens of the base classes (drawer, dialogs) and the scene condition page that nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class ExampleScreensTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("13800000171");
    }

    @After
    public void close() {
        // Closes the screens started during the test so the next test starts with none open.
        Screens.closeAll();
    }

    @Test
    public void drawerExampleOpensItsSettingsDrawer() throws Exception {
        ExampleDrawerActivity screen = Screens.start(ExampleDrawerActivity.class, Screens.intent(ExampleDrawerActivity.class));
        List<Integer> states = new ArrayList<>();
        // Records each state the drawer passes through, since the opening slide is not carried to
        // its end here.
        screen.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        screen.findViewById(R.id.right_image_view).performClick();
        // The drawer starts sliding in; a phone's frames would carry it the rest of the way.
        assertTrue(states.contains(DrawerLayout.STATE_SETTLING));
    }

    @Test
    public void dialogExampleShowsTheDeleteDialog() throws Exception {
        ExampleActivity screen = Screens.start(ExampleActivity.class, Screens.intent(ExampleActivity.class));
        screen.findViewById(R.id.text_dialog_1).performClick();
        // Lets the dialog's fragment transaction run before the lookup by tag.
        Screens.settle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("tag1"));
    }

    @Test
    public void addConditionBackArrowCloses() throws Exception {
        AddConditionActivity screen = Screens.start(AddConditionActivity.class, Screens.intent(AddConditionActivity.class));
        // The title text confirms the page loaded its own layout before the back arrow is tried.
        assertTrue(Screens.text(screen).contains(screen.getString(R.string.add_condition)));
        screen.findViewById(R.id.left_image_view).performClick();
        assertTrue(screen.isFinishing());
    }
}
