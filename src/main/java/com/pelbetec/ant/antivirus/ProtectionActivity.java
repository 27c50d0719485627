/*
 * Shows the protection result screen and lets the user switch on automatic database updates. On
 * creation, if the stored auto-update flag is already on, the repair button and option container
 * are hidden and an empty-state image is shown; otherwise the container's rows slide in. Tapping
 * either the repair button or the toggle stores the flag as on, hides the repair button and slides
 * the rows out. When that out animation ends, the container is hidden, the screen closes and a
 * toast is shown.
 */
package com.pelbetec.ant.antivirus;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.BaseActivity;
import com.pelbetec.ant.animation.AnimationManager;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

public class ProtectionActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protection_result);
        initView();
        initData();
    }

    private void initView()
    {
        showBackButton();
        showTitle(getString(R.string.protection_result_title));

        findViewById(R.id.protection_repair_btn).setOnClickListener(this);

        CompoundButton checkBox = (ToggleButton) findViewById(R.id.update_db_tb);
        checkBox.setOnClickListener(this);

        // Syncs the toggle with the stored flag before initData picks which state to show.
        refreshCheckBox();
    }

    private void initData()
    {
        if (SharedPreferenceUtil.isDatabaseAutoUpdateOpen())
        {
            showNullPage();
        }
        else
        {
            showInAnimation();
        }
    }

    private void showNullPage()
    {
        // Used when the flag is already on: only the empty-state image stays visible.
        findViewById(R.id.protection_repair_btn).setVisibility(View.GONE);
        findViewById(R.id.protection_result_nothing_im).setVisibility(View.VISIBLE);
        findViewById(R.id.all_checkbox_parent).setVisibility(View.GONE);
    }

    private void showInAnimation()
    {
        LinearLayout allParent = (LinearLayout) findViewById(R.id.all_checkbox_parent);
        LayoutAnimationController layoutAnimation = AnimationManager.getLayoutAnimation(AnimationManager.IN_ANIMATION);
        // Setting the controller is enough; the container plays it when it next draws, so no
        // explicit start is needed.
        allParent.setLayoutAnimation(layoutAnimation);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.protection_repair_btn:
                // Each branch stores the flag as on, whatever the toggle now shows.
                SharedPreferenceUtil.setDatabaseAutoUpdate(true);
                refreshCheckBox();
                showAllAnimation();
                break;
            case R.id.update_db_tb:
                SharedPreferenceUtil.setDatabaseAutoUpdate(true);
                showOneAnimation();
                showAllAnimation();
                break;
        }
    }

    private void refreshCheckBox()
    {
        CompoundButton checkBox = (ToggleButton) findViewById(R.id.update_db_tb);
        // The checked state comes from the stored flag, so the toggle shows the preference rather
        // than the user's last tap.
        checkBox.setChecked(SharedPreferenceUtil.isDatabaseAutoUpdateOpen());
        boolean canOpen = checkBox.isChecked();
    }

    private void showAllAnimation()
    {
        LinearLayout allParent = (LinearLayout) findViewById(R.id.all_checkbox_parent);
        findViewById(R.id.protection_repair_btn).setVisibility(View.GONE);
        // Building the out controller also registers the listener that closes the screen, so after
        // this call the screen finishes once the rows have slid away.
        allParent.setLayoutAnimation(getLayoutAnimation());
    }

    private void showOneAnimation()
    {
    }

    private LayoutAnimationController getLayoutAnimation()
    {
        LayoutAnimationController layoutAnimation = AnimationManager.getLayoutAnimation(AnimationManager.OUT_ANIMATION);
        Animation.AnimationListener animationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The out set does not keep its end state, so the container is hidden here to keep
                // the rows from popping back before the screen closes.
                findViewById(R.id.all_checkbox_parent).setVisibility(View.GONE);

                finish();

                Toast.makeText(ProtectionActivity.this,
                        R.string.protection_result_toast,
                        Toast.LENGTH_SHORT).show();
            }
        };

        // The listener goes on the layout, which reports the end once, after its last child.
        ((LinearLayout) findViewById(R.id.all_checkbox_parent)).setLayoutAnimationListener(animationListener);

        return layoutAnimation;
    }

}
