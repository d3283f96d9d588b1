/*
 * Server attachment record plus a local tick state. checked starts false unless the parsed JSON
 * sets it, and list code changes it through setChecked. The feedback package's Attachment reuses
 * this shape by subclassing.
 */
package com.a720.flood.publish.entity;

/**
 * 附件实体类，Gson 填充 id、name、ext；checked 记录列表中是否勾选
 */
public class Attachment {
    private int id;
    private String name;
    private String ext;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
