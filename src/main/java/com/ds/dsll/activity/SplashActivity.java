/*
 * Entry screen that gates startup on privacy consent, then restores the previous login and routes
 * to the main, welcome or login screen. On first launch a non-cancelable dialog is shown:
 * disagreeing closes the screen, and agreeing stores isPrivacyShow and calls next. next
 * initialises JPush and UpdateManager, then after two seconds reads the stored login_type: "pwd"
 * replays the password login, "yzm" replays the mobile-and-token login, and anything else opens
 * WeComeActivity. A successful login rewrites the stored user preferences and opens MainActivity.
 * A server rejection or parse error opens WeComeActivity, and a network failure opens
 * LoginsActivity on a cleared task.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.manager.UpdateManager;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.PolicyContentView;
import com.ds.dsll.view.dialog.BaseWrapperDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SplashActivity extends AppCompatActivity {
    /**
     * Filled from stored preferences in the delayed runnable; loginYzm saves sp_userId and
     * sp_userName back unchanged.
     */
    public String sp_userId = "";
    public String sp_userName = "";
    public String sp_mobile = "";
    public String sp_token = "";
    public String sp_login_type = "";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Created while the activity is constructed, so it posts to the main thread. onDestroy clears
     * it so the delayed routing cannot run after the screen is gone.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keeps the splash from being recoloured by the system's forced dark mode on API 29
            // and above.
            getWindow().getDecorView().setForceDarkAllowed(false);
        }
        setContentView(R.layout.activity_splash);

        // Draw behind a transparent status bar
        if (Build.VERSION.SDK_INT >= 19) {
            // API 21+ lays the content out under a fully transparent status bar; API 19–20 falls
            // back to the translucent-status window flag.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
        // This local shadows the field of the same name, which stays null until the delayed
        // runnable assigns it.
        final SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(this);
        // Defaults to false, so the consent dialog appears until the user agrees once.
        boolean isShowPrivacy = sharePerenceUtils.getBooleanValue("isPrivacyShow", false);
        if (isShowPrivacy) {
            next();
        } else {
            BaseWrapperDialog.Builder builder = new BaseWrapperDialog.Builder(this);
            // Not cancelable, so the user can only leave through one of the two buttons.
            builder.setCancelable(false);
            builder.setMiddleView(new PolicyContentView(this));
            builder.setLeftButton(R.string.tip_disagree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.setRightButton(R.string.tip_agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before next runs, so later launches skip the dialog and go straight to
                    // next.
                    sharePerenceUtils.setBooleanValue("isPrivacyShow", true);
                    next();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void next() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        // Initialisation runs only after consent, because next is reachable only through the
        // stored flag or the agree button.
        UpdateManager.getsInstance().setStatus(UpdateManager.Status.INIT);
        // The 2000 ms delay keeps the splash visible before the stored login is read and a route
        // is chosen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sharePerenceUtils = new SharePerenceUtils(SplashActivity.this);
                // autoLogin and sp_userName both come from the same "userName" key.
                String autoLogin = (String) sharePerenceUtils.getUserPreferences().get("userName");
                String password = (String) sharePerenceUtils.getUserPreferences().get("password");
                sp_userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
                sp_userName = (String) sharePerenceUtils.getUserPreferences().get("userName");
                sp_mobile = (String) sharePerenceUtils.getUserPreferences().get("mobile");
                sp_token = (String) sharePerenceUtils.getUserPreferences().get("token");
                sp_login_type = (String) sharePerenceUtils.getUserPreferences().get("login_type");
                LogUtil.e("login_log22" + sp_login_type);
                LogUtil.e("login_log22" + autoLogin);
                LogUtil.e("login_log22" + sp_mobile);
                if (sp_login_type.equals("pwd")) {
                    // The password route needs a user name that is not null, empty or the literal
                    // "null", plus a non-empty password. For example, a stored "null" user name
                    // sends the user to WeComeActivity.
                    if (autoLogin != null && !"".equals(autoLogin) && !"null".equals(autoLogin) && password != null && !"".equals(password)) {
                        LogUtil.e("login_log11_account111111111");
                        login(autoLogin, password);
                    } else {
                        startActivity(new Intent(SplashActivity.this, WeComeActivity.class));
                        finish();
                    }
                } else {
                    if (sp_login_type.equals("yzm")) {
                        // The code route checks only the mobile number; the stored token is passed
                        // on as it is.
                        if (sp_mobile != null && !"".equals(sp_mobile) && !"null".equals(sp_mobile)) {
                            LogUtil.e("login_log11_mobile22222222222");
                            loginYzm(sp_mobile, sp_token);
                        } else {
                            startActivity(new Intent(SplashActivity.this, WeComeActivity.class));
                            finish();
                        }
                    } else {
                        LogUtil.e("login_log11_null3333333333");
                        Intent intent = new Intent(SplashActivity.this, WeComeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        }, 2000);
    }

    /**
     * Posts a JSON body of loginname and the stored password value as given. On success it
     * re-saves the user fields and the new token.
     */
    public void login(String account, String aes_password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginname", account);
            jsonObject.put("password", aes_password);
            System.out.println("=========map==" + account);
            System.out.println("=========url==" + HttpUrl.LOGIN);
            OkhttpUtil.okHttpPostJson(HttpUrl.LOGIN, jsonObject.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // NEW_TASK plus CLEAR_TASK makes the login screen the only activity left in
                    // the task.
                    Intent intent = new Intent(SplashActivity.this, LoginsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        // A missing "code" or "data"/"user" entry throws, and the catch sends the
                        // user to WeComeActivity.
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                            Map<String, Object> userMap = (Map<String, Object>) dataMap.get("user");
                            System.out.println("========user==" + userMap);

                            sharePerenceUtils = new SharePerenceUtils(SplashActivity.this);
                            Map<String, String> shareMa = new HashMap<>();
                            // toString accepts a numeric or string userId from the response.
                            shareMa.put("userId", userMap.get("userId").toString());
                            shareMa.put("userName", (String) userMap.get("userName"));
                            shareMa.put("mobile", (String) userMap.get("mobile"));
                            shareMa.put("password", aes_password);
                            shareMa.put("token", (String) dataMap.get("token"));
                            // Recording "pwd" makes the next launch take this same route.
                            shareMa.put("login_type", "pwd");
                            sharePerenceUtils.putUserPreferences(shareMa);
                            SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        } else {
                            SplashActivity.this.startActivity(new Intent(SplashActivity.this, WeComeActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, WeComeActivity.class));
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts mobile and token as form fields. On success only the token is replaced; userId and
     * userName are carried over from what was read at startup.
     */
    public void loginYzm(String account, String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", account);
            jsonObject.put("token", token);

            Map<String, String> map = new HashMap<>();
            map.put("mobile", account);
            map.put("token", token);
            System.out.println("=========map==" + account);
            System.out.println("=========url==" + HttpUrl.LOGINYZM);
            OkhttpUtil.okHttpPost(HttpUrl.LOGINYZM, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Intent intent = new Intent(SplashActivity.this, LoginsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                            sharePerenceUtils = new SharePerenceUtils(SplashActivity.this);
                            Map<String, String> shareMa = new HashMap<>();

                            // The code-login response is used only for its token; the other user
                            // fields are the values read from preferences in the delayed runnable.
                            shareMa.put("userId", sp_userId);
                            shareMa.put("userName", sp_userName);
                            shareMa.put("mobile", account);
                            shareMa.put("token", (String) dataMap.get("token"));
                            // Recording "yzm" makes the next launch repeat this route.
                            shareMa.put("login_type", "yzm");
                            sharePerenceUtils.putUserPreferences(shareMa);

                            SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        } else {
                            SplashActivity.this.startActivity(new Intent(SplashActivity.this, WeComeActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, WeComeActivity.class));
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
