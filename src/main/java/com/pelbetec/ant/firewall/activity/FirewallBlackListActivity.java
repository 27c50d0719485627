/*
 * Shows the user's blacklist rules read from FirewallBlackListManager in a ListView, or an empty
 * view when there are none. mBlackListItem is the single list shared by the activity and its
 * adapter; it is reloaded from the database on every resume. The bottom button fades in a dimming
 * background and opens a popup for adding entries, and clearMenuBg hides that background again.
 * Each row's delete button asks for confirmation, then removes the rule from the in-memory list
 * and from the database.
 */
package com.pelbetec.ant.firewall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetec.ant.R;
import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.adapter.ClearMenuBackgroundColor;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager.FirewallRule;
import com.pelbetec.ant.view.MyAlertDialog;
import com.pelbetec.ant.view.SelectAddBlacklistPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class FirewallBlackListActivity extends BaseFragmentActivity implements ClearMenuBackgroundColor{
    private ListView mBlackList;
    private View mEmptyView;
    private BlackListAdapter mBlackListAdapter;
    private Button mAddBlackList;
    private View mMenuBg;
    private FirewallRule mFirewallRule;
    /**
     * Both stay zero until the first pre-draw measures the bottom button.
     */
    private int mBottomBtnWidth, mBottomBtnHeight;
    /**
     * Backing data for BlackListAdapter; it is cleared and refilled by getAllBlackListItem.
     */
    private List<FirewallRule> mBlackListItem = new ArrayList<FirewallRule>();
    private PopupWindow mSelectBlackListWindow;
    protected TextView mFooterTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_item_activity);
        showTitle(getResources().getString(R.string.firewall_add_black_list_title));
        showBackButton();
        mBlackList = (ListView)this.findViewById(R.id.blacklist);
        mAddBlackList = (Button) this.findViewById(R.id.firewall_comnon_bottom_btn);
        mEmptyView = this.findViewById(R.id.empty_sms_layout);
        mMenuBg = findViewById(R.id.menu_bg);
        getAllBlackListItem();
        // The adapter is created here but only attached in the pre-draw listener, after the footer
        // has been added.
        mBlackListAdapter = new BlackListAdapter(this);
        mAddBlackList.setText(R.string.firewall_add_black_list_item);
        ViewTreeObserver vto = mAddBlackList.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener stays registered and returns true every frame; the footer null
                // check makes sure the footer and adapter are set only once.
                if(mBottomBtnHeight == 0 || mBottomBtnWidth == 0) {
                    mBottomBtnWidth = mAddBlackList.getWidth();
                    mBottomBtnHeight = mAddBlackList.getHeight();
                    if(mFooterTextView == null) {
                        mFooterTextView = new TextView(SecurityApplication.getInstance());
                        mFooterTextView.setBackgroundColor(getResources().getColor(R.color.background_firewall_color));
                        // The blank footer is as tall as the bottom button, so a 120 px button
                        // adds 120 px of empty space at the end of the list.
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mBottomBtnHeight);
                        mFooterTextView.setLayoutParams(params);
                        // The footer is added before setAdapter because older ListView versions
                        // reject footers added after an adapter is set.
                        mBlackList.addFooterView(mFooterTextView);
                        mBlackList.setAdapter(mBlackListAdapter);
                    } 
                }
                return true;
            }
        });
        mAddBlackList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
                aa.setDuration(200);
                aa.setFillAfter(false);
                mMenuBg.startAnimation(aa);
                // The dim background stays visible until clearMenuBg hides it.
                mMenuBg.setVisibility(View.VISIBLE);
                mSelectBlackListWindow = new SelectAddBlacklistPopupWindow(FirewallBlackListActivity.this,FirewallBlackListActivity.this);
                mSelectBlackListWindow.showAtLocation((View) FirewallBlackListActivity.this.findViewById(R.id.blacklist), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @SuppressWarnings("deprecation")
	private void getAllBlackListItem() {
        // Clearing first makes each reload replace the entries rather than append duplicates.
        mBlackListItem.clear();
        FirewallBlackListManager.open(this);
        Cursor blackCursor = FirewallBlackListManager.queryAllUserBlackList();
        try {
            // A null cursor leaves the list empty. If a row fails to parse, the rows read before
            // it are kept and the cursor is still closed in finally.
            while (blackCursor != null && blackCursor.moveToNext()) {
                FirewallRule firewallRule = FirewallRule.formCursor(blackCursor);
                mBlackListItem.add(firewallRule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (blackCursor != null) {
                blackCursor.close();
            }
        }
    }
    
    /**
     * Runs on every resume, so entries added through the popup appear when the user returns to
     * this screen.
     */
    private void onResumeRefresh() {
        getAllBlackListItem();
        mBlackListAdapter.notifyDataSetChanged();
        // With no rules, the list is hidden and the empty view is shown in its place.
        if(mBlackListItem.size() <= 0) {
            mBlackList.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mBlackList.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    class BlackListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public BlackListAdapter(Context ctx) {
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mBlackListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return mBlackListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever an entry is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Only newly inflated rows get a holder; recycled rows reuse the one stored in their
            // tag.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.black_list_item_layout, null);

                HolderItemView cacheItem = new HolderItemView();
                cacheItem.mName = (TextView) view.findViewById(R.id.name);
                cacheItem.mNumber = (TextView) view.findViewById(R.id.number);
                cacheItem.mButton = view.findViewById(R.id.delete_black_list_item);

                view.setTag(cacheItem);
            }
            final HolderItemView cacheItemView = (HolderItemView) view.getTag();
            FirewallRule fr = mBlackListItem.get(position);
            // When a rule has an owner, the row shows the name with the number in small text at
            // the top; when it has none, the number is shown alone, centred, at 18sp.
            if (!TextUtils.isEmpty(fr.owner)) {
                cacheItemView.mName.setVisibility(View.VISIBLE);
                cacheItemView.mName.setText(fr.owner);
                cacheItemView.mNumber.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                cacheItemView.mNumber.setTextSize(12);
            } else {
                cacheItemView.mName.setVisibility(View.GONE);
                cacheItemView.mNumber.setGravity(Gravity.CENTER);
                cacheItemView.mNumber.setTextSize(18);
            }
            // The text is set to "" explicitly so a recycled row does not keep the number of its
            // previous rule.
            if (!TextUtils.isEmpty(fr.matcher)) {
                cacheItemView.mNumber.setText(fr.matcher);
            } else {
                cacheItemView.mNumber.setText("");
            }
            // The rule is put on the button's tag so the click reads the rule of whichever row the
            // recycled view shows now.
            cacheItemView.mButton.setTag(fr);
            cacheItemView.mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rule is kept in a field because the dialog's positive button reads it
                    // later.
                    mFirewallRule = (FirewallRule) v.getTag();
                    deleteSureDialog();
                }
            });
            return view;
        }

        private void deleteSureDialog() {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(FirewallBlackListActivity.this);
            View contentView = getLayoutInflater().inflate(R.layout.delete_recover_dialog, null);
            TextView tv = (TextView)contentView.findViewById(R.id.custom_dialog_message);
            tv.setText(R.string.firewall_delete_blacklist_item);
            builder.setView(contentView);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The rule is removed from memory first, using FirewallRule equality, and then
                    // deleted from the database by its id. The field is cleared afterwards.
                    mBlackListItem.remove(mFirewallRule);
                    FirewallBlackListManager.open(FirewallBlackListActivity.this);
                    FirewallBlackListManager.deleteUserBlackListItemById(mFirewallRule);
                    mFirewallRule = null;
                    // When the last rule is deleted, the empty view replaces the list; otherwise
                    // the adapter is refreshed.
                    if(mBlackListItem.size() <= 0) {
                        mBlackList.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Holds a row's views so getView does not repeat its findViewById lookups on recycled rows.
     */
    static final class HolderItemView {
        public TextView mName;
        public TextView mNumber;
        public View mButton;
    }

    @Override
    public void clearMenuBg() {
        mMenuBg.setVisibility(View.GONE);
    }
}
