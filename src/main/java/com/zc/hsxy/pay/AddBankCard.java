/*
 * Screen for adding a bank card. onCreate shows a loading dialog and requests the bank list, and
 * taskFinished renders the result as selectable rows with the first row selected. Tapping a row
 * moves the selection and stores that bank's id and name in fields. The add button checks the name
 * and card number, then sends the selected bank id with both values; a successful reply sets
 * RESULT_OK and closes the screen. Both requests use dialog 1001, which taskFinished removes
 * whatever the result.
 */
package com.zc.hsxy.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBankCard extends BaseActivity implements View.OnClickListener{
    /**
     * Set to the first bank when the list arrives and updated on each row tap; it is the bank sent
     * with the add request and stays null until a list has loaded.
     */
    private String id;//银行id
    private String bankName;//银行名称
    private JSONArray mJSONarr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_add_bankcard);
        setTitleText(R.string.pay_add_bank_card_title);
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayCostBankList,null,this);
        initView();
        initData();
    }
    private void initView() {
        findViewById(R.id.btn_add_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_name)).getText().toString())){
                    Toast.makeText(AddBankCard.this, "姓名不能为空", Toast.LENGTH_LONG).show();
                }else if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_card_num)).getText().toString())) {
                    Toast.makeText(AddBankCard.this, "卡号不能为空", Toast.LENGTH_LONG).show();
                }else if(((EditText) findViewById(R.id.et_card_num)).getText().toString().length()<16||((EditText) findViewById(R.id.et_card_num)).getText().toString().length()>21){
                    Toast.makeText(AddBankCard.this,"请输入正确卡号", Toast.LENGTH_LONG).show();
                }else {
                    showDialogCustom(1001);
                    String name = ((EditText) findViewById(R.id.et_name)).getText().toString();
                    String carNum = ((EditText) findViewById(R.id.et_card_num)).getText().toString();
                    // DataLoader builds the request from the selected id, the name and the number,
                    // and the reply arrives in taskFinished.
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayCostAddBankCard,DataLoader.getInstance().PayCostAddBankCard(id,name,carNum),AddBankCard.this);
                }
            }
        });
    }

    private void initData() {

    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean bFinished) {
        super.taskFinished(taskType, object, bFinished);
        removeDialogCustom();
        // A null result stops here after the dialog is closed, with no message shown.
        if(object == null) return;
        else if(object instanceof Error){
            Toast.makeText(this,((Error) object).getMessage(),Toast.LENGTH_SHORT).show();
        }else {
            switch (taskType){
                case TaskOrMethod_PayCostBankList:
                    if(object instanceof JSONObject){
                        JSONObject json = (JSONObject) object;
                        // If the reply lacks items, mJSONarr keeps any earlier list and the rows
                        // are redrawn from it.
                        if(json.has("items")){
                            mJSONarr=json.optJSONArray("items");
                        }
                    }
                    if(mJSONarr!=null){
                        upDataBankCard();
                    }
                    break;
                case TaskOrMethod_PayCostAddBankCard:
                    setResult(RESULT_OK);
                    finish();
                    break;

            }
        }
    }

    private void upDataBankCard() {
        ((LinearLayout)findViewById(R.id.bank_card_group)).removeAllViews();
        if(mJSONarr!=null&&mJSONarr.length()>0){
            for(int i=0;i<mJSONarr.length();i++){
                RelativeLayout rel = (RelativeLayout) getLayoutInflater().inflate(R.layout.pay_bank_card_item,null);
                JSONObject json= mJSONarr.optJSONObject(i);
                // The first row is marked selected and its id and name become the defaults, so a
                // card can be added without tapping a row.
                if(i==0){
                    id=json.optString("id");
                    bankName=json.optString("name");
                    rel.findViewById(R.id.image_select).setBackgroundResource(R.drawable.pay_icon_gou_per);
                }
                // The click handler below reads the bank id back from this tag.
                rel.setTag(json.optString("id"));
                if(json!=null){
                    if(!Utils.isTextEmpty(json.optString("name"))){
                        ((TextView) rel.findViewById(R.id.bank_name)).setText(json.optString("name"));
                    }
                    if(!Utils.isTextEmpty(json.optString("image"))){
                        ImageLoader.getInstance().displayImage(json.optString("image"),
                                (ImageView) rel.findViewById(R.id.bank_icon), ImageLoaderConfigs.displayImageOptionsBg);
                    }
                }
                // The divider is hidden on the last row only; with three banks, the row at index 2
                // loses its line.
                if(i==mJSONarr.length()-1){
                    rel.findViewById(R.id.line).setVisibility(View.GONE);
                }
                ((LinearLayout)findViewById(R.id.bank_card_group)).addView(rel);
                rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: defultState resets every row's icon to unselected before
                        // the tapped row gets the selected icon, so only one row appears selected.
                        id=(String) v.getTag();
                        defultState();
                        v.findViewById(R.id.image_select).setBackgroundResource(R.drawable.pay_icon_gou_per);
                        bankName=((TextView) v.findViewById(R.id.bank_name)).getText().toString();
                    }
                });
            }
        }
    }

    private void defultState() {
        for(int i=0;i<((LinearLayout)findViewById(R.id.bank_card_group)).getChildCount();i++){
            ((LinearLayout)findViewById(R.id.bank_card_group)).getChildAt(i)
                    .findViewById(R.id.image_select).setBackgroundResource(R.drawable.pay_icon_yuan_nor);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
