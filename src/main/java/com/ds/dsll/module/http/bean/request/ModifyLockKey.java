/*
 * Lock key request body that adds an int id to the inherited fields and the inherited empty
 * linkman list.
 */
package com.ds.dsll.module.http.bean.request;

public class ModifyLockKey extends AddLockKeyBody{

     public int id;
}
