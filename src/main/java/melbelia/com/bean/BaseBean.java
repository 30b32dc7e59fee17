package melbelia.com.bean;

import java.util.List;

/**
 * Envelope of a paged reply: {"code","msg","data":{"total","per_page","current_page","last_page","data":[...]}}.
 * The items stay generic; callers turn getData().getData() back into JSON and parse it with a
 * TypeToken of the bean they expect.
 */
public class BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int total;
        private int last_page;
        private List<Object> data;

        public int getTotal() {
            return total;
        }

        public int getLast_page() {
            return last_page;
        }

        public List<Object> getData() {
            return data;
        }
    }
}
