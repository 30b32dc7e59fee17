package melbelia.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A filter group (param "cate_id", "type" or "order") with its items. Serializable, as the list
 * travels to GoodCaterActivity in an Intent.
 */
public class FilterBean implements Serializable {

    private String param;
    private List<FilterItemBean> items;

    public String getParam() {
        return param;
    }

    public List<FilterItemBean> getItems() {
        return items;
    }
}
