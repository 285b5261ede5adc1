/*
 * Value pair of a group id and a user id; ProductManager uses its hashCode as the key that ties a
 * cached product list to the signed-in user, and equality and hashing cover both fields.
 */
package com.privetra.fui.net.entity.product;

import java.io.Serializable;
import java.util.Objects;

public class IDBundle implements Serializable {
    private String groupSourceID;
    private String userSourceID;

    public IDBundle(String groupSourceID, String userSourceID) {
        this.groupSourceID = groupSourceID;
        this.userSourceID = userSourceID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IDBundle idBundle = (IDBundle) o;
        return Objects.equals(groupSourceID, idBundle.groupSourceID) &&
                Objects.equals(userSourceID, idBundle.userSourceID);
    }

    @Override
    public int hashCode() {
        // Objects.hash treats a null field as 0, so an id of null still yields a stable key
        // instead of throwing.
        return Objects.hash(groupSourceID, userSourceID);
    }

    @Override
    public String toString() {
        return "IDBundle{" +
                "groupSourceID='" + groupSourceID + '\'' +
                ", userSourceID='" + userSourceID + '\'' +
                '}';
    }
}
