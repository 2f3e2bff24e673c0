/*
 * Stand-in for Bmob's cloud object (see Bmob.java): a row of the table named after its class,
 * given an objectId and a createdAt time when it is stored.
 */
package cn.bmob.v3;

import java.io.Serializable;

public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
