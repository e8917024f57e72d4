/*
 * A LinearLayout countdown that shows days, hours, minutes and seconds as separate tens and units
 * digits, and keeps the remaining time only in those TextViews' text. setTime writes the digits,
 * and start runs a timer whose ticks reach a main-thread handler. Each tick lowers the digits with
 * borrowing in countDown. The handler also moves serviceNowTime on by a second and calls
 * remainFiveMinutes when it reaches the reminder second from setStartTime; timeEnd is called when
 * every digit was already zero.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

import java.util.Timer;
import java.util.TimerTask;

public class RushBuyCountDownTimerView extends LinearLayout {
	public Boolean isGoingRushBuy = false;// 当前抢购状态
	public Boolean restart = false;// 是否重新开始倒计时（为true时计时结束不停止倒计时）
	private Context context;
	private TextView tv_day_decade;
	private TextView tv_day_unit;
	private TextView tv_hour_decade;
	private TextView tv_hour_unit;
	private TextView tv_min_decade;
	private TextView tv_min_unit;
	private TextView tv_sec_decade;
	private TextView tv_sec_unit;
	private TextView outOfDate;
	private TextView countDownText;
	private LinearLayout container;
	public Timer timer; 
	// 倒计时各位数字（十位与个位）
	private int day_decade;
	private int day_unit;
	private int hour_decade;
	private int hour_unit;
	private int min_decade;
	private int min_unit;
	private int sec_decade;
	private int sec_unit;
	/**
	 * Server time in milliseconds, as passed to setServiceNowTime; each tick adds 1000 and it is
	 * never read again from elsewhere.
	 */
	private long serviceNowTime;
	private ClockListener mClockListener; 
	/**
	 * Reminder moment in whole seconds, unlike serviceNowTime.
	 */
	private long startTime;
	/**
	 * Each message adds 1000 ms, which raises serviceNowTime/1000 by exactly one, so the equality
	 * holds on a single tick: the reminder second.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			serviceNowTime = serviceNowTime+1000l;
			if (serviceNowTime/1000l == startTime && mClockListener!=null) {
				 mClockListener.remainFiveMinutes();
			}
			countDown();
		};
	};

	public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_view_countdowntimer, this);
		tv_day_decade = (TextView) view.findViewById(R.id.tv_day_decade);
		tv_day_unit = (TextView) view.findViewById(R.id.tv_day_unit);
		tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
		tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
		tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
		tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
		tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
		tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
		outOfDate  = (TextView) view.findViewById(R.id.outOfDate);
		countDownText = (TextView) view.findViewById(R.id.countDownText);
		container = (LinearLayout) view.findViewById(R.id.container);
	}
	/**
	 * 抢购过期作相应的显示
	 * */
     public void  outOfDate(){
    	 outOfDate.setVisibility(View.GONE);
    	 container.setVisibility(View.VISIBLE);
    	 countDownText.setText(getResources().getString(R.string.end_times));
     }
	 /**
	  * 修改倒计时提示文字
	  * */
     public void coutDownTextChange(String text){
    	 countDownText.setText(text);
     }
	/**
	 * 开启倒计时
	 */
	public void start() {
		if(timer ==null){
			timer = new Timer();
		}
		// The first tick comes after 1880 ms and the rest every 1000 ms; ticks only post to the
		// handler, so the views change on the main thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 1880, 1000);
	}

	/**
	 * 停止/取消倒计时
	 */
	public void stop() {
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(handler!=null){
			// Clearing queued messages keeps a tick that was already sent from changing the digits
			// after stop.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 设置特定的时间
	 * 
	 * @param day
	 *            天数
	 * @param hour
	 *            0<=hour<60
	 * @param min
	 *            0<=min<60
	 * @param sec
	 *            0<=sec<60
	 */
	public void setTime(int day, int hour, int min, int sec) {
		// Out-of-range values leave the display unchanged; days are not checked.
		if (!(hour < 60 && min < 60 && sec < 60 && hour >= 0 && min >= 0 && sec >= 0)) {
			return;
		}

		// Each field is split into tens and units, for example 37 minutes becomes 3 and 7.
		day_decade = day / 10;
		day_unit = day - day_decade * 10;// 天

		hour_decade = hour / 10;
		hour_unit = hour - hour_decade * 10;// 时

		min_decade = min / 10;
		min_unit = min - min_decade * 10;// 分

		sec_decade = sec / 10;
		sec_unit = sec - sec_decade * 10;// 秒
		// With no tens digit for days, the units view takes weight 2 and centers its text to fill
		// the hidden view's space.
		if (day_decade == 0) {
			tv_day_decade.setVisibility(View.GONE);
			LayoutParams lp = (LayoutParams) tv_day_unit.getLayoutParams();
			lp.weight = 2;
			tv_day_unit.setLayoutParams(lp);
			tv_day_unit.setGravity(Gravity.CENTER);
		}

		tv_day_decade.setText(day_decade + "");
		tv_day_unit.setText(day_unit + "");
		tv_hour_decade.setText(hour_decade + "");
		tv_hour_unit.setText(hour_unit + "");
		tv_min_decade.setText(min_decade + "");
		tv_min_unit.setText(min_unit + "");
		tv_sec_decade.setText(sec_decade + "");
		tv_sec_unit.setText(sec_unit + "");
	}

	/**
	 * 倒计时减一秒；计时结束时通知监听，未设置重新开始则停止计时并将计时器清0
	 */
	private void countDown() {
		// The && chain lowers a digit only when the one before it borrowed. For 0 days 01:00:00,
		// seconds go 0 to 9 and 0 to 5, minutes go 0 to 9 and 0 to 5, and the hour goes 1 to 0
		// without a borrow, giving 00:59:59. All seven borrow only when the display was all zeros.
		if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade)
				&& isCarry4Unit(tv_min_unit) && isCarry4Decade(tv_min_decade)
				&& isCarry4Hour()
				&& isCarry4Unit(tv_day_unit) && isCarry4Unit(tv_day_decade)) {
			// 本轮设置结束
			if(mClockListener!=null){
				mClockListener.timeEnd();
			}
			// With restart set, the digits stay wrapped at 99 days 23:59:59 and the timer keeps
			// running. restart is cleared at every end, so the next end stops the timer.
			if (!restart) {
				stop();
				// 清0所有
				tv_sec_unit.setText("0");
				tv_sec_decade.setText("0");
				tv_min_unit.setText("0");
				tv_min_decade.setText("0");
				tv_hour_unit.setText("0");
				tv_hour_decade.setText("0");
				tv_day_unit.setText("0");
				tv_day_decade.setText("0");
			}
			restart = false;
		}
	}

	/**
	 * 十位减一是否有进位操作
	 */
	private boolean isCarry4Decade(TextView tv) {
		// Tens of minutes and seconds wrap from 0 to 5.
		int decade = Integer.valueOf(tv.getText().toString()) - 1;
		if (decade < 0) {
			tv.setText(5 + "");
			return true;
		}
		tv.setText(decade + "");
		return false;
	}

	/**
	 * 小时减一是否有进位操作（借位时小时为23）
	 */
	private boolean isCarry4Hour() {
		// The hour tens digit is lowered only when the hour unit borrowed; both borrowing means
		// the hour was 00, and it becomes 23. For 20, the unit goes 0 to 9 and the tens 2 to 1,
		// giving 19 and false.
		if (isCarry4Unit(tv_hour_unit) && isCarry4Decade(tv_hour_decade)) {
			tv_hour_decade.setText(2 + "");
			tv_hour_unit.setText(3 + "");
			return true;
		}
		return false;
	}

	/**
	 * 个位减一是否有进位操作
	 */
	private boolean isCarry4Unit(TextView tv) {
		// The digit is read back from the view's text and lowered by one; the unit wraps from 0 to
		// 9.
		int device = Integer.valueOf(tv.getText().toString()) - 1;
		if (device < 0) {
			tv.setText(9 + "");
			return true;
		}
		tv.setText(device + "");
		return false;
	}
	//提醒时间点（秒），开始前五分钟
	public void setStartTime(long startTime) {
		// Takes milliseconds and stores the second five minutes earlier: 1,000,300,000 ms gives
		// 1,000,300 − 300 = 1,000,000 s.
		this.startTime = startTime/1000-300;
	}
	public void setServiceNowTime(long currentTime) {
		this.serviceNowTime = currentTime;
	}
	//时间提醒
	public void setClockListener(ClockListener mClockListener) {
		this.mClockListener = mClockListener;
	}
	/**
	 * 倒计时时间变化的相应方法
	 * */
    public  interface ClockListener{
    	public void remainFiveMinutes();
    	public void timeEnd();
     }
}
