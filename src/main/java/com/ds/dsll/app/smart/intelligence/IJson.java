/*
 * Contract for objects that can render themselves as a Gson JsonObject.
 */
package com.ds.dsll.app.smart.intelligence;

import com.google.gson.JsonObject;

public interface IJson {

     JsonObject toJson();
}
