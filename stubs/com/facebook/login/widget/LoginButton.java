// Stand-in for the Facebook SDK's LoginButton (not the real SDK): a tap signs the one stand-in
// account in with the read permissions asked for.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
        setOnClickListener(v -> AccessToken.setCurrentAccessToken(
                new AccessToken("standin-token-10001", "10001", readPermissions)));
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
