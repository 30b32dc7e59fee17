package melbelia.com.bean;

/**
 * A goods category of /api2/goods/category, one pager page each.
 */
public class GoodCate {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
