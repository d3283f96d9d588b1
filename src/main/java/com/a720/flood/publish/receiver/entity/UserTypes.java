/*
 * Holds one list of user type entries of any element type, with a getter and setter, and is
 * Serializable.
 */
package com.a720.flood.publish.receiver.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户类型实体类
 */

public class UserTypes<T> implements Serializable {
    private List<T> userType;

    public List<T> getUserType() {
        return userType;
    }

    public void setUserType(List<T> userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "userType{" +
                "userType=" + userType +
                '}';
    }
}
