/*
 * An empty class with no fields or methods, so an instance carries no data.
 */
package com.ds.dsll.app.smart.bean;

public class ConditionsBean {

}
