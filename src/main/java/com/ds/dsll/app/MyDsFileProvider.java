/*
 * Subclasses androidx FileProvider without adding or overriding anything, so it behaves exactly as
 * FileProvider.
 */
package com.ds.dsll.app;

import androidx.core.content.FileProvider;

public class MyDsFileProvider extends FileProvider {
}
