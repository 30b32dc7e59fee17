package melbelia.com.bean;

/**
 * The logged-in user, as /api/user/common_login and /api/user/index return it. LoginActivity
 * stores it as JSON under "key_app_user_session". rule 1 shows the commission block.
 */
public class AppUserBean {

    private int id;
    private String username;
    private String nickname;
    private String ava;
    private String commission;
    private String jifen;
    private int rule;
    private int invite_num;
    private String alipay_account;
    private String alipay_name;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAva() {
        return ava;
    }

    public String getCommission() {
        return commission;
    }

    public String getJifen() {
        return jifen;
    }

    public int getRule() {
        return rule;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public String getAlipay_name() {
        return alipay_name;
    }
}
