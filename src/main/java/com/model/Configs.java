package com.model;

/**
 * 购物车、校园宣传栏、菜单按钮、其他
 */
public class Configs {

	/**
	 * 菜单分类Tab文字数组
	 */
	public static String[] mTabNames;
	
	/**
	 * 菜单分类Tab图片数组
	 */
	public static String[] mTabImgs;
	
	public static String[] mTabImgsSeleted;

	public static String[] mTabCode;
	
	/**
	 * 压缩混淆常量
	 */
	public final static String EncryptConfuse = "ENCRYPT_CONFUSE_PLACEHOLDER";
	/**
	 * 支付接口地址
	 */
	public final static String PayUrl = "http://pay.vendor.example/PayPortal/";

	/**
	 * TAG用于获取代码json串
	 */
	public static final String UnicodeTag = "\\U000";
	public static final String unicodeTag = "\\u";

	//设置广告的文件名
	public static final String AdvertiseImg = "advertise.jpg";

	/**
	 * 连接超时时间，以秒为单位
	 */
	public static final int TimeOut = 30;

	private static final int type = 2;
	public static String ServerUrl = getUrlByType(type) + "app/";

	//新的服务器地址
	public static String NewServerUrl = getUrlByType(type + 6);

	/**
	 * 商城接口地址
	 */
	public static String MallUrl = getUrlByType(type + 2) + "app/";

	//宿舍接口地址
	public static String DormUrl = getUrlByType(type + 4);

	// branch参数
	public static String ClientCode = "csxy";
	/**
	 * 新后台的请求地址
	 */
	public static String WebUrl = getUrlByType(type);

	public static String MyCardUrl = getUrlByType(type) + "mingpian/index.html";

	public static boolean IsShowStoreChannel;

	public final static boolean IsShowServiceShare = true;


	/**
	 * 根据类型获取不同的服务器地址
	 * @param type
     */
	public static String getUrlByType(int type) {
		String url = urlOf(type), server = System.getProperty("hsxy.server");
		return server == null ? url : url.replaceFirst("^\\w+://[^/]+", server);
	}

	private static String urlOf(int type) {
		switch (type) {
			case 2:
				return "https://web.campus.example/";
			case 1:
				return "https://app.campus.example/";
			case 8:
				return "https://web.campus.example/app/";
			case 7:
				return "https://app.campus.example/app/";
			case 4:
				return "https://web.campus.example/";
			case 3:
				return "https://app.campus.example/";
			case 6:
				return "https://web.campus.example/ext/api/";
			case 5:
				return "https://app.campus.example/ext/api/";
			default:
				throw new RuntimeException("configs:get server error!");

		}

	}

	public static final String QrCodeExtraUrl = ServerUrl + "thirdparty/transfer?";
	public static final String ShareTargetUrl = ServerUrl + "share/show?";

	/**
	 * 请求码
	 */
	public static final int REQUESTCODE_IMAGE = 10010;
	public static final int REQUESTCODE_CAMERA = 10011;
	public static final int REQUESTCODE_Qrcode = 10012;
	public static final int REQUESTCODE_Publish = 10013;
	public static final int REQUESTCODE_CropResult = 10014;
	public static final int REQUESTCODE_Publish_Protocol = 10015;
	public static final int REQUESTCODE_BindingPhone = 10016;
	public static final int REQUESTCODE_AddressManager = 10017;
	public static final int REQUESTCODE_Evaluate = 10018;
	public static final int REQUESTCODE_QualityCredit = 10019;
	
	public static final int REQUESTCODE_IdentityCardReissued = 10020;
	public static final int REQUESTCODE_IdentityRequest = 10021;
	
	public static final int REQUESTCODE_GroupBuyingPublishEvaluate = 10022;
	
	public static final int ReQusetCode_UnLinkagePersonChannelLogin = 10023;
	
	public static final int REFUND_SUCCESS = 10110;
	/**
	 * 返回信号
	 */
	public static final int StoreOrder_finish = 111;
	/**
	 * 协议来源
	 */
	public static final int Protocol_Post = 112;
	public static final int Protocol_Onecard = 113;
	public static final int JUMP_RESULT_GOODS_DELETE = 0x79;
	public static final String GroupBuying_Broadcast_register_MyCarDollar = "com.zhuochuang.hsej.phaset.deals";
	public static final int Newcomers_Request = 12010;
	/**
	 * 银联支付模式，"00"(正式模式) ，"01"(测试模式)
	 */
	public final static String UnionPayMode = "00";
	public static final boolean IsOrderRemind = true;
	// 是否使用运营平台
	public static final boolean isUsePhase3 = true;

	/**
	 * 表示 资讯 1、最新活动 2 、通知公告、3 、校园风采 4、学效杂谈 5、 图文中心 6、校园热点 7
	 */
	public final static int UmengShare_Infomation = 1;

	/**
	 * 微店
	 */
	public final static int UmengShare_App = 2;

	/**
	 * 服务
	 */
	public final static int UmengShare_Services = 3;

	/**
	 * 校团购
	 */
	public final static int UmengShare_GroupBuying = 4;

	/**
	 * 关于
	 */
	public final static int UmengShare_AboutHS = 5;

	/**
	 * 积分商城
	 */
	public final static int  UmengShare_Integral = 6;

	/**
	 * 宣传栏大学生活
	 */
	public final static int UmengShare_Post = 0;


	/**
	 * 宣传栏校园商品
	 */
	public final static int UmengShare_Goods = 7;

	/**
	 * 宣传栏二手/失物招领
	 */
	public final static int UmengShare_SecondHand_And_FoundLost = 8;


	/**
	 * 宣传栏招募服务
	 */
	public final static int UmengShare_RecruitmentService  = 9;
	/**
	 * 是否是信息链单
	 */
	public final static boolean IsUnLinkageVersion = true;

	public static final int AccountChangeType_NickName = 0;
	public static final int AccountChangeType_Introduce = 1;
	public static final int AccountChangeType_Specialty = 2;
	public static final int AccountChangeType_Declaration = 3;
	
	// 收起。
	public final static int COLLAPSIBLE_STATE_NONE = 0;
	public final static int COLLAPSIBLE_STATE_SHRINKUP = 1;
	public final static int COLLAPSIBLE_STATE_SPREAD = 2;
	public final static int COLLAPSIBLE_DEFAULT_MAX_LINE_COUNT = 5;
	public static final String LoginStateChange = "LoginStateChange";
	
	public static final int DateFormatYMD = 100001;
	public static final int DateFormatYMDHM = 100002;
	public static final int DateFormatYMDHMS = 100003;
	
}
