/*
 * Holds the shared settings of the loan client: a preferences name, the server base address, the
 * endpoint addresses built from it, a callback name and an upload tag. The base address comes from
 * the system property loan.base_url when it is set. Every endpoint string is built from that base
 * once, when the class is first initialised.
 */
package loan.kmmob.com.loan2.until;

public class Config {
    public static  String SP_NAME = "loan";
    /**
     * This is read only once, at class initialisation. Reassigning this field later leaves the
     * endpoint strings below unchanged, because they already hold the joined text.
     */
    public static  String BASE_URL = System.getProperty("loan.base_url", "http://api.lender.example/index.php");
    /**
     * The stylesheet and script addresses are fixed and do not follow loan.base_url.
     */
    public static String MY_CSS = "http://api.lender.example/css/my.css";
    public static String MY_JS = "http://api.lender.example/css/my.js";

    public static String NET_ARTICLE    = BASE_URL+ "/user/article/list";  // 消息中心

    public static String USER_ACTIVE    = BASE_URL+ "/user/user/active";         // 激活账户

    /**
     * Templates with %s slots are meant for String.format; formatting this one with id 7 gives the
     * base followed by /user/article/detail?id=7.
     */
    public static String ARTICLE_DETAIL = BASE_URL+ "/user/article/detail?id=%s";

    /**
     * The five slots are filled in order: type_id, user_id, money, zfb_account, zfb_name. Values
     * go in as given, without URL encoding at this point.
     */
    public static String USER_DKTY = BASE_URL+ "/user/money/dkty?type_id=%s&user_id=%s&money=%s&zfb_account=%s&zfb_name=%s";

    public static String USER_MZSM = BASE_URL+ "/user/about/mzsm";

    public static String USER_REGIST = BASE_URL+ "/user/user/register";         // 用户注册

    public static String USER_LOGIN  = BASE_URL+ "/user/user/login";            // 用户登录

    public static String USER_FRESH  = BASE_URL+ "/user/user/refresh";          // 刷新用户

    public static String USER_COMMIT  = BASE_URL+ "/user/info/commit";

    public static String USER_CONFIG = BASE_URL+ "/user/info/config";           // 获取完善信息 配置项

    public static String USER_INFO = BASE_URL+ "/user/info/person";             // 个人信息

    public static String USER_CONTACT = BASE_URL+ "/user/info/contact";         // 紧急联系人

    public static String USER_FACE = BASE_URL+ "/user/info/face";               // 人脸识别

    public static String USER_FACE_BACK = BASE_URL+ "/pub/zmxy/face?params=%s&sign=%s";   // 人脸回调

    public static String USER_ZMXY = BASE_URL+ "/user/info/myhb";               // 我的花呗

    public static String USER_ZFB = BASE_URL+ "/user/info/zfb/check";           //  支付宝授权登录

    public static String USER_TB = BASE_URL+ "/user/info/taobao";               //  淘宝

    public static String USER_MOBILE = BASE_URL+ "/user/info/mobile";           //  手机

    public static String USER_MONEY_CONFIG = BASE_URL+ "/user/money/type";      //  申请借款 配置

    public static String USER_MONEY_APPLAY = BASE_URL+ "/user/money/apply";     //  申请借款

    public static String USER_BANNER = BASE_URL+ "/user/money/banner";          //  信贷centent

    public static String USER_BANNER_DETAIL = BASE_URL+ "/user/money/banner/detail?id=%s";          //  xindai详情

    public static String USER_ORDER = BASE_URL+ "/user/money/list";              //  订单列表

    public static String USER_ORDER_DETAIL = BASE_URL+ "/user/money/detail";       //  订单详情

    public static String USER_MONEY_BACK = BASE_URL+ "/user/money/back";       //  还款

    public static String USER_ABOUT = BASE_URL+ "/user/about";                 //  关于我们

    public static String USER_FEEDBACK = BASE_URL+ "/user/feedback";           //  意见反馈

    public static String USER_RECODE = BASE_URL+ "/user/user/reset";           //  修改密码

    public static String USER_FDCODE = BASE_URL+ "/user/user/findback";        //  找回密码

    public static String USER_SMS = BASE_URL+ "/user/user/sms";                //  短信

    /**
     * These two are plain names rather than addresses, so the base is not prefixed to them.
     */
    public static String CALLBACK = "kmnative";

    public static String UPLOAD = "UPLOAD";               // 上传图

}
