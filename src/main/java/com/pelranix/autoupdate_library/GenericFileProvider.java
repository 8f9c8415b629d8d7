/*
 * Empty FileProvider subclass, so a provider can be declared under its own class name.
 */
package com.pelranix.autoupdate_library;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
