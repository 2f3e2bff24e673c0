/*
 * Stand-in for Bmob's query (see Bmob.java), run against the local store: where-conditions
 * filter the rows, order sorts them ("-field" descending), skip and limit page them.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BmobQuery<T> {
    private final List<Object[]> contains = new ArrayList<>();
    private final List<Object[]> equals = new ArrayList<>();
    private int limit = 10;
    private int skip;
    private String order;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void order(String order) {
        this.order = order;
    }

    public void addWhereContains(String key, String value) {
        contains.add(new Object[]{key, value});
    }

    public void addWhereEqualTo(String key, Object value) {
        equals.add(new Object[]{key, value});
    }

    public void count(final Class<T> cls, final CountListener listener) {
        try {
            final int n = matching(cls.getSimpleName()).size();
            BmobStore.answer(() -> listener.done(n, null));
        } catch (Exception e) {
            BmobStore.fail(e, err -> listener.done(null, err));
        }
    }

    public void findObjects(final FindListener<T> listener) {
        try {
            Class<T> cls = tableClass(listener);
            List<JSONObject> rows = matching(cls.getSimpleName());
            sort(rows);
            final List<T> page = new ArrayList<>();
            for (int i = skip; i < rows.size() && page.size() < limit; i++) {
                page.add(BmobStore.toObject(cls, rows.get(i)));
            }
            BmobStore.answer(() -> listener.done(page, null));
        } catch (Exception e) {
            BmobStore.fail(e, err -> listener.done(null, err));
        }
    }

    public void getObject(String objectId, final QueryListener<T> listener) {
        try {
            Class<T> cls = tableClass(listener);
            for (JSONObject row : BmobStore.rows(cls.getSimpleName())) {
                if (row.optString("objectId").equals(objectId)) {
                    final T obj = BmobStore.toObject(cls, row);
                    BmobStore.answer(() -> listener.done(obj, null));
                    return;
                }
            }
            final BmobException missing = new BmobException(101, "object not found for " + objectId);
            BmobStore.answer(() -> listener.done(null, missing));
        } catch (Exception e) {
            BmobStore.fail(e, err -> listener.done(null, err));
        }
    }

    private List<JSONObject> matching(String table) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : BmobStore.rows(table)) {
            boolean ok = true;
            for (Object[] c : contains) ok &= row.optString((String) c[0]).contains((String) c[1]);
            for (Object[] c : equals) ok &= String.valueOf(c[1]).equals(row.optString((String) c[0]));
            if (ok) out.add(row);
        }
        return out;
    }

    private void sort(List<JSONObject> rows) {
        if (order == null) return;
        final boolean desc = order.startsWith("-");
        final String key = desc ? order.substring(1) : order;
        // stable, then reversed for "-field": of rows equal in the key, the later stored comes first
        Collections.sort(rows, (a, b) -> a.optString(key).compareTo(b.optString(key)));
        if (desc) Collections.reverse(rows);
    }

    /** The table is the class the listener was written for, as in FindListener<algorithm>. */
    @SuppressWarnings("unchecked")
    private Class<T> tableClass(Object listener) {
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }
}
