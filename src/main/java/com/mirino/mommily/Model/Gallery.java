/*
 * Serializable gallery entry holding a Url with its Id and Order.
 */
package com.mirino.mommily.Model;

import java.io.Serializable;

public class Gallery implements Serializable {
    public int Order;
    public int Id;
    public String Url;
}
