/*
 * Read-only config data filled from the response. It has no setters, so it changes only by
 * replacing the whole object.
 */
package loan.kmmob.com.loan2.bean;

import java.util.List;

/**
 * Config returned by USER_CONFIG: the necessary verification steps (VERIFY_* keys), customer
 * service contacts and the server environment.
 */
public class ConfigBean {
    /**
     * Order matters: YzDao walks the verification steps in this list's order and skips keys that
     * have no screen.
     */
    private List<String> necessary;
    private String qq;
    private String tel_400;
    private String env;

    public List<String> getNecessary() {
        return necessary;
    }

    public String getQq() {
        return qq;
    }

    public String getTel_400() {
        return tel_400;
    }

    public String getEnv() {
        return env;
    }
}
