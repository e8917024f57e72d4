/*
 * Lists the user evaluations of one goods item in a pull-to-refresh list, loading 20 per page from
 * DataLoader and appending each further page to the rows already held. Each row shows the
 * reviewer's avatar, nickname, a read-only star rating, the date and the text. Below that sits a
 * grid of thumbnails, three across, and tapping one opens a photo viewer at that image. Refresh
 * and load-more send the same request shape and differ only in mPageNo and mIsReadmore.
 * taskFinished reads these to decide whether to replace or extend mDataList and whether more pages
 * may exist.
 */
package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.RatingBarView;
import com.priledor.photoview.PhotoViewer;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEvaluationActivity extends ListViewPullActivity {

    /**
     * Tracks the page last requested: it is reset to 1 on refresh, raised by load-more, and
     * lowered again if that load returns null or an Error.
     */
    private int mPageNo = 1;
    private Handler mHandler;
    /**
     * Holds all rows loaded so far. It is null until the first response, and the adapter counts
     * that as zero rows.
     */
    private JSONArray mDataList;
    /**
     * Marks that the pending response is a further page to append, rather than a first page that
     * replaces the list.
     */
    private boolean mIsReadmore = false;
    private int mStarNuml = 0;
    /**
     * id is the goods id from the intent, or 0 when the extra is missing. screenWidth is used to
     * size the thumbnail grid.
     */
    private int id,screenWidth;
    private LinearLayout imgContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.make_evaluation);
        id = getIntent().getIntExtra("id",0);
        mListView.startRefresh();
        screenWidth = Utils.getScreenWidth(this);
        // The handler registered here is removed again in onDestroy.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        });
    }

    @Override
    public void getHeaderView() {

    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                return mDataList != null ? mDataList.length() : 0;
            }

            @Override
            public Object getItem(int pos) {
                return mDataList != null ? mDataList.optJSONObject(pos) : null;
            }

            @Override
            public long getItemId(int pos) {
                return pos;
            }


            @Override
            public View getView(int pos, View child, ViewGroup arg2) {

                // A recycled row is reused as is, and every field is set again below, so nothing
                // from its previous item stays visible.
                if(child==null){
                    child = LayoutInflater.from(UserEvaluationActivity.this).inflate(R.layout.item_evaluate_contents,null);
                }
                JSONObject temp = mDataList.optJSONObject(pos);
                //获得图片URL
                ImageLoader.getInstance().displayImage(temp.optString("image"),(ImageView) child.findViewById(R.id.avator), ImageLoaderConfigs.displayImageOptionsRound);
                ((TextView)child.findViewById(R.id.userName)).setText(temp.optString("nickName"));
                ((RatingBarView)child.findViewById(R.id.startNums)).setStar(temp.optInt("evaluate"),true);
                // After setStar, each star child is disabled so the rating can't be changed from
                // the list.
                for(int i=0;i< ((RatingBarView)child.findViewById(R.id.startNums)).getChildCount();i++){
                    ((RatingBarView)child.findViewById(R.id.startNums)).getChildAt(i).setEnabled(false);
                }
                ((TextView)child.findViewById(R.id.startTimes)).setText(Utils.getDatePatternTwo(temp.optLong("createDate")));
                ((TextView)child.findViewById(R.id.evaluateContent)).setText(temp.optString("content"));

                final JSONArray jsonArray = temp.optJSONArray("images");
                // Three cells share the screen width minus the dipPx value for 90. For example,
                // with screenWidth 1080 and that value 270, each cell is (1080 - 270) / 3 = 270
                // pixels square.
                final int widthImg = (screenWidth - com.util.Utils.dipPx(UserEvaluationActivity.this,90))/3;
                StaticGridView staticGridView = child.findViewById(R.id.staticGridview);
                // A new adapter is built on every getView and captures this row's images array, so
                // a recycled row shows only its current item's images.
                staticGridView.setAdapter(new ContentAdapter() {
                    @Override
                    public int getCount() {
                        // A missing or empty images array gives zero cells.
                        return  jsonArray!=null&&jsonArray.length()>0?jsonArray.length():0;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        // The square size is applied only when a cell is first inflated, and
                        // reused cells keep it.
                        if(convertView ==null){
                            convertView = View.inflate(UserEvaluationActivity.this,R.layout.item_staticgridview_image,null);
                            View view = convertView.findViewById(R.id.container_img);
                            view.setLayoutParams(new AbsListView.LayoutParams(widthImg, widthImg));
                        }
                        //获得图片URL
                        ImageLoader.getInstance().displayImage(jsonArray.optJSONObject(position).optString("path"),(ImageView) convertView.findViewById(R.id.goodsImg), ImageLoaderConfigs.displayImageOptionsBg);
                        return convertView;
                    }
                });
                staticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The viewer receives the whole array, starts at the tapped index, and is
                        // shown over mMainLayout.
                        PhotoViewer pv = new PhotoViewer(UserEvaluationActivity.this,position);
                        pv.setPathArr(jsonArray);
                        pv.showPhotoViewer(mMainLayout);
                    }
                });
                return child;
            }

        };
    }

    @Override
    public void OnRefreshListener() {
        // Refresh always starts again at page 1 and clears mIsReadmore, so its response replaces
        // the list.
        mPageNo = 1;
        mIsReadmore = false;
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", id);
        params.put("pageNo", mPageNo);
        params.put("pageSize", 20);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGoodsEvaluate, params, this);
    }

    @Override
    public void OnRemoreListener() {
        // The page number is advanced before the request is sent, and taskFinished lowers it again
        // if the load fails.
        mPageNo++;
        mIsReadmore = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", id);
        params.put("pageNo", mPageNo);
        params.put("pageSize", 20);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGoodsEvaluate, params, this);
    }

    @Override
    public void taskFinished(TaskType task, Object result, boolean update) {
        super.taskFinished(task, result, update);
        if (mListView != null) {
            // The pull indicator is stopped for every result, before any early return.
            mListView.complete();
        }
        // A failed load-more gives its page back, so the next one asks for it again.
        if (mIsReadmore && (result == null || result instanceof Error)) {
            mIsReadmore = false;
            mPageNo--;
        }
        if (result == null) {
            return;
        } else if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (task) {
            case TaskOrMethod_GroupBuyingGoodsEvaluate:
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    if (obj.has("items")) {
                        JSONArray array = obj.optJSONArray("items");
                        // A full page of more than 19 rows means more may follow. For example, 20
                        // rows enable load-more and 7 rows disable it.
                        if (array != null && array.length() > 19) {
                            mListView.setRemoreable(true);
                        } else {
                            mListView.setRemoreable(false);
                        }
                        if (mIsReadmore) {
                            mIsReadmore = false;
                            // On load-more, joinJSONArray combines the rows already held with the
                            // new page. On refresh, the new array replaces them.
                            mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
                        } else {
                            mDataList = array;
                        }
                    }else{
                        // A response without items, or one that is not a JSONObject, turns
                        // load-more off and leaves mDataList as it was.
                        mListView.setRemoreable(false);
                    }
                }else{
                    mListView.setRemoreable(false);
                }
                // The list is redrawn even when mDataList did not change.
                if(mListAdapter!=null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler set in onCreate.
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    @Override
    public void OnItemClickListener(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
    }


}
