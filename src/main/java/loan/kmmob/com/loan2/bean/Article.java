/*
 * Plain holder for one article: the ID used in its detail url, plus the title and date, which the
 * adapter shows as received.
 */
package loan.kmmob.com.loan2.bean;

public class Article {
    private int ID;
    private String title;
    private String created_at;

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }
}
