/*
 * Extends FileProvider unchanged, so it behaves exactly like the library provider.
 */
package com.ds.dsll;

import androidx.core.content.FileProvider;

public class MyDsFileProvider extends FileProvider {
}
