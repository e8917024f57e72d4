/*
 * Binds recruit posts into reusable SecondHandandLostRecruitItem rows, showing title, people count
 * with job nature, content, poster name, relative date and view count. In owner mode (isMySelf),
 * rows may show a status label and an edit bar. Edit mode, switched through setEdit, shows a
 * checkbox on each row. Checkbox, finish and edit actions are forwarded with the row position to
 * mClickListener when one is set.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.RecruitServiceEntity;
import com.zc.hsxy.view.SecondHandandLostRecruitItem;

public class RecruitServiceAdapter extends SHLBaseAdapter<RecruitServiceEntity.RecruitItemsEntity> {
    /**
     * Starts false, and only setEdit changes it after construction.
     */
    private boolean isEdit = false;
    private boolean isMySelf = false;

    public RecruitServiceAdapter(Context context, boolean isEdit, boolean isSelect, boolean isMySelf) {
        super(context);
        this.context = context;
        this.isMySelf = isMySelf;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SecondHandandLostRecruitItem recruitItem;
        final RecruitServiceEntity.RecruitItemsEntity recruitEntity = (RecruitServiceEntity.RecruitItemsEntity) getItem(position);

        // A new row view is created only when none is recycled. A recycled convertView is cast to
        // SecondHandandLostRecruitItem.
        if (convertView == null) {
            convertView = new SecondHandandLostRecruitItem(context);
        }
        recruitItem = (SecondHandandLostRecruitItem) convertView;

        // The going label shows only for status "1" in owner mode. Both branches set visibility,
        // so a recycled row never keeps a stale label.
        if ("1".equals(recruitEntity.getStatus()) && isMySelf) {
            recruitItem.shlrTvGoing.setVisibility(View.VISIBLE);
        }else {
            recruitItem.shlrTvGoing.setVisibility(View.GONE);
        }
        recruitItem.shlrTitle.setText(recruitEntity.getName());
        String[] mTypes = context.getResources().getStringArray(R.array.activity_publish_recruit_job_type);
        // jobNature 1 picks the first entry of the job-type array and any other value picks the
        // second. For example, 3 people with nature 1 gives text_job_num formatted with 3,
        // followed by the first type.
        recruitItem.shlrStatus.setText(String.format(context.getResources().getString(R.string.text_job_num), recruitEntity.getPeopleNum()) + (recruitEntity.getJobNature() == 1 ? mTypes[0] : mTypes[1]));
        recruitItem.shlrContent.setText(recruitEntity.getJobContent());

        // The address view is filled with the poster's user name.
        recruitItem.shlrAddress.setText(recruitEntity.getUserName());
        recruitItem.shlrDate.setText(Utils.getAlmostTime(recruitEntity.getCreateDate()));
        // The edit bar appears only on the owner's status-"1" posts, and it is hidden while edit
        // mode is on.
        if(isMySelf) {
            if ("1".equalsIgnoreCase(recruitEntity.getStatus()) && !isEdit) {
                recruitItem.shlrEditLayout.setVisibility(View.VISIBLE);
            } else {
                recruitItem.shlrEditLayout.setVisibility(View.GONE);
            }
        }else {
            recruitItem.shlrEditLayout.setVisibility(View.GONE);
        }

        if (isEdit) {
            recruitItem.shlrCBox.setVisibility(View.VISIBLE);
            // Clearing the listener before setChecked keeps the recycled row's previous listener
            // from reporting the old position while the stored selection is restored.
            recruitItem.shlrCBox.setOnCheckedChangeListener(null);
            recruitItem.shlrCBox.setChecked(recruitEntity.isSelect());
        } else {
            recruitItem.shlrCBox.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so that callbacks carry this row's position.
        recruitItem.shlrCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mClickListener != null){
                    mClickListener.onChecked(isChecked, position);
                }
            }
        });
        recruitItem.shlrBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    mClickListener.onFinishClick(recruitItem.shlrBtnFinish, position);
                }
            }
        });
        recruitItem.shlrBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    mClickListener.onEditClick(recruitItem.shlrBtnEdit, position);
                }
            }
        });
        // Shows the page-view count followed by the second_hand_search_tv_person string.
        recruitItem.shlrViewNum.setText(String.valueOf(recruitEntity.getPageView()) + context.getString(R.string.second_hand_search_tv_person));
        return recruitItem;
    }



    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Redraws all rows so that checkbox and edit-bar visibility follow the new mode.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }
}
