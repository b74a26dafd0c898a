/*
 * Holds a user's orders split into four lists: all, repaying, applying and history. Each list is
 * an ordered list of OneBean entries that the order adapter renders row by row. Every list starts
 * empty, so a new Order returns empty lists, not null, until a setter replaces one.
 */
package loan.kmmob.com.loan2.bean;

import java.util.ArrayList;
import java.util.List;

public class Order {
    private List<OneBean> all=new ArrayList<>();
    private List<OneBean> backing=new ArrayList<>();
    private List<OneBean> applying=new ArrayList<>();
    private List<OneBean> history=new ArrayList<>();

    public List<OneBean> getBacking() {
        return backing;
    }

    public void setBacking(List<OneBean> backing) {
        this.backing = backing;
    }

    public List<OneBean> getHistory() {
        return history;
    }

    public void setHistory(List<OneBean> history) {
        this.history = history;
    }

    public List<OneBean> getAll() {
        return all;
    }

    public void setAll(List<OneBean> all) {
        this.all = all;
    }

    public List<OneBean> getApplying() {
        return applying;
    }

    public void setApplying(List<OneBean> applying) {
        this.applying = applying;
    }


    /**
     * One order: its ID, a result code compared with OrderDao's SQ_ING to GM_OK constants, money
     * amounts as doubles, and dates and a day count kept as strings.
     */
    public static class OneBean {
        /**
         * result:  3申请失败 1申请中 4还款中
         */

        private int ID;
        private int result;
        /**
         * The amount repaid so far. The adapter divides it by withdraw_money to get the repayment
         * percent.
         */
        private double back_money;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        private String created_at;
        private String state;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        /**
         * This is kept as text but must hold an integer. The adapter parses it with
         * Integer.parseInt and subtracts that many days from date_now.
         */
        private String day;

        public String getBegin_date() {
            return begin_date;
        }

        public void setBegin_date(String begin_date) {
            this.begin_date = begin_date;
        }

        /**
         * Both begin_date and date_now must be in yyyy-MM-dd form for the repaying row's day
         * count.
         */
        private String begin_date;

        public String getDate_now() {
            return date_now;
        }

        public void setDate_now(String date_now) {
            this.date_now = date_now;
        }

        private String date_now;
        private double withdraw_money;

        public double getWithdraw_money() {
            return withdraw_money;
        }

        public void setWithdraw_money(double withdraw_money) {
            this.withdraw_money = withdraw_money;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public double getBack_money() {
            return back_money;
        }

        public void setBack_money(double back_money) {
            this.back_money = back_money;
        }


        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
