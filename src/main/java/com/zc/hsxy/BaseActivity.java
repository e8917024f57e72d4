/*
 * Base for the app's screens. onCreate builds a vertical root holding a white title bar and a
 * divider. The overridden setContentView adds layouts below them to fill the rest, so subclasses
 * call super.onCreate first and may add views to mMainLayout. Title-bar clicks go through one
 * listener that dispatches by view id to overridable hooks. A global layout listener reports
 * soft-keyboard changes through onGlobalChange. replyItems and joinPage turn DataLoader results
 * into JSON arrays and close the loading dialog opened by showDialogCustom.
 */
package com.zc.hsxy;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UIHelper;
import com.priledor.PullToRefreshListView;
import com.priledor.load.LoadDialog;
import com.zc.hsxy.job.view.JobListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共Activity：mMainLayout = 标题栏 + setContentView 的内容；加载框；软键盘开关回调。
 * 标题栏除返回和标题外的按钮默认隐藏，子类按 id 显示。
 */
public class BaseActivity extends FragmentActivity implements TaskListener {

	protected Context mContext;
	protected ViewGroup mMainLayout;
	protected Handler mHandler;
	protected boolean mIsNeedRefreshComment = false;
	protected int mScreenWidth;
	private LinearLayout mNavibar;
	private View mBottomLine;
	private LoadDialog mLoadDialog;
	private boolean mSoftInputShow;

