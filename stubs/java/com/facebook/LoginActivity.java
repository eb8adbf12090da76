/*
 * Stand-in for the Facebook sign-in screen, with no network: the user types the name of the
 * account and logs in. The token it gives is a random id followed by the name (Base64, URL-safe),
 * which is how the backend replacement (stubs/server) tells who holds it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LoginActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";
	public static final String EXTRA_USER_NAME = "com.facebook.user_name";

	private EditText mEdtName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mEdtName = new EditText(this);
		mEdtName.setHint("Facebook account name");
		Button btnLogin = new Button(this);
		btnLogin.setText("Log in");
		btnLogin.setOnClickListener(this);
		layout.addView(mEdtName);
		layout.addView(btnLogin);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		String name = mEdtName.getText().toString().trim();
		if (name.isEmpty()) {
			return;
		}
		setResult(RESULT_OK, new Intent()
				.putExtra(EXTRA_ACCESS_TOKEN, tokenFor(name))
				.putExtra(EXTRA_USER_NAME, name));
		finish();
	}

	/**
	 * A new token for the account of that name.
	 */
	public static String tokenFor(String name) {
		return UUID.randomUUID().toString().replace("-", "") + "."
				+ Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8),
						Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
