/*
 * Read-only data for one loan term, filled from the response, with no setters.
 */
package loan.kmmob.com.loan2.bean;

/**
 * One loan term offered by USER_MONEY_CONFIG. The rates are strings that GetMoneyActivity parses.
 */
public class GetMoneyConfigBean {
    /**
     * day is the term length. rate, server and withdraw stay strings here and are turned into
     * numbers by the screen that uses them.
     */
    private int ID;
    private int day;
    private String rate;
    private String server;
    private String withdraw;

    public int getID() {
        return ID;
    }

    public int getDay() {
        return day;
    }

    public String getRate() {
        return rate;
    }

    public String getServer() {
        return server;
    }

    public String getWithdraw() {
        return withdraw;
    }
}
