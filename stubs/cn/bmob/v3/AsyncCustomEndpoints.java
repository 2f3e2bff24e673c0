/*
 * Stand-in for Bmob's cloud functions (see Bmob.java). uploadAlgo stores its parameters as a new
 * row of the algorithm table and answers {"status":"0"}; any other endpoint answers an error.
 */
package cn.bmob.v3;

import cn.bmob.v3.listener.CloudCodeListener;

import org.json.JSONObject;

public class AsyncCustomEndpoints {
    public void callEndpoint(String name, JSONObject params, final CloudCodeListener listener) {
        try {
            if (!"uploadAlgo".equals(name)) throw new IllegalArgumentException("no cloud function " + name);
            JSONObject row = new JSONObject();
            for (String key : new String[]{"title", "author", "introduce", "content"}) {
                row.put(key, params.getString(key));
            }
            row.put("permission", Integer.parseInt(params.getString("permission")));
            row.put("recommend", false);
            BmobStore.insert("algorithm", row);
            final JSONObject answer = new JSONObject().put("status", "0");
            BmobStore.answer(() -> listener.done(answer, null));
        } catch (Exception e) {
            BmobStore.fail(e, err -> listener.done(null, err));
        }
    }
}
