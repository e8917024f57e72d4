/*
 * Lists the native services a service item can open. Each constant gives the Activity class to
 * start, a login flag, and an int code passed to that page. DefineHandler.getNativeType finds a
 * constant by exact name match against the server's nativeCode, so the constant names are the
 * contract with the server. Renaming a constant breaks that lookup for the old code string, which
 * then resolves to null.
 */
package com.model;

import com.zc.hsxy.CourseListActivity;
import com.zc.hsxy.EnglishScoreQueryResultActivity;
import com.zc.hsxy.EnterSchoolActivity;
import com.zc.hsxy.GoodsReleaseActivity;
import com.zc.hsxy.InformationActivity;
import com.zc.hsxy.LeaveSchoolActivity;
import com.zc.hsxy.MyFavoriteActivity;
import com.zc.hsxy.MyMessageActivity;
import com.zc.hsxy.OneCardSolutionActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.SecondHandSearchActivity;
import com.zc.hsxy.SecondHandandLostActivity;
import com.zc.hsxy.SettingActivity;
import com.zc.hsxy.SystemAnnouncementActivity;
import com.zc.hsxy.alumnus_center.SponsorDonationActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusCenterHomeActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusContactListActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusContributeListActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusGameListActivity;
import com.zc.hsxy.alumnus_center.view.AlumnusIntroduceListActivity;
import com.zc.hsxy.alumnus_center.view.DonationListActivity;
import com.zc.hsxy.alumnus_center.view.SchoolListActivity;
import com.zc.hsxy.job.view.JobListActivity;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.pay.AddBankCard;
import com.zc.hsxy.pay.PayHomepage;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.phaset.deals.MyCarDollar;
import com.zc.hsxy.phaset.enrollment.activity.NewEnrolActivity;
import com.zc.hsxy.phaset.enrollment.activity.RoomCheckActivity;
import com.zc.hsxy.phaset.unioffices.MyUniOfficesActivity;
import com.zc.hsxy.survey.SurveyHomeActivity;
import com.zc.hsxy.teaching_center.CoursewareListActivity;
import com.zc.hsxy.teaching_center.OnlineExamListActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingListActivity;
import com.zc.hsxy.teaching_center.TeachingCenterHomeActivity;
import com.zc.hsxy.work_log.view.PracticeLogListActivity;

/**
 * 原生服务：服务项的 nativeCode 即常量名，对应打开的页面、是否需要登录和页面的 nativeCode 参数（0 不传）
 */
public enum NativeType {
	/**
	 * Constants built with two arguments take code 0 from the delegating constructor.
	 */
	Setting(SettingActivity.class, true),
	MyMessage(MyMessageActivity.class, true),
	MyFavorite(MyFavoriteActivity.class, true),
	CourseList(CourseListActivity.class, true),
	EnglishScore(EnglishScoreQueryResultActivity.class, true),
	EnterSchool(EnterSchoolActivity.class, false),
	LeaveSchool(LeaveSchoolActivity.class, true),
	SecondHand(SecondHandSearchActivity.class, false),
	GoodsRelease(GoodsReleaseActivity.class, true),
	AlumnusCenter(AlumnusCenterHomeActivity.class, false),
	AlumnusGame(AlumnusGameListActivity.class, false),
	AlumnusIntroduce(AlumnusIntroduceListActivity.class, false),
	AlumnusContribute(AlumnusContributeListActivity.class, false),
	AlumnusContact(AlumnusContactListActivity.class, true),
	SchoolList(SchoolListActivity.class, false),
	DonationList(DonationListActivity.class, false),
	SponsorDonation(SponsorDonationActivity.class, true),
	TeachingCenter(TeachingCenterHomeActivity.class, false),
	/**
	 * The login flag is set per constant, not per module. In the teaching center, OnlineExam
	 * requires login, while TeachingCenter, Courseware and OnlineTeaching do not.
	 */
	OnlineExam(OnlineExamListActivity.class, true),
	Courseware(CoursewareListActivity.class, false),
	PracticeLog(PracticeLogListActivity.class, true),
	Survey(SurveyHomeActivity.class, true),
	PayHome(PayHomepage.class, true),
	BankCard(AddBankCard.class, true),
	UniOffices(MyUniOfficesActivity.class, true),
	NewEnrol(NewEnrolActivity.class, true),
	RoomCheck(RoomCheckActivity.class, true),
	Takeaway(TakeawayHomeActivity.class, false),
	Fair(FairHomeActivity.class, false),
	GroupBuy(GroupBuyListActivity.class, false),
	CarDollar(MyCarDollar.class, true),
	Information(InformationActivity.class, false),
	OneCard(OneCardSolutionActivity.class, true),
	OnlineConsult(OnlineConsultActivity.class, false),
	Announcement(SystemAnnouncementActivity.class, false),
	JobList(JobListActivity.class, false),
	/**
	 * SecondHandMarket and LostFound open the same Activity. Only their codes, 1 and 2, tell them
	 * apart, so the page has to read the code to know which service was chosen.
	 */
	SecondHandMarket(SecondHandandLostActivity.class, false, 1),
	LostFound(SecondHandandLostActivity.class, false, 2),
	OnlineTeaching(OnlineTeachingListActivity.class, false);

	/**
	 * The fields are package-private and final. Code outside com.model cannot read them directly.
	 */
	final Class<?> activity;
	/**
	 * The login flag for each service. For example, it is true for Setting and false for
	 * EnterSchool.
	 */
	final boolean needLogin;
	/**
	 * Parameter for the opened page. It is 0 for every constant except SecondHandMarket (1) and
	 * LostFound (2).
	 */
	final int code;

	/**
	 * Delegates with code 0, so every two-argument constant shares that default.
	 */
	NativeType(Class<?> activity, boolean needLogin) {
		this(activity, needLogin, 0);
	}

	NativeType(Class<?> activity, boolean needLogin, int code) {
		this.activity = activity;
		this.needLogin = needLogin;
		this.code = code;
	}
}
