/*
 * Shows a form for choosing a clothing size and a shoe size, adding a free-text remark and saving
 * them to the server. Tapping either row opens one shared options popup loaded with the matching
 * size list, and the choice replaces that row's text. Submit first checks that neither row still
 * shows the please_choose text, then opens ApplySubmitDialog with this fragment as its callback.
 * confirmClick builds the JSON body and starts the save task behind a progress dialog.
 * taskFinished closes that dialog and, on result "1", asks PurchaseGoodsActivity to switch
 * fragments, passing the entered values and the stored explanation.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.PurchaseGoodsResultBean;
import com.zc.hsxy.phaset.enrollment.activity.PurchaseGoodsActivity;
import com.zc.hsxy.phaset.widget.ApplySubmitDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseGoodsFragment extends BaseFragment implements ApplySubmitDialog.ConfirmCallback{


    /**
     * Created lazily on first use and reused afterwards; each opening resets its list, selection
     * and listeners.
     */
    private OptionsPopupWindow mOptionsPopup;
    private Context mContext;
    private View mView;
    private RelativeLayout mRlClothing;
    private RelativeLayout mRlShoes;
    private TextView mTvClothing;
    private TextView mTvShoes;
    private EditText mEtRemake;
    private CustomWebView mCustomWebView;
    private Button mBtnSubmit;
    /**
     * Kept so the explanation can be forwarded after a successful save; it stays null unless the
     * arguments contain a result with an item.
     */
    private String mExplainStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_purchase_goods, container, false);
        mContext = getActivity();
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    private void initView() {
        mRlClothing = (RelativeLayout)mView.findViewById(R.id.rl_clothing);
        mRlShoes = (RelativeLayout)mView.findViewById(R.id.rl_shoe);
        mTvClothing = (TextView)mView.findViewById(R.id.tv_clothing);
        mTvShoes = (TextView)mView.findViewById(R.id.tv_shoes);
        mEtRemake = (EditText)mView.findViewById(R.id.et_remake);
        mCustomWebView = (CustomWebView)mView.findViewById(R.id.webView);
        mBtnSubmit = (Button)mView.findViewById(R.id.btn_submit);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Only a "result" argument with a non-null item supplies the explanation; otherwise the
        // web view is left empty.
        if(bundle!=null&&bundle.containsKey("result")){
            PurchaseGoodsResultBean resultBean = (PurchaseGoodsResultBean)bundle.getSerializable("result");
            if(resultBean.getItem()!=null) {
                mExplainStr = resultBean.getItem().getExplain();
                mCustomWebView.loadUrlHtml(mContext, mExplainStr);
            }
        }

    }

    private void setWidgetListener() {
        mRlClothing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDormSelectWindow(1);
            }
        });
        mRlShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDormSelectWindow(2);
            }
        });

        //保存购买商品信息
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row counts as unselected while its text equals the please_choose string
                // exactly; the clothing check runs first, so only one toast appears per tap.
                if (mTvClothing.getText().toString().equals(getString(R.string.please_choose))){
                    Toast.makeText(mContext, R.string.please_choose_clothing_type, Toast.LENGTH_SHORT).show();
                }else if(mTvShoes.getText().toString().equals(getString(R.string.please_choose))){
                    Toast.makeText(mContext, R.string.please_choose_shose, Toast.LENGTH_SHORT).show();
                }else{
                    ApplySubmitDialog dialog = new ApplySubmitDialog(mContext, getString(R.string.whether_confirm_submit), getString(R.string.confirm), getString(R.string.cancel), PurchaseGoodsFragment.this);
                    // The dialog window's background is made transparent, so only the dialog's own
                    // layout is drawn.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isLoadMore) {
        super.taskFinished(type, result, isLoadMore);
        // The progress dialog is removed before any checks, so it closes even when the result is
        // null.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        // Error, Exception and String results are all treated as failures and shown as a short
        // toast.
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (result instanceof Exception) {
            Toast.makeText(mContext, ((Exception) result).getMessage(),Toast.LENGTH_SHORT).show();
        } else if (result instanceof String) {
            Toast.makeText(mContext, (String) result, Toast.LENGTH_SHORT).show();
        } else {
            try {
                switch (type) {
                    // Only the save task is handled; for it, "result" equal to "1" is success, and
                    // any other value leaves the form as it is.
                    case TaskOrMethod_ApiSavePurchaseGoods:
                        JSONObject json = (JSONObject) result;
                        // getString throws JSONException when the key is missing; the catch below
                        // only prints it.
                        if (json.getString("result").equals("1")) {
                            ((PurchaseGoodsActivity)mContext).replaceFragment(mTvClothing.getText().toString(), mTvShoes.getText().toString(), mEtRemake.getText().toString().trim(),mExplainStr);
                            break;
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 服装/鞋码选择列表
     */
    private void showDormSelectWindow(int selectType) {
        // The fixed option lists; the picker index maps straight into these arrays.
        final String[] clothingSize = {"1号3型", "2号3型", "3号3型", "4号3型", "5号3型", "6号4型", "7号9型"};
        final String[] shoeSize = {"34码", "35码", "36码", "37码", "38码", "39码", "40码", "41码", "42码", "43码", "44码", "45码", "46码", "47码"};

        final List<String> collegeList1 = Arrays.asList(clothingSize);
        final List<String> collegeList2 = Arrays.asList(shoeSize);

        if(mOptionsPopup ==null){
            mOptionsPopup = new OptionsPopupWindow(mContext);
        }
        if (selectType == 1){
            mOptionsPopup.setPicker(collegeList1);
        }else{
            mOptionsPopup.setPicker(collegeList2);
        }

        // The selection is reset to the first entry every time the popup opens, whatever was
        // chosen before.
        mOptionsPopup.setSelectOptions(0);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // selectType 1 writes to the clothing row and any other value to the shoe row;
                // options1 is the index into the list set on the picker, e.g. index 6 of the shoe
                // list gives "40码".
                if (selectType == 1){
                    mTvClothing.setText(collegeList1.get(options1));
                }else{
                    mTvShoes.setText(collegeList2.get(options1));
                }
                mOptionsPopup.dismiss();
            }
        });
        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                mOptionsPopup.dismiss();
            }
        });
        // The popup is anchored to the fragment's root view at the bottom of the screen.
        mOptionsPopup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void confirmClick() {
        // For example, choosing "3号3型" and "40码" with the remark " none " produces
        // {"purchaseGoods":{"clothesSize":"3号3型","shoesSize":"40码","remarks":"none"}}.
        JSONObject goodsObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            goodsObj.put("clothesSize", mTvClothing.getText().toString().trim());
            goodsObj.put("shoesSize", mTvShoes.getText().toString().trim());
            goodsObj.put("remarks", mEtRemake.getText().toString().trim());
            obj.put("purchaseGoods",goodsObj);
            // The progress dialog is shown just before the task starts; taskFinished removes it
            // whatever the outcome.
            showDialogCustom();
            // This fragment is passed as the listener, so the response comes back through
            // taskFinished with type TaskOrMethod_ApiSavePurchaseGoods.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSavePurchaseGoods, DataLoader.getInstance().getEnrolSavePurchaseGoodsParams(obj.toString()),PurchaseGoodsFragment.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
