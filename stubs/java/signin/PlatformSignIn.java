/*
 * Stand-in for the QQ, Weibo and WeChat sign-in services (outside services that cannot be had here).
 * Asked for a platform, it answers the account signed in on this device: its id on that platform
 * (the platform and the device's Android id), a nickname and no portrait. It asks nothing of the user.
 */
package signin;

import android.content.Context;
import android.provider.Settings;

public final class PlatformSignIn {

    public static final String QQ = "qq";
    public static final String WEIBO = "xlwb";
    public static final String WECHAT = "wx";

    /** The signed-in account of the platform asked. */
    public interface Callback {
        void onSignedIn(String uid, String nickname, String portrait);
    }

    private PlatformSignIn() {
    }

    public static void signIn(Context context, String platform, Callback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = platform + "_" + (device == null ? "device" : device);
        String name = QQ.equals(platform) ? "QQ" : WEIBO.equals(platform) ? "微博" : "微信";
        callback.onSignedIn(uid, name + "用户" + uid.substring(Math.max(0, uid.length() - 4)), "");
    }
}
