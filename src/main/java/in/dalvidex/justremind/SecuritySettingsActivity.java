/*
 * Lets the user pick no lock or a PIN lock with two radio buttons; each click starts
 * LockManagerActivity with a type code chosen from the button and whether a PIN is already stored.
 * onResume sets the radio group from the stored PIN every time, so after returning from the lock
 * screen the selection matches what that screen saved rather than what was tapped. The toolbar's
 * home button finishes the screen, and back adds a transition.
 */
package in.dalvidex.justremind;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.dalvidex.justremind.core.BaseActivity;
import in.dalvidex.justremind.lock.LockManagerActivity;
import in.dalvidex.justremind.utils.PrefUtils;

public class SecuritySettingsActivity extends BaseActivity {

    //region Vars

    private Resources mRes;

    private Toolbar mToolbar;
    private TextView mTitle;
    
    //endregion

    //region Activity Overrides

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mRes = getResources();
		setContentView(R.layout.act_security_settings);
        initViews();
	}

    //endregion

    //region Private Methods

    private void initViews(){

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Shows the home icon as an up arrow along with the title, so android.R.id.home reaches
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(  android.support.v7.app.ActionBar.DISPLAY_SHOW_HOME
                | android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP
                | android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE);

        mTitle = (TextView) mToolbar.findViewById(R.id.tv_ab_title);
        mTitle.setTypeface(BaseApplication.getTypeFLatoBla());
        mTitle.setText(R.string.security_lock);

        findViewById(R.id.rb_security_none).setOnClickListener(mLockTypeListener);
        findViewById(R.id.rb_security_pin).setOnClickListener(mLockTypeListener);
    }

    /**
     * None removes a set PIN (after checking it); PIN sets one, or changes the one that is set.
     */
    private View.OnClickListener mLockTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Codes: None with a PIN sends 301, PIN with a PIN sends 302, PIN without a PIN sends
            // 300; None without a PIN is -1.
            boolean hasPin = !TextUtils.isEmpty(PrefUtils.getPinCode(SecuritySettingsActivity.this));
            int type;
            if (v.getId() == R.id.rb_security_none)
                type = hasPin ? 301 : -1;
            else
                type = hasPin ? 302 : 300;
            // -1 starts nothing, since there is no PIN to remove.
            if (type != -1)
                startActivity(new Intent(SecuritySettingsActivity.this, LockManagerActivity.class).putExtra("type", type));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A lock screen left without saving therefore reverts the radio button to the stored
        // state.
        boolean hasPin = !TextUtils.isEmpty(PrefUtils.getPinCode(this));
        ((RadioGroup) findViewById(R.id.rg_security_type)).check(hasPin ? R.id.rb_security_pin : R.id.rb_security_none);
    }

    //endregion

    //region Activity Callbacks

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean result = false;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        
        return result;
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the activity has been asked to finish, replacing the default exit animation.
		overridePendingTransition(R.anim.zoom_enter, R.anim.slide_in_left);
	}

    //endregion

}
