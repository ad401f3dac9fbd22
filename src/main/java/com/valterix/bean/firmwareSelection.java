/*
 * Holds one public name string, null until assigned.
 */
package com.valterix.bean;

public class firmwareSelection {
    public String name;
}
