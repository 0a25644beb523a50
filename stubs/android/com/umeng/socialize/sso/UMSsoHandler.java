// Stand-in for the Umeng social SDK's UMSsoHandler: finishes a platform sign-in from the result of
// the sign-in screen. The social stand-in starts no sign-in, so none is ever handed out.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
