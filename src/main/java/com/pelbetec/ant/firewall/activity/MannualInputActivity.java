/*
 * A screen where the user types a name and a phone number to add to the user blacklist. The add
 * button stays disabled until the number field holds text. On tap, the number is looked up in the
 * user blacklist and added only if no rule matches; if a rule matches, a toast says it is already
 * there. Either way the screen closes and opens the blacklist list screen, while an empty trimmed
 * number shows a toast and keeps the screen open.
 */
package com.pelbetec.ant.firewall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.BaseFragmentActivity;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;

public class MannualInputActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView mAddBlackList;
    private EditText mNameEdit;
    private EditText mNumberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mannual_input_layout);
        ImageView image = (ImageView) findViewById(R.id.add_text_sep);
        // Alpha 125 on the 0–255 scale draws the separator at roughly half opacity.
        image.setAlpha(125);


        View titleBack = findViewById(R.id.title_back_btn);
        titleBack.setOnClickListener(this);

        mNameEdit = (EditText) findViewById(R.id.input_name);
        mNumberEdit = (EditText) findViewById(R.id.input_number);

        mAddBlackList = (TextView) findViewById(R.id.add_blacklist_btn);
        mAddBlackList.setOnClickListener(this);
        // Starts disabled because the number field starts empty and the watcher below only reacts
        // to later edits.
        mAddBlackList.setEnabled(false);

        mNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled while the number field holds anything.
                if (s.length() > 0) {
                    mAddBlackList.setEnabled(true);
                } else {
                    mAddBlackList.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackPressed();
                break;
            case R.id.add_blacklist_btn: {
                String name = mNameEdit.getText().toString().trim();
                String number = mNumberEdit.getText().toString().trim();
                // The watcher enables the button on untrimmed length, so a number of only spaces
                // gets here, trims to empty and takes the toast branch.
                if (!TextUtils.isEmpty(number)) {
                    FirewallBlackListManager.FirewallRule rule = FirewallBlackListManager.macthRuleUserBlackList(number);
                    if (rule == null) {
                        // Only the add path opens the manager with this context; the match lookup
                        // above runs before any open call.
                        FirewallBlackListManager.open(this);
                        FirewallBlackListManager.addUserRuleWithMode(number, name);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.had_in_blacklist), Toast.LENGTH_SHORT).show();
                    }

                    // Runs both for a new rule and for a duplicate, so the user always lands on
                    // the blacklist screen after a non-empty number.
                    finish();
                    startActivity(new Intent(this, FirewallBlackListActivity.class));
                } else {
                    Toast.makeText(this, getString(R.string.firewall_add_black_list_input_empty_notify), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

}
