/*
 * Holds a Taobao login in two halves, the SDK session values and the server's linked account, each
 * filled through setters before the whole object is stored as JSON. Unlike the other beans it is
 * mutable. ava and the three top values have setters but no getters, so code outside the class can
 * set them but sees them only in the serialized form.
 */
package melbelia.com.bean;

/**
 * A Taobao login: the SDK session values plus the account the server links to it. Stored as
 * JSON under "key_taobao_user_session".
 */
public class TaoUserBean {

    /**
     * id, type and rule are ints, so an unset one reads as 0 rather than null.
     */
    private int id;
    private String username;
    private int type;
    private String mobile;
    private int rule;
    private String userId;
    private String openId;
    private String ava;
    private String nickname;
    /**
     * Session values from the SDK login, all kept as strings; even the expire time is not parsed
     * here.
     */
    private String topAccessToken;
    private String topAuthCode;
    private String topExpireTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAva(String ava) {
        this.ava = ava;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTopAccessToken(String topAccessToken) {
        this.topAccessToken = topAccessToken;
    }

    public void setTopAuthCode(String topAuthCode) {
        this.topAuthCode = topAuthCode;
    }

    public void setTopExpireTime(String topExpireTime) {
        this.topExpireTime = topExpireTime;
    }
}
