/*
 * Holds one department: its name, its user list and a group-level check flag. The flag and each
 * user's own flag are set separately, so nothing here keeps them in step.
 */
package com.a720.flood.publish.receiver.entity;

import java.util.List;

/**
 * 指令接收部门实体类，users 为部门下的用户；check 记录部门是否全选
 */
public class CmdReceiverGroupModel {
    private String name;
    private List<CmdReceiverChildModel> users;
    private boolean check;

    public String getName() {
        return name;
    }

    public List<CmdReceiverChildModel> getUsers() {
        return users;
    }

    public void setUsers(List<CmdReceiverChildModel> users) {
        this.users = users;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
