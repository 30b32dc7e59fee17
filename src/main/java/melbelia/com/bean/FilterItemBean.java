package melbelia.com.bean;

import java.io.Serializable;

/**
 * One filter item, also used for the search tags. selected is false when the JSON leaves it out.
 */
public class FilterItemBean implements Serializable {

    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
