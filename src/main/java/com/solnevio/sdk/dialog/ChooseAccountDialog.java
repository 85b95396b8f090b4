/*
 * Lets a user who owns several accounts under one phone number pick one and log in with it. The
 * constructor keeps the account maps, pulls each "userName" into mUserNameList, and binds a list
 * whose first row carries a "recently" label. Tapping a row only records userName and highlights
 * that row through the adapter's selected index. The entry button then starts a LoginTask with the
 * phone number and the chosen name, and dismisses the dialog. Back is consumed.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAccountDialog extends BaseDialog implements Serializable {

    /**
     * Raw account maps from the caller. This may be null, in which case no list is bound.
     */
    private List<Map<String, Object>> mAccountsList;
    /**
     * Filled once by initData(). getView() takes row text from here instead of from
     * SimpleAdapter's own binding.
     */
    private List<String> mUserNameList = new ArrayList<>();
    private ListView mAccountsListView;
    private String mTelNumber;

    private TextView mLoginEntry;
    private LoginListener mLoginListener;
    private TextView mFrameTextView;
    private TextView mRecentlyTV;
    /**
     * Set by a row tap and read by doLogin(). A later tap overwrites an earlier one.
     */
    private String userName;
    private static String TAG = "SdkDialog";

    public ChooseAccountDialog(Context context, String telNumber, LoginListener l, List<Map<String, Object>> list) {
        super(context);

        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_tellogin_manyaccounts"));

        this.mLoginListener = l;
        this.mAccountsList = list;
        this.mTelNumber = telNumber;

        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean res = false;
                res = (keyCode == KeyEvent.KEYCODE_BACK);
                if (res) {
                    return true;
                }
                return false;
            }
        });

        // initView() runs after the fields are assigned because it reads mAccountsList.
        initView();

    }

    private void initView() {
        this.mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_manyaccounts_entry"));

        this.mAccountsListView = (ListView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_manyaccounts_list"));
        mLoginEntry.setOnClickListener(mChooseAccountLoginListener);

        if (mAccountsList != null) {
            initData();
        }
    }

    private void initData() {
        for (int i = 0; i < mAccountsList.size(); i++) {
            Map<String, Object> map = mAccountsList.get(i);

            // Each map is read as JSON to pull out "userName". An entry without one is logged and
            // skipped.
            try {
                JSONObject json = new JSONObject(map);
                mUserNameList.add(json.getString("userName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final AccountAdapter simpleAdapter = new AccountAdapter(mContext, mAccountsList, ResourceUtils.getLayoutId(mContext, "pj_manyaccounts_item"), new String[]{"userName", "recentlyText"}, new int[]{ResourceUtils.getId(mContext, "pj_manyaccounts_username"), ResourceUtils.getId(mContext, "pj_manyaccounts_recently")});

        mAccountsListView.setAdapter(simpleAdapter);
        mAccountsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Example: tapping row 2 stores 2 and turns highlighting on.
                // notifyDataSetChanged() then rebinds every visible row, so row 2 is drawn pressed
                // and the row highlighted before goes back to normal.
                simpleAdapter.setCurrentItem(position);
                simpleAdapter.setClick(true);
                simpleAdapter.notifyDataSetChanged();
                // Position-based lookup assumes mUserNameList is index-aligned with mAccountsList.
                userName = mUserNameList.get(position);
                // 点击事件===当前点击的item

                Log.d(TAG, "当前点击的userName:" + userName);
            }
        });

    }

    private void doLogin() {
        // If no row was tapped, the first account is used. That is the row carrying the "recently"
        // label. With no account, the request goes out without a name and the server refuses it.
        if (TextUtils.isEmpty(userName) && !mUserNameList.isEmpty()) {
            userName = mUserNameList.get(0);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mTelNumber);
        params.put("userName", userName);

        // The chosen name is also written to shared static state before the request starts.
        Consts.LOGIN_USERNAME = userName;

        new LoginTask(mContext, "https://sdk.example/api2/user/selectLogin.do", params, mLoginListener, this).start();
        dismiss();
    }

    private View.OnClickListener mChooseAccountLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doLogin();
        }
    };

    /**
     * Adapter that draws rows itself. Names come from mUserNameList, and a row is highlighted only
     * after a tap has set both mCurrentItem and isClick.
     */
    class AccountAdapter extends SimpleAdapter {

        /**
         * Starts at 0 but has no effect until isClick is true, so no row is highlighted before the
         * first tap.
         */
        private int mCurrentItem = 0;
        private boolean isClick = false;

        public AccountAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public int getCount() {
            // Row count follows mAccountsList, while getView() reads names from mUserNameList at
            // the same positions.
            return mAccountsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAccountsList.get(position);
        }

        /**
         * Ids are just positions, not account identifiers.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are. Every branch below resets background, text
            // colour, typeface and label visibility, so no styling carries over from a previous
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "pj_manyaccounts_item"), null);
            }
            // These fields are overwritten on every bind, so outside getView() they hold the views
            // of whichever row was bound last.
            mFrameTextView = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "pj_manyaccounts_username"));
            LinearLayout frameLayout = (LinearLayout) convertView.findViewById(ResourceUtils.getId(mContext, "pj_manyaccounts_item_ll"));
            mRecentlyTV = (TextView) convertView.findViewById(ResourceUtils.getId(mContext, "pj_manyaccounts_recently"));

            mFrameTextView.setText(mUserNameList.get(position));

            // Only the first row shows the "recently" label, which marks the account doLogin()
            // falls back to.
            if (position == 0) {
                mRecentlyTV.setVisibility(View.VISIBLE);

            } else {
                mRecentlyTV.setVisibility(View.GONE);
            }
            if (mCurrentItem == position && isClick) {
                frameLayout.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_manyaccount_item_frame_press"));
                mFrameTextView.setTextColor(Color.parseColor("#FD0238"));
                mFrameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                frameLayout.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_manyaccount_item_frame_normal"));
                mFrameTextView.setTextColor(Color.parseColor("#101010"));
                mFrameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            return convertView;
        }

        public void setCurrentItem(int currentItem) {
            mCurrentItem = currentItem;
        }

        public void setClick(boolean isclick) {
            isClick = isclick;
        }

    }
}
