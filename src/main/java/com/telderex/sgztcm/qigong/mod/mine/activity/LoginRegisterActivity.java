/*
 * Hosts the login and register fragments in one container and switches between them on events
 * reported by those fragments. A submit from either fragment closes the activity. Back from login
 * closes it, and back from register returns to login.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseFragmentActivity;
import com.telderex.sgztcm.qigong.mod.mine.activity.fragment.AccountLoginFragment;
import com.telderex.sgztcm.qigong.mod.mine.activity.fragment.AccountRegisterFragment;

public class LoginRegisterActivity extends BaseFragmentActivity {

	private Fragment loginFragment;
	private Fragment registerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_login_register);
		mContext = this;
		launchContinerViewId = R.id.fl_content;
		// Both fragments are created once and reused, so going from register back to login shows
		// the same instance rather than a new one.
		loginFragment = new AccountLoginFragment();
		registerFragment = new AccountRegisterFragment();
		mlaunchFragment(loginFragment, FRAGMENT_ANIMATIONS_NONE);
	}

	@Override
	public void onElementClick(String source) {
		// "login_register" is the login fragment's request to open registration; any other source
		// string is ignored.
		if ("login_submit".equals(source) || "register_submit".equals(source)) {
			finish();
		} else if ("login_register".equals(source)) {
			mlaunchFragment(registerFragment, FRAGMENT_ANIMATIONS_CLOSE);
		}
	}

	@Override
	public void onBackClick(String source) {
		// Back is routed by the fragment's TAG, and an unknown tag does nothing.
		if (AccountLoginFragment.TAG.equals(source)) {
			finish();
		} else if (AccountRegisterFragment.TAG.equals(source)) {
			mlaunchFragment(loginFragment, FRAGMENT_ANIMATIONS_CLOSE);
		}
	}

}
