// Stand-in for the Umeng social SDK's SocializeConfig: the share controller's settings, asked for
// the sign-in handler of a request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** No sign-in is ever pending with the stand-in, so there is no handler: null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