	/**
	 * The final branch is reached by textview_right_text, the only other item given this listener,
	 * unless the setRightText listener replaces its click handler.
	 */
	private final View.OnClickListener mNavClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.group_left) {
				onBackClick(v);
			} else if (id == R.id.ico_webclose) {
				onWebCloseClick(v);
			} else if (id == R.id.ico_share) {
				onShareClick(v);
			} else if (id == R.id.ico_postedit) {
				onPostEditClick(v);
			} else {
				onRightBtnClick(v);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Screen width in pixels; also used as the base for the keyboard threshold below.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		mMainLayout = main;
		mNavibar = new LinearLayout(this);
		mNavibar.setBackgroundColor(Color.WHITE);
		navItem(mNavibar, R.id.group_left, "\u2039", true).setTextSize(28);
		navItem(mNavibar, R.id.ico_webclose, "\u2715", true).setVisibility(View.GONE);
		TextView title = navItem(mNavibar, R.id.textview_title, null, false);
		title.setTextSize(18);
		title.setSingleLine(true);
		// Width 0 with weight 1 lets the title take the space left over, pushing the items added
		// after it to the right edge.
		title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		navItem(mNavibar, R.id.ico_share, "分享", true).setVisibility(View.GONE);
		// The edit button is a container holding a hidden text view; showing it takes making both
		// the container and that child visible.
		LinearLayout edit = new LinearLayout(this);
		edit.setId(R.id.ico_postedit);
		edit.setVisibility(View.GONE);
		edit.setOnClickListener(mNavClick);
		mNavibar.addView(edit);
		navItem(edit, R.id.textview, getString(R.string.edit), false).setVisibility(View.GONE);
		navItem(mNavibar, R.id.textview_publish, null, false).setVisibility(View.GONE);
		navItem(mNavibar, R.id.textview_done, getString(R.string.done), false).setVisibility(View.GONE);
		navItem(mNavibar, R.id.textview_right_text, null, true).setVisibility(View.GONE);
		// 48 dp tall: at density 3.0 that is 144 px.
		main.addView(mNavibar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		mBottomLine = new View(this);
		mBottomLine.setBackgroundColor(0xffe5e5e5);
		main.addView(mBottomLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		// Calls the Activity version directly because this class's setContentView(int) adds into
		// mMainLayout instead.
		super.setContentView(main);
		main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The keyboard counts as shown when UIHelper's height exceeds a quarter of the
				// screen width, for example more than 270 px on a 1080 px wide screen.
				boolean show = UIHelper.getSupportSoftInputHeight(BaseActivity.this) > mScreenWidth / 4;
				// Only transitions are reported, since global layout fires on many layout passes.
				if (show != mSoftInputShow) {
					mSoftInputShow = show;
					onGlobalChange(show);
				}
			}
		});
	}

	/**
	 * Builds a centred text item with 12 dp side padding, adds it at wrap width and full height,
	 * and returns it for further setup; click decides whether it is routed through mNavClick.
	 */
	private TextView navItem(ViewGroup parent, int id, CharSequence text, boolean click) {
		TextView v = new TextView(this);
		v.setId(id);
		v.setText(text);
		v.setTextColor(0xff333333);
		v.setTextSize(15);
		v.setGravity(Gravity.CENTER);
		v.setPadding(dp(12), 0, dp(12), 0);
		if (click) {
			v.setOnClickListener(mNavClick);
		}
		parent.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 内容放在标题栏下面 */
	@Override
	public void setContentView(int layoutResID) {
		// Passing the parent with attachToRoot false reads the layout's params for mMainLayout
		// without attaching it. The explicit height 0 and weight 1 then make the content fill the
		// space below the title bar. Only this int overload is overridden.
		mMainLayout.addView(getLayoutInflater().inflate(layoutResID, mMainLayout, false),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	public View getNavibar() {
		return mNavibar;
	}

	public void setTitleText(String title) {
		((TextView) mNavibar.findViewById(R.id.textview_title)).setText(title);
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public String getTitleText() {
		return ((TextView) mNavibar.findViewById(R.id.textview_title)).getText().toString();
	}

	/** 显示右侧文字按钮，由 listener 设置点击 */
	public void setRightText(JobListActivity.ButtonListener listener) {
		// This only shows the view; its text and click handling come from the listener's
		// setOnClick.
		TextView right = (TextView) mNavibar.findViewById(R.id.textview_right_text);
		right.setVisibility(View.VISIBLE);
		listener.setOnClick(right);
	}

	public void setRedBackIcon() {
		((TextView) mNavibar.findViewById(R.id.group_left)).setTextColor(0xffd74f51);
	}

	public void setBottonViewLine(int visibility) {
		mBottomLine.setVisibility(visibility);
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onWebCloseClick(View v) {
		finish();
	}

	public void onShareClick(View v) {
	}

	public void onPostEditClick(View v) {
	}

	public void onRightBtnClick(View view) {
	}

	/** 软键盘弹出(true)/收起(false) */
	protected void onGlobalChange(boolean isOpen) {
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 回复里的 items：收起加载框，出错时提示并返回 null */
	protected JSONArray replyItems(Object result) {
		// Runs first on every path, so any reply, error or not, closes the loading dialog.
		removeDialogCustom();
		if (result instanceof Error) {
			toast(((Error) result).getMessage());
			return null;
		}
		// A result that is not a JSONObject, or one without an items array, also gives null.
		return result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
	}

	/** 分页回复：出错提示并返回 null；否则第 1 页换掉 items，之后的页接在后面，不满 20 条即到底 */
	protected JSONArray joinPage(PullToRefreshListView list, JSONArray items, Object result, int pageNo) {
		// Ends the list's refresh or load-more state first, whatever the outcome.
		list.complete();
		JSONArray page = replyItems(result);
		// Checked again because replyItems returns null for errors and for empty replies alike;
		// only errors abort, and an empty reply continues as an empty page.
		if (result instanceof Error)
			return null;
		if (page == null)
			page = new JSONArray();
		// Load-more stays on only after a full page: 20 items keeps it, 19 turns it off.
		list.setRemoreable(page.length() >= 20);
		// Page 1 replaces the existing items, as on a refresh; later pages are joined to them
		// through DataLoader.
		return pageNo == 1 ? page : DataLoader.getInstance().joinJSONArray(items, page);
	}

	/**
	 * The id argument is unused; each call replaces any showing dialog with a new cancelable one,
	 * and nothing is shown once the activity is finishing.
	 */
	public void showDialogCustom(int id) {
		if (!isFinishing()) {
			// Dismissing first keeps two dialogs from stacking when loads overlap.
			removeDialogCustom();
			mLoadDialog = new LoadDialog(this);
			mLoadDialog.setCanceleble(true);
			mLoadDialog.show();
		}
	}

	public void removeDialogCustom() {
		try {
			// Any exception from dismissing is only printed, so closing never breaks the caller.
			if (mLoadDialog != null && mLoadDialog.isShowing()) {
				mLoadDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity to DataLoader.pushApplication on every return to the foreground.
		DataLoader.getInstance().pushApplication(this);
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy so the dialog does not outlive the activity's window.
		removeDialogCustom();
		super.onDestroy();
	}

	@Override
	public void taskStarted(TaskType task) {
	}

	/**
	 * Empty by default; subclasses override it to handle replies and call replyItems or joinPage,
	 * which close the dialog.
	 */
	@Override
	public void taskFinished(TaskType task, Object result, boolean isClientError) {
	}

	@Override
	public void taskIsCanceled(TaskType task) {
	}
}
