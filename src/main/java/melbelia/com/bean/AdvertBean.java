package melbelia.com.bean;

/**
 * An advert of /api/ad/index. url_type 2 means url holds a goods id.
 */
public class AdvertBean {

    private String pic;
    private String url;
    private int url_type;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public int getUrl_type() {
        return url_type;
    }
}
