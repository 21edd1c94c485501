/*
 * Hosts a preference screen of management actions for one campus activity. makeIntent packs the
 * owner id and activity id. onCreate passes the intent to a preference fragment as its arguments.
 * The fragment reads both ids and closes the screen if the activity id is empty. Its "qrcode_sign"
 * entry opens BandSignActivity and its "qrcode" entry opens DetailQrcodeActivity, each given both
 * ids.
 */
package cn.dallavo.edu.app.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dallavo.edu.app.R;
import cn.dallavo.edu.app.ui.feed.FeedFragment;
import cn.dallavo.edu.app.ui.main.BaseActivity;

/**
 * 对活动管理操作的Activity
 */
public class EventManageActivity extends BaseActivity {

    public static Intent makeIntent(String ouid, String oid, Context context) {
        return new Intent(context, EventManageActivity.class)
                .putExtra(FeedFragment.EXTRA_OUID, ouid)
                .putExtra(FeedFragment.EXTRA_OID, oid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On a restore, the fragment manager puts back the existing fragment, so adding one only
        // on first creation avoids a second copy.
        if (savedInstanceState == null) {
            ActivityManagerPreferenceFragment titleFragment = new ActivityManagerPreferenceFragment();
            // The fragment later reads FeedFragment.EXTRA_OUID and EXTRA_OID from these arguments,
            // so the intent must carry them under those keys.
            Bundle bundle = intentToFragmentArguments(getIntent());
            titleFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(R.id.activityManager_container, titleFragment)
                    .commit();
        }
    }


    public static class ActivityManagerPreferenceFragment extends PreferenceFragment {
        private static final int REQUEST_CAMERA = 0;
        private String mOid;
        private String mOUid;

        private void startQrcode() {
            Intent intent = BandSignActivity.makeIntent(mOUid, mOid, getActivity());
            startActivity(intent);
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.activity_manage_pref);
            Bundle bundle = getArguments();
            mOUid = bundle.getString(FeedFragment.EXTRA_OUID);
            mOid = bundle.getString(FeedFragment.EXTRA_OID);
            // With a null or empty activity id, the fragment shows a toast and finishes its
            // activity instead of offering actions.
            if (TextUtils.isEmpty(mOid)) {
                Toast.makeText(getActivity(), "无法获取活动ID,请重试", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Both keys must exist in R.xml.activity_manage_pref, because findPreference returns
            // null for an unknown key. Returning true from each click handler marks the click as
            // consumed.
            Preference qrcodeSign = findPreference("qrcode_sign");
            qrcodeSign.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startQrcode();
                    return true;
                }
            });
            Preference qrcode = findPreference("qrcode");
            qrcode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = DetailQrcodeActivity.makeIntent(mOUid, mOid, getActivity());
                    startActivity(intent);
                    return true;
                }
            });
        }

    }


}
