/*
 * Session user as read from the server: the token, identity, balance and flags, plus one
 * VerifyBean for each verification step. YzDao checks these steps through UserDao.
 */
package loan.kmmob.com.loan2.bean;

/**
 * The user as the server returns it. A new UserData has no token, so UserDao reads it as logged out.
 */
public class UserData {

    private String token;
    private int id;
    private String tel;
    private double money;
    private int result;
    private int is_active;
    private int verify_result;
    /**
     * One bean per step. In YzDao.isPass a bean that is null, or has a state other than 1, counts
     * as not passed.
     */
    private VerifyBean verify_person;
    private VerifyBean verify_contact;
    private VerifyBean verify_face;
    private VerifyBean verify_zmxy;
    private VerifyBean verify_taobao;
    private VerifyBean verify_mobile;

    public String getToken() {
        return token;
    }

    public int getId() {
        return id;
    }

    public String getTel() {
        return tel;
    }

    public double getMoney() {
        return money;
    }

    public int getResult() {
        return result;
    }

    public int getIs_active() {
        return is_active;
    }

    public int getVerify_result() {
        return verify_result;
    }

    public VerifyBean getVerify_person() {
        return verify_person;
    }

    public VerifyBean getVerify_contact() {
        return verify_contact;
    }

    public VerifyBean getVerify_face() {
        return verify_face;
    }

    public VerifyBean getVerify_zmxy() {
        return verify_zmxy;
    }

    public VerifyBean getVerify_taobao() {
        return verify_taobao;
    }

    public VerifyBean getVerify_mobile() {
        return verify_mobile;
    }

    /**
     * One verification step. state 1 means passed.
     */
    public static class VerifyBean {
        /**
         * state is 0 when it was never set, and isPass treats 0 as not passed, the same as a
         * missing bean.
         */
        private int state;
        private String reason;

        public int getState() {
            return state;
        }

        public String getReason() {
            return reason;
        }
    }
}
