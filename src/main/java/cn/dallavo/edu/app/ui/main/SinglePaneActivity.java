/*
 * Base for screens with one fragment: the subclass builds it in onCreatePane, it receives the
 * launching intent's extras as arguments, and it is added to R.id.root_container.
 */
package cn.dallavo.edu.app.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.dallavo.edu.app.R;

/**
 * A screen that hosts one fragment, handed the intent's extras as its arguments.
 */
public abstract class SinglePaneActivity extends BaseActivity {

    protected abstract Fragment onCreatePane();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        // Only on a fresh start: after recreation the fragment manager restores the existing pane,
        // and adding another would show it twice.
        if (savedInstanceState == null) {
            Fragment pane = onCreatePane();
            pane.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, pane, "single_pane")
                    .commit();
        }
    }
}
