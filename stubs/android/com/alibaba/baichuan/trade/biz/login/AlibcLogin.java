// Stand-in for the Alibaba Baichuan sign-in service's AlibcLogin, written from this app's calls:
// getInstance(), showLogin (fails: sign-in is not rebuilt here), logout (succeeds) and getSession(),
// whose fields stay null as nobody can sign in.
package com.alibaba.baichuan.trade.biz.login;

public final class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private final Session session = new Session();

    /** The signed-in user's fields as the app reads them; all null when not signed in. */
    public static class Session {
        public String userid;
        public String openId;
        public String avatarUrl;
        public String nick;
        public String topAccessToken;
        public String topAuthCode;
        public String topExpireTime;
    }

    private AlibcLogin() {
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "Taobao sign-in is not available in this build");
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onSuccess(0);
    }

    public Session getSession() {
        return session;
    }
}
