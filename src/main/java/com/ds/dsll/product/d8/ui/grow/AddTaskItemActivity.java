/*
 * Adds nothing, so it behaves exactly like TaskItemActivity under its own class.
 */
package com.ds.dsll.product.d8.ui.grow;

public class AddTaskItemActivity extends TaskItemActivity {
}
