/*
 * Holds one form field's name and value, both defaulting to empty strings.
 */
package com.ds.dsll.minisdk.http;

public class FormKeyData
{
    public String strKey = "" ;
    public String strValue = "" ;
}
