/*
 * Read-only snapshot of one order: its amounts as doubles, the creation date and reason as
 * received, and the loan term nested as TypeBean.
 */
package loan.kmmob.com.loan2.bean;

/**
 * One order with its loan term.
 */
public class OrderDetail {
    private int ID;
    private String created_at;
    /**
     * withdraw_money and back_money are kept as received; nothing here derives one from the other
     * or from the rates.
     */
    private double withdraw_money;
    private double back_money;
    private String reason;
    /**
     * The term comes with the order itself, so showing an order needs no lookup in GetMoneyDao's
     * term list.
     */
    private TypeBean type;

    public int getID() {
        return ID;
    }

    public String getCreated_at() {
        return created_at;
    }

    public double getWithdraw_money() {
        return withdraw_money;
    }

    public double getBack_money() {
        return back_money;
    }

    public String getReason() {
        return reason;
    }

    public TypeBean getType() {
        return type;
    }

    /**
     * Loan term: length in days and the three rates as fractions.
     */
    public static class TypeBean {
        private int day;
        private double rate;
        private double server;
        private double withdraw;

        public int getDay() {
            return day;
        }

        public double getRate() {
            return rate;
        }

        public double getServer() {
            return server;
        }

        public double getWithdraw() {
            return withdraw;
        }
    }
}
