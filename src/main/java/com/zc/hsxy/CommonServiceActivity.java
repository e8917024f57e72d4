package com.zc.hsxy;

import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

/**
 * 公共服务事项（extra id，如饭卡办理 126）：按通用办事事项打开
 */
public class CommonServiceActivity extends UniOfficesActivity {
}
