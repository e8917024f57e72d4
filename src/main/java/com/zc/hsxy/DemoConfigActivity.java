/*
 * Lets a tester choose the server addresses and client code the app runs against, then restarts at
 * StartupActivity. On open the fields come from a saved config when one exists; otherwise they
 * come from the Configs client code and the Configs URLs for types 1, 3 and 5. Turning the switch
 * on refills them from types 2, 4 and 6, and turning it off refills them from types 1, 3 and 5.
 * Confirm checks that no field is empty, saves everything and copies the values into the static
 * Configs fields. The static baseUrl follows the switch choice and feeds WebUrl and MyCardUrl.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.SwitchButton;
import com.model.Configs;
import com.model.SharedPreferenceHandler;
import com.util.Utils;

/*
    测试地址配置Activity
 */
public class DemoConfigActivity extends BaseActivity {

    private SwitchButton mPrintBtn;
    /**
     * Static, so it outlives this screen. Only the two URL helpers or the saved base_url set it;
     * the edit texts never do.
     */
    private static String baseUrl = Configs.getUrlByType(1);

    private EditText etUrl, etUrlMall, etDorm, etCode;

    private void userDebugUrl() {
        etUrl.setText(Configs.getUrlByType(1) + "app/");
        etUrlMall.setText(Configs.getUrlByType(3) + "app/");
        etDorm.setText(Configs.getUrlByType(5));
        baseUrl = Configs.getUrlByType(1);
    }

    private void userReleaseUrl() {
        etUrl.setText(Configs.getUrlByType(2) + "app/");
        etUrlMall.setText(Configs.getUrlByType(4) + "app/");
        etDorm.setText(Configs.getUrlByType(6));
        baseUrl = Configs.getUrlByType(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_config);
        setTitleText("学校配置");

        TextView textView_confirm = (TextView) findViewById(R.id.tv_confirm);
        mPrintBtn = (SwitchButton) findViewById(R.id.printBtn);
        etUrl = (EditText) findViewById(R.id.et_url);
        etUrlMall = (EditText) findViewById(R.id.et_url_mall);
        etDorm = (EditText) findViewById(R.id.et_url_test_dorm);
        etCode = (EditText) findViewById(R.id.et_code);

        // 如果已经配置了地址，直接加载
        if (!Utils.isTextEmptyNull(SharedPreferenceHandler.getDemoConfig(this, "isNormalUrl"))) {
            mPrintBtn.setState("true".equals(SharedPreferenceHandler.getDemoConfig(this, "isNormalUrl")));
            baseUrl = SharedPreferenceHandler.getDemoConfig(this, "base_url");
            etUrl.setText(SharedPreferenceHandler.getDemoConfig(this, "url"));
            etUrlMall.setText(SharedPreferenceHandler.getDemoConfig(this, "url_mall"));
            etDorm.setText(SharedPreferenceHandler.getDemoConfig(this, "url_dorm"));
            etCode.setText(SharedPreferenceHandler.getDemoConfig(this, "code"));
        } else {
            mPrintBtn.setState(false);
            etCode.setText(Configs.ClientCode);
            userDebugUrl();
        }

        mPrintBtn.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // changeSwitchBtnStatus sets the new state from whatever getState reports inside
                // this callback; the fields are then refilled from types 2, 4 and 6.
                changeSwitchBtnStatus((SwitchButton) view);
                userReleaseUrl();
            }

            @Override
            public void toggleToOff(View view) {
                changeSwitchBtnStatus((SwitchButton) view);
                userDebugUrl();
            }
        });

        //确认事件
        textView_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mApiUrl = etUrl.getText().toString().trim();
                String mallUrl = etUrlMall.getText().toString().trim();
                String mDormUrl = etDorm.getText().toString().trim();
                String mCode = etCode.getText().toString().trim();
                int switchStatus = mPrintBtn.getState();
                String status = null;
                // A getState of 1 or 2 is saved as "false", and 3 or 4 as "true"; any other value
                // leaves status null.
                if (switchStatus == 1 || switchStatus == 2) {
                    status = "false";
                } else if (switchStatus == 3 || switchStatus == 4) {
                    status = "true";
                }

                // All four fields are required; a single empty one shows a toast, and nothing is
                // saved or changed.
                if (Utils.isTextEmptyNull(mApiUrl) || Utils.isTextEmptyNull(mDormUrl) || Utils.isTextEmptyNull(mallUrl) || Utils.isTextEmptyNull(mCode)) {
                    Toast.makeText(DemoConfigActivity.this, "配置地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 保存配置信息
                SharedPreferenceHandler.saveDemoConfig(DemoConfigActivity.this, baseUrl, mApiUrl, mallUrl, mDormUrl, mCode, status);
                // 修改配置，用户配置的地址会覆盖默认地址
                Configs.ServerUrl = mApiUrl;
                Configs.MallUrl = mallUrl;
                Configs.DormUrl = mDormUrl;
                Configs.ClientCode = mCode;
                // WebUrl and MyCardUrl are built from baseUrl, so they follow the switch or the
                // saved choice even when etUrl was edited by hand.
                Configs.WebUrl = baseUrl;
                Configs.MyCardUrl = baseUrl + "mingpian/index.html";

                // 启动启动页
                startActivity(new Intent(DemoConfigActivity.this, StartupActivity.class));
                finish();
            }
        });
    }


    //切换开关状态
    public void changeSwitchBtnStatus(SwitchButton button) {
        // States 1 and 2 become true and states 3 and 4 become false, the same split the confirm
        // handler uses for status; any other state changes nothing.
        int switchStatus = button.getState();
        if (switchStatus == 1 || switchStatus == 2) {
            button.setState(true);
        } else if (switchStatus == 3 || switchStatus == 4) {
            button.setState(false);
        }
    }
}
