/*
 * Holds one receiver user: id, name, a user type code, the face value and a check flag. The check
 * flag is the only field with a setter.
 */
package com.a720.flood.publish.receiver.entity;

/**
 * 指令接收人（部门下的用户）实体类；check 记录是否选中
 */
public class CmdReceiverChildModel {
    private int id;
    private String name;
    private int userType;
    private String face;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUserType() {
        return userType;
    }

    public String getFace() {
        return face;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
