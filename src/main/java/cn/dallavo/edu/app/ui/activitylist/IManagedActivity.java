/*
 * Screen that shows the up button in its action bar and adds an IManagedFragment into the
 * ll_content container of its layout in a single fragment transaction.
 */
package cn.dallavo.edu.app.ui.activitylist;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.main.BaseActivity;

public class IManagedActivity extends BaseActivity{

    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first so that ll_content exists when the transaction adds the
        // fragment into it.
        setContentView(R.layout.i_managed_activity);

        //显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ll_content, new IManagedFragment());
        fragmentTransaction.commit();

        // Of these steps only initView has a body; it stores the ll_content view.
        init();
        initData();
        initView();
        initCtrl();
    }

    private void init() {

    }

    private void initData() {

    }

    private void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    private void initCtrl() {

    }
}
