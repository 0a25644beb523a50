// Stand-in for the Baidu Frontia SDK's FrontiaApplication: the Application the app's own one
// extends. The push service stand-in needs no set-up, so it adds nothing to android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
