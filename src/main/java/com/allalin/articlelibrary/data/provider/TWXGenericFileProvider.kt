/*
 * Subclasses androidx FileProvider unchanged, giving a separately named provider class.
 */
package com.allalin.articlelibrary.data.provider

import androidx.core.content.FileProvider

class TWXGenericFileProvider : FileProvider()
